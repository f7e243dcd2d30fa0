/*
 * Feeds a list view in the host's friend-request dialog: each row shows one
 * FriendRequestsInfo.DataBean from the public datas list, with agree and reject buttons, and an
 * empty list shows a single placeholder row instead. The caller fills datas. A tap posts the
 * request id through HttpAsyncTask. On success the adapter drops that item from datas and calls
 * refreshList on the HostFriendRequestDialog it was built with.
 */
package com.ixvalia.yueme.Live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvalia.yueme.Global.model.FriendRequestsInfo;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Live.view.customdialogs.HostFriendRequestDialog;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：好友申请的adapter
 */
public class LiveFriendApplyAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 好友申请
     */
    public List<FriendRequestsInfo.DataBean> datas = new ArrayList<>();


    /**
     * 布局填充器
     */
    private LayoutInflater mLayoutInfalte;

    /**
     * 好友申请的dialog
     */
    private HostFriendRequestDialog dialog;

    /**
     * The dialog is kept so the answer callbacks can ask it to refresh, and the inflater is built
     * once from the same context.
     */
    public LiveFriendApplyAdapter(Context mContext,HostFriendRequestDialog dialog) {
        this.mContext = mContext;
        this.dialog = dialog;
        this.mLayoutInfalte = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Returns 1 for an empty list so that one row exists to hold the no-data layout, which
        // getItemViewType marks as type 1.
        return datas.isEmpty() ? 1 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Type 0 rows reuse convertView through the ViewHolder stored in its tag. A view type
        // count of 2 keeps the list from handing a placeholder view to this branch.
        switch (getItemViewType(position)) {
            case 0://不为空的时侯
                if (convertView == null) {
                    convertView = mLayoutInfalte.inflate(R.layout.item_friend_requests_messages_recyclerview, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // An empty or null head URL loads the bundled default icon directly. Otherwise
                // that same icon serves as the placeholder while loading and as the fallback on
                // error.
                if(TextUtils.isEmpty(datas.get(position).getHead_url())) {
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(holder.civ_head);
                }else {
                    //加载网络图片
                    Picasso.with(mContext).load(datas.get(position).getHead_url())
                            .placeholder(R.mipmap.circleimageview_default_icon)
                            .error(R.mipmap.circleimageview_default_icon)
                            .into(holder.civ_head);
                }

                holder.tv_id.setText(datas.get(position).getUser_name());//姓名
                holder.tv_time.setText(datas.get(position).getCdate());//时间
                holder.tv_huzuan.setText(datas.get(position).getEarning() +"元");//金额
                holder.tv_messages.setText(datas.get(position).getContent());//附加消息

                //同意
                holder.tv_agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agreeFriendApply(position);
                    }
                });

                //拒绝
                holder.tv_reject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rejectFriendApply(position);
                    }
                });
                break;
            case 1://为空的时侯
                // The placeholder is inflated fresh on every call and is never cached in a holder.
                convertView = mLayoutInfalte.inflate(R.layout.dialog_no_data, null);
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // All positions share one type: 1 while datas is empty, 0 otherwise.
        return datas.isEmpty() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 描述：定义ViewHolder类
     */
    public static class ViewHolder {

        /**
         * 头像
         */
        public CircleImageView civ_head;

        /**
         * 昵称
         */
        public TextView tv_id;

        /**
         * 金额
         */
        public TextView tv_huzuan;

        /**
         * 时间
         */
        public TextView tv_time;

        /**
         * 备注信息
         */
        public TextView tv_messages;

        /**
         * 同意
         */
        public TextView tv_agree;

        /**
         * 拒绝
         */
        public TextView tv_reject;

        /**
         * Looks up every child once per inflated row, so later binds skip findViewById.
         */
        public ViewHolder(View itemView) {
            this.civ_head =  (CircleImageView) itemView.findViewById(R.id.civ_head);
            this.tv_id = (TextView) itemView.findViewById(R.id.tv_id);
            this.tv_huzuan = (TextView) itemView.findViewById(R.id.tv_huzuan);
            this.tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            this.tv_messages = (TextView) itemView.findViewById(R.id.tv_messages);
            this.tv_agree = (TextView) itemView.findViewById(R.id.tv_agree);
            this.tv_reject = (TextView) itemView.findViewById(R.id.tv_reject);
        }
    }

    /**
     * 拒绝好友申请
     * @param position
     */
    private void rejectFriendApply(final int position) {
        // The body sent is a JSON object with the single key id. A JSONException is only logged,
        // and the request still goes out.
        final FriendRequestsInfo.DataBean item = datas.get(position);
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // Removes the request tapped, wherever earlier answers have moved it.
                datas.remove(item);
                // Passes 2 when at least two requests remain and 1 otherwise, including when none
                // remain. For example, answering one of three leaves two and sends 2, while
                // answering one of two leaves one and sends 1.
                if (datas.size() >= 2) {
                    dialog.refreshList(2);
                } else {
                    dialog.refreshList(1);
                }
            }

            // A failed request leaves datas and the dialog unchanged.
            @Override
            public void onFail(String error) {

            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.GET_REJECTFRIENDAPPLY,obj);
    }

    /**
     * 同意好友申请
     * @param position
     */
    private void agreeFriendApply(final int position) {

        // Same flow as rejectFriendApply with the agree endpoint: the item is captured now and
        // removed on success.
        final FriendRequestsInfo.DataBean item = datas.get(position);
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // Removing by reference rather than by index drops the tapped request even if
                // earlier answers have shifted the indices.
                datas.remove(item);
                if (datas.size() >= 2) {
                    dialog.refreshList(2);
                } else {
                    dialog.refreshList(1);
                }
            }

            @Override
            public void onFail(String error) {

            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.GET_AGREEFRIENDAPPLY,obj);
    }
}

/*
 * Shows user search results in a RecyclerView, falling back to one placeholder row when list is
 * empty. getItemCount and getItemViewType both depend only on list's size. An empty list gives one
 * item of type 0, bound to the no-data layout, and a filled list gives type 1 user rows. The list
 * is public and filled from outside, and the setters store the follow listener, jump listener and
 * header image read at bind time. The follow button flips its label and the row's is_follow flag
 * in place, and tapping a row opens that user's profile for a result through the hosting
 * SearchActivity.
 */
package com.ixvalia.yueme.Global.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.model.SearchInfo;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.views.SearchActivity;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.My.model.UserInfo;
import com.ixvalia.yueme.My.views.activity.UserInfoActivity;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchPullableRecylerViewAdapters extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    public List<SearchInfo.DataBean> list;
    private LayoutInflater mLayoutInfalte;

    public SearchPullableRecylerViewAdapters(Context mContext) {
        this.mContext = mContext;
        list = new ArrayList<>();
        mLayoutInfalte = LayoutInflater.from(mContext);
    }

    int pos = -1;//记录登录账号的id的位置，用于隐藏该关注按钮

    // 自定义的item点击事件
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    // 获取item数量
    @Override
    public int getItemCount() {
        // An empty list still counts as one item so the placeholder row is drawn: 0 entries give
        // 1, while 3 entries give 3.
        return list.size() == 0 ? 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, not on position, so either every row
        // is a user row or the single row is the placeholder.
        if (list.size() == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only the two types from getItemViewType arrive here; type 0 gets the no-data layout and
        // type 1 the user row layout.
        switch (viewType) {
            case 0:
                View view0 = mLayoutInfalte.inflate(R.layout.fragment_not_datas, parent, false);
                holder = new MyViewHolder2(view0);
                break;
            case 1:
                View view1 = mLayoutInfalte.inflate(R.layout.item_searchpullaberecylerview, parent, false);
                holder = new MyViewHolder1(view1);

                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                // titleResId is a drawable resource id set through setTitleResId. A value of 0 removes the header
                // image from the layout.
                if (titleResId == 0) {
                    ((MyViewHolder2) holder).iv_title.setVisibility(View.GONE);
                } else {
                    ((MyViewHolder2) holder).iv_title.setVisibility(View.VISIBLE);
                    ((MyViewHolder2) holder).iv_title.setImageResource(titleResId);
                }
                // The jump icon appears only once setJump has supplied a listener, which then
                // handles its clicks.
                if (jumpListener == null) {
                    ((MyViewHolder2) holder).iv_jump.setVisibility(View.GONE);
                } else {
                    ((MyViewHolder2) holder).iv_jump.setVisibility(View.VISIBLE);
                    ((MyViewHolder2) holder).iv_jump.setOnClickListener(jumpListener);
                }
                break;
            case 1:
                // A non-empty head_url is fetched into the round avatar; otherwise the bundled
                // default icon is used.
                if (!TextUtils.isEmpty(list.get(position).getHead_url())) {
                    Picasso.with(mContext).load(list.get(position).getHead_url()).into(((MyViewHolder1) holder).item_CircleImageView);
                } else {
                    // Through Picasso too, so a recycled row's pending avatar load is replaced.
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(((MyViewHolder1) holder).item_CircleImageView);
                }

                ((MyViewHolder1) holder).item_name.setText(list.get(position).getNickname());

                // Sex "1" shows the male icon; any other value shows the female icon.
                if (list.get(position).getSex().equals("1")) {
                    ((MyViewHolder1) holder).item_image.setImageResource(R.mipmap.man);
                } else {
                    ((MyViewHolder1) holder).item_image.setImageResource(R.mipmap.woman);
                }

                // pos stays -1 until a row matching the signed-in user has been bound; after that,
                // each user row first makes its follow button visible, since holders are reused
                // and one may have been hidden for that user's row.
                if (pos != -1) {
                    ((MyViewHolder1) holder).item_attention.setVisibility(View.VISIBLE);
                }
                // Compared as strings, with the signed-in id turned into text by concatenation, so
                // id 42 matches user_id "42"; the matching row records its position and hides its
                // follow button, so no follow button shows on one's own row.
                if (list.get(position).getUser_id().equals(MySelfInfo.getInstance().getUser_id() + "")) {
                    pos = position;
                    ((MyViewHolder1) holder).item_attention.setVisibility(View.GONE);
                }

                // is_follow "0" means not yet followed and shows "关注"; any other value shows
                // "取消关注".
                if (list.get(position).getIs_follow().equals("0")) {
                    ((MyViewHolder1) holder).item_attention.setText("关注");
                } else {
                    ((MyViewHolder1) holder).item_attention.setText("取消关注");
                }

                // The follow click handler is attached only if a listener was set before this
                // bind.
                if (listener != null) {
                    ((MyViewHolder1) holder).item_attention.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 通过条目视图回去响应事件的条目Item

                            listener.onItemClick(holder.itemView, position);
                            // After the listener runs, the label and the row's is_follow are
                            // flipped together, so a later rebind of this position shows the same
                            // state: "关注" becomes "取消关注" with is_follow "1", and back again with
                            // "0".
                            if (((MyViewHolder1) holder).item_attention.getText().equals("关注")) {
                                ((MyViewHolder1) holder).item_attention.setText("取消关注");

                                list.get(position).setIs_follow("1");

                            } else if (((MyViewHolder1) holder).item_attention.getText().equals("取消关注")) {
                                ((MyViewHolder1) holder).item_attention.setText("关注");

                                list.get(position).setIs_follow("0");
                            }
                        }
                    });
                }

                ((MyViewHolder1) holder).linearLayout_jn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds the profile request: a UserInfo holding only the id, parsed as an
                        // int so user_id must be numeric text, plus the request code and this
                        // row's position so the returned result can be matched to its row.
                        Intent intent = new Intent();
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUser_id(Integer.parseInt(list.get(position).getUser_id()));
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("user", userInfo);
                        mBundle.putInt("requestCode", Constants.fromSearch);
                        mBundle.putInt("position", position);
                        intent.putExtras(mBundle);
                        // The context must be a SearchActivity, since it is cast to one to start
                        // the profile screen for a result with Constants.fromSearch.
                        intent.setClass(mContext, UserInfoActivity.class);

                        ((SearchActivity) mContext).startActivityForResult(intent, Constants.fromSearch);
                    }
                });

                break;
        }
    }

    /**
     * Click handler for the placeholder's jump icon; while it is null the icon stays hidden.
     */
    private View.OnClickListener jumpListener;

    // 添加条件跳转监听事件
    public void setJump(View.OnClickListener jumpListener) {
        this.jumpListener = jumpListener;
    }

    /**
     * itemViewHolder1
     */
    public class MyViewHolder1 extends RecyclerView.ViewHolder {

        CircleImageView item_CircleImageView;
        TextView item_name;
        ImageView item_image;
        TextView item_attention;
        LinearLayout linearLayout_jn;

        public MyViewHolder1(View itemView) {
            super(itemView);

            item_CircleImageView = (CircleImageView) itemView.findViewById(R.id.item_CircleImageView);
            item_name = (TextView) itemView.findViewById(R.id.item_name);

            item_image = (ImageView) itemView.findViewById(R.id.item_image);

            item_attention = (TextView) itemView.findViewById(R.id.item_attention);

            linearLayout_jn = (LinearLayout) itemView.findViewById(R.id.linearLayout_jn);

        }
    }

    /**
     * itemViewHolder2
     */
    public class MyViewHolder2 extends RecyclerView.ViewHolder {
        ImageView iv_title, iv_jump;
        TextView tv_title;
        LinearLayout ll_notDatas;

        public MyViewHolder2(View itemView) {
            super(itemView);

            iv_title = (ImageView) itemView.findViewById(R.id.iv_title);

            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            iv_jump = (ImageView) itemView.findViewById(R.id.iv_jump);

            ll_notDatas = (LinearLayout) itemView.findViewById(R.id.ll_notDatas);
        }
    }

    private int titleResId;//记录数据的header

    /**
     * Stores the header image used when the placeholder is bound; nothing is refreshed here, so a
     * row already shown keeps its old image until it is bound again.
     */
    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }
}

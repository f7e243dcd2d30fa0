package com.ixvalia.yueme.My.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvalia.yueme.Global.adapters.NoDatasAdapter;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Global.views.customviews.ConfirmDialog;
import com.ixvalia.yueme.Global.views.customviews.MyGridView;
import com.ixvalia.yueme.My.model.OrderInfo;
import com.ixvalia.yueme.My.views.fragment.MyOrderFragment;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the 约觅 orders other users placed with me (the host side). Each row has an accept button
 * on the left and a hide/cancel button on the right whose labels depend on the order status; with
 * no orders a single placeholder row is shown. Cancel and hide are confirmed through one shared
 * dialog, accept is sent at once. Every successful action reloads the fragment's list.
 */
public class MyOrderAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = MyOrderAdapter.class.getSimpleName();

    public List<OrderInfo> datas;

    private Context mContext;
    private LayoutInflater mInflater;
    private MyOrderFragment fragment;
    private NoDatasAdapter noDatasAdapter;
    private ConfirmDialog normal_dialog;
    private String default_name;
    private String order_hide_hint;
    private String order_cancel_hint;

    public MyOrderAdapter(Context context, MyOrderFragment fragment) {
        this.mContext = context;
        this.fragment = fragment;
        this.mInflater = LayoutInflater.from(mContext);
        datas = new ArrayList<>();
        default_name = mContext.getResources().getString(R.string.myInformation_default_nickname);
        order_hide_hint = mContext.getResources().getString(R.string.order_hide_hint);
        order_cancel_hint = mContext.getResources().getString(R.string.order_cancel_hint);
        initDialog();
    }

    /**
     * The dialog's title tells cancel from hide, and its tag carries the order id.
     */
    private void initDialog() {
        normal_dialog = new ConfirmDialog(mContext, "", "取消", "确定");
        normal_dialog.setCenter();
        normal_dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                String title = normal_dialog.getTitle();
                int id = (int) normal_dialog.getTag();
                JWLog.e(TAG, "id = " + id);
                if (order_cancel_hint.equals(title)) {
                    doAction(HttpConstants.CANCEL_ORDER, id, "取消成功");
                } else if (order_hide_hint.equals(title)) {
                    doAction(HttpConstants.HIDE_ORDER, id, "隐藏成功");
                }
            }
        });
    }

    /**
     * Posts {order_id} to url; on success shows okText and reloads the list, on failure shows the
     * error text.
     */
    private void doAction(String url, int orderId, final String okText) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                showToast(okText);
                fragment.doRefresh(null);
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(1, url, obj);
    }

    @Override
    public int getCount() {
        // One row when empty, for the placeholder.
        return datas.size() == 0 ? 1 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.size() == 0 ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return datas.size() == 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        switch (getItemViewType(position)) {
            case 0:
                OrderInfo info = datas.get(position);
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.item_of_recyclerview, null);
                    holder.iv_avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                    holder.tv_order_number = (TextView) convertView.findViewById(R.id.order_number);
                    holder.tv_order_time = (TextView) convertView.findViewById(R.id.order_time);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.name);
                    holder.tv_status = (TextView) convertView.findViewById(R.id.status);
                    holder.tv_date = (TextView) convertView.findViewById(R.id.date);
                    holder.tv_site = (TextView) convertView.findViewById(R.id.site);
                    holder.tv_price = (TextView) convertView.findViewById(R.id.price);
                    holder.tv_accept = (TextView) convertView.findViewById(R.id.agreed_payment);
                    holder.tv_hide = (TextView) convertView.findViewById(R.id.sure_order);
                    holder.gv_content = (MyGridView) convertView.findViewById(R.id.gv_content);
                    holder.adapter = new OrderYueMeContentAdapter(mContext);
                    holder.gv_content.setAdapter(holder.adapter);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                if (!TextUtils.isEmpty(info.getHead_url())) {
                    Picasso.with(mContext).load(info.getHead_url()).placeholder(R.mipmap.circleimageview_default_icon).error(R.mipmap.circleimageview_default_icon).into(holder.iv_avatar);
                } else {
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(holder.iv_avatar);
                }
                holder.tv_order_number.setText(info.getOrder_number());
                holder.tv_order_time.setText(info.getCdate());
                holder.tv_status.setText(info.getStatus_title());
                holder.tv_name.setText(TextUtils.isEmpty(info.getNickname()) ? default_name : info.getNickname());
                holder.tv_date.setText(getdate(info));
                holder.adapter.setContent(info.getContent() == null ? null : info.getContent().split(";"));
                holder.adapter.notifyDataSetChanged();
                holder.tv_site.setText(info.getAddress());
                holder.tv_price.setText(info.getMoney() + "");
                checkButtonStatus(info.getStatus(), holder);
                // Listeners and tags only on the buttons left visible; onClick reads the tag.
                if (holder.tv_accept.getVisibility() == View.VISIBLE) {
                    holder.tv_accept.setOnClickListener(this);
                    holder.tv_accept.setTag(info);
                }
                if (holder.tv_hide.getVisibility() == View.VISIBLE) {
                    holder.tv_hide.setOnClickListener(this);
                    holder.tv_hide.setTag(info);
                }
                break;
            case 1:
                if (noDatasAdapter == null) {
                    noDatasAdapter = new NoDatasAdapter(mContext);
                    noDatasAdapter.setTitle_resId(R.mipmap.wuyuemidingdan);
                }
                convertView = noDatasAdapter.getView(convertView);
                break;
        }
        return convertView;
    }

    /**
     * 0 (waiting for me) allows accept and hide; 1 and 2 (accepted, before the date) allow cancel;
     * 3 to 7 (finished, cancelled or refused) allow hide; 8 shows no button.
     */
    private void checkButtonStatus(int status, ViewHolder holder) {
        // Recycled rows may carry a hidden button from an earlier status.
        holder.tv_accept.setVisibility(View.VISIBLE);
        holder.tv_hide.setVisibility(View.VISIBLE);
        switch (status) {
            case 0:
                holder.tv_accept.setText("接受");
                holder.tv_hide.setText("隐藏");
                break;
            case 1:
            case 2:
                holder.tv_accept.setVisibility(View.INVISIBLE);
                holder.tv_hide.setText("取消");
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                holder.tv_accept.setVisibility(View.INVISIBLE);
                holder.tv_hide.setText("隐藏");
                break;
            case 8:
                holder.tv_accept.setVisibility(View.INVISIBLE);
                holder.tv_hide.setVisibility(View.INVISIBLE);
                break;
            default:
                holder.tv_accept.setVisibility(View.INVISIBLE);
                holder.tv_hide.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * "Y-M-D" with start and stop becomes "M月D日 HH:mm-HH:mm"; a stop of "23:59" reads 24:00.
     */
    private String getdate(OrderInfo info) {
        String date = info.getLease_date() == null ? "" : info.getLease_date();
        date = date.substring(date.indexOf("-") + 1).replace("-", "月") + "日";
        String stop = "23:59".equals(info.getStop_time()) ? "24:00" : info.getStop_time();
        return date + " " + info.getStart_time() + "-" + stop;
    }

    @Override
    public void onClick(View v) {
        OrderInfo info = (OrderInfo) v.getTag();
        int id = info.getOrder_id();
        String text = ((TextView) v).getText().toString();
        switch (v.getId()) {
            case R.id.agreed_payment:
                if ("接受".equals(text)) {
                    doAction(HttpConstants.CONFIRM_ORDER, id, "您已接受此用户的订单");
                }
                break;
            case R.id.sure_order:
                if ("取消".equals(text)) {
                    normal_dialog.setTitle(order_cancel_hint);
                    normal_dialog.setTag(id);
                    normal_dialog.show();
                } else if ("隐藏".equals(text)) {
                    normal_dialog.setTitle(order_hide_hint);
                    normal_dialog.setTag(id);
                    normal_dialog.show();
                }
                break;
        }
    }

    private void showToast(String title) {
        T.s(title);
    }

    private static class ViewHolder {
        CircleImageView iv_avatar;
        TextView tv_order_number;
        TextView tv_order_time;
        TextView tv_name;
        TextView tv_status;
        TextView tv_date;
        MyGridView gv_content;
        OrderYueMeContentAdapter adapter;
        TextView tv_site;
        TextView tv_price;
        TextView tv_accept;
        TextView tv_hide;
    }
}

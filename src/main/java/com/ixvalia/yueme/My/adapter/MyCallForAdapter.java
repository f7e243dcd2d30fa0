/*
 * Backs a list of the user's orders: each OrderInfo becomes one row, or a single placeholder row
 * when the list is empty. The order's numeric status decides which of the row's two action buttons
 * are shown and what they say. The click handler then reads the tapped button's label to choose an
 * action: open the payment or complaint screen, or fill and show a confirm dialog. Two dialogs are
 * shared by all rows and carry the order id as their tag and the action as their title. On confirm
 * they post the order id to the server and ask the fragment to reload the list.
 */
package com.ixvalia.yueme.My.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.ixvalia.yueme.Global.views.PayActivity;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Global.views.customviews.ConfirmDialog;
import com.ixvalia.yueme.Global.views.customviews.MyGridView;
import com.ixvalia.yueme.My.model.OrderInfo;
import com.ixvalia.yueme.My.views.activity.ComplaintsActivity;
import com.ixvalia.yueme.My.views.activity.MyOrderActivity;
import com.ixvalia.yueme.My.views.fragment.CallForFragment;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter itself is the click listener for both buttons of every row; each button's tag holds
 * the OrderInfo of the row it was last bound to.
 */
public class MyCallForAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Filled from outside the adapter; set to an empty list by the constructor, and an empty list
     * renders as the placeholder row.
     */
    public List<OrderInfo> datas;
    private static final String TAG = MyCallForAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    private NoDatasAdapter noDatasAdapter;
    private CallForFragment fragment;
    /**
     * Loaded once in the constructor; these strings serve both as dialog titles and as the keys
     * doConfirm compares the title against to pick the request.
     */
    private String order_affirm_hint;
    private String order_cancel_title;
    private String order_cancel_hint;
    private String order_cancel_without_confirm_hint;
    private String order_hide_hint;
    private String order_cancel_without_pay_hint;

    /**
     * Shared by the affirm and hide actions and by cancels of orders with status 0 or 1; onClick
     * sets its title and order id tag just before each show.
     */
    private ConfirmDialog normal_dialog;
    /**
     * Used for cancels of any other status; its confirm always sends a cancel, whatever its title
     * says.
     */
    private ConfirmDialog tips_dialog;


    public MyCallForAdapter(Context context, CallForFragment fragment) {
        this.mContext = context;
        this.fragment = fragment;
        this.mInflater = LayoutInflater.from(mContext);
        datas = new ArrayList<>();
        // Runs before the hint strings are loaded; this works because the listeners read those
        // strings only when a dialog is confirmed.
        initDialog();
        order_affirm_hint = mContext.getResources().getString(R.string.order_affirm_hint);
        order_cancel_title = mContext.getResources().getString(R.string.order_cancel_title);
        order_cancel_hint = mContext.getResources().getString(R.string.order_cancel_hint);
        order_cancel_without_confirm_hint = mContext.getResources().getString(R.string.order_cancel_without_confirm_hint);
        order_hide_hint = mContext.getResources().getString(R.string.order_hide_hint);
        order_cancel_without_pay_hint = mContext.getResources().getString(R.string.order_cancel_without_pay_hint);
    }

    private void initDialog() {
        normal_dialog = new ConfirmDialog(mContext, "", "取消", "确定");
        normal_dialog.setCenter();
        normal_dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                String title = normal_dialog.getTitle();
                // The tag is the Integer order id that onClick stored; unboxing it here needs that
                // tag to be set before the dialog is shown.
                int id = (int) normal_dialog.getTag();
                JWLog.e(TAG, "id = " + id);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("order_id", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog's current title tells which action was confirmed
                if (order_affirm_hint.equals(title)) {
                    doAffirm(obj);
                } else if (order_hide_hint.equals(title)) {
                    doHide(obj);
                } else if (order_cancel_without_pay_hint.equals(title) || order_cancel_without_confirm_hint.equals(title)) {
                    doCancel(obj);
                }
            }
        });

        tips_dialog = new ConfirmDialog(mContext, "", "取消", "确定");
        tips_dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                int id = (int) tips_dialog.getTag();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("order_id", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // No title check here: this dialog is only shown for cancels.
                doCancel(obj);
            }
        });
    }

    /**
     * Posts {"order_id": id} to the cancel endpoint. On success it shows a toast and has the
     * fragment reload the list so the new status shows; on failure it shows the server's error and
     * leaves the list unchanged.
     */
    private void doCancel(JSONObject obj) {
        JWLog.e(TAG, "doCancel");
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                showToast("取消成功");
                fragment.doRefresh(null);
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.OTHER_CANCEL_ORDER, obj);
    }

    /**
     * Same request pattern as doCancel, sent to the hide endpoint.
     */
    private void doHide(JSONObject obj) {
        JWLog.e(TAG, "doHide");
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                showToast("隐藏成功");
                fragment.doRefresh(null);
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.OTHER_HIDE_ORDER, obj);
    }

    /**
     * Same request pattern as doCancel, sent to the confirm endpoint; used when the user agrees to
     * pay.
     */
    private void doAffirm(JSONObject obj) {
        JWLog.e(TAG, "doaffirm");
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                showToast("订单已确认");
                fragment.doRefresh(null);
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.OTHER_CONFRIM_ORDER, obj);
    }

    @Override
    public int getCount() {
        // An empty list still reports one row, so the placeholder appears; for example, 0 orders
        // gives 1 row and 3 orders give 3 rows.
        return datas.size() == 0 ? 1 : datas.size();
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
    public int getViewTypeCount() {
        // Two types let the ListView recycle order rows and the placeholder separately, so the
        // convertView each case receives already has that case's layout.
        return 2;
    }

    // Type 1 is the single "no data" placeholder row shown when the list is empty
    @Override
    public int getItemViewType(int position) {
        return datas.size() == 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        switch (getItemViewType(position)) {
            case 0:
                // Order row: inflate and cache the views on first use, otherwise reuse the holder
                // stored in the recycled view.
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
                    holder.tv_agreed_payment = (TextView) convertView.findViewById(R.id.agreed_payment);
                    holder.tv_sure_order = (TextView) convertView.findViewById(R.id.sure_order);
                    holder.gv_content = (MyGridView) convertView.findViewById(R.id.gv_content);
                    // Each row owns its own grid adapter, which is refilled whenever the row is
                    // rebound.
                    holder.adapter = new OrderYueMeContentAdapter(mContext);
                    holder.gv_content.setAdapter(holder.adapter);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // An empty avatar URL still loads the default icon, so a recycled row doesn't keep
                // the previous order's avatar.
                if (!TextUtils.isEmpty(info.getHead_url())) {
                    Picasso.with(mContext).load(info.getHead_url()).placeholder(R.mipmap.circleimageview_default_icon).error(R.mipmap.circleimageview_default_icon).into(holder.iv_avatar);
                } else {
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(holder.iv_avatar);
                }
                holder.tv_order_number.setText(info.getOrder_number());
                holder.tv_order_time.setText(info.getCdate());
                holder.tv_status.setText(info.getStatus_title());
                holder.tv_name.setText(TextUtils.isEmpty(info.getNickname()) ? "" : info.getNickname());
                holder.tv_date.setText(getdate(info));
                // Content is one string split on semicolons, e.g. "a;b;c" gives three grid cells.
                holder.adapter.setContent(info.getContent().split(";"));
                holder.adapter.notifyDataSetChanged();
                holder.tv_site.setText(info.getAddress());
                holder.tv_price.setText(info.getMoney() + "");
                // The button state must be set before the visibility checks below, which depend on
                // it.
                checkButtonStatus(info.getStatus(), holder);
                // Only visible buttons are bound to this row's order; an invisible button gets no
                // taps, so an old tag left from a recycled row is never read.
                if (holder.tv_agreed_payment.getVisibility() == View.VISIBLE) {
                    holder.tv_agreed_payment.setOnClickListener(this);
                    holder.tv_agreed_payment.setTag(info);
                }
                if (holder.tv_sure_order.getVisibility() == View.VISIBLE) {
                    holder.tv_sure_order.setOnClickListener(this);
                    holder.tv_sure_order.setTag(info);
                }
                break;
            case 1:
                // The placeholder helper is created once, on first use, and reused for every later
                // empty state.
                if (noDatasAdapter == null) {
                    noDatasAdapter = new NoDatasAdapter(mContext);
                    noDatasAdapter.setTitle_resId(R.mipmap.wuyuerendingdan);
                }
                convertView = noDatasAdapter.getView(convertView);
                break;
        }
        return convertView;
    }

    /**
     * Sets both buttons to visible first because holders are recycled; without this, a row once
     * shown for status 5 would keep both buttons hidden. The labels set here are the exact strings
     * onClick matches, so changing a label changes what the button does. Statuses 0 and 2 show
     * cancel only, 1 shows pay and cancel, 3 shows agree to pay and complain, 4, 6 and 7 show
     * hide, and 5 shows nothing.
     */
    void checkButtonStatus(int status, ViewHolder holder) {
        holder.tv_agreed_payment.setVisibility(View.VISIBLE);
        holder.tv_sure_order.setVisibility(View.VISIBLE);
        switch (status) {
            case 0:
                holder.tv_agreed_payment.setVisibility(View.INVISIBLE);
                holder.tv_sure_order.setText("取消");
                break;
            case 1:
                holder.tv_agreed_payment.setText("去支付");
                holder.tv_sure_order.setText("取消");
                break;
            case 2:
                holder.tv_agreed_payment.setVisibility(View.INVISIBLE);
                holder.tv_sure_order.setText("取消");
                break;
            // Status 99 puts "agree to pay" on the right-hand button, which onClick routes to the
            // same confirm flow as the left button in status 3.
            case 99:
                holder.tv_agreed_payment.setVisibility(View.INVISIBLE);
                holder.tv_sure_order.setText("同意付款");
                break;
            case 3:
                holder.tv_agreed_payment.setText("同意付款");
                holder.tv_sure_order.setText("投诉");
                break;
            case 4:
                holder.tv_agreed_payment.setVisibility(View.INVISIBLE);
                holder.tv_sure_order.setText("隐藏");
                break;
            case 7:
                holder.tv_agreed_payment.setVisibility(View.INVISIBLE);
                holder.tv_sure_order.setText("隐藏");
                break;
            case 6:
                holder.tv_agreed_payment.setVisibility(View.INVISIBLE);
                holder.tv_sure_order.setText("隐藏");
                break;
            case 5:
                holder.tv_agreed_payment.setVisibility(View.INVISIBLE);
                holder.tv_sure_order.setVisibility(View.INVISIBLE);
                break;
            // Unknown statuses leave both buttons visible, still showing whatever labels the
            // recycled view last had.
            default:
                break;
        }
    }

    /**
     * Drops everything up to the first dash, turns any remaining dash into 月 and appends 日, so a
     * year-MM-dd value becomes MM月dd日. With no dash, indexOf gives -1, so the whole string is kept
     * and 日 is appended. A stop time of "23:59" is shown as "24:00", so a start time of "20:00"
     * reads "20:00-24:00".
     */
    private String getdate(OrderInfo info) {
        String date = info.getLease_date();
        date = date.substring(date.indexOf("-") + 1).replace("-", "月") + "日";
        return date + " " + info.getStart_time() + "-" + ("23:59".equals(info.getStop_time()) ? "24:00" : info.getStop_time());
    }

    @Override
    public void onClick(View v) {
        // The tag is the OrderInfo stored when the row was bound in getView.
        OrderInfo info = (OrderInfo) v.getTag();
        int id = info.getOrder_id();
        // The visible label, not the status, chooses the action, since one button id serves
        // several actions.
        String text = ((TextView) v).getText().toString();
        switch (v.getId()) {
            case R.id.agreed_payment:
                if ("去支付".equals(text)) {
                    doPay(info);
                } else if ("同意付款".equals(text)) {
                    normal_dialog.setTitle(order_affirm_hint);
                    normal_dialog.setTag(id);
                    normal_dialog.show();
                }
                break;
            case R.id.sure_order:
                if ("取消".equals(text)) {
                    ConfirmDialog dialog;
                    // Statuses 0 and 1 use the shared dialog with titles that doConfirm
                    // recognizes. Any other status, which in practice is 2 since only 0, 1 and 2
                    // show "取消", uses the tips dialog, which adds a tips line.
                    if (info.getStatus() == 0) {
                        dialog = normal_dialog;
                        dialog.setTitle(order_cancel_without_confirm_hint);
                    } else if (info.getStatus() == 1) {
                            dialog = normal_dialog;
                            dialog.setTitle(order_cancel_without_pay_hint);
                    } else {
                        dialog = tips_dialog;
                        dialog.setTips(order_cancel_title);
                        dialog.setTitle(order_cancel_hint);
                    }
                    dialog.setTag(id);
                    dialog.show();
                } else if ("隐藏".equals(text)) {
                    normal_dialog.setTitle(order_hide_hint);
                    normal_dialog.setTag(id);
                    normal_dialog.show();
                } else if ("投诉".equals(text)) {
                    doComplaint(info);
                } else if ("同意付款".equals(text)) {
                    normal_dialog.setTitle(order_affirm_hint);
                    normal_dialog.setTag(id);
                    normal_dialog.show();
                }
                break;
        }
    }

    /**
     * The adapter must be built with a MyOrderActivity as its context; any other context throws
     * ClassCastException at the cast below.
     */
    private void doComplaint(OrderInfo info) {
        Intent intent = new Intent(mContext, ComplaintsActivity.class);
        intent.putExtra("order_id", info.getOrder_id());
        intent.putExtra("order_number", info.getOrder_number());
        ((MyOrderActivity) mContext).startActivityForResult(intent, 0);
    }

    /**
     * Passes the order id, amount, order number, the user id as a string and a fixed state of 1 to
     * the payment screen, started with request code 2.
     */
    private void doPay(OrderInfo info) {
        Intent intent_pay = new Intent(mContext, PayActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("order_id", info.getOrder_id());
        mBundle.putDouble("money", info.getMoney());
        mBundle.putString("order_number", info.getOrder_number());
        mBundle.putString("another_id", "" + info.getUser_id());
        mBundle.putInt("state", 1);
        intent_pay.putExtras(mBundle);
        ((MyOrderActivity) mContext).startActivityForResult(intent_pay, 2);
    }

    private void showToast(String title) {
        T.s(title);
    }

    /**
     * Cached in the row view's tag, so each inflated row looks up its child views only once.
     */
    static class ViewHolder {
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
        TextView tv_agreed_payment;
        TextView tv_sure_order;
    }
}

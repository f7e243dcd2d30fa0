/*
 * Order list for the user who was booked. Row binding comes from MyCallForAdapter; this class
 * decides which buttons each status shows and what a click does. Accept posts CONFIRM_ORDER
 * straight away, while cancel and hide both go through one shared ConfirmDialog: its title records
 * the action and its tag the order id until doConfirm posts CANCEL_ORDER or HIDE_ORDER. Every
 * successful post reloads the list through the fragment, and an empty list shows a single
 * placeholder row.
 */
package com.ixvalia.yueme.My.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvalia.yueme.Global.adapters.NoDatasAdapter;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.Global.views.customviews.ConfirmDialog;
import com.ixvalia.yueme.My.model.OrderInfo;
import com.ixvalia.yueme.My.views.fragment.MyOrderFragment;
import com.ixvalia.yueme.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单（我是被约的一方）：行的绑定同MyCallForAdapter，按钮和操作不同
 */
public class MyOrderAdapter extends MyCallForAdapter {

    private static final String TAG = MyOrderAdapter.class.getSimpleName();

    /**
     * Its doRefresh(null) reloads the orders after each successful action, so the new status and
     * buttons appear.
     */
    private MyOrderFragment fragment;
    private NoDatasAdapter noDatasAdapter;
    private ConfirmDialog normal_dialog;
    /**
     * Both hints serve as dialog titles and as the test in doConfirm, so the two strings must
     * differ for hide to be reachable.
     */
    private String order_hide_hint;
    private String order_cancel_hint;

    public MyOrderAdapter(Context context, MyOrderFragment fragment) {
        super(context, null);
        this.fragment = fragment;
        order_hide_hint = context.getResources().getString(R.string.order_hide_hint);
        order_cancel_hint = context.getResources().getString(R.string.order_cancel_hint);
        initDialog(context);
    }

    /**
     * The dialog's title tells cancel from hide, and its tag carries the order id.
     */
    private void initDialog(Context context) {
        normal_dialog = new ConfirmDialog(context, "", "取消", "确定");
        normal_dialog.setCenter();
        normal_dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                String title = normal_dialog.getTitle();
                // The tag is the order id that onClick boxed into an Integer before showing the
                // dialog.
                int id = (int) normal_dialog.getTag();
                JWLog.e(TAG, "id = " + id);
                // The title was set in onClick, so it tells which of the two buttons opened the
                // dialog.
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
        // Both outcomes only show a toast; the list is reloaded only on success.
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                T.s(okText);
                fragment.doRefresh(null);
            }

            @Override
            public void onFail(String error) {
                T.s(error);
            }
        }.start(HttpConstants.NORMALPOST, url, obj);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no orders, a placeholder view replaces the rows.
        if (datas.size() > 0) {
            return super.getView(position, convertView, parent);
        }
        // The placeholder adapter is built once, on first need, and reused.
        if (noDatasAdapter == null) {
            noDatasAdapter = new NoDatasAdapter(parent.getContext());
            noDatasAdapter.setTitle_resId(R.mipmap.wuyuemidingdan);
        }
        return noDatasAdapter.getView(convertView);
    }

    /**
     * 0 (waiting for me) allows accept and hide; 1 and 2 (accepted, before the date) allow cancel;
     * 3 to 7 (finished, cancelled or refused) allow hide; 8 shows no button.
     */
    @Override
    void checkButtonStatus(int status, ViewHolder holder) {
        // Recycled rows may carry a hidden button from an earlier status.
        holder.tv_agreed_payment.setVisibility(View.VISIBLE);
        holder.tv_sure_order.setVisibility(View.VISIBLE);
        switch (status) {
            case 0:
                holder.tv_agreed_payment.setText("接受");
                holder.tv_sure_order.setText("隐藏");
                break;
            case 1:
            case 2:
                // INVISIBLE rather than GONE keeps the button's space, so the remaining button
                // stays in place.
                holder.tv_agreed_payment.setVisibility(View.INVISIBLE);
                holder.tv_sure_order.setText("取消");
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                holder.tv_agreed_payment.setVisibility(View.INVISIBLE);
                holder.tv_sure_order.setText("隐藏");
                break;
            // Status 8 and any value outside 0 to 8 hide both buttons.
            default:
                holder.tv_agreed_payment.setVisibility(View.INVISIBLE);
                holder.tv_sure_order.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each button's tag must be the row's OrderInfo, or this cast throws.
        int id = ((OrderInfo) v.getTag()).getOrder_id();
        // The button's text, as set in checkButtonStatus, decides the action, so labels changed
        // there must change here too.
        String text = ((TextView) v).getText().toString();
        switch (v.getId()) {
            case R.id.agreed_payment:
                // Any other text on this button does nothing.
                if ("接受".equals(text)) {
                    doAction(HttpConstants.CONFIRM_ORDER, id, "您已接受此用户的订单");
                }
                break;
            case R.id.sure_order:
                if ("取消".equals(text)) {
                    // For example, a click on "取消" for order 12 sets the cancel title and tag 12,
                    // and confirming posts CANCEL_ORDER with order_id 12.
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
}

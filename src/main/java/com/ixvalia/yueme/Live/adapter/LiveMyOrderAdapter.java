/*
 * Binds the order list shown in HostOrderDialog: each OrderInfo in datas becomes a row with
 * avatar, status, date range, address, price and a grid of content tags, and an empty list shows
 * one no-order row. The order status decides which of two action areas, accept and hide-or-cancel,
 * are visible and what the second one says. Taps on either area go through onClick. Accept posts
 * at once, while hide or cancel first opens the shared ConfirmDialog, whose title and tag carry
 * the action and the order id into doConfirm. Every successful request shows a toast and calls
 * dialog.doRefresh(null), and each failure shows the error text.
 */
package com.ixvalia.yueme.Live.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.views.customviews.ConfirmDialog;
import com.ixvalia.yueme.Global.views.customviews.MyGridView;
import com.ixvalia.yueme.Live.view.customdialogs.HostOrderDialog;
import com.ixvalia.yueme.My.adapter.MyGridViewAdapter;
import com.ixvalia.yueme.My.model.OrderInfo;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveMyOrderAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Caches each row's views together with its own grid adapter, so a recycled row keeps that
     * adapter and only swaps its content.
     */
    private static class ViewHolder {
        ImageView iv_avatar,iv_gender;
        TextView tv_status,tv_name,tv_site,tv_delete,tv_sure_order,tv_date, tv_price;
        MyGridViewAdapter adapter;
        MyGridView gv_content;
        LinearLayout ll_sure,ll_hide;
    }

    private static final String TAG = LiveMyOrderAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    public List<OrderInfo> datas;

    /**
     * colorPool is refilled from original_color on each getColors call and drained again.
     * original_color holds the three backgrounds, loaded once.
     */
    private List<Drawable> colorPool;
    private List<Drawable> original_color;
    ConfirmDialog normal_dialog;
    private HostOrderDialog dialog;
    /**
     * Resource strings read once in the constructor. The two hints also act as markers that
     * doConfirm compares against the dialog title.
     */
    String defualt_name;
    String order_hide_hint ;
    String other_order_cancel_hint;

    public LiveMyOrderAdapter(Context context, HostOrderDialog dialog){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.dialog = dialog;

        datas = new ArrayList<>();
        // The dialog and colors are set up after datas exists. The hint strings read afterwards
        // are only used later, when the dialog is confirmed.
        initDialog();
        initColor();
        defualt_name = mContext.getResources().getString(R.string.myInformation_default_nickname);
        order_hide_hint = mContext.getResources().getString(R.string.order_hide_hint);
        other_order_cancel_hint = mContext.getResources().getString(R.string.order_cancel_hint);
    }

    private void initColor(){
        colorPool = new ArrayList<>();
        original_color = new ArrayList<>();
        original_color.add(mContext.getResources().getDrawable(R.drawable.semi_yueme_content_1));
        original_color.add(mContext.getResources().getDrawable(R.drawable.semi_yueme_content_2));
        original_color.add(mContext.getResources().getDrawable(R.drawable.semi_yueme_content_3));
    }



    private void initDialog() {
        // One confirm dialog is shared by every row, and onClick fills in its title and tag before
        // showing it.
        normal_dialog = new ConfirmDialog(mContext,"","取消","确定");
        normal_dialog.setCenter();
        normal_dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                String title = normal_dialog.getTitle();
                // The tag is the order id that onClick stored as an Integer; it is unboxed here.
                int id =(int) normal_dialog.getTag();
                JWLog.e(TAG,"id = " + id);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("order_id",id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The title picks the action: the cancel hint posts CANCEL_ORDER, the hide hint
                // posts HIDE_ORDER, and any other title sends nothing.
                if(other_order_cancel_hint.equals(title)){
                    doCancel(obj);
                }else if (order_hide_hint.equals(title)){
                    doHide(obj);
                }
            }
        });
    }

    private void doCancel(JSONObject obj){
        JWLog.e(TAG,"doCancel");
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                showToast("取消成功");
                // On success the host dialog is asked to refresh, so the row's new status is
                // drawn.
                dialog.doRefresh(null);
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.CANCEL_ORDER,obj);
    }

    private void doHide(JSONObject obj){
        JWLog.e(TAG,"doHide");
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                showToast("隐藏成功");
                dialog.doRefresh(null);
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.HIDE_ORDER,obj);
    }

    /**
     * Unlike cancel and hide, accepting skips the confirm dialog and posts CONFIRM_ORDER with the
     * order id straight away.
     */
    private void doAccept(int id){
        JWLog.e(TAG,"doAccept");
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                showToast("您已接受此用户的订单");
                dialog.doRefresh(null);
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.CONFIRM_ORDER,obj);
    }

    @Override
    public int getCount() {
        // Returns 1 for an empty list so the one no-order row is drawn, and getItemViewType
        // reports type 1 for it.
        return datas.size() == 0 ? 1: datas.size();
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
    public int getItemViewType(int position) {
        return datas.size() == 0 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        switch (getItemViewType(position)){
            case 0:
                OrderInfo info = datas.get(position);
                if(convertView == null){
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.dialog_item_order,null);
                    holder.iv_avatar = (ImageView) convertView.findViewById(R.id.civ_member_headIcon);
                    holder.iv_gender = (ImageView) convertView.findViewById(R.id.iv_gender);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.order_nickname);
                    holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                    holder.tv_date = (TextView) convertView.findViewById(R.id.tv_yueme_time);
                    holder.tv_site = (TextView) convertView.findViewById(R.id.tv_yueme_address);
                    holder.tv_price = (TextView) convertView.findViewById(R.id.tv_yueme_rental);
                    holder.tv_sure_order = (TextView) convertView.findViewById(R.id.tv_sure);
                    holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_hide);
                    holder.ll_sure = (LinearLayout) convertView.findViewById(R.id.ll_sure);
                    holder.ll_hide = (LinearLayout) convertView.findViewById(R.id.ll_hide);
                    holder.gv_content = (MyGridView) convertView.findViewById(R.id.gv_content);
                    // Each newly inflated row gets its own MyGridViewAdapter, and later binds
                    // reuse it, swapping only its content and colors.
                    holder.adapter = new MyGridViewAdapter(mContext);
                    holder.gv_content.setAdapter(holder.adapter);
                    convertView.setTag(holder);
                }else{
                    holder = (ViewHolder) convertView.getTag();
                }

                if(!TextUtils.isEmpty(info.getHead_url())){
                    Picasso.with(mContext).load(info.getHead_url()).into(holder.iv_avatar);
                }else{
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(holder.iv_avatar);
                }

                holder.tv_status.setText(info.getStatus_title());
                holder.tv_name.setText(TextUtils.isEmpty(info.getNickname())?defualt_name:info.getNickname());
                holder.tv_date.setText(getdate(info));
                // The content string is split on semicolons into grid cells, so "a;b;c" gives
                // three cells.
                holder.adapter.content = info.getContent().split(";");
                // A new random order of the three backgrounds is handed to the grid on every bind,
                // so a row's colors can change when it is redrawn.
                holder.adapter.setColors(getColors());
                holder.adapter.notifyDataSetChanged();
                holder.tv_site.setText(info.getAddress());
                holder.tv_price.setText("￥" + info.getMoney());

                // Must run before the visibility checks below, since it decides which areas are
                // shown.
                checkButtonStatus(info.getStatus(),holder);

                // Only a visible area gets the listener and the order id tag that onClick reads
                // back.
                if(holder.ll_sure.getVisibility() == View.VISIBLE){
                    holder.ll_sure.setOnClickListener(this);
                    holder.ll_sure.setTag(Integer.valueOf(info.getOrder_id()));
                }

                if(holder.ll_hide.getVisibility() == View.VISIBLE){
                    holder.ll_hide.setOnClickListener(this);
                    holder.ll_hide.setTag(Integer.valueOf(info.getOrder_id()));
                }
            break;
            case 1:
                // The no-order layout is inflated fresh each time and carries no holder.
                convertView = mInflater.inflate(R.layout.dialog_no_order,null);
                break;
        }
        return convertView;
    }

    private void setSex(int sex, ImageView iv_sex) {
        if(sex == Constants.sexUnknown){
            iv_sex.setVisibility(View.GONE);
        }else if(sex == Constants.man){
            iv_sex.setVisibility(View.VISIBLE);
            iv_sex.setImageResource(R.mipmap.man);
        }else if(sex == Constants.woman){
            iv_sex.setVisibility(View.VISIBLE);
            iv_sex.setImageResource(R.mipmap.woman);
        }
    }

    /**
     * Draws three drawables without replacement. The pool is filled with the three originals, then
     * each step picks a random index and removes it, so the pool shrinks from 3 to 2 to 1 and ends
     * empty for the next call. For example, picks 2, 0, 0 give the third, then the first, then the
     * second.
     */
    private List<Drawable> getColors(){
        colorPool.addAll(original_color);
        Random random = new Random();
        List<Drawable> colors = new ArrayList<>();
        int position;
        for (int i = 0; i < 3;i++) {
            position = random.nextInt(this.colorPool.size());
            colors.add(this.colorPool.get(position));
            this.colorPool.remove(position);
        }
        return colors;
    }

    /**
     * 根据订单状态设置按钮的显示和文字
     * @param status
     * @param holder
     */
    private void checkButtonStatus(int status,ViewHolder holder){

        // Both areas are reset to visible first, because the holder may come from a row with
        // another status.
        holder.ll_sure.setVisibility(View.VISIBLE);
        holder.ll_hide.setVisibility(View.VISIBLE);

        // Status 0 shows accept plus hide, 1 and 2 show only cancel, 3 to 7 show only hide, and 8
        // hides both areas.
        switch (status){
            case 0:
                holder.tv_sure_order.setText("接受");
                holder.tv_delete.setText("隐藏");
                break;
            case 1:
                holder.ll_sure.setVisibility(View.GONE);
                holder.tv_delete.setText("取消");
                break;
            case 2:
                holder.ll_sure.setVisibility(View.GONE);
                holder.tv_delete.setText("取消");
                break;
            case 3:
                holder.ll_sure.setVisibility(View.GONE);
                holder.tv_delete.setText("隐藏");
                break;
            case 4:
                holder.ll_sure.setVisibility(View.GONE);
                holder.tv_delete.setText("隐藏");
                break;
            case 5:
                holder.ll_sure.setVisibility(View.GONE);
                holder.tv_delete.setText("隐藏");
                break;
            case 6:
                holder.ll_sure.setVisibility(View.GONE);
                holder.tv_delete.setText("隐藏");
                break;
            case 7:
                holder.ll_sure.setVisibility(View.GONE);
                holder.tv_delete.setText("隐藏");
                break;
            case 8:
                holder.ll_sure.setVisibility(View.GONE);
                holder.ll_hide.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Turns a yyyy-MM-dd lease date plus times into text such as "MM月dd日 10:00-12:00". The text
     * after the first hyphen is kept, and its remaining hyphen becomes 月.
     */
    private String getdate(OrderInfo info) {
        String date = info.getLease_date();
        date = date.substring(date.indexOf("-") + 1).replace("-","月") +"日";
        StringBuilder sb = new StringBuilder();

        String start = info.getStart_time();
        String stop = info.getStop_time();

        // A stop time of 23:59 is shown as 24:00, so a slot ending at midnight reads, for example,
        // 20:00-24:00.
        if("23:59".equals(stop)){
            stop ="24:00";
        }

        sb.append(date).append(" ").append(start).append("-").append(stop);
        return sb.toString();
}

    @Override
    public void onClick(View view) {
        // The tag is the order id stored by getView, and the label of the area's first child tells
        // cancel from hide.
        int id = (int) view.getTag();
        String text = ((TextView) ((LinearLayout) view).getChildAt(0)).getText().toString();
        // ll_hide opens the confirm dialog with the hint that matches its label, while ll_sure
        // accepts at once.
        switch (view.getId()) {
            case R.id.ll_hide:
                if ("取消".equals(text)) {
                    normal_dialog.setTitle(other_order_cancel_hint);
                    normal_dialog.setTag(id);
                    normal_dialog.show();
                } else if ("隐藏".equals(text)) {
                   normal_dialog.setTitle(order_hide_hint);
                    normal_dialog.setTag(id);
                    normal_dialog.show();
                }
                break;
            case R.id.ll_sure:
                doAccept(id);
                break;
        }
    }

    private void showToast(String title){
        // A null context skips the toast.
        if(mContext != null){
            Toast.makeText(mContext,title,Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Collects an order with another user, whose id comes from the "another_id" intent extra, and
 * posts it to the server. Content items are fetched into a grid where up to three can be toggled,
 * and a time dialog fills one text view whose text is later split into a date, a start time and a
 * stop time. Submitting needs the agreement checkbox, every field and a payer choice. The response
 * then either opens the payment screen when the current user pays, or sends a custom chat message
 * to the other user when they pay. The payer string and the list of selected positions are shared
 * between the click handlers and the submit path.
 */
package com.ixvalia.yueme.Global.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.ixvalia.yueme.Chat.event.MessageEvent;
import com.ixvalia.yueme.Chat.model.CustomMessage;
import com.ixvalia.yueme.Global.adapters.OverbookingGridviewAdapter;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.GlobalUtils;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.customviews.ConfirmDialog;
import com.ixvalia.yueme.Global.views.customviews.TimeDialogTwo;
import com.ixvalia.yueme.My.model.YueMeContent;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class OverbookingActivity extends BaseActivty {
    public static final String TAG = OverbookingActivity.class.getSimpleName();
    private TextView time, overbooking, tv_cont;
    private EditText place, total_price;
    private GridView overbooking_gridview;
    private TimeDialogTwo timeDialogTwo;
    private ConfirmDialog confirmDialog;
    private MyListener myListener;
    private CheckBox checkbox_aob;
    private OverbookingGridviewAdapter adapter;
    /**
     * Positions of the selected grid items, in the order they were clicked, capped at three by
     * selectToggle; getContents turns them into names.
     */
    private ArrayList<Integer> selectContent;
    private RadioButton rb_mepay,rb_hepay;
    /**
     * Stays empty until a payer radio button is clicked, and overBooking refuses to submit while
     * it is empty.
     */
    private String payer = "";
    /**
     * Fetched on the first sendC2CMessage call and reused afterwards.
     */
    private TIMConversation conversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("订单发起");


    }

    @Override
    protected void initData() {
        selectContent = new ArrayList<>();
        getContent();
        initDialog();
        adapter = new OverbookingGridviewAdapter(this, selectContent);
        overbooking_gridview.setAdapter(adapter);
        // Each tap toggles that position in or out of the selection.
        overbooking_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectToggle(position);
            }
        });
    }


    private void initDialog() {
        timeDialogTwo = new TimeDialogTwo(OverbookingActivity.this);
        timeDialogTwo.setCanceledOnTouchOutside(true);
        timeDialogTwo.setOnDialogDismisslistener(new TimeDialogTwo.OnDialogDismissListener() {

            @Override
            public void doConfirm(StringBuffer text) {

                // This text is the only input for getStart_time, getStop_time and getLease_date,
                // which expect the form date-start-stop.
                time.setText(text.toString());

            }

        });
    }

    /**
     * 获取约觅余可内容
     */
    private void getContent() {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // Replaces the adapter's whole list; the positions in selectContent index into
                // this list, so a later reload shifts what they refer to.
                adapter.mList = JSONArray.parseArray(result.toString(), YueMeContent.class);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String error) {

            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_YUEMECONTENT, null);
    }

    private String getContents() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < selectContent.size(); i++) {
            sb.append(adapter.mList.get(selectContent.get(i)).getName());
            sb.append(";");
        }
        // Drops the trailing separator; for example, selected positions [2, 0] with names A, B, C
        // give "C;A".
        return sb.substring(0, sb.toString().lastIndexOf(";"));
    }

    @Override
    protected void setListener() {
        setBackListener(null);
        myListener = new MyListener();
        time.setOnClickListener(myListener);
        overbooking.setOnClickListener(myListener);
        tv_cont.setOnClickListener(myListener);
        rb_mepay.setOnClickListener(myListener);
        rb_hepay.setOnClickListener(myListener);
    }

    @Override
    protected void initView() {

        time = (TextView) findViewById(R.id.time);
        place = (EditText) findViewById(R.id.place);
        overbooking = (TextView) findViewById(R.id.overbooking);
        total_price = (EditText) findViewById(R.id.total_price);
        overbooking_gridview = (GridView) findViewById(R.id.overbooking_gridview);
        tv_cont=(TextView)findViewById(R.id.tv_cont);
        checkbox_aob = (CheckBox) findViewById(R.id.checkbox_aob);
        rb_mepay=(RadioButton)findViewById(R.id.rb_mepay);
        rb_hepay=(RadioButton)findViewById(R.id.rb_hepay);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_overbooking);
    }

    private void selectToggle(int position) {
        if (selectContent.contains(position)) {
            // Calling remove(position) would pick the index overload; indexOf turns the value into
            // its index. With [5, 1] selected, tapping 5 removes index 0 and leaves [1], while
            // remove(5) would throw.
            selectContent.remove(selectContent.indexOf(position));
        } else {
            // A fourth pick is refused with a toast, and the grid is not refreshed.
            if (selectContent.size() >= 3) {
                showToast("最多只能选择三项哦");
                return;
            }
            selectContent.add(position);
        }
        adapter.notifyDataSetChanged();
    }

    private class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // One listener serves all five views and branches on the clicked view's id.
            switch (v.getId()) {

                case R.id.time:
                    timeDialogTwo.show();
                    break;
                case R.id.tv_cont:
                    Intent intent=new Intent();
                    intent.setClass(BaseActivty.getContext(),YueMeOverbookingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rb_mepay:
                    payer="me";

                    break;
                case R.id.rb_hepay:
                    payer="you";
                    break;
                case R.id.overbooking:
                    // The agreement checkbox gates submission before any field is checked.
                    if (checkbox_aob.isChecked())
                    overBooking();
                    else
                        showToast("您没有同意约觅订单注意事项");
                    break;
            }

        }
    }

    private void overBooking() {
        // Every field must be filled, at least one item selected and a payer chosen before the
        // request is built. This also keeps getContents from running on an empty selection.
        if (!TextUtils.isEmpty(time.getText().toString()) && !TextUtils.isEmpty(place.getText().toString()) &&
                !TextUtils.isEmpty(total_price.getText().toString())&&selectContent.size() != 0&&
                !TextUtils.isEmpty(payer)) {
            JSONObject obj = new JSONObject();
            try {
                // The extra is put as whatever object the intent holds, not converted to a string.
                obj.put("another_id", getIntent().getExtras().get("another_id"));
                obj.put("address", place.getText());
                obj.put("money", total_price.getText());
                obj.put("content", getContents().toString());
                obj.put("start_time", GlobalUtils.getTimestamp2(getStart_time()));
                obj.put("stop_time", GlobalUtils.getTimestamp2(getStop_time()));
                obj.put("lease_date", GlobalUtils.getTimestamp(getLease_date()));
                obj.put("payer",payer);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            new HttpAsyncTask() {
                // These keep 0 and null if the response cannot be parsed, and the payer branch
                // below still runs with those values.
                int order_id;
                String order_number;
                @Override
                public void onSuccess(Object result) {
                    try {
                        JSONObject object = new JSONObject(result.toString());
                        order_id = object.getInt("order_id");
                        order_number = object.getString("order_number");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // payer is only ever assigned the literals "me" or "you", which are interned,
                    // so these reference comparisons match them.
                    if (payer=="me"){
                        Intent intent=new Intent();
                        Bundle mBundle=new Bundle();
                        mBundle.putInt("order_id",order_id);
                        mBundle.putString("order_number",order_number);
                        // The amount is parsed again from the text field rather than taken from
                        // the response.
                        mBundle.putDouble("money",Double.valueOf(total_price.getText().toString()));
                        mBundle.putString("another_id",getIntent().getExtras().getString("another_id"));
                        mBundle.putInt("state",1);
                        intent.putExtras(mBundle);
                        intent.setClass(BaseActivty.getContext(),PayActivity.class);
                        startActivity(intent);
                        finish();

                    }else
                    if (payer=="you"){
                        showToast("订单发送成功！");
                        // The other user is told through chat, since they must act on the order.
                        sendC2CMessage();
                        finish();
                    }
                }

                @Override
                public void onFail(String error) {
                    showToast(error);
                }
            }.start(HttpConstants.NORMALPOST, HttpConstants.POST_OVERBOOKING, obj);

        } else
            showToast("您的订单未完善请完善后提交！");
    }

    private String getStart_time() {
        // The text is cut at its first and last dash; "5月3日-9:00-18:00" gives the date "5月3日" and
        // the start "9:00".
        int firstDash = time.getText().toString().indexOf("-");
        String date = time.getText().toString().substring(0, firstDash);
        int lastDash = time.getText().toString().lastIndexOf("-");
        String startHour = time.getText().toString().substring(firstDash + 1, lastDash);
        // The current calendar year is prefixed, so the example becomes the year, then 年, then
        // "5月3日9:00"; a date in the following year would still get the current year.
        date = Calendar.getInstance().get(Calendar.YEAR) + "年" + date + startHour;
        return date;
    }

    private String getStop_time() {
        int dash = time.getText().toString().indexOf("-");
        String date = time.getText().toString().substring(0, dash);
        // The stop time is everything after the last dash, "18:00" in the example above.
        dash = time.getText().toString().lastIndexOf("-");
        String stopHour = time.getText().toString().substring(dash + 1);
        // An end of midnight is mapped to 23:59 so that the stop stays on the same date as the
        // start.
        if ("0:00".equals(stopHour))
            stopHour = "23:59";
        date = Calendar.getInstance().get(Calendar.YEAR) + "年" + date + stopHour;
        return date;
    }

    private String getLease_date() {
        int firstDash = time.getText().toString().indexOf("-");
        // Only the date part is used, with the same current-year prefix as the start and stop
        // times.
        return Calendar.getInstance().get(Calendar.YEAR) + "年" + time.getText().toString().substring(0, firstDash);
    }

    /**
     * 发送C2C消息
     */
    private void sendC2CMessage() {
        final String another_id = getIntent().getExtras().getString("another_id");
        if (conversation == null) {
            // A C2C conversation is keyed by the other user's id.
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, another_id);
        }
        CustomMessage message = new CustomMessage(another_id);
        conversation.sendMessage(message.getMessage(), new TIMValueCallBack<TIMMessage>() {

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                // Passing the sent message on to MessageEvent lets chat screens listening to it
                // show the message locally.
                MessageEvent.getInstance().onNewMessage(timMessage);

            }
        });

    }
}

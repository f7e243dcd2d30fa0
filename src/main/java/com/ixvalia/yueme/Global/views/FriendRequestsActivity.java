/*
 * Lets the user send a friend request with an optional message and an optional number of extra
 * coins; the screen shows the total cost as that number plus a fixed 30. Tapping the request
 * button first fetches the balance and compares its recharge field with the shown total. Depending
 * on the is_lease intent extra, it then either asks the user to confirm or sends the request at
 * once through friendRequests. A successful request returns result code 1 with the caller's
 * requestCode extra echoed back and finishes. The intent must carry friend_id and is_lease as
 * strings holding decimal ints.
 */
package com.ixvalia.yueme.Global.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.customviews.ConfirmDialog;
import com.ixvalia.yueme.My.views.activity.MyaccountActivity;
import com.ixvalia.yueme.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestsActivity extends BaseActivty implements View.OnClickListener {
    TextView tv_hint_1;
    TextView tv_hint_2;
    TextView tv_quantity;
    TextView tv_sum;
    TextView tv_regular;
    TextView tv_requests;
    EditText et_message;
    EditText et_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("好友申请");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        // setRequestResult(-1) matches no case in its switch, so a title bar back press sets no
        // result and does not finish from here.
        setBackListener(new OnTitleBarBackPressListener() {
            @Override
            public void onTitleBarBackPress() {
                setRequestResult(-1);
            }
        });
        tv_regular.setOnClickListener(this);
        tv_requests.setOnClickListener(this);
        et_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // tv_hint_1 acts as a placeholder, visible only while the message is empty.
                if (TextUtils.isEmpty(s)) {
                    tv_hint_1.setVisibility(View.VISIBLE);
                } else {
                    tv_hint_1.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 30, so 12 characters show 12/30; this code only
                // displays the count and does not cut the text.
                tv_quantity.setText(s.length() + "/30");
            }
        });
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    tv_hint_2.setVisibility(View.VISIBLE);
                } else {
                    tv_hint_2.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: entering 20 shows 50, because Integer.valueOf(...) + 30 adds as ints
                // before + "" turns the sum into text; an empty field shows the base 30. Text that
                // is not a decimal int, or is beyond int range, throws NumberFormatException here.
                if (!TextUtils.isEmpty(s.toString())) {
                    tv_sum.setText(Integer.valueOf(s.toString()) + 30 + "");
                } else {
                    tv_sum.setText("30");
                }

            }
        });
    }

    @Override
    protected void initView() {
        tv_hint_1 = (TextView) findViewById(R.id.tv_hint_1);
        et_message = (EditText) findViewById(R.id.et_message);
        tv_quantity = (TextView) findViewById(R.id.tv_quantity);
        tv_hint_2 = (TextView) findViewById(R.id.tv_hint_2);
        tv_sum = (TextView) findViewById(R.id.tv_sum);
        tv_regular = (TextView) findViewById(R.id.tv_regular);
        tv_requests = (TextView) findViewById(R.id.tv_requests);
        et_money = (EditText) findViewById(R.id.et_money);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_friend_requests);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_regular://跳转好友申请规则
                Intent intent = new Intent();
                intent.setClass(getContext(), FriendRequestsRegularActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_requests://申请好友
                new HttpAsyncTask() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            // The balance response must be JSON with a recharge string holding an
                            // int. It is compared with the total shown in tv_sum, not re-read from
                            // et_money.
                            int recharge = Integer.valueOf(new JSONObject(result.toString()).getString("recharge"));
                            if (recharge >= Integer.valueOf(tv_sum.getText().toString())) {
                                // is_lease 0 asks the user to confirm before sending, 1 sends at
                                // once, and any other value does nothing. A missing extra makes
                                // Integer.valueOf throw.
                                switch (Integer.valueOf(getIntent().getStringExtra("is_lease"))) {
                                    case 0:
                                        ConfirmDialog confirmDialog = new ConfirmDialog(FriendRequestsActivity.this, "您添加的好友还没有维护约觅信息哦，能不能约会成功就看您的本事啦！", "取消", "继续");
                                        confirmDialog.show();
                                        confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                                            @Override
                                            public void doConfirm() {
                                                friendRequests();
                                            }
                                        });
                                        break;
                                    case 1://是约觅好友
                                        friendRequests();
                                        break;
                                }
                            } else {
                                // When the balance is below the total, confirm opens
                                // MyaccountActivity and the request is not sent.
                                ConfirmDialog dialog = new ConfirmDialog(FriendRequestsActivity.this, "余额不足，请前去充值~", "取消", "去充值");
                                dialog.show();
                                dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                                    @Override
                                    public void doConfirm() {
                                        Intent intent = new Intent(FriendRequestsActivity.this, MyaccountActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed balance fetch shows nothing and sends no request.
                    @Override
                    public void onFail(String error) {

                    }
                }.start(HttpConstants.NORMALGET, HttpConstants.GET_BALANCE, null);

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With -1, setRequestResult does nothing, so leaving by back press never reports result
        // code 1.
        setRequestResult(-1);
        super.onBackPressed();
    }

    /**
     * Builds the request body from the intent's friend_id, the coin amount (0 when et_money is
     * empty) and the message, using a fixed greeting when the message is empty. A JSONException is
     * only printed, and the object built so far is still posted.
     */
    private void friendRequests() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("friend_id", Integer.valueOf(getIntent().getStringExtra("friend_id")));
            if (TextUtils.isEmpty(et_money.getText())) {
                obj.put("give_coin", 0);
            } else {
                obj.put("give_coin", Integer.valueOf(et_money.getText().toString()));
            }
            if (!TextUtils.isEmpty(et_message.getText().toString())) {
                obj.put("content", et_message.getText().toString());
            } else {
                obj.put("content", "啾~敬个礼，握握手，你是我的好朋友！");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // Only a successful post reports result code 1 and closes the screen. On failure
                // the server error is toasted and the user stays on the form.
                showToast("申请成功");
                setRequestResult(1);
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.POST_APPLYFRIEND, obj);
    }

    /**
     * Only result 1 is handled: it copies the caller's requestCode extra (-1 if absent) into the
     * result intent, sets result code 1 and finishes. Every other value is ignored.
     */
    private void setRequestResult(int result) {
        switch (result) {
            case 1:
                Intent intent = new Intent();
                intent.putExtra("requestCode", getIntent().getIntExtra("requestCode", -1));
                setResult(1, intent);
                finish();
                break;
        }
    }
}

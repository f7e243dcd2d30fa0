/*
 * Runs the checkout screen for WeChat Pay and Alipay in two flows: paying an existing order when
 * the "state" extra is 1, or buying coins when it is 0. On start it asks the server which payment
 * methods are enabled and shows only those rows. The pay button posts to the server for signed
 * payment parameters and hands them to the chosen SDK. WeChat outcomes are handled by
 * mBroadcastReceiver; Alipay outcomes come back from a worker thread through handler (coins) or
 * mHandler (orders). Order payments are confirmed by a server query, then send a chat message to
 * the other user and return result code 3; coin purchases add the "coin" extra to the stored
 * recharge balance.
 */
package com.ixvalia.yueme.Global.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixvalia.yueme.Chat.event.MessageEvent;
import com.ixvalia.yueme.Chat.model.CustomMessage;
import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.AuthResult;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.wxapi.WXPayEntryActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads these intent extras: "state", "money" (a double for orders, a string for coins),
 * "order_id", "order_number", "coin" and "another_id".
 */
public class PayActivity extends BaseActivty implements View.OnClickListener {

    /**
     * Starts true and is updated by syncSelectedState from the radio group. It decides whether
     * tv_pay starts WeChat or Alipay.
     */
    boolean isSelectedWx = true;
    TextView tv_pay;
    TextView sum;
    RadioButton radio_zfb, radio_wx;
    private IWXAPI api;
    private double money;
    private String order_number;
    /**
     * Stays -1 unless the order flow sets it in initData. The broadcast receiver uses -1 to mean a
     * coin purchase rather than an order.
     */
    private int order_id = -1;
    private RadioGroup rg_payway;
    /**
     * Set only from the pay-way response. showPayway reads these two flags right after they are
     * assigned.
     */
    private boolean isWeixinShow;
    private boolean isAlipayShow;
    LinearLayout LinearLayout_1, LinearLayout_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is created with no app id, so onClick registers the id just before each WeChat
        // request.
        api = WXAPIFactory.createWXAPI(getContext(), null);
        // Registered here and unregistered in onDestroy; these two calls must stay paired, or
        // unregistering will throw.
        registerBoradcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Any broadcast must use exactly this action string to reach the receiver.
     */
    private final String ACTION_NAME = "发送广播";
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        //重写基类的该onReceive方法
        @Override
        public void onReceive(Context context, Intent intent) {
            //接收发过来的广播
            String action = intent.getAction();
            // Defaults to 1 when "code" is missing. No case below matches 1, so the coin branch
            // then does nothing.
            int i = intent.getIntExtra("code", 1);
            if (action.equals(ACTION_NAME)) {
                if (order_id == -1) {
                    switch (i) {
                        case 0:
                            Toast.makeText(BaseActivty.getContext(), "支付成功", Toast.LENGTH_LONG).show();
                            // The "coin" extra must be an integer string. For example, a recharge
                            // of 100 and coin "60" gives 160.
                            MySelfInfo.getInstance().setRecharge(MySelfInfo.getInstance().getRecharge() + Integer.parseInt(getIntent().getStringExtra("coin")));
                            finish();
                            break;
                        case -1:
                            Toast.makeText(BaseActivty.getContext(), "支付失败", Toast.LENGTH_LONG).show();
                            break;
                        case -2:
                            Toast.makeText(BaseActivty.getContext(), "取消支付", Toast.LENGTH_LONG).show();
                            break;
                    }
                } else {
                    // In the order flow the WeChat code is not trusted on its own; a server query
                    // by order_number decides. On success the code is ignored; on failure only -1
                    // and -2 show a toast, so code 0 with a failed query stays silent.
                    new HttpAsyncTask() {
                        @Override
                        public void onSuccess(Object result) {
                            // The chat notice is sent before finish so it runs while the activity
                            // still holds its intent extras.
                            sendC2CMessage();
                            Toast.makeText(BaseActivty.getContext(), "支付成功", Toast.LENGTH_LONG).show();
                            PayActivity.this.setResult(3, new Intent().putExtra("result", 1));
                            finish();
                        }

                        @Override
                        public void onFail(String error) {
                            switch (i) {
                                case -1:
                                    Toast.makeText(BaseActivty.getContext(), "支付失败", Toast.LENGTH_LONG).show();
                                    break;
                                case -2:
                                    Toast.makeText(BaseActivty.getContext(), "取消支付", Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    }.start(0, HttpConstants.GET_WEIXINQUERY + "&order_no=" +
                            order_number, null);
                }
            }
        }
    };

    /**
     * 注册广播器
     */
    public void registerBoradcastReceiver() {
        // On Android 13 and above, a runtime receiver needs an export flag. RECEIVER_NOT_EXPORTED
        // limits it to broadcasts from this app.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        //注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    @Override
    protected void initData() {
        // Runs asynchronously; the pay-method rows keep their layout defaults until the response
        // arrives.
        getPayway();
        // Only state 1 fills the order fields. For example, money 12.5 shows "￥12.5". Otherwise
        // the "money" string extra is shown as it is.
        if (getIntent().getIntExtra("state", -1) == 1) {
            money = getIntent().getDoubleExtra("money", 0.00);
            order_id = getIntent().getIntExtra("order_id", -1);
            order_number = getIntent().getStringExtra("order_number");
            sum.setText("￥" + money);
        } else {
            sum.setText("￥" + getIntent().getStringExtra("money"));
        }
    }

    private void getPayway() {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // Expects boolean keys pay_way_weixin and pay_way_alipay. If either is missing,
                // the JSONException is only printed and showPayway is skipped, so the rows keep
                // their current visibility.
                JSONObject obj = (JSONObject) result;
                try {
                    isWeixinShow = obj.getBoolean("pay_way_weixin");
                    isAlipayShow = obj.getBoolean("pay_way_alipay");
                    showPayway();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {

            }
        }.start(2, HttpConstants.GET_PAYWAY, null);
    }

    /**
     * 显示支付支持方式
     */
    private void showPayway() {
        // WeChat is preselected when enabled. Otherwise Alipay is checked even if it is hidden as
        // well.
        if (isWeixinShow) {
            LinearLayout_2.setVisibility(View.VISIBLE);
            radio_wx.setVisibility(View.VISIBLE);
            radio_wx.setChecked(true);
        } else {
            LinearLayout_2.setVisibility(View.GONE);
            radio_wx.setVisibility(View.GONE);
            radio_zfb.setChecked(true);
        }
        if (isAlipayShow) {
            LinearLayout_1.setVisibility(View.VISIBLE);
            radio_zfb.setVisibility(View.VISIBLE);
        } else {
            LinearLayout_1.setVisibility(View.GONE);
            radio_zfb.setVisibility(View.GONE);
        }
        // Reads the checked id again so isSelectedWx is correct even when setChecked fired no
        // change event.
        syncSelectedState(rg_payway.getCheckedRadioButtonId());
    }

    private void syncSelectedState(int checkedRadioButtonId) {
        // Any other id, including -1 when nothing is checked, selects Alipay.
        if (checkedRadioButtonId == R.id.radio_wx) {
            isSelectedWx = true;
        } else {
            isSelectedWx = false;
        }
    }

    @Override
    protected void setListener() {
        tv_pay.setOnClickListener(this);
        // The rows act as larger tap targets. onClick checks their radio buttons, which then fires
        // onCheckedChanged.
        LinearLayout_1.setOnClickListener(this);
        LinearLayout_2.setOnClickListener(this);
        rg_payway.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                syncSelectedState(checkedId);
            }
        });
    }

    @Override
    protected void initView() {
        sum = ((TextView) findViewById(R.id.sum));
        radio_zfb = ((RadioButton) findViewById(R.id.radio_zfb));
        radio_wx = ((RadioButton) findViewById(R.id.radio_wx));
        rg_payway = ((RadioGroup) findViewById(R.id.rg_payway));
        tv_pay = ((TextView) findViewById(R.id.tv_pay));
        LinearLayout_1 = ((LinearLayout) findViewById(R.id.LinearLayout_1));
        LinearLayout_2 = ((LinearLayout) findViewById(R.id.LinearLayout_2));
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_pay);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LinearLayout_2:
                radio_wx.setChecked(true);
                break;
            case R.id.LinearLayout_1:
                radio_zfb.setChecked(true);
                break;
            case R.id.tv_pay:
                // The state extra is read again here. A value other than 0 or 1 makes the pay
                // button do nothing.
                if (getIntent().getIntExtra("state", -1) == 1) {
                    if (!isSelectedWx) {
                        zfbPay(order_id);
                    } else {
                        api.registerApp("YOUR_WX_APP_ID");
                        // The order id is handed to WXPayEntryActivity through its static setter
                        // before WeChat is opened.
                        WXPayEntryActivity.setOrder_id(order_id);
                        wxPay(order_id);
                    }
                } else if (getIntent().getIntExtra("state", -1) == 0) {
                    if (!isSelectedWx) {
                        zfbPay_cz();
                    } else {
                        api.registerApp("YOUR_WX_APP_ID");
                        wxPay_cz();
                    }
                }
                break;
        }
    }

    private void wxPay_cz() {
        JSONObject obj = new JSONObject();
        try {
            // The coin purchase sends the "money" string extra to the server unchanged.
            obj.put("money", getIntent().getStringExtra("money"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // Each server field maps one to one onto PayReq. A missing field throws
                    // JSONException, which is only printed, so WeChat is never opened and the user
                    // sees no message.
                    JSONObject json = new JSONObject(result.toString());
                    PayReq req = new PayReq();
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.nonceStr = json.getString("noncestr");
                    req.prepayId = json.getString("prepayid");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");
                    // This only launches WeChat; the outcome arrives later through the broadcast
                    // receiver.
                    api.sendReq(req);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                Toast.makeText(BaseActivty.getContext(), error, Toast.LENGTH_LONG).show();
            }
        }.start(1, HttpConstants.POST_WEIXIN, obj);
    }

    /**
     * The no-argument Handler binds to the main thread's looper, because this field is set during
     * construction. That lets the worker thread's result show toasts and call finish safely.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
            // Only result status "9000" counts as success, and the coin balance is updated with no
            // server confirmation.
            if (TextUtils.equals(authResult.getResultStatus(), "9000")) {
                Toast.makeText(BaseActivty.getContext(), "支付成功", Toast.LENGTH_SHORT).show();
                MySelfInfo.getInstance().setRecharge(MySelfInfo.getInstance().getRecharge() + Integer.parseInt(getIntent().getStringExtra("coin")));
                finish();
            } else {
                Toast.makeText(BaseActivty.getContext(), "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void zfbPay_cz() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("money", getIntent().getStringExtra("money"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // The coin endpoint returns the Alipay order string directly, while the order flow
                // reads it from a "string" field.
                final String orderInfo = result.toString();
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // payV2 blocks until the user finishes in Alipay, so it runs on a new
                        // thread. Its result map goes back to the main thread through handler.
                        PayTask alipay = new PayTask(PayActivity.this);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Message msg = new Message();
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onFail(String error) {
                Toast.makeText(BaseActivty.getContext(), error, Toast.LENGTH_LONG).show();
            }
        }.start(1, HttpConstants.POST_ALIPAYR, obj);
    }


    private void wxPay(int order_id) {
        JSONObject obj = new JSONObject();
        try {
            // Logs the order id that will be sent in the request body.
            Log.i("WWWWW", "" + order_id);
            obj.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject json = new JSONObject(result.toString());
                    PayReq req = new PayReq();
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.nonceStr = json.getString("noncestr");
                    req.prepayId = json.getString("prepayid");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");
                    api.sendReq(req);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                Toast.makeText(BaseActivty.getContext(), error, Toast.LENGTH_LONG).show();
            }
        }.start(1, HttpConstants.POST_WEIXINPAY, obj);
    }


    private void zfbPay(int order_id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject json = new JSONObject(result.toString());
                    // A missing "string" field throws JSONException, which is only printed, so
                    // Alipay is never opened.
                    final String orderInfo = json.getString("string");
                    JWLog.i("EEEEE", orderInfo);
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PayActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Message msg = new Message();
                            msg.obj = result;
                            // Routed to mHandler, not handler, so the order flow gets server
                            // confirmation instead of the coin-balance update.
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                Toast.makeText(BaseActivty.getContext(), error, Toast.LENGTH_LONG).show();
            }
        }.start(1, HttpConstants.POST_ALIPAY, obj);
    }

    Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // The SDK map is parsed but its status is not used to decide the outcome.
            AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
            // the payment outcome is confirmed by querying the server
            new HttpAsyncTask() {
                @Override
                public void onSuccess(Object result) {
                    // Confirmed success sends a chat notice, then returns result code 3 with
                    // "result" 1 in a bundle and closes.
                    sendC2CMessage();
                    Intent intent_suc = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("result", 1);
                    intent_suc.putExtras(mBundle);
                    setResult(3, intent_suc);
                    finish();
                }

                @Override
                public void onFail(String error) {
                    // Failure returns "result" -1 but leaves the screen open, so the user can tap
                    // pay again.
                    Intent intent_fai = new Intent();
                    intent_fai.putExtra("result", -1);
                    setResult(3, intent_fai);
                }
            }.start(0, HttpConstants.GET_ALIPAYQERY + "&order_number=" + order_number, null);
        }
    };

    /**
     * Created lazily and then reused, so it stays bound to the first "another_id" it was created
     * with.
     */
    private TIMConversation conversation;

    private void sendC2CMessage() {
        // getExtras() must not be null here, or this line throws.
        String another_id = getIntent().getExtras().getString("another_id");
        if (conversation == null) {
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, another_id);
        }
        // The custom message carries this user's id as a string.
        CustomMessage message = new CustomMessage(MySelfInfo.getInstance().getUser_id() + "");
        // Send errors are ignored, so a failed notice never affects the payment result.
        conversation.sendMessage(message.getMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                // The sent message goes to MessageEvent so listeners in the app see it like an
                // incoming one.
                MessageEvent.getInstance().onNewMessage(timMessage);
            }
        });
    }
}

/*
 * Shows and edits the current user's profile. On creation it fetches the profile from the server
 * into the shared MySelfInfo singleton and fills the labels. Each row's click opens a dialog;
 * confirming it writes the new value into MySelfInfo and calls save(), which posts every profile
 * field back. The head icon row instead launches ChangeHeadIconActivity for result with request
 * code 0 and reloads the image when it returns result 1. isChange records whether a save or head
 * change succeeded, and setChangeResult turns it into result 1 (changed) or RESULT_OK, both on
 * back and after each save.
 */
package com.ixvalia.yueme.My.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.TIMUserProfile;
import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.presenters.ProfileInfoHelper;
import com.ixvalia.yueme.Global.presenters.interfaceview.ProfileView;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Global.views.customviews.Customdialog;
import com.ixvalia.yueme.Global.views.customviews.GenderDialog;
import com.ixvalia.yueme.Global.views.customviews.MingZidialog;
import com.ixvalia.yueme.Global.views.customviews.TimeDialog;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
* 个人信息
* */
public class MyinformationActivity extends BaseActivty implements ProfileView {
    private static final String TAG = MyinformationActivity.class.getSimpleName();
LinearLayout ll_nickname,ll_gender,ll_birthday,rl_profession,rl_interest;
RelativeLayout rl_headIcon;
    TextView tv_nickname,tv_birthday,tv_gender;
    CircleImageView civ_headIcon;
    /**
     * This is a process-wide instance, and save() builds its request body only from its getters.
     * That is why every dialog below writes into it before calling save().
     */
    MySelfInfo mySelfInfo = MySelfInfo.getInstance();
    /**
     * Becomes true after a successful save or a head change and is never reset, so once any edit
     * succeeds the result stays 1 for the rest of this screen.
     */
    boolean isChange=false;
    String professionText,hobbyText,genderText;
    TextView tv_profession,tv_hobby;
    MyListener myListener;
    private ProfileInfoHelper helper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("个人资料");
        // The callback writes into views, so it relies on them being bound by the time the
        // response arrives.
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                final JSONTokener jsonParser = new JSONTokener(result.toString());
                // getString throws on a missing key, so fields after the first missing one keep
                // their earlier MySelfInfo values. The labels below are still refreshed from
                // whatever MySelfInfo holds.
                try {
                    JSONObject data = (JSONObject) jsonParser.nextValue();
                    mySelfInfo.setNickname(data.getString("nickname"));
                    mySelfInfo.setSex(data.getString("sex"));
                    mySelfInfo.setBirthday(data.getString("birthday"));
                    mySelfInfo.setConstellation(data.getString("constellation"));
                    mySelfInfo.setProfession(data.getString("profession"));
                    mySelfInfo.setHobby(data.getString("hobby"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The head URL is not part of this response; the image comes from the URL
                // MySelfInfo already holds, and an empty URL leaves the image view untouched.
                if (!TextUtils.isEmpty(mySelfInfo.getHead_url())) {
                    Picasso.with(getContext())
                            .load(mySelfInfo.getHead_url())
                            .placeholder(R.mipmap.circleimageview_default_icon)
                            .error(R.mipmap.circleimageview_default_icon)
                            .into(civ_headIcon);
                }
                tv_nickname.setText(mySelfInfo.getNickname());
                // Sex codes are 0 unset, 1 male and 2 female, the same codes the gender dialog
                // writes back; any other code leaves the label as it was.
                switch (mySelfInfo.getSex()){
                    case "0":
                        tv_gender.setText("未设置");
                        break;
                    case "1":
                        tv_gender.setText("男");
                        break;
                    case "2":
                        tv_gender.setText("女");
                        break;
                }
                // Rebuilds the birthday-年-constellation text that the birthday dialog later splits
                // at its first 年, e.g. birthday X and constellation Y show as X年Y.
                tv_birthday.setText(mySelfInfo.getBirthday()+"年"+mySelfInfo.getConstellation());
                tv_profession.setText(mySelfInfo.getProfession());
                tv_hobby.setText(mySelfInfo.getHobby());
            }

            @Override
            public void onFail(String error) {

            }
        }.start(HttpConstants.NORMALGET, HttpConstants.ESSENTIAL_INFORMATION,null);
    }

    @Override
    protected void initData() {
        // myListener is created in setListener, so these bindings need setListener to have run
        // first; otherwise each row gets a null listener and clicks do nothing.
        rl_headIcon.setOnClickListener(myListener);
        ll_nickname.setOnClickListener(myListener);
        ll_gender.setOnClickListener(myListener);
        ll_birthday.setOnClickListener(myListener);
        rl_profession.setOnClickListener(myListener);
        rl_interest.setOnClickListener(myListener);
        // save() and onActivityResult use this helper to pass the new nickname and head URL on
        // after the server accepts them.
        helper = new ProfileInfoHelper(MyinformationActivity.this);
    }
    @Override
    protected void setListener() {
        myListener = new MyListener();
        // Both back paths set the result, so the caller sees 1 whenever something changed.
        setBackListener(new BaseActivty.OnTitleBarBackPressListener() {
            @Override
            public void onTitleBarBackPress() {
                setChangeResult();
            }
        });
    }
    /**
     * Result 1 tells the caller the profile changed; otherwise the result is RESULT_OK (-1). It is
     * also called after every successful save, so the result is current however the screen is
     * closed.
     */
    private void setChangeResult(){
        if (isChange) {
            setResult(1);
        } else {
            setResult(RESULT_OK);
        }
    }
    @Override
    protected void initView() {
        rl_headIcon=(RelativeLayout)findViewById(R.id.rl_headIcon);
        ll_nickname=(LinearLayout)findViewById(R.id.ll_nickname);
        ll_gender=(LinearLayout)findViewById(R.id.ll_gender);
        ll_birthday=(LinearLayout)findViewById(R.id.ll_birthday);
        rl_profession=(LinearLayout)findViewById(R.id.rl_profession);
        rl_interest=(LinearLayout)findViewById(R.id.rl_interest);
        tv_nickname=(TextView)findViewById(R.id.tv_nickname);
        tv_birthday=(TextView)findViewById(R.id.tv_birthday);
        tv_gender=(TextView)findViewById(R.id.tv_gender);
        civ_headIcon=(CircleImageView)findViewById(R.id.civ_headIcon);
        tv_profession=(TextView)findViewById(R.id.tv_profession);
        tv_hobby=(TextView)findViewById(R.id.tv_hobby);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_myinformation);
    }
    /**
     * Posts all six profile fields from MySelfInfo, not just the edited one, so every dialog path
     * must update MySelfInfo first. A JSONException while building leaves the remaining keys out,
     * but the request is still sent.
     */
    private void save(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("nickname", mySelfInfo.getNickname());
            obj.put("sex", mySelfInfo.getSex());
            obj.put("birthday", mySelfInfo.getBirthday());
            obj.put("constellation", mySelfInfo.getConstellation());
            obj.put("profession", mySelfInfo.getProfession());
            obj.put("hobby", mySelfInfo.getHobby());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                isChange=true;
                // On success the nickname is also pushed through ProfileInfoHelper; an empty
                // nickname is skipped.
                if (!TextUtils.isEmpty(MySelfInfo.getInstance().getNickname())) {
                    helper.setMyNickName(MySelfInfo.getInstance().getNickname());
                }
                setChangeResult();
            }

            @Override
            public void onFail(String error) {
                // A failure only shows the error, so MySelfInfo and the labels keep the unsaved
                // value.
                showToast(error);
            }
        }.start(HttpConstants.NORMALPOST,HttpConstants.USER,obj);
    }

    @Override
    public void updateProfileInfo(TIMUserProfile profile) {

    }

    @Override
    public void updateUserInfo(int requestCode, List<TIMUserProfile> profiles) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the head-icon launch, and result 1 means a new icon. The new URL
        // is read from MySelfInfo, not from data, so this depends on ChangeHeadIconActivity having
        // stored it there.
        if (requestCode == 0 && resultCode ==1) {
            isChange=true;
            if (!TextUtils.isEmpty(mySelfInfo.getHead_url())) {
                Picasso.with(getContext())
                        .load(mySelfInfo.getHead_url())
                        .placeholder(R.mipmap.circleimageview_default_icon)
                        .error(R.mipmap.circleimageview_default_icon)
                        .into(civ_headIcon);
                helper.setHeadIcon(mySelfInfo.getHead_url());
            }
        }
    }

    private class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_headIcon://跳转到切换头像页
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ChangeHeadIconActivity.class);
                    // The extra and the request code are both 0, the value onActivityResult checks
                    // for.
                    intent.putExtra("requestCode", 0);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.ll_nickname:
                    MingZidialog mingZidialog = new MingZidialog(MyinformationActivity.this, "没有一个好名字,怎么对得起自己...", "确定",mySelfInfo.getNickname());
                    mingZidialog.setClicklistener(new MingZidialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm(String nickname) {
                            // Empty input does nothing, and a name containing '%' is rejected with
                            // a toast before anything is stored. A whitespace-only name passes
                            // this check and is stored and saved untrimmed, but the label keeps
                            // its old text because of the trim check below.
                            if(!TextUtils.isEmpty(nickname)) {
                                JWLog.e(TAG,"nickname = "+nickname);
                                if (nickname.contains("%")) {
                                    T.s("你输入的昵称含有非法字符");
                                } else {
                                    if (!TextUtils.isEmpty(nickname.trim())) {
                                        tv_nickname.setText(nickname);
                                    }
                                    mySelfInfo.setNickname(nickname);
                                    save();
                                }
                            }
                        }
                    });
                    mingZidialog.show();
                    break;
                case R.id.ll_gender:
                    genderText=new String();
                    final GenderDialog gdialog = new GenderDialog(MyinformationActivity.this);
                    // The dialog is shown before its listener is set. Either choice stores the sex
                    // code and saves at once; handlerrun closes the dialog and updates the label
                    // half a second later.
                    gdialog.show();
                    gdialog.setClicklistener(new GenderDialog.ClickListenerInterface() {
                        @Override
                        public void doman() {
                            genderText = "男";
                            mySelfInfo.setSex("1");
                            handlerrun(myHandler,gdialog, genderText);
                            save();
                        }
                        @Override
                        public void dowoman() {
                            genderText = "女";
                            mySelfInfo.setSex("2");
                            handlerrun(myHandler,gdialog, genderText);
                            save();
                        }
                    });
                    break;
                case R.id.ll_birthday:
                    TimeDialog timeDialog =new TimeDialog(MyinformationActivity.this);
                    timeDialog.show();
                    timeDialog.setCanceledOnTouchOutside(true);
                    timeDialog.setOnDialogDismisslistener(new TimeDialog.OnDialogDismissListener() {
                        @Override
                        public void doConfirm(StringBuffer string) {
                            // An empty result changes nothing. Otherwise the text is split at its
                            // first 年: the part before is the birthday and the rest the
                            // constellation, e.g. X年Y gives X and Y. A non-empty text without 年
                            // makes indexOf return -1, and substring(0, -1) then throws.
                            if(string.length()>0){
                                tv_birthday.setText(string);
                                int index = string.indexOf("年");
                                mySelfInfo.setBirthday(string.substring(0,index));
                                mySelfInfo.setConstellation(string.substring(index+1,string.length()));
                                save();
                            }
                        }
                    });
                    break;
                case R.id.rl_profession:
                    Customdialog customdialog1 = new Customdialog(MyinformationActivity.this, "您的工作是什么呢？", "确定",mySelfInfo.getProfession());
                    customdialog1.show();
                    customdialog1.setClicklistener(new Customdialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm(String string) {
                            // Non-empty input is stored trimmed, and a whitespace-only entry
                            // becomes "". Empty input clears the profession to "" and still saves,
                            // so confirming a blank dialog erases the field on the server too.
                            if(!TextUtils.isEmpty(string)){
                            professionText=string.trim();
                            mySelfInfo.setProfession(string.trim());
                            tv_profession.setText(mySelfInfo.getProfession());
                                save();
                            }else{
                                mySelfInfo.setProfession("");
                                tv_profession.setText(mySelfInfo.getProfession());
                                save();
                            }
                        }
                    });

                    break;
                case R.id.rl_interest:
                    Customdialog customdialog2 = new Customdialog(MyinformationActivity.this,"您的兴趣爱好是什么呢？","确定",mySelfInfo.getHobby());
                    customdialog2.show();
                    customdialog2.setClicklistener(new Customdialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm(String string) {
                            // Same rule as the profession dialog: the trimmed value is stored, or
                            // "" on empty input, and it is saved either way.
                            if(!TextUtils.isEmpty(string)) {
                                hobbyText=string.trim();
                                mySelfInfo.setHobby(string.trim());
                                tv_hobby.setText(mySelfInfo.getHobby());
                                save();
                            }else{
                                mySelfInfo.setHobby("");
                                tv_hobby.setText(mySelfInfo.getHobby());
                                save();
                            }
                        }
                    });
                    break;
            }
        }
    }
    Handler myHandler;
    /**
     * The Handler is created in a click callback on the UI thread, so handleMessage runs there and
     * may touch views. The worker thread only waits 500 ms and posts an empty message, so the
     * dialog closes and the label changes half a second after the choice.
     */
    protected void handlerrun(Handler handler, final GenderDialog gdialog, final String gender) {
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                gdialog.dismiss();
                tv_gender.setText(gender);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupted wait only logs, and the message is still sent, just sooner.
                    e.printStackTrace();
                }
                Message msg = myHandler.obtainMessage();
                myHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // The result is set before the superclass's back handling, so it is in place when the
        // activity closes.
        setChangeResult();
        super.onBackPressed();
    }

}

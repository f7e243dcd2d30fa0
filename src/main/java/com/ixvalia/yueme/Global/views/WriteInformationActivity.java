/*
 * Collects a nickname and a gender on a profile screen, posts them to the user endpoint, and then
 * moves on to HomeActivity whether the request succeeds or fails. initView must bind the views
 * before setListener and initData use them. The gender field is updated by the radio group
 * listener and once by initData. Tapping the head icon opens ChangeHeadIconActivity, and on return
 * the icon is reloaded from the shared MySelfInfo head URL. The back key is intercepted with a
 * toast, so this screen closes only through the submit path's finish.
 */
package com.ixvalia.yueme.Global.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.My.views.activity.ChangeHeadIconActivity;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteInformationActivity extends BaseActivty implements View.OnClickListener {
    private final static String TAG = WriteInformationActivity.class.getSimpleName();
    //男  1
    //女  2
    int gender = 0;
    CircleImageView civ_headicon;
    EditText et_nickname;
    RadioGroup rg_gender;
    TextView tv_enter, tv_male, tv_female;
    RadioButton rb_male, rb_female;
    String nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // Takes the layout's initial choice; with nothing checked the id is -1, no case matches,
        // and gender stays 0, which doSubmit then sends as the sex value.
        checkGender(rg_gender.getCheckedRadioButtonId());
    }

    @Override
    protected void setListener() {
        civ_headicon.setOnClickListener(this);
        tv_female.setOnClickListener(this);
        tv_male.setOnClickListener(this);
        tv_enter.setOnClickListener(this);
        rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkGender(checkedId);
            }
        });
    }

    /**
     * Only the two radio ids change gender; any other id leaves the previous value in place.
     */
    private void checkGender(int checkedId) {
        switch (checkedId) {
            case R.id.rb_male://男
                gender = Constants.man;
                break;
            case R.id.rb_female:
                gender = Constants.woman;
                break;
        }
    }

    @Override
    protected void initView() {
        civ_headicon = (CircleImageView) findViewById(R.id.civ_headIcon);
        rg_gender = (RadioGroup) findViewById(R.id.rg_gender);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        tv_enter = (TextView) findViewById(R.id.tv_enter);
        tv_male = (TextView) findViewById(R.id.tv_male);
        tv_female = (TextView) findViewById(R.id.tv_female);
        rb_male = (RadioButton) findViewById(R.id.rb_male);
        rb_female = (RadioButton) findViewById(R.id.rb_female);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_writeinformation);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes this screen.
        showToast("点击开启约密之旅吧");
    }

    @Override
    public void onClick(View v) {
        if (v == civ_headicon) {
            Intent it = new Intent(this, ChangeHeadIconActivity.class);
            it.putExtra("requestCode", 0);
            startActivityForResult(it, 0);
        } else if (v == tv_enter) {
            doEnter();
        } else if (v == tv_male) {
            // Checking the radio button fires the group's OnCheckedChangeListener, so tapping a
            // label updates gender exactly like tapping the button.
            rb_male.setChecked(true);
        } else if (v == tv_female) {
            rb_female.setChecked(true);
        }
    }

    private void doEnter() {
        nickname = et_nickname.getText().toString();
        JSONObject obj = new JSONObject();
        try {
            // An empty nickname is left out of the request body entirely, while sex is always
            // included.
            if (!TextUtils.isEmpty(nickname)) {
                obj.put("nickname", nickname);
            }
            obj.put("sex", gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // The local MySelfInfo copy is written only after the server accepts the request,
                // with the gender int turned into a string.
                MySelfInfo.getInstance().setSex(gender + "");
                if (!TextUtils.isEmpty(nickname)) {
                    // A nickname containing '%' is still part of the request already sent, but it
                    // is not copied locally; any other non-empty nickname is stored trimmed.
                    if (nickname.contains("%")) {
                        T.s("你输入的昵称含有非法字符");
                    } else {
                        MySelfInfo.getInstance().setNickname(nickname.trim());
                    }
                }
                jumpToHomeActivity();
            }

            @Override
            public void onFail(String error) {
                showToast(error);
                // Failure shows the error and still goes home, so the user is never held on this
                // screen.
                jumpToHomeActivity();
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.USER,obj);

    }

    private void jumpToHomeActivity() {
        Intent it = new Intent(this, HomeActivity.class);
        startActivity(it);
        // finish removes this screen, so going back from HomeActivity does not return here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are ignored: any returning result reloads the icon if
        // MySelfInfo holds a non-empty head URL, so a cancelled pick just shows the current URL's
        // image.
        if (!TextUtils.isEmpty(MySelfInfo.getInstance().getHead_url()))
            Picasso.with(this).load(MySelfInfo.getInstance().getHead_url()).into(civ_headicon);
    }
}

/*
 * Shows the signed-in user's own profile page and sends each tap to the screen behind it. Every
 * onResume calls getData, which fetches the profile over HTTP, copies each field into the shared
 * MySelfInfo singleton and then has syncDatas and syncAuthentic paint the views from that
 * singleton. initView must run before initData, because initData attaches one listener to the
 * views that initView looked up. The first successful fetch also creates a ProfileInfoHelper. Its
 * updateProfileInfo callback passes the singleton's nickname and avatar URL back to the helper
 * when the returned profile lacks them. Screens opened for a result report back through
 * onActivityResult, which repaints only the views they affect.
 */
package com.ixvalia.yueme.My.views.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.TIMUserProfile;
import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseFragment;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.presenters.ProfileInfoHelper;
import com.ixvalia.yueme.Global.presenters.interfaceview.ProfileView;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.My.views.activity.AttentionAndFansActivity;
import com.ixvalia.yueme.My.views.activity.BindOnAccountActivity;
import com.ixvalia.yueme.My.views.activity.BindingAccountSuccessActivity;
import com.ixvalia.yueme.My.views.activity.BindingMobilePhoneActivity;
import com.ixvalia.yueme.My.views.activity.ChangeHeadIconActivity;
import com.ixvalia.yueme.My.views.activity.ContributeActivity;
import com.ixvalia.yueme.My.views.activity.IdentifyAuthActivity;
import com.ixvalia.yueme.My.views.activity.InformationMaintainActivity;
import com.ixvalia.yueme.My.views.activity.MyOrderActivity;
import com.ixvalia.yueme.My.views.activity.MySystemSettingActivity;
import com.ixvalia.yueme.My.views.activity.MyaccountActivity;
import com.ixvalia.yueme.My.views.activity.MyearningsActivity;
import com.ixvalia.yueme.My.views.activity.MyinformationActivity;
import com.ixvalia.yueme.My.views.activity.MyyuefenActivity;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment implements ProfileView
{
    private static final String TAG = MyFragment.class.getSimpleName();
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Process-wide profile singleton; getData writes every fetched field into it, and every render
     * step reads from it rather than from the raw response.
     */
    MySelfInfo mySelfInfo = MySelfInfo.getInstance();
    TextView Concern,followers,cell_phone;
    TextView tv_id, name, attention,followersCount,binding,tv_earning,tv_account,tv_yuefen,tv_state;
    LinearLayout more_page_row0,more_page_row1,more_page_row2,more_page_row3,more_page_row4,more_page_row5,more_page_row_rz,left,right;
    CircleImageView circleimageview;
    ImageView enter_Iocn_cellphone,iv_fill,iv_smrz;
    RelativeLayout ll_account,ll_earning,ll_yuefen;
    /**
     * Created only on the first successful fetch, just before getMyProfile is called;
     * updateProfileInfo dereferences it.
     */
    private ProfileInfoHelper infoHelper;

    /**
     * Stays true until a fetch parses without error, so the remote profile lookup runs once per
     * fragment instance rather than on every onResume.
     */
    private boolean isFirst = true;
    /**
     * The strings go into the arguments Bundle rather than a constructor, so they survive the
     * system recreating the fragment through its no-argument constructor.
     */
    public static MyFragment newInstance(String param1, String param2)
    {
        MyFragment fragment = new MyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance; both fields then
        // stay null.
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_fragment_page3, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initView(View view)
    {
        tv_id = (TextView) view.findViewById(R.id.tv_id);
        name = (TextView) view.findViewById(R.id.name);
        more_page_row0 = (LinearLayout) view.findViewById(R.id.more_page_row0);
        more_page_row1 = (LinearLayout) view.findViewById(R.id.more_page_row1);
        more_page_row2 = (LinearLayout) view.findViewById(R.id.more_page_row2);
        more_page_row3 = (LinearLayout) view.findViewById(R.id.more_page_row3);
        more_page_row4 = (LinearLayout) view.findViewById(R.id.more_page_row4);
        more_page_row5 = (LinearLayout) view.findViewById(R.id.more_page_row5);
        more_page_row_rz = (LinearLayout) view.findViewById(R.id.more_page_row_rz);
        left = (LinearLayout) view.findViewById(R.id.left);
        right = (LinearLayout) view.findViewById(R.id.right);
        circleimageview = (CircleImageView) view.findViewById(R.id.circleimageview);
        Concern = (TextView) view.findViewById(R.id.Concern);
        followers = (TextView) view.findViewById(R.id.followers);
        attention = (TextView) view.findViewById(R.id.attention);
        followersCount = (TextView) view.findViewById(R.id.followersCount);
        binding = (TextView) view.findViewById(R.id.binding);
        cell_phone = (TextView) view.findViewById(R.id.cell_phone);
        enter_Iocn_cellphone = (ImageView) view.findViewById(R.id.enter_Iocn_cellphone);
        iv_fill = (ImageView) view.findViewById(R.id.iv_fill);
        tv_earning = (TextView) view.findViewById(R.id.tv_earnings);
        tv_account = (TextView) view.findViewById(R.id.tv_account);
        tv_yuefen = (TextView) view.findViewById(R.id.tv_yuefen);
        ll_earning = (RelativeLayout) view.findViewById(R.id.ll_earning);
        ll_account = (RelativeLayout) view.findViewById(R.id.ll_account);
        ll_yuefen = (RelativeLayout) view.findViewById(R.id.ll_yuefen);
        tv_state= (TextView) view.findViewById(R.id.tv_state);
        iv_smrz = (ImageView) view.findViewById(R.id.iv_smrz);
    }

    @Override
    protected void initData()
    {
        // One listener instance serves every view registered here and tells them apart by view id
        // in onClick.
        MyListener myListener = new MyListener();
        more_page_row0.setOnClickListener(myListener);
        more_page_row1.setOnClickListener(myListener);
        more_page_row2.setOnClickListener(myListener);
        more_page_row3.setOnClickListener(myListener);
        more_page_row4.setOnClickListener(myListener);
        more_page_row5.setOnClickListener(myListener);
        more_page_row_rz.setOnClickListener(myListener);
        left.setOnClickListener(myListener);
        right.setOnClickListener(myListener);
        circleimageview.setOnClickListener(myListener);
        ll_earning.setOnClickListener(myListener);
        ll_account.setOnClickListener(myListener);
        ll_yuefen.setOnClickListener(myListener);
        iv_fill.setVisibility(View.VISIBLE);
        iv_fill.setOnClickListener(myListener);
    }

    /**
     * Non-static inner class, so it can call the fragment's startActivity and
     * startActivityForResult and read its fields such as tv_state and mySelfInfo.
     */
    private class MyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.left:
                    Intent intent_concern = new Intent();
                    intent_concern.setClass(getContext(), AttentionAndFansActivity.class);
                    // Both panels open the same activity class; only this extra differs, 0 here
                    // and 1 for the right panel.
                    intent_concern.putExtra("requestCode", 0);
                    startActivity(intent_concern);
                    break;
                case R.id.right:
                    Intent intent_followers = new Intent();
                    intent_followers.setClass(getContext(), AttentionAndFansActivity.class);
                    intent_followers.putExtra("requestCode", 1);
                    startActivity(intent_followers);
                    break;
                case R.id.ll_earning:
                    Intent intent_earnings = new Intent();
                    intent_earnings.setClass(getContext(), MyearningsActivity.class);
                    startActivity(intent_earnings);
                    break;
                case R.id.ll_account:
                    Intent intent_account = new Intent();
                    intent_account.setClass(getContext(), MyaccountActivity.class);
                    startActivity(intent_account);
                    break;
                case R.id.ll_yuefen:
                    Intent intent_yuefen = new Intent();
                    intent_yuefen.setClass(getContext(), MyyuefenActivity.class);
                    startActivity(intent_yuefen);
                    break;
                case R.id.more_page_row0:
                    Intent intent_contribute = new Intent();
                    intent_contribute.setClass(getContext(), ContributeActivity.class);
                    startActivity(intent_contribute);
                    break;
                case R.id.more_page_row1:
                    Intent intent_maintain = new Intent();
                    intent_maintain.setClass(getContext(), InformationMaintainActivity.class);
                    startActivity(intent_maintain);
                    break;
                case R.id.more_page_row2:
                    Intent intent = new Intent();
                    intent.setClass(getContext(), MyOrderActivity.class);
                    startActivity(intent);
                    break;
                case R.id.more_page_row_rz:
                    // Opens the verification screen only while the label shows the text that
                    // syncAuthentic sets for "0" or "3"; under review or verified, the tap does
                    // nothing. Request code 1 is matched in onActivityResult.
                    if(tv_state.getText().equals("未认证") || tv_state.getText().equals("认证失败")){
                        Intent intent1 = new Intent();
                        intent1.setClass(getContext(), IdentifyAuthActivity.class);
                        startActivityForResult(intent1, 1);
                    }
                    break;
                case R.id.more_page_row3:
                    Intent intent3 = new Intent();
                    // Same is_alipay flag that syncDatas turns into the binding label: 1 opens the
                    // bound-account screen, and any other value opens the bind screen.
                    if (mySelfInfo.getIs_alipay() == 1)
                    {
                        intent3.setClass(getContext(), BindingAccountSuccessActivity.class);
                    } else
                    {
                        intent3.setClass(getContext(), BindOnAccountActivity.class);
                    }
                    startActivity(intent3);
                    break;
                case R.id.more_page_row4:
                    Intent intent4 = new Intent();
                    // Reached only while the row is clickable; syncDatas switches clicks off once
                    // is_mobile is 1.
                    intent4.setClass(getContext(), BindingMobilePhoneActivity.class);
                    startActivity(intent4);
                    break;
                case R.id.more_page_row5:
                    Intent intent5 = new Intent();
                    intent5.setClass(getContext(), MySystemSettingActivity.class);
                    startActivity(intent5);
                    break;
                case R.id.circleimageview:
                    Intent intent_circleimageview = new Intent();
                    intent_circleimageview.setClass(getContext(), ChangeHeadIconActivity.class);
                    intent_circleimageview.putExtra("requestCode", 0);
                    // Request code 0 is answered in onActivityResult, which reloads only the
                    // avatar when the result code is 1.
                    startActivityForResult(intent_circleimageview,0);
                    break;
                case R.id.iv_fill:
                    Intent intent0 = new Intent();
                    intent0.setClass(getContext(), MyinformationActivity.class);
                    // Request code 2 is answered in onActivityResult, which reloads both avatar
                    // and nickname when the result code is 1.
                    startActivityForResult(intent0,2);
                    break;
            }

        }
    }

    /**
     * 请求我的
     */
    private void getData(){
        new HttpAsyncTask(){
            @Override
            public void onFail(String error) {
            }

            @Override
            public void onSuccess(Object result) {
                // A JSONArray body is ignored, as is a failure, so the views keep whatever they
                // showed before.
                if(result instanceof JSONArray){
                }else {
                    try {
                        JSONObject obj = new JSONObject(result.toString());
                        // getInt and getString throw JSONException on any missing key. The catch
                        // then skips syncDatas and leaves isFirst true, but the fields set before
                        // the missing key stay written to the singleton.
                        mySelfInfo.setUser_id(obj.getInt("user_id"));
                        mySelfInfo.setNickname(obj.getString("nickname"));
                        mySelfInfo.setHead_url(obj.getString("head_url"));
                        mySelfInfo.setFollow(obj.getInt("follow"));
                        mySelfInfo.setFans(obj.getInt("fans"));
                        mySelfInfo.setEarning(obj.getInt("earning"));
                        mySelfInfo.setRecharge(obj.getInt("recharge"));
                        mySelfInfo.setScore(obj.getInt("score"));
                        mySelfInfo.setUnused_score(obj.getInt("unused_score"));
                        mySelfInfo.setMobile(obj.getString("mobile"));
                        mySelfInfo.setAlipay(obj.getString("alipay"));
                        mySelfInfo.setIs_alipay(obj.getInt("is_alipay"));
                        mySelfInfo.setIs_mobile(obj.getInt("is_mobile"));
                        mySelfInfo.setPlay_time(obj.getString("play_time"));
                        mySelfInfo.setAuthentic(obj.getString("is_authenticate"));
                        // Runs only after every setter succeeded, so the views are painted from a
                        // complete set of fields.
                        syncDatas();
                        if (isFirst)
                        {
                            // 在线获取个人信息
                            infoHelper = new ProfileInfoHelper(MyFragment.this);
                            infoHelper.getMyProfile();
                        }
                        isFirst = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.start(HttpConstants.NORMALGET, HttpConstants.MINE,null);
    }

    /**
     * 同步数据
     */
    private void syncDatas(){
        // getContext() is null once the fragment is detached, which can happen before this
        // asynchronous callback arrives. An empty URL is also skipped, because Picasso rejects an
        // empty path.
        if (!TextUtils.isEmpty(mySelfInfo.getHead_url()) && getContext() != null){
            Picasso.with(getContext()).load(mySelfInfo.getHead_url()).into(circleimageview);
        }
        // + "" turns the int into text; passing the bare int would pick setText(int), which treats
        // it as a string resource id.
        tv_id.setText(mySelfInfo.getUser_id() + "");
        name.setText(mySelfInfo.getNickname());
        attention.setText(mySelfInfo.getFollow() + "");
        followersCount.setText(mySelfInfo.getFans() + "");
        tv_earning.setText(mySelfInfo.getEarning() + "");
        tv_account.setText(mySelfInfo.getRecharge() + "");
        tv_yuefen.setText(mySelfInfo.getScore() + "");
        syncAuthentic();
        if (mySelfInfo.getIs_alipay() == 1){
            binding.setText("已绑定");
        }else {
            binding.setText("未绑定");
        }
        // setOnClickListener makes a view clickable, so the setClickable(false) below holds only
        // if it runs after initData attached the listener.
        if (mySelfInfo.getIs_mobile() == 1){
            cell_phone.setText(mySelfInfo.getMobile());
            more_page_row4.setClickable(false);
            enter_Iocn_cellphone.setVisibility(View.GONE);
        }else {
            cell_phone.setText("未绑定");
            more_page_row4.setClickable(true);
            enter_Iocn_cellphone.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 认证状态显示
     */
    private void syncAuthentic(){
        // The value comes from "is_authenticate": "0" unverified, "1" under review, "2" verified,
        // "3" failed. Any other value leaves the label unchanged. "1" and "2" hide iv_smrz and make
        // the row unclickable; "3" shows and enables them again so the user can retry; "0" leaves
        // them as they were.
        switch (mySelfInfo.getAuthentic()){
            case "0":
                tv_state.setText("未认证");
                tv_state.setVisibility(View.VISIBLE);
                break;
            case "1":
                tv_state.setText("审核中");
                tv_state.setVisibility(View.VISIBLE);
                iv_smrz.setVisibility(View.INVISIBLE);
                more_page_row_rz.setClickable(false);
                break;
            case "2":
                tv_state.setText("已认证");
                tv_state.setVisibility(View.VISIBLE);
                iv_smrz.setVisibility(View.INVISIBLE);
                more_page_row_rz.setClickable(false);
                break;
            case "3":
                tv_state.setText("认证失败");
                tv_state.setVisibility(View.VISIBLE);
                iv_smrz.setVisibility(View.VISIBLE);
                more_page_row_rz.setClickable(true);
                break;
        }
    }

    @Override
    public void updateProfileInfo(TIMUserProfile profile)
    {
        JWLog.e(TAG, "updateProfileInfo");
        // For a null profile, both values are pushed from the singleton; otherwise each is pushed
        // only where the remote value is empty. Null or empty local values are sent as "", so a
        // null local nickname with an empty remote one results in setMyNickName("").
        if (profile == null)
        {
            infoHelper.setMyNickName(TextUtils.isEmpty(MySelfInfo.getInstance().getNickname()) ? "" : MySelfInfo.getInstance().getNickname());
            infoHelper.setHeadIcon(TextUtils.isEmpty(MySelfInfo.getInstance().getHead_url()) ? "" : MySelfInfo.getInstance().getHead_url());
        } else
        {
            if (TextUtils.isEmpty(profile.getNickName()))
                infoHelper.setMyNickName(TextUtils.isEmpty(MySelfInfo.getInstance().getNickname()) ? "" : MySelfInfo.getInstance().getNickname());
            if (TextUtils.isEmpty(profile.getFaceUrl()))
                infoHelper.setHeadIcon(TextUtils.isEmpty(MySelfInfo.getInstance().getHead_url()) ? "" : MySelfInfo.getInstance().getHead_url());
        }
    }

    /**
     * Required by ProfileView; this screen does nothing with user-list results.
     */
    @Override
    public void updateUserInfo(int requestCode, List<TIMUserProfile> profiles)
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refetches each time the page becomes visible, including when the user returns from any
        // screen opened here, so it repaints from a fresh server copy.
        getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Avatar screen (request 0) with result code 1 repaints just the avatar from the
        // singleton, using the default icon as placeholder and on error.
        if (requestCode == 0 && resultCode == 1) {
            if (!TextUtils.isEmpty(MySelfInfo.getInstance().getHead_url()) && getContext() != null){
                Picasso.with(getContext()).load(mySelfInfo.getHead_url()).placeholder(R.mipmap.circleimageview_default_icon)
                        .error(R.mipmap.circleimageview_default_icon).into(circleimageview);
            }
        } else if (requestCode == 2 && resultCode == 1) {
            if (!TextUtils.isEmpty(MySelfInfo.getInstance().getHead_url()) && getContext() != null){
                Picasso.with(getContext()).load(mySelfInfo.getHead_url()).placeholder(R.mipmap.circleimageview_default_icon)
                        .error(R.mipmap.circleimageview_default_icon).into(circleimageview);
            }
            // Request 2 also repaints the nickname, read from the singleton like the avatar.
            name.setText(MySelfInfo.getInstance().getNickname());
        }else if (requestCode == 1 && resultCode ==2){
            // Request 1 with result code 2 repaints only the verification row from the singleton's
            // current value.
            syncAuthentic();
        }
    }
}

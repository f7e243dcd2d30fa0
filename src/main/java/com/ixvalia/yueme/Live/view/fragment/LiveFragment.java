/*
 * Presents the screen where the user starts their own live broadcast, with a back icon, a start
 * button, a subtitle field and an identity-verification prompt. Pressing start first checks audio
 * and camera permissions. If QavsdkControl already holds an audio/video context, the fragment asks
 * the server for the user's room id; if not, it sends a broadcast asking for that context to be
 * started and goes no further. A successful room response fills the shared CurLiveInfo singleton
 * from MySelfInfo and the typed subtitle, then opens LiveActivity. The verification screen is
 * started with request code 3, and a result of 2 re-runs checkAuth.
 */
package com.ixvalia.yueme.Live.view.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalia.yueme.Global.app.YueMeApplication;
import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseFragment;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.utils.PermissionUtil;
import com.ixvalia.yueme.Global.views.HomeActivity;
import com.ixvalia.yueme.Live.control.QavsdkControl;
import com.ixvalia.yueme.Live.model.CurLiveInfo;
import com.ixvalia.yueme.Live.view.activity.LiveActivity;
import com.ixvalia.yueme.My.views.activity.IdentifyAuthActivity;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    ImageView live_locn;//返回键
    TextView tView;
    TextView live_btn;//用户进行直播界面
    TextView authentication_btn;//认证按钮
    EditText live_et;//直播二级标题输入框
    MyListener myListener;
    HomeActivity father;

    public LiveFragment() {
        // Required empty public constructor
    }


    public static LiveFragment newInstance(String param1, String param2) {
        LiveFragment fragment = new LiveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The host context is cast to HomeActivity, so this fragment can only live inside that
        // activity; any other host throws ClassCastException here. The back button later relies on
        // this reference.
        father = (HomeActivity) getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fragment_live, container, false);
    }


    @Override
    protected void initView(View view) {

        // initData attaches listeners to these views, so this lookup has to happen first.
        live_locn =view.findViewById(R.id.live_locn);
        live_btn =view.findViewById(R.id.live_btn);
        live_et=view.findViewById(R.id.live_et);
        authentication_btn=view.findViewById(R.id.authentication_btn);
        tView=view.findViewById(R.id.tView);
    }

    @Override
    protected void initData() {

        // One listener instance serves all three clickable views and tells them apart by view id
        // in onClick.
        myListener = new MyListener();
        live_locn.setOnClickListener(myListener);
        live_btn.setOnClickListener(myListener);
        authentication_btn.setOnClickListener(myListener);
    }

    //按钮监听类
    private class MyListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.live_locn:
                    //点击返回 返回首页
                    father.getHome_TabLayout().getTabAt(father.getLastIndex()).select();
                    break;

                case R.id.live_btn:
                    doStartLive();
                    break;
                case R.id.authentication_btn:
                    // Request code 3 is sent both as an extra and as the result request code;
                    // onActivityResult reacts only to this code paired with result 2.
                    Intent intent = new Intent(getContext(), IdentifyAuthActivity.class);
                    intent.putExtra("requestCode",3);
                    startActivityForResult(intent,3);
                    break;
            }
        }
    }

    /**
     * 用户进入自己的直播间
     */
    public void getMyRoomNum(){

        // The response must be a JSONObject carrying play_id as a string holding a number. If the
        // key is missing, the JSONException is caught and nothing else happens: no CurLiveInfo
        // fields are set and no activity opens.
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                JSONObject res = (JSONObject) result;
                try {
                    CurLiveInfo.getInstance().setPlay_id(Integer.parseInt(res.getString("play_id")));

                    MySelfInfo.getInstance().setId_status(0);    //创建房间者设置为主播
                    // The subtitle is read when the response arrives, not when the button was
                    // pressed, so edits made while the request is in flight are used.
                    CurLiveInfo.getInstance().setPlay_name(live_et.getText().toString());
                    CurLiveInfo.getInstance().setNickname(MySelfInfo.getInstance().getNickname());
                    CurLiveInfo.getInstance().setHost_id(MySelfInfo.getInstance().getUser_id());
                    CurLiveInfo.getInstance().setHead_url(MySelfInfo.getInstance().getHead_url());
                    CurLiveInfo.getInstance().setMeizhi(MySelfInfo.getInstance().getScore());
                    // LiveActivity reads the room details from the CurLiveInfo singleton filled
                    // just above, so these setters must run before this start.
                    Intent intent = new Intent(YueMeApplication.getContext(), LiveActivity.class);
                    startActivity(intent);
                    live_et.setText("");//开启直播成功后，将输入框清为空
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFail(String error) {
                // Failures are only shown to the user as a short message; no state is changed.
                com.ixvalia.yueme.Global.utils.T.s(error);
            }
        };
        // The room-id request is a plain GET with no parameters, tried up to the retry count set
        // here.
        httpAsyncTask.setRetryCount(3);
        httpAsyncTask.start(HttpConstants.NORMALGET, HttpConstants.GET_MYROOMID, null);
    }


    private static final String TAG = LiveFragment.class.getSimpleName();
    @Override
    public void onStart() {
        super.onStart();

    }


    //检验是否认证
    public void checkAuth(){

        // An empty authentic value counts as 0. For example, "2" gives 2 and "" gives 0. Values 1
        // and 2 hide the prompt, and every other number shows it. A non-numeric string would throw
        // NumberFormatException.
        int authentic=TextUtils.isEmpty(MySelfInfo.getInstance().getAuthentic())?0:Integer.parseInt(MySelfInfo.getInstance().getAuthentic());
        if (authentic==2||authentic==1){
            authentication_btn.setVisibility(View.GONE);
            tView.setVisibility(View.GONE);
        }else {
            authentication_btn.setVisibility(View.VISIBLE);
            tView.setVisibility(View.VISIBLE);
        }
    }

    private boolean checkPermissions() {
        JWLog.e(TAG, "checkPermissions");
        List<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.CAMERA);
        // Request code 1 is passed for the permission request. When this returns false,
        // doStartLive stops and the live flow is not entered.
        return PermissionUtil.checkPermissionsIsGrantedWithoutShowRationale(getActivity(), permissions, 1);
    }

    public void startLive(){
        // Without an audio/video context no room is requested. A retry broadcast is sent only if
        // the context is not already being started, so repeated presses don't queue duplicate
        // starts.
        if (QavsdkControl.getInstance().getAVContext() == null) {
            if (!QavsdkControl.getInstance().isStartingAvContext()) {
                if (getContext() != null) {
                    getContext().sendBroadcast(new Intent(
                            "com.ixvalia.yueme.ACTION_RETRY_START_AVCONTEXT"));
                }
            }
        } else {
            getMyRoomNum();
        }
    }


    public void doStartLive() {
        if (checkPermissions()) {
            startLive();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a verification result (code 3, result 2) refreshes the prompt; every other result
        // is ignored.
        if (requestCode==3&&resultCode==2){
            Log.e(TAG,"onActivityResult");
            checkAuth();
        }

    }
}

/*
 * Runs the system settings screen: a push notification switch, the cache size and a button to
 * clear it, a feedback dialog, a link to the about page, and logout. The push state is stored in
 * shared preferences under "pushManager", held in isOpen, and applied to the JPush service and to
 * tv_toggle by syncToggleState. Cache clearing works across threads: clearCache shows the progress
 * bar and deletes on a worker thread, then mHandler shows the result on the main thread. Logout
 * first asks for confirmation, then unbinds the device from push and logs out on the server.
 * initData uses the views that initView finds, so initView must run before it.
 */
package com.ixvalia.yueme.My.views.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.presenters.LoginHelper;
import com.ixvalia.yueme.Global.presenters.SharedPreferencesHelper;
import com.ixvalia.yueme.Global.utils.DataCleanManager;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.views.customviews.ConfirmDialog;
import com.ixvalia.yueme.Global.views.customviews.Customdialog;
import com.ixvalia.yueme.R;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MySystemSettingActivity extends BaseActivty implements View.OnClickListener{

    public static final String TAG = MySystemSettingActivity.class.getSimpleName() ;

    TextView tv_toggle ;
    ProgressBar pb_clearCache ;
    TextView tv_cache , tv_version;
    RelativeLayout rl_pushManager , rl_clearCache ,rl_userFeedback ,rl_aboutUs , rl_logout ;
    ConfirmDialog logout_dialog ;
    Customdialog userFeedback_dialog ;

    /**
     * Push switch state, kept equal to tv_toggle's selected state and to the stored "pushManager"
     * preference.
     */
    boolean isOpen = false ;
    /**
     * True only while a clear is running; toggleProgressBar flips it once when a clear starts and
     * once when it ends, so those two calls must stay paired.
     */
    boolean isClearing = false ;

    Drawable push_toggle ;
    private LoginHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settext("系统设置") ;
    }

    @Override
    protected void initData() {
        // Used by doJWLogout's callbacks to end the IM session.
        helper = new LoginHelper(this) ;

        /**
         * 判断推送状态
         */
        if(!SharedPreferencesHelper.getInstance(this).contains("pushManager")){
            isOpen = true ;
        }else{
            isOpen = SharedPreferencesHelper.getInstance(this).getBoolean("pushManager");
        }
        //初始化toggle
        syncToggleState() ;
        // Runs on the main thread, so the folder sizes are measured before the screen is shown.
        syncCache();
        // getVersionName returns "" when the package can't be found, and the label then reads just
        // "Version".
        tv_version.setText("Version" + getVersionName());
    }



    /**
     * 获取应用的版本号
     */
    public String getVersionName() {
        String ver = "";
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        try {
            // GET_ACTIVITIES 同时获取应用的 activity 信息
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),PackageManager.GET_ACTIVITIES);
             ActivityInfo[] activitys = packInfo.activities;
             showActivities(activitys);
             ver = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
        }
        return ver;
    }
    public void showActivities(ActivityInfo[] activitys){
        // Writes each declared activity's class name to the log at info level.
        for (ActivityInfo ac : activitys) {
            Log.i("activity=========", ac.name);
        }
    }

    @Override
    protected void setListener() {
        setBackListener(null);
        rl_pushManager.setOnClickListener(this);
        // The toggle text and its whole row both call pushToggle, so a tap on either switches the
        // state.
        tv_toggle.setOnClickListener(this);
        rl_clearCache.setOnClickListener(this);
        rl_userFeedback.setOnClickListener(this);
        rl_aboutUs.setOnClickListener(this);
        rl_logout.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        tv_toggle = (TextView)findViewById(R.id.tv_toggle);
        rl_pushManager = (RelativeLayout) findViewById(R.id.rl_pushManager) ;
        tv_cache = (TextView) findViewById(R.id.tv_cache) ;
        pb_clearCache = (ProgressBar) findViewById(R.id.pb_clearCache) ;
        rl_clearCache = (RelativeLayout) findViewById(R.id.rl_clearCache) ;
        rl_userFeedback = (RelativeLayout) findViewById(R.id.rl_userFeedback) ;
        rl_aboutUs = (RelativeLayout) findViewById(R.id.rl_aboutUs) ;
        rl_logout = (RelativeLayout) findViewById(R.id.rl_logout) ;
        tv_version = (TextView) findViewById(R.id.tv_version) ;
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_mysystemsetting);
    }

    /**
     * The msg.what value the clearing thread sends to mHandler when it is done.
     */
    public static final int CLEAR_CACHE_SUCCESS = 0 ;
    public static final String CACHE_DIR = "";
    /**
     * 消息处理
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case CLEAR_CACHE_SUCCESS :
                    // This second toggle sets isClearing back to false, hides the spinner, and
                    // shows the size label again.
                    toggleProgressBar() ;
                    // Writes exactly the text that clearCache treats as "nothing to clear", so
                    // another tap just shows a toast.
                    tv_cache.setText("0.00M");
                    break ;
            }
        }
    } ;


    @Override
    public void onClick(View v) {
        if(v == tv_toggle){
            pushToggle() ;
        }else if (v == rl_pushManager){
            pushToggle() ;
        }else if (v == rl_clearCache ){
            clearCache() ;
        }else if (v == rl_userFeedback){
            userFeedBack();
        }else if (v == rl_aboutUs){
            Intent intent = new Intent(this , AboutUsActivity.class) ;
            startActivity(intent);
        }else if (v == rl_logout){
            logout() ;
        }

    }

    /**
     * 登出前解绑推送
     */
    private void clearPush(){
        JSONObject obj = new JSONObject() ;
        try {
            // The push registration ID tells the server which device to unbind.
            obj.put("device", JPushInterface.getRegistrationID(this)) ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks are empty, so the logout goes on whether or not the unbind works.
        new HttpAsyncTask(){

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFail(String error) {

            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.DESTORY_DEVICE,obj) ;
    }

    /**
     * 计算并显示缓存大小
     */
    private void syncCache(){
        try {
            // The folders clearCache empties: files, the cache and the external cache.
            double len = DataCleanManager.getFolderSize(this.getFilesDir()) + DataCleanManager.getFolderSize(this.getCacheDir()) ;
            // The external cache dir is null when external storage is not available, so its size
            // is counted only when it exists.
            if (getExternalCacheDir() != null) len += DataCleanManager.getFolderSize(getExternalCacheDir()) ;
            JWLog.e(TAG , "len = " + len) ;
            DecimalFormat df = new DecimalFormat("0.00");
            // Converts bytes to megabytes with two decimals, e.g. 1,572,864 bytes / 1024 / 1024 =
            // 1.5, shown as "1.50M".
            String length = df.format(len/1024.0/1024.0) + "M" ;
            tv_cache.setText(length);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 登出
     */
    private void logout(){
        // The dialog and its listener are built only once and reused for later logout taps.
        if(logout_dialog == null){
            logout_dialog = new ConfirmDialog(this , "您确定要退出吗？" , "取消" ,"确定") ;
            logout_dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    // Starts two separate requests; the logout doesn't wait for the unbind to
                    // finish.
                    clearPush();
                    doJWLogout() ;
                }
            });

        }
        logout_dialog.show();
    }
    private void doJWLogout() {
        JWLog.e(TAG , "logout");
        // The logout request is sent with an empty body.
        JSONObject obj = new JSONObject() ;
        new HttpAsyncTask(){

            @Override
            public void onSuccess(Object result) {
                // imLogout runs on success and on failure alike, so the local logout happens even
                // when the server call fails.
                helper.imLogout();

            }

            @Override
            public void onFail(String error) {
                helper.imLogout();
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.LOGOUT,obj);
    }




    /**
     * 用户反馈
     */
    private void userFeedBack(){
        if(userFeedback_dialog == null){
            JWLog.e(TAG , "dialog isn't exsits");
            // Built once on the first tap; later taps show the same dialog again.
            userFeedback_dialog = new Customdialog(this, "请留下您宝贵的意见" ,"提交" , "") ;
            userFeedback_dialog.setClicklistener(new Customdialog.ClickListenerInterface() {
                @Override
                public void doConfirm(String string) {
                   sendText(string);
                }
            });
        }
        userFeedback_dialog.show();
    }
    private void sendText(String string){
        JWLog.e(TAG ,string );
        //空就直接返回去
        if(TextUtils.isEmpty(string))
            return ;

        JSONObject obj = new JSONObject() ;
        try {
            obj.put("content", string) ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask(){

            @Override
            public void onSuccess(Object result) {
                showToast("感谢您宝贵的意见");
            }

            @Override
            public void onFail(String error) {
                // Shows the server's error text as it is.
                showToast(error);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.USER_FEEDBACK,obj) ;
    }

    /**
     * 清理缓存
     */
    private void clearCache(){

        /**
         * 防止重复点击
         */
        if(isClearing)
            return ;

        // Logged only once the isClearing check has let the tap through.
        JWLog.e(TAG , "on clear cache click");
        // An empty label or "0.00M" counts as nothing to clear. These strings must match what
        // syncCache and mHandler write.
        if(TextUtils.isEmpty(tv_cache.getText().toString()) || "0.00M".equals(tv_cache.getText().toString())){
            showToast("您的应用很干净哦！");
            return ;
        }
        // Sets isClearing to true and shows the spinner before the thread starts, so a second tap
        // during deletion is ignored.
        toggleProgressBar();
        new Thread(){
            @Override
            public void run() {
                // Internal cache, app files, and then external cache: the same three folders that
                // syncCache adds up.
                DataCleanManager.cleanInternalCache(MySystemSettingActivity.this);
                DataCleanManager.cleanFiles(MySystemSettingActivity.this);

                // 外部存储不可用时没有外部缓存目录
                File externalCacheDir = getExternalCacheDir();
                if(externalCacheDir != null){
                    DataCleanManager.deleteFolderFile(externalCacheDir.getAbsolutePath(), true);
                }
                // Sent only after all deletions have returned; mHandler then resets the label and
                // the spinner.
                mHandler.sendEmptyMessage(CLEAR_CACHE_SUCCESS) ;
            }
        }.start();

    }

    /**
     * 切换进度条
     */
    private void toggleProgressBar(){
        // Decides which view to show from the state before the flip: a running clear ends with the
        // text shown, an idle one starts with the spinner shown.
        if(isClearing){
            tv_cache.setVisibility(View.VISIBLE);
            pb_clearCache.setVisibility(View.GONE);
        }else{
            tv_cache.setVisibility(View.GONE);
            pb_clearCache.setVisibility(View.VISIBLE);
        }
        isClearing = !isClearing ;
    }

    private void doClear (File file){

        // Deletes files depth first; directories themselves are walked but not deleted.
        if(file.isDirectory()){
            File[] files = file.listFiles() ;
            for (File f:files) {
                doClear(f);
            }
        }else{
            file.delete() ;
        }

    }


    /**
     * 初始化toggle的样式
     */
    private void syncToggleState(){
        // The drawable is loaded once and reused for both positions.
        if(push_toggle == null){
            push_toggle = getResources().getDrawable(R.drawable.selector_toggle_state) ;
            // setCompoundDrawables draws using the bounds set on the drawable, so they are set
            // here to 5px larger than its natural size in each direction.
            push_toggle.setBounds(0, 0, push_toggle.getIntrinsicWidth() + 5, push_toggle.getIntrinsicHeight() + 5);
        }

        // On: icon on the left, selected, and push resumed; off: icon on the right, not selected,
        // and push stopped. The selector drawable probably changes with the selected state.
        if(isOpen){
            tv_toggle.setCompoundDrawables(push_toggle,null,null,null);
            tv_toggle.setSelected(true);
            //继续推送
            JPushInterface.resumePush(getApplicationContext());

        }else{
            tv_toggle.setCompoundDrawables(null,null,push_toggle,null);
            tv_toggle.setSelected(false);
            //关闭推送
            JPushInterface.stopPush(getApplicationContext());
        }
    }
    /**
     * 切换推送状态
     */
    private void pushToggle(){
        // The new state is the opposite of what the view shows. It stays in step with isOpen
        // because syncToggleState sets selected from isOpen.
        isOpen = !tv_toggle.isSelected()  ;

        //记录在sp中
        SharedPreferencesHelper.getInstance(this).putBoolean("pushManager" , isOpen);
        // The value is saved before syncToggleState, so the stored state and the JPush state match
        // even if the screen closes right after.
        syncToggleState();
    }
}

/*
 * Runs the real-name verification screen, where the user picks an ID card or a passport, takes a
 * photo through ChangeHeadIconActivity, and enters a document number and a name. Submitting makes
 * two chained requests. The photo at Constants.AUTH_PATH is uploaded first, and only on success is
 * the local file deleted, the returned URL stored in the shared MyRealInformation instance, and
 * the type, URL, number and name posted. The decoded preview bitmap and the local photo file are
 * shared state that every exit path clears through releaseResource and setChangeResult.
 */
package com.ixvalia.yueme.My.views.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.My.model.MyRealInformation;
import com.ixvalia.yueme.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述   :实名认证activity
 */
public class IdentifyAuthActivity extends BaseActivty implements View.OnClickListener, BaseActivty.OnClickMenuListener {
    public static final String TAG = IdentifyAuthActivity.class.getSimpleName();

    /**
     * Tappable photo area that opens the camera screen; initData resizes it to a square as wide as
     * the screen.
     */
    RelativeLayout realtabcontent_camera1;
    ImageView cameral_Iv;
    ImageView picture;
    RadioButton radio_hz;
    RadioButton radio_sfz;
    TextView papers;
    TextView tv_attention;
    EditText id_number;
    EditText xingming;
    TextView Tv_character;
    ImageView iv_zjz;
    TextView save;
    //文件对象
    File file = new File(Constants.AUTH_PATH);
    //网络类的参数对象
    MyRealInformation myRealInformation = MyRealInformation.getInstance();
    /**
     * Preview decoded from the local photo and shown in picture; this activity owns it and
     * recycles it in releaseResource.
     */
    private Bitmap bm;
    int requestCode = -1;

    /**
     * 设置标题
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("实名认证");
    }
    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Falls back to -1 when the launching intent carries no requestCode extra.
        requestCode = getIntent().getIntExtra("requestCode", -1);
        //获取屏幕的宽度
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        //设置图片的大小
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        // On a 1080-pixel-wide screen the photo area becomes 1080 by 1080; LinearLayout params
        // assume the area's parent is a LinearLayout.
        realtabcontent_camera1.setLayoutParams(params);
    }

    /**
     * 设置监听器
     */
    @Override
    protected void setListener() {
        // The title-bar back button frees the preview and reports -1, the same result as the
        // system back key.
        setBackListener(new OnTitleBarBackPressListener() {
            @Override
            public void onTitleBarBackPress() {
                releaseResource();
                setChangeResult(-1);
            }
        });
        MyListener listener = new MyListener();
        radio_hz.setOnClickListener(listener);
        radio_sfz.setOnClickListener(listener);
        realtabcontent_camera1.setOnClickListener(listener);
        save.setOnClickListener(listener);
    }

    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        realtabcontent_camera1 = (RelativeLayout) findViewById(R.id.realtabcontent_camera1);
        cameral_Iv = (ImageView) findViewById(R.id.cameral_Iv);
        picture = (ImageView) findViewById(R.id.picture);
        radio_hz = (RadioButton) findViewById(R.id.radio_hz);
        radio_sfz = (RadioButton) findViewById(R.id.radio_sfz);
        papers = (TextView) findViewById(R.id.papers);
        tv_attention = (TextView) findViewById(R.id.tv_attention);
        id_number = (EditText) findViewById(R.id.id_number);
        xingming = (EditText) findViewById(R.id.xingming);
        iv_zjz = (ImageView) findViewById(R.id.iv_zjz);
        save = (TextView) findViewById(R.id.save);
        Tv_character = (TextView) findViewById(R.id.Tv_character);
    }

    /**
     * 加载布局
     */
    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_rl_identify_auth);
    }

    /**
     * 实现点击父类的onClick方法
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so it is in place when the activity
        // finishes and hands it to the caller.
        releaseResource();
        setChangeResult(-1);
        super.onBackPressed();
    }

    @Override
    public void onClickMenu() {
    }

    /**
     * 使用startActicityforResult接收到消息
     *
     * @param requestCode 接受的编号
     * @param resultCode  返回的编号
     * @param data        返回的Intent数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a return from the photo screen, launched with request code 1, that itself answers
        // with result code 1 refreshes the preview; any other result leaves the current preview
        // alone.
        if (1 == requestCode && resultCode == 1) {
            //清空后重新赋值
            releaseResource();
            // Reads the photo the other screen wrote to AUTH_PATH, the same path that uploadFile
            // sends and the save check tests.
            bm = BitmapFactory.decodeFile(Constants.AUTH_PATH);
            picture.setImageBitmap(bm);
            picture.setVisibility(View.VISIBLE);
            cameral_Iv.setVisibility(View.GONE);
            Tv_character.setVisibility(View.GONE);
        }
    }

    /**
     * 释放资源
     */
    private void releaseResource() {
        // The bitmap is taken off the image view and recycled before a new one replaces it.
        // Setting the field to null makes repeated calls, on back press and after a successful
        // submit, do nothing.
        if (bm != null) {
            picture.setImageBitmap(null);
            bm.recycle();
            bm = null;
        }
    }

    /**
     * 上传图片
     */
    private void uploadFile() {
        JSONObject obj = new JSONObject();
        try {
            // The request body carries only the local path of the photo to send.
            obj.put("path", Constants.AUTH_PATH);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                /**删除本地已经上传过的图片*/
                file.delete();
                //保存图片
                myRealInformation.setPic_url(result.toString());
                //调用上传身份信息接口
                upload();
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.UPLAODFILE, HttpConstants.UPLOAD_AUTHICON, obj);
    }

    /**
     * 实名认证文件上传成功后上传认证图片，身份证号码，姓名
     */
    private void upload() {
        // If neither radio button was tapped, the type defaults to "0", the ID card type.
        if (myRealInformation.getType() == null) {
            myRealInformation.setType("0");
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", myRealInformation.getType());
            obj.put("pic_url", myRealInformation.getPic_url());
            obj.put("identity_card", id_number.getText().toString());
            obj.put("name", xingming.getText().toString());
            //证件号和姓名不写入日志
            JWLog.e(TAG, "json params type = " + myRealInformation.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                showToast("上传成功,请耐心等待审核");
                // After the server accepts the data, the user's auth status is set to "1", the
                // preview is freed and result 1 is returned before the screen closes.
                MySelfInfo.getInstance().setAuthentic("1");
                releaseResource();
                setChangeResult(1);
                finish();
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.POST_INFORMATION, obj);
    }

    /**
     * 删除本地图片并设置返回结果
     *
     * @param result 返回的值
     */
    private void setChangeResult(int result) {
        // The local photo is deleted on every exit, so a leftover file cannot pass the file.exists
        // check on the next visit without a new photo.
        if (file.exists()) {
            file.delete();
        }
        Intent i = new Intent();
        //将我的更新情况返回显示
        i.putExtra("result", result);
        // The result code is always 2; callers tell the outcome apart by the "result" extra, which
        // is 1 after a successful submit and -1 after a back press.
        setResult(2, i);
    }

    /**
     * 添加监听器，实现切换操作
     */
    private class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.save:
                    // Save needs a non-empty number, a non-empty name and an existing photo file;
                    // for example, a name and number with no photo taken only shows the warning
                    // toast.
                    if (!TextUtils.isEmpty(id_number.getText().toString()) &&
                            !TextUtils.isEmpty(xingming.getText().toString()) &&
                            file.exists()) {
                        //调用网络接口
                        uploadFile();
                    } else {
                        showToast("你的认证信息没完善好！");
                    }
                    break;
                case R.id.realtabcontent_camera1:
                    Intent intent_circleimageview = new Intent();
                    intent_circleimageview.setClass(getContext(), ChangeHeadIconActivity.class);
                    intent_circleimageview.putExtra("requestCode", 1);
                    // Request code 1 matches the check in onActivityResult, and the same value is
                    // passed as an extra to the photo screen.
                    startActivityForResult(intent_circleimageview, 1);
                    break;
                case R.id.radio_sfz:
                    papers.setText("身份证件号：");
                    tv_attention.setText("1：拍摄本人手持身份证照片");
                    iv_zjz.setImageResource(R.mipmap.dentity_card);
                    // Switching the document type clears both text fields so that a number typed
                    // for one type is not sent under the other; the photo is kept.
                    id_number.setText("");
                    xingming.setText("");
                    //用户类型标识 1护照，0证件照
                    myRealInformation.setType("0");
                    break;
                case R.id.radio_hz:
                    papers.setText("护照证件号：");
                    tv_attention.setText("1：拍摄本人手持护照照片");
                    iv_zjz.setImageResource(R.mipmap.protection);
                    id_number.setText("");
                    xingming.setText("");
                    //用户类型标识 1护照，0证件照
                    myRealInformation.setType("1");
                    break;
                default:
                    break;

            }
        }
    }
}

/*
 * Lets the user replace a picture either by taking a photo or by picking one from the gallery,
 * then sends it through ClipPictureActivity for cropping before previewing it. The camera writes
 * to one fixed cache file and the cropper writes to a second one. onActivityResult chains the
 * request codes: camera or album leads to the tailor step, and the tailor step decodes the crop
 * into bm and sets isChange. The requestCode extra picks the mode. In mode 0 the current head_url
 * is shown, and on back the crop is uploaded and the returned URL is stored; in mode 1 a large
 * default icon is shown, and on back the crop is renamed to Constants.AUTH_PATH. Every exit runs
 * deleteResource, which removes both cache files, recycles bm and finishes, so the result code has
 * to be set before it runs.
 */
package com.ixvalia.yueme.My.views.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.TIMUserProfile;
import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.presenters.ProfileInfoHelper;
import com.ixvalia.yueme.Global.presenters.interfaceview.ProfileView;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.utils.PermissionUtil;
import com.ixvalia.yueme.Global.views.customviews.ClipPictureActivity;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换头像
 */
public class ChangeHeadIconActivity extends BaseActivty implements View.OnClickListener,ProfileView{

    public static final String TAG = ChangeHeadIconActivity.class.getSimpleName();
    public static final int START_CAMERA = 1;    //启动相机
    public static final int START_ALBUM = 2;     //启动相册
    /**
     * START_TAILOR is also used as the camera-permission request code, so the value 3 is handled
     * both by onRequestPermissionsResult and by onActivityResult, in their separate callbacks.
     */
    public static final int START_TAILOR = 3;    //启动裁剪

    ImageView iv_preview;
    ImageView iv_back;
    TextView tv_photograph;
    TextView tv_fromAlbum;

    private static final String FILENAME = "photo.jpg";
    private static final String CROPPHOTO = "crop.jpg";
    /**
     * Both paths are static and fixed, so each launch overwrites and later deletes the same two
     * files under Constants.IMAGE_CACHE_PATH.
     */
    private static final File file = new File(Constants.IMAGE_CACHE_PATH,FILENAME);
    private static final File crop_file = new File(Constants.IMAGE_CACHE_PATH,CROPPHOTO);
    /**
     * It is assigned only from the decoded crop file, and releaseResource recycles it before each
     * reassignment and on exit.
     */
    private Bitmap bm = null;    //拍照或者选取的图片副本

    /**
     * Screen width in pixels, also used as the preview height so that iv_preview is square.
     */
    int displayWidth;
    private ProfileInfoHelper helper;
    /**
     * Mode read from the launching intent: 0 is the own-head flow, 1 the auth-image flow, and any
     * other value loads no initial image.
     */
    private int requestCode = 0;
    /**
     * Set only after a crop result is handled; while it is false, the back icon only cleans up and
     * finishes.
     */
    private boolean isChange = false;    //头像是否被更改，如果没有更改，不用上传
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDisplayHeight();
    }

    /**
     * iv_preview must already be bound when onCreate reaches this call, otherwise getLayoutParams
     * is called on null.
     */
    private void initDisplayHeight(){
        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        displayWidth = outMetrics.widthPixels;
        ViewGroup.LayoutParams params = iv_preview.getLayoutParams();
        params.height = displayWidth;
        iv_preview.setLayoutParams(params);
    }

    @Override
    protected void initData() {
        helper = new ProfileInfoHelper(this);
        // A missing extra defaults to 0, so a caller that passes nothing gets the head-upload
        // flow.
        requestCode = getIntent().getIntExtra("requestCode",0);
        if(requestCode == 0){
            // A non-empty stored URL is loaded with the default icon as placeholder and error
            // image; otherwise the default icon is shown directly.
            if(!TextUtils.isEmpty(MySelfInfo.getInstance().getHead_url())){
                Picasso.with(this)
                        .load(MySelfInfo.getInstance().getHead_url())
                        .placeholder(R.mipmap.circleimageview_default_icon)
                        .error(R.mipmap.circleimageview_default_icon)
                        .into(iv_preview);
            }else{
                Picasso.with(this)
                        .load(R.mipmap.circleimageview_default_icon)
                        .into(iv_preview);
            }
        }
        else if(requestCode == 1){
            // The auth flow always starts from the large default icon, whatever the stored head
            // URL is.
            Picasso.with(this)
                    .load(R.mipmap.large_default_icon)
                    .into(iv_preview);
        }

    }

    @Override
    protected void setListener() {
        tv_photograph.setOnClickListener(this);
        tv_fromAlbum.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        iv_preview = (ImageView)findViewById(R.id.iv_preview);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_photograph = (TextView) findViewById(R.id.tv_photograph);
        tv_fromAlbum = (TextView) findViewById(R.id.tv_fromAlbum);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_changeheadicon);
    }

    @Override
    public void onClick(View v) {
        if(v == tv_photograph){
            startOpenCamera();
        }
        else if(v == tv_fromAlbum){
            // The album opens ACTION_PICK directly, with no permission check, while the camera
            // goes through requestPermission first.
            Intent intentGallery = new Intent(Intent.ACTION_PICK);
            intentGallery.setType("image/*");
            startActivityForResult(intentGallery,START_ALBUM);
        }
        else if(v == iv_back){
            // In mode 0 the upload is asynchronous and deleteResource runs from its callbacks. In
            // mode 1 the crop is moved at once, and the rename has to come before deleteResource,
            // which would otherwise delete crop_file.
            if(isChange){
                if(requestCode == 0){
                    uploadFile();
                }
                else if(requestCode == 1){
                    File authIcon = new File(Constants.AUTH_PATH);
                    crop_file.renameTo(authIcon);
                    setChangeResult(1);
                    deleteResource();
                }
            }
            else{
                deleteResource();
            }
        }
    }

    private void startOpenCamera(){
        if(requestPermission()){
            jumpToCamera();
        }
    }

    /**
     * When this returns false the camera is not opened here; jumpToCamera then runs only from
     * onRequestPermissionsResult, once a grant arrives under request code START_TAILOR.
     */
    private boolean requestPermission(){
        List<String> list = new ArrayList<>();
        list.add(Manifest.permission.CAMERA);

        return PermissionUtil.checkPermissionsIsGrantedWithoutShowRationale(this, list, START_TAILOR);
    }

    private void jumpToCamera(){
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    //启动相机拍照
        // EXTRA_OUTPUT is set only when storage is mounted, and onActivityResult applies the same
        // check before reading file.
        if(hasSdcard()){
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));
        }
        startActivityForResult(intentCamera,START_CAMERA);
    }

    @Override
    public void onBackPressed() {
        // System back discards any pending change: no result code is set and no upload or rename
        // happens before deleteResource finishes the activity.
        deleteResource();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Empty permission or result arrays skip handling entirely; only the first grant result is
        // checked, since only CAMERA is requested.
        if(permissions.length > 0 && grantResults.length > 0)
        switch (requestCode){
            case START_TAILOR:
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    jumpToCamera();
                }else{
                    showToast("您需要开启摄像头权限才能拍照哟~");
                }
                break;
            
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 向服务器上传头像文件
     */
    private void uploadFile(){
        JSONObject obj = new JSONObject();
        try{
            // The body carries only crop_file's absolute path, so the file must still exist when
            // the task runs; here deleteResource is called only from the callbacks.
            obj.put("path",crop_file.getAbsolutePath());
        }catch (JSONException e){
            e.printStackTrace();
        }
        new HttpAsyncTask(){

            @Override
            public void onSuccess(Object result) {
                showToast("上传头像成功");
                // The string form of result becomes the new head URL. It is saved in MySelfInfo
                // and passed to ProfileInfoHelper before result code 1 is set.
                MySelfInfo.getInstance().setHead_url(result.toString());
                helper.setHeadIcon(MySelfInfo.getInstance().getHead_url());
                setChangeResult(1);
                deleteResource();
            }

            @Override
            public void onFail(String error) {
                showToast(error);
                // -1 marks a failed upload, and the cropped image is discarded in this case as
                // well.
                setChangeResult(-1);
                deleteResource();
            }
        }.start(HttpConstants.UPLAODFILE, HttpConstants.UPLOAD_HEADICON,obj);
    }

    /**
     * 设置修改头像结果
     * @param resultCode
     */
    private void setChangeResult(int resultCode){
        // Only a result code is set, with no data intent; this class uses 1 for an applied change
        // and -1 for a failed upload.
        setResult(resultCode);
    }

    /**
     * 释放内存
     */
    private void releaseResource(){
        // Recycling frees the pixel memory at once, so it runs just before a new bitmap replaces
        // the one in iv_preview, or when the activity finishes.
        if(bm!=null){
            bm.recycle();
            bm = null;
        }
    }

    /**
     * 删除图片缓存文件、释放内存, ,结束当前页
     */
    private void deleteResource(){
        // Both files are removed before finish(), on every exit path, so anything the caller
        // needs, such as the renamed auth file, must be moved away first.
        if (file.exists()) {
            file.delete();
        }

        if(crop_file.exists()){
            crop_file.delete();
        }

        releaseResource();
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 回调成功
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case START_CAMERA:
                    // The camera result ignores data and reads the preset file, which is written
                    // only when EXTRA_OUTPUT was added under this same storage check.
                    if (hasSdcard()) {    // 有SD卡
                        zoomPicture(Uri.fromFile(file));

                    }else {    // 无SD卡
                        showToast("sd卡不存在");
                    }
                    break;
                case START_ALBUM:
                    // The gallery returns the picked content URI in data, and it is passed
                    // straight to the cropper.
                    if(data != null){
                        zoomPicture(data.getData());
                    }else{
                        showToast("选择图片失败");
                    }
                    break;
                case START_TAILOR:
                    if (hasSdcard()) {    // 有SD卡
                        // The old bitmap is recycled before decoding so only one copy is held; if
                        // decodeFile returns null, the preview is cleared but isChange is still
                        // set.
                        releaseResource();
                        JWLog.e(TAG, "crop_file = " + crop_file.length());
                        bm = BitmapFactory.decodeFile(crop_file.getAbsolutePath());
                        iv_preview.setImageBitmap(bm);
                        isChange = true;
                    }
                    else {    // 无SD卡
                        showToast("sd卡不存在");
                    }
                    break;
            }
        }else {    // 回调取消
            showToast("操作取消");
        }
    }
    private void zoomPicture(Uri uri){
        Intent intent = null;
        // The mode is read again here with a default of -1, so only an explicit 1 adds from=1;
        // both branches pass the source URI as data.
        if(getIntent().getIntExtra("requestCode",-1) == 1){
            intent = new Intent(this, ClipPictureActivity.class);
            intent.putExtra("from",1);
            intent.setData(uri);
        }else{
            intent = new Intent(this, ClipPictureActivity.class);
            intent.setData(uri);
        }

        // The output target and JPEG format are added only when storage is mounted, matching the
        // check done before crop_file is decoded.
        if(hasSdcard()){
            intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(crop_file));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        }
        startActivityForResult(intent,START_TAILOR);
    }
    /**
     * 判断是否有SD卡
     * @return
     */
    private boolean hasSdcard() {
        // True only for MEDIA_MOUNTED, so read-only or removed storage counts as absent.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void updateProfileInfo(TIMUserProfile profile) {

    }

    @Override
    public void updateUserInfo(int requestCode, List<TIMUserProfile> profiles) {

    }
}

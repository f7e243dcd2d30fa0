/*
 * Report form for the current live room: shows the host's nickname and id, takes text and an
 * optional gallery picture, and submits in two requests. A picked image is decoded, rotated by its
 * stored degree and previewed, and held in bmp. Submit needs text or a picture, then uploads the
 * picture file from a fixed path; the result becomes pic_url for the second request with room and
 * content. On success the bitmap and file are released and the screen closes.
 */
package com.ixvalia.yueme.Live.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.ImageFactory;
import com.ixvalia.yueme.Live.model.CurLiveInfo;
import com.ixvalia.yueme.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivty implements View.OnClickListener {

    TextView name;
    TextView id_number;
    TextView submit;
    EditText et_content;
    RelativeLayout realtabcontent_camera1;
    ImageView cameral_Iv;
    ImageView picture;
    TextView Tv_character;
    private static final String TAG = ReportActivity.class.getSimpleName();
    /**
     * Fixed file shared by compression, upload and cleanup; the same path is sent whether or not a
     * picture exists.
     */
    File file = new File(Constants.AUTH_PATH2);
    /**
     * Currently chosen picture; null means none, which the submit check and uploadReportPhoto rely
     * on.
     */
    Bitmap bmp;
    /**
     * Set from the picture upload result and read by uploadReportInfo, so it is valid only after
     * that upload succeeds.
     */
    String pic_url;
    TextView tv_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("我要举报");
    }

    @Override
    protected void initData() {
        name.setText(CurLiveInfo.getInstance().getNickname());
        id_number.setText(CurLiveInfo.getInstance().getHost_id() + " ");
    }

    @Override
    protected void setListener() {
        setBackListener(null);
        realtabcontent_camera1.setOnClickListener(this);
        submit.setOnClickListener(this);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The hint acts as a placeholder, visible only while the field is empty.
                if (TextUtils.isEmpty(s)) {
                    tv_hint.setVisibility(View.VISIBLE);
                } else {
                    tv_hint.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initView() {

        cameral_Iv = (ImageView) findViewById(R.id.cameral_Iv);
        picture = (ImageView) findViewById(R.id.picture);
        name = (TextView) findViewById(R.id.name);
        id_number = (TextView) findViewById(R.id.id_number);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        Tv_character = (TextView) findViewById(R.id.Tv_character);
        submit = (TextView) findViewById(R.id.submit);
        et_content = (EditText) findViewById(R.id.et_content);
        realtabcontent_camera1 = (RelativeLayout) findViewById(R.id.realtabcontent_camera1);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_report);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.realtabcontent_camera1:
                // Opens the gallery for an image; request code 0 is the one onActivityResult
                // checks.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 0);
                break;
            case R.id.submit://提交

                // A report needs at least a picture or some text; either alone is enough.
                if (bmp == null && TextUtils.isEmpty(et_content.getText().toString())) {
                    showToast("请完整填写举报信息");
                } else {
                    uploadReportPhoto();
                }

                break;
        }

    }

    /**
     * The picture request runs even without a picture, because the report is sent only from its
     * success callback; the file left by an earlier failed report is deleted first, so none is
     * sent. Compression and JSON errors are printed and the upload still proceeds.
     */
    private void uploadReportPhoto() {
        JSONObject obj = new JSONObject();
        try {
            // Compressed at quality 100 into the fixed file via its Uri.
            if (bmp != null)
                ImageFactory.compressAndGenImage(bmp, Uri.fromFile(file), ReportActivity.this, 100);
            else
                file.delete();
            obj.put("path", Constants.AUTH_PATH2);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpAsyncTask task = new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // The upload result's string form is taken as the stored picture URL, then the
                // report itself is sent.
                pic_url = result.toString();
                uploadReportInfo();
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        };
        // 4: picture upload request
        task.start(HttpConstants.UPLAODFILE, HttpConstants.POST_REPORTPIC, obj);
    }

    /**
     * Second request: sends the room's play id, the typed text and the picture URL from the first
     * request.
     */
    private void uploadReportInfo() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("room", CurLiveInfo.getInstance().getPlay_id());
            obj.put("content", et_content.getText().toString());
            obj.put("pic_url", pic_url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpAsyncTask task = new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                showToast("提交举报成功");
                // On success the bitmap and file are dropped before closing; on failure both stay
                // so the user can submit again.
                releaseResource();
                if (file.exists()) {
                    file.delete();
                }
                finish();
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        };
        task.start(HttpConstants.NORMALPOST, HttpConstants.POST_REPORT, obj);
    }

    private boolean hasSdcard() {
        // True only when external storage state is MEDIA_MOUNTED.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the gallery request with RESULT_OK is handled; a cancelled pick keeps the current
        // picture.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                try {
                    // The old bitmap is released before decoding the new one; if decoding then
                    // throws, the preview stays empty and bmp is null.
                    releaseResource();
                    Uri uri = data.getData();
                    if (uri != null) {
                        // Decoded with 200 by 200 passed as the target size, keeping the bitmap
                        // small.
                        bmp = ImageFactory.getBitmapFormUri(this, uri, 200, 200);
                        File f = ImageFactory.getFileFromMediaUri(this, uri);
                        // When no file can be found for the Uri, rotation is skipped and the
                        // bitmap is shown as decoded.
                        if (f != null) {
                            int degree = ImageFactory.getBitmapDegree(f.getAbsolutePath());
                            Log.e(TAG, "degree = " + degree);
                            bmp = ImageFactory.rotateBitmapByDegree(bmp, degree);
                            Log.e(TAG, "bitmap lenght = " + bmp.getByteCount());
                        }
                        showPicture(bmp);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hides the camera icon and its label so the picked image replaces the placeholder.
     */
    private void showPicture(Bitmap bmp) {
        cameral_Iv.setVisibility(View.GONE);
        Tv_character.setVisibility(View.GONE);
        picture.setImageBitmap(bmp);
    }

    /**
     * The view lets go of the bitmap before it is recycled, and nulling after recycle keeps the
     * submit check and later calls from using a recycled bitmap.
     */
    private void releaseResource() {
        if (bmp != null) {
            picture.setImageBitmap(null);
            bmp.recycle();
            bmp = null;
        }
    }
}

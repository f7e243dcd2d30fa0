/*
 * Lets the user frame a square part of the picture at the intent's data Uri and returns it as a
 * JPEG. The picture is shown through an image matrix that maps bitmap pixels to view coordinates.
 * Pinch and one-finger drag change that matrix, and applyMatrix moves it back so the picture
 * always covers the frame drawn by ClipFrameView. On confirm, saveClip maps the frame back into
 * bitmap pixels, cuts and scales that square, and writes it under MAX_KB to the EXTRA_OUTPUT Uri
 * or a cache file. It then finishes with RESULT_OK and that Uri; a picture that cannot be loaded
 * finishes with RESULT_CANCELED.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.utils.ImageFactory;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.R;

import java.io.File;
import java.io.IOException;

/**
 * 裁剪图片
 */
public class ClipPictureActivity extends BaseActivty {

    private static final String TAG = ClipPictureActivity.class.getSimpleName();
    /** Side of the saved square: an avatar is small, an identity photo keeps more detail. */
    private static final int HEAD_ICON_SIDE = 640;
    private static final int AUTH_PHOTO_SIDE = 1080;
    /** Largest size of the written crop, in KB. */
    private static final int MAX_KB = 200;
    /**
     * Upper zoom as a multiple of minScale, the scale at which the picture just covers the frame.
     */
    private static final float MAX_ZOOM = 5f;

    private FrameLayout fl_clip;
    private ImageView iv_clip;
    private ClipFrameView clipFrameView;
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final RectF frameRect = new RectF();
    private float minScale = 1f;
    /**
     * Whether the frame and matrix have been computed for the current view size; touches and
     * saving are ignored until then.
     */
    private boolean isFitted = false;

    private ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    private int activePointerId = -1;

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_clip_picture);
    }

    @Override
    protected void initView() {
        settext("裁剪图片");
        fl_clip = (FrameLayout) findViewById(R.id.fl_clip);
        iv_clip = (ImageView) findViewById(R.id.iv_clip);
        clipFrameView = new ClipFrameView(this);
        fl_clip.addView(clipFrameView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void setListener() {
        setBackListener(null);
        setRightText("确定", new OnClickMenuListener() {
            @Override
            public void onClickMenu() {
                saveClip();
            }
        });
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getScale();
                float factor = detector.getScaleFactor();
                // Keeps the zoom between "square just covered" and MAX_ZOOM times that.
                float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, current * factor));
                // With minScale 0.5 the scale stays between 0.5 and 2.5. At 2.4 a factor of 1.1
                // would give 2.64, so the target is cut to 2.5 and the applied factor becomes 2.5
                // / 2.4.
                factor = target / current;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        iv_clip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onClipTouch(event);
            }
        });
        iv_clip.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A change of size needs a new frame and fit; a layout at the same size keeps the
                // user's zoom and position.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    isFitted = false;
                }
                // Layout and initData can arrive in either order, so both call fitImage, and
                // whichever finds both a size and a bitmap does the fit.
                fitImage();
            }
        });
    }

    @Override
    protected void initData() {
        Uri uri = getIntent().getData();
        bitmap = uri == null ? null : decode(uri);
        if (bitmap == null) {
            showToast("图片加载失败");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        iv_clip.setImageBitmap(bitmap);
        fitImage();
    }

    /**
     * Places the frame in the middle of the clip area (80% of its shorter side) and scales the
     * picture so it just covers the frame, centred on it.
     */
    private void fitImage() {
        if (isFitted || bitmap == null || iv_clip.getWidth() == 0 || iv_clip.getHeight() == 0) {
            return;
        }
        int w = iv_clip.getWidth();
        int h = iv_clip.getHeight();
        float side = Math.min(w, h) * 0.8f;
        frameRect.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
        clipFrameView.setFrame(frameRect);
        // For a 1080x1600 view the frame side is 864, with its top-left at (108, 368). A 2000x1500
        // picture gets minScale max(0.432, 0.576) = 0.576, becoming 1152x864, and is moved to
        // (-36, 368), so its height matches the frame and 72 pixels overhang on each side.
        minScale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
        matrix.reset();
        matrix.postScale(minScale, minScale);
        matrix.postTranslate(frameRect.centerX() - bitmap.getWidth() * minScale / 2f,
                frameRect.centerY() - bitmap.getHeight() * minScale / 2f);
        isFitted = true;
        applyMatrix();
    }

    private boolean onClipTouch(MotionEvent event) {
        if (!isFitted) {
            return false;
        }
        // The scale detector sees every event first, so pinches are tracked while the same stream
        // also drives the drag below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // The drag continues with a finger that is still down.
                int upIndex = event.getActionIndex();
                if (event.getPointerId(upIndex) == activePointerId) {
                    // The lifting finger is still listed in this event, so index 0 or 1, whichever
                    // is not lifting, takes over the drag.
                    int newIndex = upIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastX = event.getX(newIndex);
                    lastY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                // During a pinch the picture is not dragged, but the last position is still
                // updated so the picture does not jump when the pinch ends.
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    applyMatrix();
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
            default:
                break;
        }
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // The matrix only ever gets uniform scaling and translation, so the x scale entry is the
        // zoom.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Moves the picture back where needed so it always covers the frame, then shows it.
     */
    private void applyMatrix() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // Because the scale never drops below minScale, the picture is at least as wide and tall
        // as the frame, so at most one side per axis can leave a gap. For example, a left edge at
        // 150 with the frame at 108 shifts the picture by -42.
        if (rect.left > frameRect.left) {
            dx = frameRect.left - rect.left;
        } else if (rect.right < frameRect.right) {
            dx = frameRect.right - rect.right;
        }
        if (rect.top > frameRect.top) {
            dy = frameRect.top - rect.top;
        } else if (rect.bottom < frameRect.bottom) {
            dy = frameRect.bottom - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        iv_clip.setImageMatrix(matrix);
        iv_clip.invalidate();
    }

    private void saveClip() {
        if (bitmap == null || !isFitted) {
            return;
        }
        // The frame in the picture's own pixels.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            showToast("裁剪失败");
            return;
        }
        // Continuing the fit example, the frame (108, 368, 972, 1232) maps back to bitmap pixels
        // 250 to 1750 across and 0 to 1500 down, so the square is 1500 pixels from left 250, top
        // 0.
        RectF src = new RectF(frameRect);
        inverse.mapRect(src);
        int left = Math.max(0, Math.round(src.left));
        int top = Math.max(0, Math.round(src.top));
        int side = Math.round(Math.min(src.width(), src.height()));
        // Rounding can push the square past the bitmap edge, so it is shortened to stay within the
        // bitmap from left and top.
        side = Math.min(side, Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
        if (side <= 0) {
            showToast("裁剪失败");
            return;
        }
        // A from extra of 1 keeps up to 1080 pixels and anything else up to 640. In the example,
        // 1500 is scaled by 640 / 1500 to a 640-pixel square, while a smaller crop keeps its size.
        int maxSide = getIntent().getIntExtra("from", 0) == 1 ? AUTH_PHOTO_SIDE : HEAD_ICON_SIDE;
        int outSide = Math.min(side, maxSide);
        Bitmap clipped = null;
        try {
            Matrix scale = new Matrix();
            scale.setScale(outSide / (float) side, outSide / (float) side);
            clipped = Bitmap.createBitmap(bitmap, left, top, side, side, scale, true);
            Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output == null) {
                // Without a target Uri the crop goes to crop.jpg in the cache directory, as a file
                // Uri that compressAndGenImage writes directly.
                output = Uri.fromFile(new File(getCacheDir(), "crop.jpg"));
            }
            ImageFactory.compressAndGenImage(clipped, output, this, MAX_KB);
            Intent data = new Intent();
            data.setData(output);
            setResult(RESULT_OK, data);
            finish();
        } catch (IOException | OutOfMemoryError e) {
            JWLog.e(TAG, "saveClip: " + e);
            showToast("保存图片失败");
        } finally {
            // Only the crop is recycled; the loaded picture stays on screen so the user can retry
            // after a failed save.
            if (clipped != null && clipped != bitmap) {
                clipped.recycle();
            }
        }
    }

    /**
     * Reads the picture sampled down no further than the largest saved square, turned upright
     * by its EXIF orientation where the Uri leads to a file.
     */
    private Bitmap decode(Uri uri) {
        try {
            // Sampling aims at 1080 on both sides, so the decoded picture keeps at least that much
            // where the source has it, enough for the larger output square.
            Bitmap decoded = ImageFactory.getBitmapFormUri(this, uri, AUTH_PHOTO_SIDE, AUTH_PHOTO_SIDE);
            File file = ImageFactory.getFileFromMediaUri(this, uri);
            // The EXIF rotation is read only when the Uri resolves to a file path; otherwise the
            // picture is used as decoded.
            return file == null ? decoded : ImageFactory.rotateBitmapByDegree(decoded, ImageFactory.getBitmapDegree(file.getAbsolutePath()));
        } catch (IOException | SecurityException | OutOfMemoryError e) {
            JWLog.e(TAG, "decode " + uri + ": " + e);
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view lets go of the bitmap before it is recycled, so it never draws a recycled
        // bitmap.
        iv_clip.setImageDrawable(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Darkens everything outside the square frame and outlines the frame.
     */
    private static class ClipFrameView extends View {
        private final Paint shadePaint = new Paint();
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF frame = new RectF();
        private final Path shade = new Path();

        ClipFrameView(Context context) {
            super(context);
            shadePaint.setColor(0x99000000);
            linePaint.setColor(0xFFFFFFFF);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        void setFrame(RectF rect) {
            frame.set(rect);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (frame.isEmpty()) {
                return;
            }
            shade.reset();
            // With even-odd filling, the frame rectangle inside the full-view rectangle becomes a
            // hole, so only the area around the frame is shaded.
            shade.setFillType(Path.FillType.EVEN_ODD);
            shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            shade.addRect(frame, Path.Direction.CW);
            canvas.drawPath(shade, shadePaint);
            canvas.drawRect(frame, linePaint);
        }
    }
}

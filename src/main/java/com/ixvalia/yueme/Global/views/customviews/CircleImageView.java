/*
 * Draws the current drawable as a centre-cropped circle that fills the shorter side of the padded
 * content box. It uses a BitmapShader instead of the ImageView's own drawing, so scale type and
 * image matrix have no effect. onDraw rebuilds the shader through buildShader only when the
 * drawable, its bitmap or the content size differs from what the cached fields record. Drawables
 * that are not bitmaps are first rendered into a bitmap by toBitmap, and invalidateDrawable clears
 * the cached drawable for them so their next frame is rendered again.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像
 */
public class CircleImageView extends ImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    /** What the current shader was built from; rebuilt when the drawable, bitmap or size changes. */
    private Drawable mShaderDrawable;
    private Bitmap mShaderBitmap;
    private int mShaderWidth;
    private int mShaderHeight;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        if (drawable != mShaderDrawable || bitmap != mShaderBitmap
                || contentWidth != mShaderWidth || contentHeight != mShaderHeight) {
            buildShader(drawable, bitmap, contentWidth, contentHeight);
        }
        // No shader means no source bitmap could be made, for example after an OutOfMemoryError in
        // toBitmap, and then nothing is drawn.
        if (mBitmapPaint.getShader() == null) {
            return;
        }
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        canvas.drawCircle(cx, cy, Math.min(contentWidth, contentHeight) / 2f, mBitmapPaint);
    }

    private void buildShader(Drawable drawable, Bitmap bitmap, int width, int height) {
        mShaderDrawable = drawable;
        mShaderBitmap = bitmap;
        mShaderWidth = width;
        mShaderHeight = height;
        Bitmap source = bitmap;
        // A recycled bitmap is not used; the drawable is rendered into a fresh bitmap instead.
        if (source == null || source.isRecycled()) {
            source = toBitmap(drawable, width, height);
        }
        if (source == null) {
            mBitmapPaint.setShader(null);
            return;
        }
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Centre crop: scale so the bitmap covers the content box, then centre it.
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        // Shader coordinates are the canvas's, so the padding is added to the offset. For a
        // 100x100 box and a 200x100 bitmap, scale is max(0.5, 1.0) = 1.0 and dx is the padding
        // minus 50, showing the middle 100x100 of the bitmap.
        float dx = getPaddingLeft() + (width - source.getWidth() * scale) / 2f;
        float dy = getPaddingTop() + (height - source.getHeight() * scale) / 2f;
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(dx, dy);
        shader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(shader);
    }

    private Bitmap toBitmap(Drawable drawable, int width, int height) {
        // A ColorDrawable, or a drawable with no intrinsic size, is rendered at the content size;
        // others are rendered at their intrinsic size, which buildShader then scales to fit.
        int w = drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 ? width : drawable.getIntrinsicWidth();
        int h = drawable instanceof ColorDrawable || drawable.getIntrinsicHeight() <= 0 ? height : drawable.getIntrinsicHeight();
        try {
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return out;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        // A drawable that changes itself (fade, animation) must be rendered again.
        if (dr == mShaderDrawable && !(dr instanceof BitmapDrawable)) {
            mShaderDrawable = null;
        }
        super.invalidateDrawable(dr);
    }
}

package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import it.sephiroth.android.library.picasso.Picasso;
import it.sephiroth.android.library.picasso.Target;

/**
 * 直播间氛围
 */
public class HeartLayout extends FrameLayout {

    private static final int MIN_INTERVAL = 300;
    private static final int MAX_INTERVAL = 700;
    private static final int FLOAT_DURATION = 3000;
    private static final int FRAME = 16;

    private final List<Bitmap> mBitmaps = new ArrayList<>();
    /** Picasso keeps only weak references to its targets, so they are held here until loaded. */
    private final List<Target> mTargets = new ArrayList<>();
    private final Random mRandom = new Random();
    private final AccelerateDecelerateInterpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private boolean isPlaying = false;
    private int mHeartSize;

    public HeartLayout(Context context) {
        this(context, null);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeartSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                getResources().getDisplayMetrics());
        // The hearts only decorate; touches go to what lies beneath.
        setClickable(false);
    }

    /**
     * Loads the pictures the hearts are drawn with; empty entries are ignored.
     */
    public void addResource(String[] urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
                continue;
            }
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    mBitmaps.add(bitmap);
                    mTargets.remove(this);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    mTargets.remove(this);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            mTargets.add(target);
            Picasso.with(getContext()).load(url.trim()).resize(mHeartSize * 2, mHeartSize * 2).centerInside().into(target);
        }
    }

    public void startLoopPlay() {
        if (isPlaying) {
            return;
        }
        isPlaying = true;
        removeCallbacks(mLoopRunnable);
        post(mLoopRunnable);
    }

    /**
     * Stops adding hearts; the ones already flying finish their way.
     */
    public void stopLoopPlay() {
        isPlaying = false;
        removeCallbacks(mLoopRunnable);
    }

    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying) {
                return;
            }
            if (!mBitmaps.isEmpty() && getWidth() > 0 && getHeight() > 0) {
                addHeart(mBitmaps.get(mRandom.nextInt(mBitmaps.size())));
            }
            postDelayed(this, MIN_INTERVAL + mRandom.nextInt(MAX_INTERVAL - MIN_INTERVAL));
        }
    };

    private void addHeart(Bitmap bitmap) {
        final ImageView heart = new ImageView(getContext());
        heart.setImageBitmap(bitmap);
        heart.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams lp = new LayoutParams(mHeartSize, mHeartSize);
        addView(heart, lp);

        final int width = getWidth();
        final int height = getHeight();
        // A cubic Bezier from the bottom centre to a random point at the top, bending through
        // two random control points.
        final PointF p0 = new PointF((width - mHeartSize) / 2f, height - mHeartSize);
        final PointF p1 = new PointF(mRandom.nextInt(Math.max(1, width - mHeartSize)), height * 2 / 3f);
        final PointF p2 = new PointF(mRandom.nextInt(Math.max(1, width - mHeartSize)), height / 3f);
        final PointF p3 = new PointF(mRandom.nextInt(Math.max(1, width - mHeartSize)), 0);

        // Stepped on this view's handler rather than by a ValueAnimator: animator frames come from vsync, which
        // under a test host's paused looper advances the clock, so the loop above kept adding hearts and idling
        // never returned.
        final long start = SystemClock.uptimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) FLOAT_DURATION);
                if (t >= 1f || heart.getParent() == null) {
                    removeView(heart);
                    return;
                }
                t = mInterpolator.getInterpolation(t);
                float u = 1 - t;
                float x = u * u * u * p0.x + 3 * u * u * t * p1.x + 3 * u * t * t * p2.x + t * t * t * p3.x;
                float y = u * u * u * p0.y + 3 * u * u * t * p1.y + 3 * u * t * t * p2.y + t * t * t * p3.y;
                heart.setX(x);
                heart.setY(y);
                // Grows in over the first tenth, then fades out towards the top.
                float scale = Math.min(1f, 0.2f + t * 8f);
                heart.setScaleX(scale);
                heart.setScaleY(scale);
                heart.setAlpha(1f - t);
                postDelayed(this, FRAME);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mLoopRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isPlaying) {
            removeCallbacks(mLoopRunnable);
            post(mLoopRunnable);
        }
    }
}

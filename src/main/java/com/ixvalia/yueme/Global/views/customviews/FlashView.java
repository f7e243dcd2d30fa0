/*
 * Shows a row of images in a ViewPager, one page per URL, with a dot for each page over the bottom
 * edge and an automatic turn to the next page. setImageUris copies the URLs into mImageUris, which
 * the inner adapter reads to build pages, then rebuilds the dots and restarts the timer; page
 * changes from swipes or the timer recolour the dots. The turn is a runnable posted on this view
 * that reposts itself, kept alive only while the view is attached and there are at least two URLs,
 * and held back while a finger is down.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图
 */
public class FlashView extends FrameLayout {

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long FLIP_INTERVAL = 4000;

    private final ViewPager mViewPager;
    private final LinearLayout mDotLayout;
    private final List<String> mImageUris = new ArrayList<>();
    private final BannerAdapter mAdapter = new BannerAdapter();
    private FlashViewListener mFlashViewListener;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; scheduleFlip posts nothing while
     * it is false.
     */
    private boolean mAttached;
    /**
     * True from a touch down until its up or cancel; a turn that comes due meanwhile is skipped.
     */
    private boolean mTouching;

    public FlashView(Context context) {
        this(context, null);
    }

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        // The pager is added first so the dot row, added after it, is drawn over the images.
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDotLayout = new LinearLayout(context);
        mDotLayout.setOrientation(LinearLayout.HORIZONTAL);
        mDotLayout.setGravity(Gravity.CENTER);
        LayoutParams dotParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        dotParams.bottomMargin = dp(8);
        addView(mDotLayout, dotParams);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shows one page per URL, in list order. The list is copied; the same URLs again keep the
     * current page.
     */
    public void setImageUris(List<String> imageUris) {
        List<String> uris = imageUris == null ? new ArrayList<String>() : new ArrayList<>(imageUris);
        // Equal URLs return early only when the dot count matches: two or more URLs have that many
        // dots and an empty list has none, but a single URL has no dots, so setting the same one
        // URL again rebuilds the page.
        if (uris.equals(mImageUris) && mDotLayout.getChildCount() == uris.size()) {
            return;
        }
        mImageUris.clear();
        mImageUris.addAll(uris);
        // Because getItemPosition answers POSITION_NONE, this makes the pager drop and recreate
        // every page.
        mAdapter.notifyDataSetChanged();
        buildDots();
        mViewPager.setCurrentItem(0, false);
        updateDots(0);
        // Cancels the pending turn and waits a full interval from now.
        restartFlip();
    }

    public void setOnPageClickListener(FlashViewListener listener) {
        mFlashViewListener = listener;
    }

    private void buildDots() {
        mDotLayout.removeAllViews();
        // A single page needs no dots.
        if (mImageUris.size() < 2) {
            return;
        }
        int size = dp(6);
        for (int i = 0; i < mImageUris.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            mDotLayout.addView(dot, lp);
        }
    }

    /**
     * Gives each dot a fresh oval: opaque white for the selected page and half-transparent white
     * for the rest. With no dots the loop does nothing.
     */
    private void updateDots(int selected) {
        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == selected ? Color.WHITE : 0x80FFFFFF);
            mDotLayout.getChildAt(i).setBackground(circle);
        }
    }

    private final Runnable mFlipRunnable = new Runnable() {
        @Override
        public void run() {
            int count = mImageUris.size();
            if (count > 1 && !mTouching) {
                // Wraps to the first page after the last: with three pages, page 2 goes to (2 + 1)
                // % 3 = 0.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
            }
            // Reposts even after a skipped turn, so the loop keeps running while a finger is down;
            // scheduleFlip stops it when detached or with fewer than two URLs.
            scheduleFlip();
        }
    };

    private void scheduleFlip() {
        // Removing first keeps at most one turn pending, however often this is called.
        removeCallbacks(mFlipRunnable);
        if (mAttached && mImageUris.size() > 1) {
            postDelayed(mFlipRunnable, FLIP_INTERVAL);
        }
    }

    private void restartFlip() {
        scheduleFlip();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before the pager gets the event, so a touch pauses the turns even when the pager
        // consumes it; the event itself is passed on unchanged.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                removeCallbacks(mFlipRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                scheduleFlip();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        scheduleFlip();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        removeCallbacks(mFlipRunnable);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // At least one page, so an empty list still shows the default image.
            return Math.max(1, mImageUris.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt whenever the URLs change.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The placeholder page for an empty list gets no click listener.
            if (mImageUris.isEmpty()) {
                imageView.setImageResource(R.mipmap.large_default_icon);
            } else {
                String uri = mImageUris.get(position);
                if (uri == null || uri.trim().length() == 0) {
                    imageView.setImageResource(R.mipmap.large_default_icon);
                } else {
                    Picasso.with(container.getContext()).load(uri)
                            .placeholder(R.mipmap.large_default_icon)
                            .error(R.mipmap.large_default_icon)
                            .into(imageView);
                }
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mFlashViewListener != null) {
                            // Reports the page's index in the URL list and the tapped image view.
                            mFlashViewListener.onClick(position, v);
                        }
                    }
                });
            }
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface FlashViewListener {
        void onClick(int position, View v);
    }
}

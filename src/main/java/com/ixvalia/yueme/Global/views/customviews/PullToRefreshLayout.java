/*
 * A ViewGroup that places every content child at the same top-left corner and shifts them, with an
 * inflated head above and foot below, by a vertical offset that a drag builds up.
 * dispatchTouchEvent sees each gesture before the children do. It asks the content, through
 * Pullable or canScrollVertically, whether a pull may start, then adds the damped finger movement
 * to pullDownY or pullUpY and requests layout, which onLayout applies. On release, a pull past the
 * head or foot height enters the refreshing or loading state, holds the head or foot in view and
 * calls the listener. refreshFinish or loadmoreFinish later shows the result and slides the
 * content back to zero. The touch, animation and finish paths all share the state field, the two
 * offsets and the single back animator.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvalia.yueme.R;

/**
 * 下拉刷新、上拉加载的容器。
 * The children declared in the layout are the content. The first Pullable found among them (or
 * inside them) decides whether a pull may start; a content without any Pullable falls back to
 * canScrollVertically. The head and foot views are inflated here and placed above and below the
 * content, outside the visible area until a pull moves them in.
 */
public class PullToRefreshLayout extends ViewGroup {

    /** refreshFinish / loadmoreFinish result: success. */
    public static final int SUCCEED = 0;
    /** refreshFinish / loadmoreFinish result: failure. */
    public static final int FAIL = 1;

    // 状态
    private static final int INIT = 0;
    /**
     * A move can change the offsets only in INIT and the two RELEASE_ states. In REFRESHING and
     * LOADING the head or foot is held in view, and in DONE the result text stays until the slide
     * back resets to INIT.
     */
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /** How long the result text stays before the head or foot slides away. */
    private static final int RESULT_SHOW_TIME = 800;
    /**
     * Milliseconds for every slide started by animateBack.
     */
    private static final int BACK_DURATION = 200;

    private int state = INIT;
    private OnRefreshListener mListener;

    private View headView;
    private View footView;
    private TextView tv_head_state;
    private TextView tv_foot_state;
    private ProgressBar pb_head;
    private ProgressBar pb_foot;

    /** Offset of the content while pulled down (>= 0) and pulled up (<= 0), in pixels. */
    private float pullDownY = 0;
    private float pullUpY = 0;
    /** The pull distance that triggers a refresh / load: the measured head / foot height. */
    private float refreshDist = 0;
    /**
     * Both stay 0 until onMeasure has run, and the "> 0" checks in dispatchTouchEvent keep a pull
     * from reaching a RELEASE_ state while they are 0.
     */
    private float loadmoreDist = 0;

    /**
     * lastY is the previous event's y, used for the per-event delta; downY is the ACTION_DOWN y,
     * used only for the touch-slop test.
     */
    private float lastY;
    private float downY;
    private final int touchSlop;
    /**
     * isPulling is true while this gesture holds an offset away from zero. cancelSent means the
     * children have already been sent ACTION_CANCEL for this gesture. multiTouch stops the pull
     * for the rest of the gesture. All three are reset on ACTION_DOWN.
     */
    private boolean isPulling = false;
    private boolean cancelSent = false;
    private boolean multiTouch = false;
    /**
     * At most one slide runs: animateBack cancels the previous animator before it creates the next
     * one.
     */
    private ValueAnimator backAnimator;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Passing this with attachToRoot false gives the head and foot this layout's
        // MarginLayoutParams without adding them yet; onFinishInflate adds them.
        headView = LayoutInflater.from(context).inflate(R.layout.layout_pull_refresh_head, this, false);
        footView = LayoutInflater.from(context).inflate(R.layout.layout_pull_load_more, this, false);
        // The casts assume those ids exist in the two inflated layouts; the four widgets are what
        // changeState and the finish methods update.
        tv_head_state = (TextView) headView.findViewById(R.id.tv_pull_state);
        pb_head = (ProgressBar) headView.findViewById(R.id.pb_pull_refreshing);
        tv_foot_state = (TextView) footView.findViewById(R.id.tv_load_state);
        pb_foot = (ProgressBar) footView.findViewById(R.id.pb_loading);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Head first and foot last, so the content children keep their order in between.
        addView(headView, 0);
        addView(footView);
        // Sets the initial head and foot texts and hides both progress bars.
        changeState(INIT);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 完成刷新操作，显示刷新结果。
     * @param refreshResult SUCCEED (0) or FAIL (1)
     */
    public void refreshFinish(int refreshResult) {
        // The text must be set before changeState(DONE), because the DONE case leaves the texts
        // and progress bars as they are. Nothing checks that a refresh was running, so a call in
        // any state moves to DONE.
        pb_head.setVisibility(View.GONE);
        tv_head_state.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        changeState(DONE);
        hideAfterResult();
    }

    /**
     * 完成加载操作，显示加载结果。
     * @param refreshResult SUCCEED (0) or FAIL (1)
     */
    public void loadmoreFinish(int refreshResult) {
        pb_foot.setVisibility(View.GONE);
        tv_foot_state.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
        changeState(DONE);
        hideAfterResult();
    }

    /**
     * If the content already rests at offset 0, no slide is needed and INIT restores the idle
     * texts at once. Otherwise any pending hide is replaced, so the result stays visible for
     * RESULT_SHOW_TIME ms before the slide to 0.
     */
    private void hideAfterResult() {
        if (pullDownY == 0 && pullUpY == 0) {
            changeState(INIT);
            return;
        }
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, RESULT_SHOW_TIME);
    }

    /**
     * Slides to 0; the animator's end callback then turns DONE back into INIT.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            animateBack(0);
        }
    };

    /**
     * INIT rewrites both sides. The other named states touch only the head or only the foot, and
     * DONE falls to default, so it keeps whatever text and progress visibility the finish method
     * left.
     */
    private void changeState(int to) {
        state = to;
        switch (state) {
            case INIT:
                tv_head_state.setText("下拉刷新");
                pb_head.setVisibility(View.GONE);
                tv_foot_state.setText("上拉加载更多");
                pb_foot.setVisibility(View.GONE);
                break;
            case RELEASE_TO_REFRESH:
                tv_head_state.setText("释放立即刷新");
                break;
            case REFRESHING:
                tv_head_state.setText("正在刷新...");
                pb_head.setVisibility(View.VISIBLE);
                break;
            case RELEASE_TO_LOAD:
                tv_foot_state.setText("释放立即加载");
                break;
            case LOADING:
                tv_foot_state.setText("正在加载...");
                pb_foot.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Finds what decides the pull: the first Pullable among the content children or their
     * descendants, else the first content child itself.
     */
    private View getContentView() {
        // Children are scanned in order, skipping the head and foot, and each is searched
        // depth-first for a Pullable. If none holds one, the first content child is returned, so
        // null means the layout has no content child at all.
        View first = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headView || child == footView) {
                continue;
            }
            if (first == null) {
                first = child;
            }
            View pullable = findPullable(child);
            if (pullable != null) {
                return pullable;
            }
        }
        return first;
    }

    /**
     * Pre-order, depth-first search: a view that is itself Pullable wins over its descendants, and
     * the first match ends the search.
     */
    private View findPullable(View view) {
        if (view instanceof Pullable) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findPullable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * canScrollVertically(-1) is false when the content cannot scroll further toward its top,
     * which is the moment a pull down may begin. With no content the pull is refused.
     */
    private boolean canPullDown() {
        View content = getContentView();
        if (content == null) {
            return false;
        }
        if (content instanceof Pullable) {
            return ((Pullable) content).canPullDown();
        }
        return !content.canScrollVertically(-1);
    }

    /**
     * Mirror of canPullDown: direction 1 tests the bottom edge.
     */
    private boolean canPullUp() {
        View content = getContentView();
        if (content == null) {
            return false;
        }
        if (content instanceof Pullable) {
            return ((Pullable) content).canPullUp();
        }
        return !content.canScrollVertically(1);
    }

    /**
     * Handled in dispatchTouchEvent rather than onInterceptTouchEvent so the layout sees every
     * event even while a child is consuming them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                downY = lastY;
                isPulling = false;
                cancelSent = false;
                multiTouch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A second finger would make the offsets jump; the pull ignores it until the
                // gesture ends.
                multiTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastY is updated before any early break, so a move that is ignored does not turn
                // into one large jump once the pull resumes.
                float y = ev.getY();
                float dy = y - lastY;
                lastY = y;
                // While refreshing, loading or showing a result, moves pass to the content
                // unchanged.
                if (multiTouch || (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD)) {
                    break;
                }
                // The slop test applies only before any offset exists; once pulled, every pixel
                // counts.
                if (!isPulling && pullDownY == 0 && pullUpY == 0 && Math.abs(y - downY) <= touchSlop) {
                    // A finger that has hardly moved is still a tap for the content.
                    break;
                }
                // A pull down already under way keeps going, and an upward dy shrinks it. A new
                // one starts only with no pull-up offset, a downward move and content at its top.
                // Example on a 1000 px layout: dy 30 from rest gives ratio 2, so pullDownY is 15.
                // The next dy 30 gives a ratio near 2.047, adding about 14.66.
                if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && canPullDown())) {
                    pullDownY = Math.max(0, pullDownY + dy / getRatio(pullDownY));
                    isPulling = pullDownY > 0;
                    // The state is recomputed on every move, so pulling back below the head's
                    // height returns to INIT. Clamping at 0 means moving back up ends the pull
                    // rather than starting a pull up.
                    changeState(pullDownY >= refreshDist && refreshDist > 0 ? RELEASE_TO_REFRESH : INIT);
                    requestLayout();
                } else if (pullUpY < 0 || (dy < 0 && canPullUp())) {
                    // pullUpY is kept at or below 0, and its magnitude is compared with the foot's
                    // height.
                    pullUpY = Math.min(0, pullUpY + dy / getRatio(pullUpY));
                    isPulling = pullUpY < 0;
                    changeState(-pullUpY >= loadmoreDist && loadmoreDist > 0 ? RELEASE_TO_LOAD : INIT);
                    requestLayout();
                }
                // Once the cancel has been sent, the rest of the gesture is consumed even if the
                // offset has returned to 0. The content gets exactly one ACTION_CANCEL, built from
                // a copy of this event and recycled after dispatch.
                if (isPulling || cancelSent) {
                    // The content must not also scroll or take a click from this gesture.
                    if (!cancelSent) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        cancelSent = true;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a pull, release decides where the content goes. If the children were
                // cancelled, the UP is consumed because they already ended the gesture. Otherwise
                // it still reaches them, as when a touch ends while the head is held during a
                // refresh.
                if (isPulling || pullDownY > 0 || pullUpY < 0) {
                    release();
                    isPulling = false;
                    if (cancelSent) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The further the pull, the stronger the resistance: 2 at rest, growing towards the height.
     */
    private float getRatio(float offset) {
        // A height of 1 stands in before measuring to avoid dividing by zero. The angle is capped
        // just below pi/2 so tan stays finite, at about 9.97, which gives a ratio near 21.9. At
        // half the height the angle is pi/4, tan is 1 and the ratio is 4.
        float h = getMeasuredHeight() > 0 ? getMeasuredHeight() : 1;
        double angle = Math.min(Math.PI / 2 * Math.abs(offset) / h, Math.PI / 2 - 0.1);
        return (float) (2 + 2 * Math.tan(angle));
    }

    /**
     * In DONE nothing moves here; the pending hideRunnable slides back. A release in REFRESHING or
     * LOADING snaps back to holding the head or foot, and any other state slides to 0.
     */
    private void release() {
        if (state == RELEASE_TO_REFRESH) {
            changeState(REFRESHING);
            animateBack(refreshDist);
            // Called last: callers often finish inside the callback.
            if (mListener != null) {
                // The listener runs synchronously inside touch dispatch. Within this class,
                // REFRESHING is left only through refreshFinish, and LOADING only through
                // loadmoreFinish.
                mListener.onRefresh(this);
            }
        } else if (state == RELEASE_TO_LOAD) {
            changeState(LOADING);
            animateBack(-loadmoreDist);
            if (mListener != null) {
                mListener.onLoadMore(this);
            }
        } else if (state == REFRESHING) {
            animateBack(refreshDist);
        } else if (state == LOADING) {
            animateBack(-loadmoreDist);
        } else if (state != DONE) {
            animateBack(0);
        }
    }

    /**
     * Slides the content to the given offset: positive keeps the head shown, negative the foot,
     * 0 hides both and, after a finished refresh or load, resets the state.
     */
    private void animateBack(final float target) {
        if (backAnimator != null) {
            backAnimator.cancel();
        }
        // The direction is fixed when the animator is created: a pull-down offset or a positive
        // target animates pullDownY, anything else animates pullUpY. Example: after a load with
        // pullUpY at -80, target 0 animates pullUpY from -80 to 0.
        final boolean down = pullDownY > 0 || target > 0;
        float from = down ? pullDownY : pullUpY;
        backAnimator = ValueAnimator.ofFloat(from, target);
        backAnimator.setDuration(BACK_DURATION);
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (down) {
                    pullDownY = value;
                } else {
                    pullUpY = value;
                }
                requestLayout();
            }
        });
        backAnimator.addListener(new AnimatorListenerAdapter() {
            // A slide that another one has superseded is cancelled; ValueAnimator then still calls
            // onAnimationEnd, and this per-animator flag keeps that stale callback from zeroing
            // offsets or resetting the state.
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                // Only a target of 0 clears both offsets exactly and resets the state. REFRESHING
                // and LOADING are left unchanged here.
                if (target == 0) {
                    pullDownY = 0;
                    pullUpY = 0;
                    if (state == DONE || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
                        changeState(INIT);
                    }
                }
                requestLayout();
            }
        });
        backAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pending hide and any running slide are dropped, and the offsets are zeroed so the
        // layout rests at 0 if attached again. A refresh or load in progress keeps its state.
        removeCallbacks(hideRunnable);
        if (backAnimator != null) {
            backAnimator.cancel();
        }
        pullDownY = 0;
        pullUpY = 0;
        if (state == DONE) {
            changeState(INIT);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every visible child, including the head and foot, is measured with this layout's specs,
        // but only the content children size the layout.
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (child != headView && child != footView) {
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            }
        }
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        int width = resolveSize(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(maxHeight, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // match_parent content is measured again against the final size.
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headView || child == footView || child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            if (lp.width == LayoutParams.MATCH_PARENT || lp.height == LayoutParams.MATCH_PARENT) {
                int ws = lp.width == LayoutParams.MATCH_PARENT
                        ? MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY)
                        : getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
                int hs = lp.height == LayoutParams.MATCH_PARENT
                        ? MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY)
                        : getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
                child.measure(ws, hs);
            }
        }
        // These heights are the pull thresholds; they are refreshed on every measure.
        refreshDist = headView.getMeasuredHeight();
        loadmoreDist = footView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The two offsets are summed and truncated to whole pixels, so a pullDownY of 15.7 shifts
        // the content by 15 px.
        int offset = (int) (pullDownY + pullUpY);
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headView || child == footView || child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // The head sits just above the visible area and the foot just below it, both moving with
        // the offset.
        int bottom = top + (b - t) - getPaddingTop() - getPaddingBottom();
        headView.layout(left, top - headView.getMeasuredHeight(), left + headView.getMeasuredWidth(), top);
        footView.layout(left, bottom, left + footView.getMeasuredWidth(), bottom + footView.getMeasuredHeight());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without parameters fill the inner area, because the second measure pass
        // treats match_parent as exact.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public interface OnRefreshListener {
        /** 刷新操作 */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /** 加载操作 */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}

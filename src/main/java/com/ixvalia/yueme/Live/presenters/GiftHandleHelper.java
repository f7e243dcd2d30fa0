/*
 * Shows incoming live-room gifts in two reusable banner slots and, for gifts with a non-zero
 * effect, in a separate big-gift area. addtoBuffer queues a gift and posts a message; the Handler
 * turns it into a banner chain (slide in, count up, wait three seconds, slide out) and, for
 * special effects, a controller that plays a centred, sliding or GIF display. When both slots are
 * busy the gift goes to a background thread that merges repeats from the same sender into
 * trimQueue, which is drained each time a slot slides out. Big gifts that arrive during a display
 * wait in specialQueue. onDestroy stops the timers and the thread.
 */
package com.ixvalia.yueme.Live.presenters;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Global.views.customviews.MagicTextView;
import com.ixvalia.yueme.Live.model.ReceiveGiftInfo;
import com.ixvalia.yueme.Live.view.activity.LiveActivity;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Callback;
import it.sephiroth.android.library.picasso.Picasso;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class GiftHandleHelper {

    private static final String TAG = GiftHandleHelper.class.getSimpleName();
    /**
     * Last visibility state applied by bigGiftViewCtrl. It starts at -1, which matches no state,
     * so the first call from initView always applies ALL_HIDE.
     */
    private int big_gift_view_status = -1;
    /**
     * ALL_HIDE is a view state for bigGiftViewCtrl. The next three are effect codes compared with
     * getEffect() in SHOW_BIG_GIFT.
     */
    private static final int ALL_HIDE = 0;
    private static final int CENTER_SCALE = 1;
    private static final int SCREEN_TRANSLATE = 2;
    private static final int GIF = 3;

    private SpecialGiftController centerScale;
    private SpecialGiftController screenTranslate;
    private SpecialGiftController gifCtrl;
    private ImageView iv_special_gift;
    /**
     * queue holds gifts from addtoBuffer. trimQueue holds merged gifts waiting for a free banner
     * slot. specialQueue holds big gifts waiting for the big-gift area.
     */
    private LinkedBlockingQueue<ReceiveGiftInfo> queue;
    private LinkedBlockingQueue<ReceiveGiftInfo> trimQueue;
    private LinkedBlockingQueue<ReceiveGiftInfo> specialQueue;
    private Context mContext;
    private LinearLayout giftCon;
    private LinearLayout ll_special_gift;
    /**
     * Each pair has one member per banner slot: the plain member serves child 0 and the _two
     * member serves child 1. The listener objects are re-pointed at a slot's views each time a new
     * gift starts there.
     */
    private ScaleAnimation giftNumAnim, giftNumAnim_two;
    private TranslateAnimation inAnim, inAnim_two, outAnim, outAnim_two;
    private MyAnimationListener listener_one, listener_two;
    private InAnimationListener in_listener_one, in_listener_two;
    private OutAnimationListener out_listener_one, out_listener_two;
    /**
     * Merges gifts that found no free slot into trimQueue, off the Handler's thread.
     */
    private GiftClassifyThread thread;
    /**
     * 获取队列中的礼物
     */
    private static final int GET_QUEUE_GIFT = 0;
    /**
     * 显示动画
     */
    private static final int SHOW_ANIMATION = 1;
    /**
     * 隐藏礼物view
     */
    private static final int HIDE_GIFT_VIEW = 2;

    /**
     * 刷新礼物数量
     */
    private static final int REFRESH_GIFT_NUM = 3;


    /**
     * Returned by getFreeViewindex when neither slot is free.
     */
    private static final int INVALID = -1;

    /**
     * 获取缓存礼物
     */
    private static final int GET_CACHE_GIFT = 4;

    /**
     * 显示礼物
     */
    private static final int SHOW_BIG_GIFT = 5;

    /**
     * 获取特殊礼物
     */
    private static final int GET_CACHE_BIG_GIFT = 6;
    /**
     * 正常礼物
     */
    private static final int NORMAL = 0;

    /**
     * 显示礼物图片
     */
    private static final int SHOW_GIFT_FLAG = 1;

    /**
     * 显示GIF
     */
    private static final int SHOW_GIF = 2;

    private SimpleDraweeView sdv_show_gif;

    /**
     * Handler() binds to the Looper of the thread that builds this helper. Every view change and
     * every queue drain below runs on that thread, one message at a time.
     */
    private Handler mHandler = new Handler()
    {
        @SuppressWarnings("incomplete-switch")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_QUEUE_GIFT:
                    // Each addtoBuffer call posts one GET_QUEUE_GIFT, so each message takes at
                    // most one gift.
                    ReceiveGiftInfo info = queue.poll();
                    if (info != null)
                    {
                        Message giftMsg = new Message();
                        giftMsg.obj = info;
                        giftMsg.what = SHOW_ANIMATION;
                        mHandler.sendMessage(giftMsg);

                        // A special gift also appears as a normal banner. Its big display is
                        // started on its own path.
                        if(info.getEffect() != NORMAL)
                        {
                            Message specialGift = new Message();
                            specialGift.obj = info;
                            specialGift.what = SHOW_BIG_GIFT;
                            mHandler.sendMessage(specialGift);
                        }
                    }

                    break;
                case SHOW_ANIMATION:
                    final ReceiveGiftInfo show_gift = (ReceiveGiftInfo) msg.obj;
                    int userId = show_gift.getSend_id();
                    String gift_name = show_gift.getGift_name();
                    // The slot tag is the sender id joined to the gift name, for example 12 and
                    // "rose" give "12rose". A matching visible slot only gets its count raised; it
                    // does not get a second banner.
                    View giftView = giftCon.findViewWithTag(userId + gift_name);
                    int num = show_gift.getGift_count();
                    if (giftView == null) {
                        int freeView = getFreeViewindex();
                        Log.e(TAG, "freeView = " + freeView);
                        // Both slots are busy. The merging thread holds the gift until a slot
                        // slides out and sends GET_CACHE_GIFT.
                        if (freeView == INVALID) {
                            thread.addGift(show_gift);
                        } else {
                            giftView = giftCon.getChildAt(freeView);
                            giftView.setTag(userId + gift_name);
                            MagicTextView giftNum = (MagicTextView) giftView.findViewById(R.id.tv_count);
                            TextView tv_name = (TextView) giftView.findViewById(R.id.tv_gift_nickname);
                            TextView tv_gift_name = (TextView) giftView.findViewById(R.id.tv_gift);
                            CircleImageView civ_gift_sender_headIcon = (CircleImageView) giftView.findViewById(R.id.civ_gift_sender_headIcon);
                            ImageView iv_gift = (ImageView) giftView.findViewById(R.id.iv_gift);
                            // The tag keeps the full count while the text starts at X1 and counts
                            // up. Later repeats add to this tag, so the count continues from the
                            // real total.
                            giftNum.setTag(num);
                            giftNum.setText("X1");
                            //设置用户头像
                            if(!TextUtils.isEmpty(show_gift.getSend_headurl()))
                            {
                                Picasso.with(mContext).load(show_gift.getSend_headurl()).into(civ_gift_sender_headIcon);
                            }
                            else
                            {
                                Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(civ_gift_sender_headIcon);
                            }
                            //设置礼物图标
                            if(!TextUtils.isEmpty(show_gift.getGift_url()))
                            {
                                Picasso.with(mContext).load(show_gift.getGift_url()).into(iv_gift);
                            }
                            else
                            {
                                Picasso.with(mContext).load(R.mipmap.kiss).into(iv_gift);
                            }
                            tv_name.setText(show_gift.getSend_nickname());
                            tv_gift_name.setText("送了一个" + show_gift.getGift_name());
                            //获取下标
                            getViewIndex(giftView);
                            giftView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((LiveActivity) mContext).showUserInfoDialog(show_gift.getSend_id());
                                }
                            });

                            // freeView is 0 or 1 here. Each slot uses its own animations and
                            // listeners, so two banners can run at once without sharing state.
                            if (freeView == 0) {
                                in_listener_one.setMgtv(giftNum);
                                in_listener_one.setAnimation(giftNumAnim);

                                listener_one.setMgTV(giftNum);
                                listener_one.setIndex(freeView);


                                out_listener_one.setView(giftView);

                                // The counter plays once plus num - 1 repeats, and each repeat
                                // adds one to the text. For num = 3 it shows X1, X2, X3. For num =
                                // 1 it shows only X1.
                                giftNumAnim.setRepeatCount(num - 1);
                            } else {
                                in_listener_two.setMgtv(giftNum);
                                in_listener_two.setAnimation(giftNumAnim_two);

                                listener_two.setMgTV(giftNum);
                                listener_two.setIndex(freeView);


                                out_listener_two.setView(giftView);
                                giftNumAnim_two.setRepeatCount(num - 1);
                            }
                            giftView.setVisibility(View.VISIBLE);

                            // When the slide-in ends, InAnimationListener starts the counter
                            // animation that was just set for this slot.
                            giftView.startAnimation(freeView == 0 ? inAnim : inAnim_two);
                        }
                    } else {
                        MagicTextView giftNum = (MagicTextView) giftView.findViewById(R.id.tv_count);
                        // The tag always holds an Integer here. It was set when the slot opened or
                        // on an earlier repeat.
                        int showNum = (int) giftNum.getTag();

                        showNum++;
                        giftNum.setText("X" + showNum);
                        giftNum.setTag(showNum);
                        int cur_index = getViewIndex(giftView);
                        Log.e(TAG, "cur_index = " + cur_index);
                        // The slot's own counter animation restarts with no repeats. Its listener
                        // cancels the pending hide on start and schedules a new one on end, so the
                        // banner stays up three more seconds.
                        if (cur_index == 0) {
                            giftNumAnim.setRepeatCount(0);
                            giftNum.startAnimation(giftNumAnim);


                        } else {
                            giftNumAnim_two.setRepeatCount(0);
                            giftNum.startAnimation(giftNumAnim_two);
                        }
                    }

                    break;
                case HIDE_GIFT_VIEW:
                    // The slot index sent by the hide timer that MyAnimationListener schedules.
                    int index = (int) msg.obj;
                    Log.e(TAG, "index = " + index);
                    View removeView = giftCon.getChildAt(index);
                    // After the slide-out, OutAnimationListener marks the slot free and asks for a
                    // waiting gift.
                    if (index == 0) {
                        out_listener_one.setView(removeView);
                        removeView.startAnimation(outAnim);
                    } else {
                        out_listener_two.setView(removeView);
                        removeView.startAnimation(outAnim_two);
                    }
                    break;
                case GET_CACHE_GIFT:
                    // Sent after a slot frees. It shows one merged gift, whose count may have
                    // grown while it waited.
                    ReceiveGiftInfo cacheGift = trimQueue.poll();
                    if (cacheGift != null)
                    {
                        Message giftMsg = new Message();
                        giftMsg.obj = cacheGift;
                        giftMsg.what = SHOW_ANIMATION;
                        mHandler.sendMessage(giftMsg);
                    }
                    break;
                case SHOW_BIG_GIFT:
                    ReceiveGiftInfo big_gift = (ReceiveGiftInfo) msg.obj;
                    // The area counts as free only when both the image view and the GIF view are
                    // GONE.
                    if(isBigGiftFree())
                    {
                        SpecialGiftController controller = null;
                        switch (big_gift.getEffect())
                        {
                            case CENTER_SCALE:
                                if(centerScale == null)
                                {
                                    centerScale = new CenterScaleGiftController();
                                }
                                controller = centerScale;
                                break;
                            case SCREEN_TRANSLATE:
                                if(screenTranslate == null)
                                {
                                    screenTranslate = new ScreenTranslateGiftController();
                                }
                                controller = screenTranslate;
                                break;
                            case GIF:
                                if(gifCtrl == null)
                                {
                                    gifCtrl = new GIFController();
                                }
                                controller = gifCtrl;
                                break;
                        }
                        // Controllers are made on first use and then reused, so their animations
                        // are loaded once. An unknown effect value has none and shows nothing.
                        if (controller != null) controller.start(big_gift);
                    }
                    else
                    {
                        // Held until the current display ends and sends GET_CACHE_BIG_GIFT.
                        specialQueue.add(big_gift);
                    }
                    break;
                case GET_CACHE_BIG_GIFT:
                    // Each finished or failed big display asks for one waiting gift, so big gifts
                    // play one after another.
                    ReceiveGiftInfo cacheBigGift = specialQueue.poll();
                    if (cacheBigGift != null)
                    {
                        Message specialGift = new Message();
                        specialGift.obj = cacheBigGift;
                        specialGift.what = SHOW_BIG_GIFT;
                        mHandler.sendMessage(specialGift);
                    }
                    break;
            }
        }
    };

    public GiftHandleHelper(Context context, LinearLayout giftCon, LinearLayout ll_special_gift,
                            SimpleDraweeView sdv_show_gif) {
        mContext = context;
        this.giftCon = giftCon;
        this.ll_special_gift = ll_special_gift;
        this.sdv_show_gif = sdv_show_gif;
        // The order matters: initView sets both big-gift views before bigGiftViewCtrl runs, and
        // initAnimation must create the animations before setListener attaches listeners to them.
        initView();
        initQueue();
        initAnimation();
        setListener();
        startThread();
    }

    private int getViewIndex(View giftView)
    {
        // Returns 0 when the view is child 0 and 1 otherwise. This relies on the two slot children
        // having different ids.
        return giftView.getId() == giftCon.getChildAt(0).getId() ? 0 : 1;
    }

    private boolean isBigGiftFree()
    {
        return iv_special_gift.getVisibility() == View.GONE && sdv_show_gif.getVisibility() == View.GONE;
    }

    /**
     * The constructor runs init and then setAnimationListener before any subclass field
     * initializer. A subclass field must not be given an initializer, or it would overwrite what
     * init assigned.
     */
    private abstract class SpecialGiftController {

        public SpecialGiftController() {
            init();
            setAnimationListener();
        }

        public abstract void init();

        public abstract void setAnimationListener();

        public abstract void start(ReceiveGiftInfo receiveGiftInfo);


    }

    private class GIFController extends SpecialGiftController {


        @Override
        public void init() {

        }

        @Override
        public void setAnimationListener() {

        }

        @Override
        public void start(final ReceiveGiftInfo info) {
            // An empty GIF URL starts nothing and leaves the views as they are.
            if (!TextUtils.isEmpty(info.getGIF_url())) {
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(info.getGIF_url()))
                        .setControllerListener(new BaseControllerListener<ImageInfo>()
                        {
                            @Override
                            public void onFinalImageSet(String id,
                                                        ImageInfo imageInfo,
                                                        final Animatable animatable) {
                                // The GIF plays for the gift's stated time, plus 100 ms, before it
                                // is stopped and hidden. For a GIF time of 2000 it stops 2100 ms
                                // after the image is set.
                                animatable.start();
                                JWLog.e(TAG, "GIF time = " + info.getGIF_time());

                                // Used only to log the real delay.
                                final long nowTime = System.currentTimeMillis();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        JWLog.e(TAG, "delay time = " + (System.currentTimeMillis() - nowTime));
                                        animatable.stop();
                                        bigGiftViewCtrl(ALL_HIDE);
                                        mHandler.sendEmptyMessage(GET_CACHE_BIG_GIFT);
                                    }
                                }, info.getGIF_time() + 100);
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                bigGiftViewCtrl(ALL_HIDE);
                                // A failed load drops the gift and asks for the next one.
                                mHandler.sendEmptyMessage(GET_CACHE_BIG_GIFT);
                            }
                        })
                        .setOldController(sdv_show_gif.getController())
                        .setTapToRetryEnabled(true)
                        .build();
                sdv_show_gif.setController(controller);
                // The GIF view is shown before loading ends, so isBigGiftFree is false during the
                // load and later big gifts are queued.
                bigGiftViewCtrl(SHOW_GIF);
            }
        }
    }

    private class ScreenTranslateGiftController extends SpecialGiftController {

        private Animation gift_screen_translate_in;
        private Animation gift_screen_translate_out;


        @Override
        public void init() {
            // Loaded once per controller. The same two Animation objects are reused for every gift
            // of this effect.
            gift_screen_translate_in = AnimationUtils.loadAnimation(mContext, R.anim.gift_screen_translate_in);
            gift_screen_translate_out = AnimationUtils.loadAnimation(mContext, R.anim.gift_screen_translate_out);
        }

        @Override
        public void setAnimationListener() {
            gift_screen_translate_in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The image holds for about three seconds after sliding in, then slides out.
                    gift_screen_translate_out.setStartOffset(3000);
                    iv_special_gift.startAnimation(gift_screen_translate_out);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            gift_screen_translate_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding both views makes isBigGiftFree true again before the next gift is
                    // fetched.
                    bigGiftViewCtrl(ALL_HIDE);

                    mHandler.sendEmptyMessage(GET_CACHE_BIG_GIFT);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        @Override
        public void start(final ReceiveGiftInfo info) {
            if (!TextUtils.isEmpty(info.getGift_url()))
            {
                // Picasso delivers this callback on the main thread. The view is shown only after
                // the image has loaded.
                Picasso.with(mContext).load(info.getGift_url()).into(iv_special_gift, new Callback() {

                    @Override
                    public void onSuccess() {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The image view takes full width, and the layout gravity puts it at the
                        // top right where the slide-in starts.
                        params.gravity = Gravity.RIGHT | Gravity.TOP;
                        iv_special_gift.setLayoutParams(params);
                        bigGiftViewCtrl(SHOW_GIFT_FLAG);
                        iv_special_gift.startAnimation(gift_screen_translate_in);
                    }

                    @Override
                    public void onError() {
                        // A failed load drops the gift. The views are not shown, so the area
                        // stays free.
                        mHandler.sendEmptyMessage(GET_CACHE_BIG_GIFT);
                    }

                });
            }
        }
    }

    private class CenterScaleGiftController extends SpecialGiftController {

        private Animation gift_center_scale_in;
        private Animation gift_center_scale_out;



        @Override
        public void init() {
            // Loaded once because this controller is created on first use and then kept.
            gift_center_scale_in = AnimationUtils.loadAnimation(mContext, R.anim.gift_center_scale_in);
            gift_center_scale_out = AnimationUtils.loadAnimation(mContext, R.anim.gift_center_scale_out);
        }

        @Override
        public void setAnimationListener() {
            gift_center_scale_in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The out animation starts after a three-second hold, so the scaled image
                    // stays centred for that time.
                    gift_center_scale_out.setStartOffset(3000);
                    iv_special_gift.startAnimation(gift_center_scale_out);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            gift_center_scale_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Frees the area and pulls the next waiting big gift, the same way as the
                    // other controllers.
                    bigGiftViewCtrl(ALL_HIDE);
                    mHandler.sendEmptyMessage(GET_CACHE_BIG_GIFT);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        @Override
        public void start(final ReceiveGiftInfo info) {
            if (!TextUtils.isEmpty(info.getGift_url()))
            {
                Picasso.with(mContext).load(info.getGift_url()).into(iv_special_gift, new Callback() {

                    @Override
                    public void onSuccess() {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Centred, unlike the translate controller's top-right gravity.
                        params.gravity = Gravity.CENTER;
                        iv_special_gift.setLayoutParams(params);
                        bigGiftViewCtrl(SHOW_GIFT_FLAG);
                        iv_special_gift.startAnimation(gift_center_scale_in);
                    }

                    @Override
                    public void onError() {
                        mHandler.sendEmptyMessage(GET_CACHE_BIG_GIFT);
                    }
                });
            }
        }


    }

    private void bigGiftViewCtrl(int status)
    {
        // A repeat of the current state does nothing. Visibility is changed only when the state
        // changes.
        if(big_gift_view_status != status)
        {
            big_gift_view_status = status;
            switch (status)
            {
                case ALL_HIDE:
                    iv_special_gift.setVisibility(View.GONE);
                    sdv_show_gif.setVisibility(View.GONE);
                    break;
                case SHOW_GIFT_FLAG:
                    iv_special_gift.setVisibility(View.VISIBLE);
                    sdv_show_gif.setVisibility(View.GONE);
                    break;
                case SHOW_GIF:
                    iv_special_gift.setVisibility(View.GONE);
                    sdv_show_gif.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }


    /**
     * A slot is free only when it is INVISIBLE. Slots start free when the layout makes them
     * INVISIBLE, and OutAnimationListener sets it again when a banner ends. Only the first two
     * children are checked. For example, if child 0 is VISIBLE and child 1 is INVISIBLE, the
     * result is 1.
     */
    private int getFreeViewindex() {
        return giftCon.getChildAt(0).getVisibility() == View.INVISIBLE
                ? 0
                : giftCon.getChildAt(1).getVisibility() == View.INVISIBLE
                ? 1 : INVALID;
    }

    private void startThread() {
        thread = new GiftClassifyThread();
        thread.start();
    }

    private void setListener() {
        listener_one = new MyAnimationListener();
        listener_two = new MyAnimationListener();

        in_listener_one = new InAnimationListener();
        in_listener_two = new InAnimationListener();

        out_listener_one = new OutAnimationListener();
        out_listener_two = new OutAnimationListener();

        giftNumAnim.setAnimationListener(listener_one);
        giftNumAnim.setRepeatMode(Animation.RESTART);

        giftNumAnim_two.setAnimationListener(listener_two);
        giftNumAnim_two.setRepeatMode(Animation.RESTART);

        inAnim.setAnimationListener(in_listener_one);
        inAnim_two.setAnimationListener(in_listener_two);

        outAnim.setAnimationListener(out_listener_one);
        outAnim_two.setAnimationListener(out_listener_two);
    }


    /**
     * Runs a loop that moves gifts from cacheQueue into trimQueue. It sleeps on its own monitor
     * when there is nothing to merge.
     */
    private class GiftClassifyThread extends Thread {

        /**
         * Both flags are set inside this object's synchronized methods, which also order them with
         * the waiting thread.
         */
        private boolean isClose = false;

        private boolean isPause = false;

        private LinkedBlockingQueue<ReceiveGiftInfo> cacheQueue;

        public GiftClassifyThread() {
            cacheQueue = new LinkedBlockingQueue<>();
        }

        @Override
        public void run() {
            // The loop ends on isClose, or on the interrupt flag when the thread is busy rather
            // than waiting.
            while (!isClose && !isInterrupted()) {
                ReceiveGiftInfo info = cacheQueue.poll();
                // An empty poll falls through to onThreadWait, which sleeps until addGift wakes
                // it.
                if (info != null && !isPause) {
                    Iterator<ReceiveGiftInfo> it = trimQueue.iterator();
                    boolean merged = false;
                    while (it.hasNext()) {
                        ReceiveGiftInfo curInfo = it.next();
                        // The same key as the banner slot tag, sender id plus gift name. Each
                        // merged item adds one to the waiting entry's count. It does not add its
                        // own count.
                        if (info.getGift_name().equals(curInfo.getGift_name()) &&
                                info.getSend_id() == curInfo.getSend_id()) {
                            curInfo.setGift_count(curInfo.getGift_count() + 1);
                            merged = true;
                            break;
                        }
                    }
                    if (!merged) {
                        // A new sender and gift pair waits at the tail, in arrival order.
                        trimQueue.add(info);
                    }


                } else {
                    onThreadWait();
                }
            }
        }

        /**
         * Makes the loop wait instead of merging on its next pass.
         */
        public synchronized void onThreadPause() {
            isPause = true;
        }

        private void onThreadWait() {
            try {
                synchronized (this) {
                    // isPause is set before waiting so that addGift knows it has to notify. A gift
                    // added since the poll is taken at once instead.
                    if (cacheQueue.isEmpty()) {
                        isPause = true;
                        wait();
                    }
                }
            } catch (Exception e) {
                // The interrupt from closeThread lands here. Catching it clears the interrupt
                // flag, so the loop ends through isClose instead.
                e.printStackTrace();
            }

        }

        public synchronized void onThreadResume() {
            isPause = false;
            // 唤醒等待中的线程
            notify();
        }

        /**
         * Called from the Handler when both slots are busy. It wakes the thread only if the thread
         * is waiting.
         */
        public synchronized void addGift(ReceiveGiftInfo info) {
            cacheQueue.add(info);
            if (isPause) {
                onThreadResume();
            }
        }

        /**
         * This method holds the monitor, so the waiting thread cannot come back from wait() until
         * isClose is already true.
         */
        public synchronized void closeThread() {
            try {
                notify();

                setClose(true);

                interrupt();


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public boolean isClose() {
            return isClose;
        }

        public void setClose(boolean isClose) {
            this.isClose = isClose;
        }
    }

    /**
     * Call when the room is destroyed: ends both hide timers and the merging thread.
     */
    public void onDestroy() {
        // Cancelling a Timer drops any pending hide task and ends its thread. The timers cannot be
        // used after this.
        listener_one.timer.cancel();
        listener_two.timer.cancel();
        thread.closeThread();
    }

    private void initView() {
        // Must run before the first bigGiftViewCtrl call, which sets the visibility of this view.
        iv_special_gift = (ImageView) ll_special_gift.findViewById(R.id.iv_special_gift);
        bigGiftViewCtrl(ALL_HIDE);
    }

    public void addtoBuffer(ReceiveGiftInfo info) {
        // LinkedBlockingQueue and Handler messages can both be used from any thread. The gift is
        // shown later, on the Handler's thread.
        queue.add(info);
        mHandler.sendEmptyMessage(GET_QUEUE_GIFT);

    }

    private void initQueue() {
        queue = new LinkedBlockingQueue<>();
        trimQueue = new LinkedBlockingQueue<>();
        specialQueue = new LinkedBlockingQueue<>();
    }

    private void initAnimation() {
        // Each animation is loaded twice, one copy per slot, because an Animation carries a single
        // listener and its own running state.
        inAnim = (TranslateAnimation) AnimationUtils.loadAnimation(mContext, R.anim.gift_in);
        inAnim_two = (TranslateAnimation) AnimationUtils.loadAnimation(mContext, R.anim.gift_in);

        outAnim = (TranslateAnimation) AnimationUtils.loadAnimation(mContext, R.anim.gift_out);
        outAnim_two = (TranslateAnimation) AnimationUtils.loadAnimation(mContext, R.anim.gift_out);

        giftNumAnim = (ScaleAnimation) AnimationUtils.loadAnimation(mContext, R.anim.gift_num);
        giftNumAnim_two = (ScaleAnimation) AnimationUtils.loadAnimation(mContext, R.anim.gift_num);

    }


    /**
     * Chains a slot's slide-in to its counter. When the slide-in ends, it starts the counter
     * animation set for that slot.
     */
    private class InAnimationListener implements Animation.AnimationListener {
        private ScaleAnimation animation;

        public ScaleAnimation getAnimation() {
            return animation;
        }

        public void setAnimation(ScaleAnimation animation) {
            this.animation = animation;
        }

        private MagicTextView mgtv;

        public MagicTextView getMgtv() {
            return mgtv;
        }

        public void setMgtv(MagicTextView mgtv) {
            this.mgtv = mgtv;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mgtv.startAnimation(this.animation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Ends a slot's banner. The view set here decides which slot is freed.
     */
    private class OutAnimationListener implements Animation.AnimationListener {
        private View view;

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The slot is set INVISIBLE, not GONE, because getFreeViewindex treats only INVISIBLE
            // as free. Clearing the tag stops later gifts from matching this slot.
            view.setVisibility(View.INVISIBLE);
            view.setTag("");
            // Gives the freed slot to the next merged gift, if any is waiting.
            mHandler.sendEmptyMessage(GET_CACHE_GIFT);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Drives a slot's counter text and hides the banner three seconds after the last count ends.
     * Each slot has its own Timer thread.
     */
    private class MyAnimationListener implements Animation.AnimationListener {
        private Timer timer = new Timer();
        private TimerTask mTimerTask;
        private MagicTextView mgTV;
        private int step;
        private int index;

        public MagicTextView getMgTV() {
            return mgTV;
        }

        public void setMgTV(MagicTextView mgTV) {
            this.mgTV = mgTV;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // The text starts at X1, so step starts at 1 and each repeat adds one.
            step = 1;

            // A restart from a repeated gift cancels the pending hide, so the banner is not
            // removed in the middle of a count.
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }

            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, so it posts to the Handler instead of touching
                    // views itself.
                    mHandler.obtainMessage(HIDE_GIFT_VIEW, index)
                            .sendToTarget();
                }
            };
            // The banner slides out three seconds after its last count, unless a matching gift
            // restarts the counter first.
            timer.schedule(mTimerTask, 3000);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {


            // With repeat count num - 1, the last repeat leaves the text at "X" + num.
            step++;
            mgTV.setText("X" + step);
        }

    }
}

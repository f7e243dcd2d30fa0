/*
 * Abstract countdown that reports remaining time on the Handler's thread. A Timer fires every
 * period and its task posts TIME_CHANGE. On each message, doChange calls proceed with the time
 * left, and once the elapsed count reaches duration it stops the timer and calls finished. The
 * no-argument Handler binds to the Looper of the thread that builds the helper, so construct it on
 * a looper thread such as the main thread.
 */
package com.ixvalia.yueme.Global.utils;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public abstract class CountDownTimerHelper {
    // 计时更新的消息
    public static final int TIME_CHANGE = 0;
    Timer timer = null;
    MyTimerTask timerTask = null;
    long time = 0;
    long duration = 0;
    long period = 0;
    Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case TIME_CHANGE:
                    doChange();
                    break;

                default:
                    break;
            }
        }
    };

    public CountDownTimerHelper(long duration, long period) {
        this.duration = duration;
        this.period = period;
    }

    public void start() {
        startCountDownTimer();
    }

    public void stop() {
        stopCountDownTimer();
    }

    private void stopCountDownTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        // Resetting time to 0 makes a later start count down the full duration again.
        timer = null;
        timerTask = null;
        time = 0;
    }

    private void startCountDownTimer() {
        timer = new Timer();
        timerTask = new MyTimerTask();
        timer.schedule(timerTask, 0, period);
    }

    /**
     * With duration 3000 and period 1000, the ticks give proceed(3000), proceed(2000),
     * proceed(1000), and finished on the fourth tick.
     */
    private void doChange() {
        if (time >= duration) {
            stopCountDownTimer();
            finished();
        } else {
            proceed(duration - time);
            time += period;
        }
    }

    class MyTimerTask extends TimerTask {
        public void run() {
            mHandler.sendEmptyMessage(TIME_CHANGE);
        }
    }

    public abstract void finished();
    public abstract void proceed(final long millisUntilFinished);

}

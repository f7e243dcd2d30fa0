/*
 * Turns second-based timestamps into Chinese display strings that depend on how the time relates
 * to now. Times are bucketed into future, today, yesterday, this calendar year or older. It also
 * parses a "yyyy-MM-dd HH:mm:ss" string back into seconds. Both formatters move one Calendar step
 * by step to earlier boundaries: today 00:00, then yesterday 00:00, then January 1. Each test
 * relies on the previous mutation, so the order of the set and add calls matters. getChatTimeStr
 * differs from getTimeStr in two ways: its future test uses the current instant rather than 23:59
 * today, and it appends HH:mm to the yesterday and older labels.
 */
package com.ixvalia.yueme.Chat.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    private static final String TAG = TimeUtil.class.getSimpleName();

    private TimeUtil() {
    }

    public static String getTimeStr(long timeStamp) {
        // 输入的timeStamp为秒, 10位
        String timeStr;
        // A zero timestamp means "no time" and yields an empty string instead of the 1970 date.
        if (timeStamp == 0) {
            return "";
        } else {
            // 将时间戳转换成周期时间
            Calendar inputTime = Calendar.getInstance();
            // Seconds to milliseconds, e.g. 1700000000 becomes 1700000000000.
            inputTime.setTimeInMillis(timeStamp * 1000);
            // 输入的日期
            Date inputDate = inputTime.getTime();

            // 获取今日的末尾时间
            Calendar mEndTimeOfToday = Calendar.getInstance();
            mEndTimeOfToday.set(Calendar.HOUR_OF_DAY, 23);
            mEndTimeOfToday.set(Calendar.MINUTE, 59);
            // Only hour and minute are moved, so the current seconds and milliseconds remain. Any
            // input after that instant is shown as a full date.
            if (mEndTimeOfToday.before(inputTime)) {// 输入时间超过今日最晚时间, 即之后的时间
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                timeStr = sdf.format(inputDate);
            } else { // 判断是否为今日
                // 获取今日最早时间戳
                Calendar mStartTimeOfToday = mEndTimeOfToday;
                // The start-of-day Calendar is the same object as the end-of-day one, not a copy,
                // so these sets overwrite it.
                mStartTimeOfToday.set(Calendar.HOUR_OF_DAY, 0);
                mStartTimeOfToday.set(Calendar.MINUTE, 0);
                mStartTimeOfToday.set(Calendar.SECOND, 0);
                mStartTimeOfToday.set(Calendar.MILLISECOND, 0);
                if (mStartTimeOfToday.before(inputTime)) { // 输入时间晚于今日最早时间, 即今天
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    timeStr = sdf.format(inputDate);
                } else { // 不是今日
                    // 判断是否为昨日 -1d
                    mStartTimeOfToday.add(Calendar.DAY_OF_MONTH, -1);
                    // After the minus-one-day shift the boundary is yesterday 00:00. For example,
                    // if today is the 10th, an input of 15:00 on the 9th gives "昨天".
                    if (mStartTimeOfToday.before(inputTime)) { // 昨天
                        timeStr = "昨天";
                    } else {
                        //判断是否是一年内
                        mStartTimeOfToday.set(Calendar.DAY_OF_MONTH, 1);
                        mStartTimeOfToday.set(Calendar.MONTH, 0);
                        // On January 1 the day before is last year's: the year start is this year's.
                        mStartTimeOfToday.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                        // Inputs after January 1 00:00 of the current year show month and day
                        // only, e.g. "3月5日".
                        if (mStartTimeOfToday.before(inputTime)) {//一年内
                            SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
                            timeStr = sdf.format(inputDate);
                        } else {//超一年
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                            timeStr = sdf.format(inputDate);
                        }
                    }
                }
            }
            return timeStr;
        }
    }

    public static String getChatTimeStr(long timeStamp) {
        // 输入的timeStamp为秒, 10位
        String timeStr;
        if (timeStamp == 0) {
            return "";
        } else {
            // 将时间戳转换成周期时间
            Calendar inputTime = Calendar.getInstance();
            inputTime.setTimeInMillis(timeStamp * 1000);
            // 输入的日期
            Date inputDate = inputTime.getTime();

            // 获取当前时间
            Calendar now = Calendar.getInstance();
            // Compared with the exact current instant, so even a time later today gets the full
            // date.
            if (now.before(inputTime)) {// 输入时间晚于当前时间
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                timeStr = sdf.format(inputDate);
            } else { // 判断是否为今日
                // 获取今日最早时间戳
                Calendar mStartTimeOfToday = now;
                // This mutates now itself, because the assignment above only aliases it.
                mStartTimeOfToday.set(Calendar.HOUR_OF_DAY, 0);
                mStartTimeOfToday.set(Calendar.MINUTE, 0);
                mStartTimeOfToday.set(Calendar.SECOND, 0);
                mStartTimeOfToday.set(Calendar.MILLISECOND, 0);
                if (mStartTimeOfToday.before(inputTime)) { // 输入时间晚于今日最早时间, 即今天
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    timeStr = sdf.format(inputDate);
                } else { // 不是今日
                    // 判断是否为昨日 -1d
                    mStartTimeOfToday.add(Calendar.DAY_OF_MONTH, -1);
                    if (mStartTimeOfToday.before(inputTime)) { // 昨天
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        // Yesterday keeps its clock time, e.g. "昨天 08:30".
                        timeStr = "昨天 " + sdf.format(inputDate);
                    } else {
                        //判断是否是一年内
                        mStartTimeOfToday.set(Calendar.DAY_OF_MONTH, 1);
                        mStartTimeOfToday.set(Calendar.MONTH, 0);
                        // On January 1 the day before is last year's: the year start is this year's.
                        mStartTimeOfToday.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                        if (mStartTimeOfToday.before(inputTime)) {//一年内
                            // Same-year times carry a clock time too, e.g. "3月5日 14:20".
                            SimpleDateFormat sdf = new SimpleDateFormat("M月d日 HH:mm");
                            timeStr = sdf.format(inputDate);
                        } else {//超一年
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                            timeStr = sdf.format(inputDate);
                        }
                    }
                }
            }
            return timeStr;
        }
    }

    public static long getTimestamp(String time) {
        // The pattern must match the input exactly, e.g. "2023-11-14 22:13:20".
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long seconds = 0;
        try {
            // On a parse failure the method returns 0, which getTimeStr and getChatTimeStr turn
            // into an empty string.
            Date date = sdr.parse(time);
            // Milliseconds to seconds, e.g. 1700000000123 becomes 1700000000.
            seconds = date.getTime() / 1000;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return seconds;
    }
}

/*
 * Static helpers shared by the app's screens: text watchers that show a clear icon or enable a
 * button by input length, phone and code checks, a 60 second resend countdown, conversions between
 * Chinese-format date text and second timestamps, bitmap scaling and in-place JPEG recompression,
 * list height fixing and count formatting in units of ten thousand. The methods share no state
 * beyond the log tag, so their call order does not matter. Each listener method adds a new watcher
 * per call, so calling one twice on the same field stacks two watchers.
 */
package com.ixvalia.yueme.Global.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalia.yueme.Global.views.customviews.PullToRefreshLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Silences the lint check on SimpleDateFormat; getTimes builds one without a Locale, so it formats
 * in the device default locale.
 */
@SuppressLint("SimpleDateFormat")
public class GlobalUtils implements Constants{

	public static final String TAG = GlobalUtils.class.getSimpleName();

	/**
	 * 清空edittext里面的内容，并且监听是否需要显示图标
	 * 
	 * @param editText
	 *            输入框
	 * @param iv_icon
	 *            图标
	 */
	public static void clearEditTextContent(final EditText editText, final ImageView iv_icon) {
		// The icon starts hidden whatever the field already holds, and changes only on the next
		// text change.
		iv_icon.setVisibility(View.GONE);
		editText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(editText.getText().toString())) {
					iv_icon.setVisibility(View.GONE);
				} else {
					iv_icon.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		iv_icon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Emptying the text fires onTextChanged, which hides the icon again.
				editText.setText("");
			}
		});
	}

	/**
	 * 正则表达式验证手机号是否合法
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean verifyPhone(String phone) {
		// Whole-string match: a 1, then 3, 5 or 8, then nine digits, 11 characters in all;
		// 13812345678 passes, 14812345678 fails. A null phone throws NullPointerException from
		// matcher.
		Pattern p = Pattern.compile("[1][358]\\d{9}");
		Matcher m = p.matcher(phone);

		return m.matches();
	}

	/**
	 * 给验证码添加监听
	 * @param et_authCode
	 * @param tv_button
	 */
	public static void verifyAuthCode(final EditText et_authCode, final TextView tv_button){
		// Pressed plus unclickable is the locked look until at least four characters are typed;
		// the button unlocks at length 4 and locks again below it, unlike verifyAuthCode2, which
		// asks for six.
		tv_button.setPressed(true);
		tv_button.setClickable(false);
		et_authCode.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.e(TAG, "s.length="+s.length());
				if (s.length() >= 4) {
					tv_button.setPressed(false);
					tv_button.setClickable(true);
				}else {
					tv_button.setPressed(true);
					tv_button.setClickable(false);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {}
		});
	}
	public static boolean verifyAuthCode2(String authCode){
		// True for six or more characters, e.g. 123456; a null code throws NullPointerException.
		return authCode.length() >= 6;
		
	}
	/**
	 * 重新获取验证码
	 * 
	 * @param tv_getAuthCode
	 */
	public static void getAuthCode(final TextView tv_getAuthCode) {
		tv_getAuthCode.setClickable(false);

		// Sixty seconds in one second steps; the view stays unclickable until finished()
		// re-enables it.
		new CountDownTimerHelper(60 * 1000, 1000) {

			@Override
			public void proceed(long l) {
				// Integer division drops the fraction, so 59500 shows as 59s.
				tv_getAuthCode.setText(l / 1000 + "s");
			}

			@Override
			public void finished() {
				tv_getAuthCode.setText("重新获取");
				tv_getAuthCode.setClickable(true);
			}
		}.start();
	}
	
	/**
	 * 日期字符串（yyyy年MM月dd日）转为秒级时间戳
	 * 
	 * @param time
	 * @return
	 */
	public static String getTimestamp(String time) {
		// Parsed in the device's default time zone, so the same text yields different seconds on
		// devices set to different zones.
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);
		String times = null;
		try {
			Date date = sdr.parse(time);
			long l = date.getTime();
			// Milliseconds to whole seconds, e.g. 1500000000000 gives "1500000000". Returns null
			// when the text does not fit the pattern.
			times = String.valueOf(l / 1000);
			Log.e(TAG, "times = " + times);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return times;
	}

	/**
	 * 日期字符串（yyyy年MM月dd日HH:mm）转为秒级时间戳
	 *
	 * @param time
	 * @return
	 */
	public static String getTimestamp2(String time) {
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日HH:mm",Locale.CHINA);
		String times = null;
		try {
			Date date = sdr.parse(time);
			long l = date.getTime();
			// Same seconds as getTimestamp, and null on a parse failure.
			times = String.valueOf(l / 1000);
			Log.e(TAG, "times = " + times);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return times;
	}
	
	/**
	 * 时间戳转时间
	 * 
	 */
	public static String getTimes(String time) {
		// The input is seconds since the epoch, and the default locale and time zone apply;
		// non-numeric text makes Long.valueOf throw NumberFormatException.
		SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日");
		long seconds = Long.valueOf(time);
		String times = sdr.format(new Date(seconds * 1000));
		Log.e(TAG, "times = " + times);
		return times;

	}

	/**
	 * 将imageview的图片大小改变
	 */
	public static  Bitmap upImageSize(Context context, Bitmap bmp, int width, int height) {
		Bitmap newIcon = null;
		if(bmp == null){
			return null;
		}
		// Each axis scales on its own, so aspect ratio is not kept: a 200x100 bitmap asked for
		// 100x100 gets factors 0.5 and 1.0.
		float scaleWidth = ((float) width / bmp.getWidth());
		float scaleHeight = ((float) height / bmp.getHeight());
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		newIcon =  Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),matrix, true);
		// The source is recycled, so the caller must not draw or reuse bmp afterwards.
		bmp.recycle();
		return newIcon;
	}

	/**
	 * 压缩图片
	 */
	public static  void compressImage(String file) {
		File target = new File(file);
		// The file must decode to an image, and it is overwritten in place, as JPEG (PNG has no
		// quality to lower).
		Bitmap image = BitmapFactory.decodeFile(file);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;

		int lastSize = baos.toByteArray().length;
		// Sizes are compared in whole kilobytes, so the loop runs only from 51200 bytes up. Each
		// pass clears the buffer and encodes at quality 1, so the buffer holds just the latest
		// encoding when it is written out.
		while ( lastSize / 1024>50) {
			Log.e(TAG,"compress  "+baos.toByteArray().length);
			baos.reset();
			options = 1;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			// 大小不再减小时停止，避免死循环
			int newSize = baos.toByteArray().length;
			if (newSize >= lastSize) {
				break;
			}
			lastSize = newSize;
		}

		FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(target);
				baos.writeTo(fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (image!=null){
						image.recycle();
					}
					if (fos != null) {
						fos.close();
					}

					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	}

    /**
     * 重新计算listview的高度
     *
     * @param listView
     * @param showItem
     *            需要显示的item个数
     */
    public static int setListViewHeightBasedOnChildren(ListView listView,int showItem,PullToRefreshLayout prl_layout) {
        // Sums the measured heights of items 0 to showItem-1 plus one divider between each pair,
        // sets that height on both the list and prl_layout, and returns it: three 100 px items
        // with 2 px dividers give 304. The adapter must hold at least showItem items; a null
        // adapter changes nothing and returns 0.
        int trueHeight = 0;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int totalHeight = 0;
            for (int i = 0; i < showItem; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View
                // 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();

            trueHeight = totalHeight + (listView.getDividerHeight() * (showItem - 1));
            
            params.height =trueHeight;
            listView.setLayoutParams(params);

            ViewGroup.LayoutParams params2 = prl_layout.getLayoutParams();
            params2.height =trueHeight;
            prl_layout.setLayoutParams(params2);

        }
        return trueHeight;
            }

    /**
     * 不到一万显示具体值，大于等于一万以万为单位保留一位小数
     * @param count
     * @return
     */
    public static String keepADecimalPlaces(long count){
        String countNum = "";
        // Below 10000 the raw number is returned, negatives included; from 10000 up it is divided
        // by 10000 and shown with one decimal, e.g. 12345 gives 1.2万 and 100000 gives 10.0万.
        if(count < 10000){
            countNum = "" + count;
        }else {
            double money = count/10000.0;
            DecimalFormat df=new DecimalFormat("#.0");
            countNum = df.format(money)+"万";
        }
        return countNum;
    }


}

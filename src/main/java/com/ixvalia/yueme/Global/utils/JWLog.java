package com.ixvalia.yueme.Global.utils;

import android.util.Log;

/**
 * 日志类
 */
public class JWLog {
	/**
	 * Order matters: the level checks treat a higher ordinal as more verbose, with OFF at 0.
	 */
	public enum JWLogLevel{OFF,ERROR,WARN,DEBUG,INFO,VERBOSE}//级别从低→ 高排列
	/**
	 * Defaults to INFO. Changing it does not change what is printed, since printing depends only
	 * on isEnableLogPrint.
	 */
	private static JWLogLevel level = JWLogLevel.INFO;//当前设置的等级
	private static boolean isEnableLogPrint = true;
	
	/**
	 * 设置日志输出等级
	 * @param level ：JWLogLevel类型成员之一
	 */
	public static void setLevel(JWLogLevel level){
		JWLog.level = level;
	}
	
	/**
	 * 设置日志输出开关
	 * @param isEnable ：true，可输出相应等级的日志；false，不可输出相应等级的日志
	 */
	public static void setLogPrintEnable(boolean isEnable) {
		isEnableLogPrint = isEnable;
	}
	
	/**
	 * 打印VERBOSE等级日志
	 * @param strTag ：类名
	 * @param strInfo ：附加信息
	 */
	public static void v(String strTag,String strInfo){
		logPrintCtrl(JWLogLevel.VERBOSE, strTag, strInfo);
		if(level.ordinal()>= JWLog.JWLogLevel.VERBOSE.ordinal()){
			
		}
	}

	/**
	 * 打印INFO等级日志
	 * @param strTag ：类名
	 * @param strInfo ：附加信息
	 */
	public static void i(String strTag,String strInfo){
		logPrintCtrl(JWLogLevel.INFO, strTag, strInfo);
		if(level.ordinal()>= JWLog.JWLogLevel.INFO.ordinal()){
			
		}
	}
	/**
	 * 打印DEBUG等级日志
	 * @param strTag ：类名
	 * @param strInfo ：附加信息
	 */
	public static void d(String strTag,String strInfo){
		logPrintCtrl(JWLogLevel.DEBUG, strTag, strInfo);
		if(level.ordinal()>= JWLog.JWLogLevel.DEBUG.ordinal()){
			
		}
	}
	/**
	 * 打印WARN等级日志
	 * @param strTag ：类名
	 * @param strInfo ：附加信息
	 */
	public static void w(String strTag,String strInfo){
		logPrintCtrl(JWLogLevel.WARN, strTag, strInfo);
		if(level.ordinal()>= JWLog.JWLogLevel.WARN.ordinal()){
		}
	}
	
	/**
	 * 产生的错误，打印ERROR等级日志
	 * @param strTag ：类名
	 * @param strInfo ：附加信息
	 */
	public static void e(String strTag,String strInfo){
		logPrintCtrl(JWLogLevel.ERROR, strTag, strInfo);
		if(level.ordinal()>= JWLog.JWLogLevel.ERROR.ordinal()){

		}
	}
	
	/**
	 * 打印开关控制
	 * @param logLevel ：日志等级
	 * @param strTag ：类名
	 * @param strInfo ：输出信息
	 */
	private static void logPrintCtrl(JWLogLevel logLevel, String strTag,String strInfo) {
		// OFF has no case, so a call with it prints nothing. Every other level prints whenever the
		// switch is on.
		if(isEnableLogPrint) {
			switch(logLevel) {
			case DEBUG:
				Log.d(strTag,strInfo);
				break;
			case INFO:
				Log.i(strTag, strInfo);
				break;
			case VERBOSE:
				Log.v(strTag, strInfo);
				break;
			case WARN:
				Log.w(strTag, strInfo);
				break;
			case ERROR:
				Log.e(strTag, strInfo);
				break;
			}
		}
	}
}

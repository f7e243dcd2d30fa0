/*
 * Holds the process-wide environment and API host as static state. setEnv records the env, and
 * envContorl then sets the log level, log printing, JPush debug mode and host for it. After that,
 * the yueme.host system property, when present, overrides the host. Until setEnv or setHost runs,
 * getHost returns null.
 */
package com.ixvalia.yueme.Global.utils;

import cn.jpush.android.api.JPushInterface;

public class EnvManager {

    private static int env = Constants.DEVELOP;
    private static String host;

    public static void setEnv(int env){
        EnvManager.env = env;
        envContorl();
        // The system property yueme.host (e.g. the local backend stand-in) replaces the env's host.
        if (System.getProperty("yueme.host") != null) {
            setHost(System.getProperty("yueme.host"));
        }
    }

    public static int getEnv(){
        return env;
    }

    public static String getHost() {
        return host;
    }

    public static void setHost(String host) {
        EnvManager.host = host;
    }

    private static void envContorl() {
        switch (env){
            case Constants.DEVELOP://开发服务器
                JWLog.setLevel(JWLog.JWLogLevel.VERBOSE);
                JWLog.setLogPrintEnable(true);
                JPushInterface.setDebugMode(true);
                setHost("http://devservice.example/");
                break;
            case Constants.OFFICIAL://现网服务器
                JWLog.setLevel(JWLog.JWLogLevel.OFF);
                JWLog.setLogPrintEnable(false);
                JPushInterface.setDebugMode(false);
                setHost("https://appapi.example/");
                break;
            // An env other than DEVELOP or OFFICIAL changes nothing, keeping the previous host and
            // log settings.
            default:break;
        }
    }
}

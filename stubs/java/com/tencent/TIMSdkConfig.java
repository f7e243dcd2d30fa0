// Stand-in for the Tencent IM SDK (a small working replacement), written for local runs and tests of this app.
// Its server is the app's backend stand-in (stubs/java/backend, "/im/..."), found at System property yueme.host.
package com.tencent;

/** SDK settings for TIMManager.init(Context, TIMSdkConfig); kept, not needed by the stand-in's server. */
public class TIMSdkConfig {

    private final int sdkAppId;
    private String accountType = "";
    private boolean logPrint = true;

    public TIMSdkConfig(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public int getSdkAppId() {
        return sdkAppId;
    }

    public TIMSdkConfig setAccoutType(String accountType) {
        this.accountType = accountType;
        return this;
    }

    public String getAccoutType() {
        return accountType;
    }

    public TIMSdkConfig enableLogPrint(boolean logPrint) {
        this.logPrint = logPrint;
        return this;
    }

    public boolean isLogPrintEnabled() {
        return logPrint;
    }
}

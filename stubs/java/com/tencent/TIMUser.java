// Stand-in for the Tencent IM SDK (a small working replacement), written for local runs and tests of this app.
// Its server is the app's backend stand-in (stubs/java/backend, "/im/..."), found at System property yueme.host.
package com.tencent;

/** The account to log in with; only the identifier matters to the stand-in's server. */
public class TIMUser {

    private String identifier = "";
    private String accountType = "";
    private String appIdAt3rd = "";

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAppIdAt3rd(String appIdAt3rd) {
        this.appIdAt3rd = appIdAt3rd;
    }

    public String getAppIdAt3rd() {
        return appIdAt3rd;
    }

    @Override
    public String toString() {
        return "TIMUser{" + identifier + "}";
    }
}

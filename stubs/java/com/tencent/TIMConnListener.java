// Stand-in for the Tencent IM SDK (a small working replacement), written for local runs and tests of this app.
// Its server is the app's backend stand-in (stubs/java/backend, "/im/..."), found at System property yueme.host.
package com.tencent;

/** Connection to the IM server: lost (the message poll failed) and back. */
public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}

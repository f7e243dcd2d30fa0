// Stand-in for the Tencent IM SDK (a small working replacement), written for local runs and tests of this app.
// Its server is the app's backend stand-in (stubs/java/backend, "/im/..."), found at System property yueme.host.
package com.tencent;

import java.util.List;

/** New messages (C2C and the groups joined). Return true to stop later listeners from getting them. */
public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}

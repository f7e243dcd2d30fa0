// Stand-in for the Tencent IM SDK (a small working replacement), written for local runs and tests of this app.
// Its server is the app's backend stand-in (stubs/java/backend, "/im/..."), found at System property yueme.host.
package com.tencent;

import com.alibaba.fastjson.JSONObject;

/**
 * The IM log-in that the AV SDK stand-in (com.tencent.av.sdk) rides on, as the AV SDK rides on the IM SDK's:
 * its room calls ("/im/av_*") go out signed as the logged-in IM user. Not for the app.
 */
public final class TIMAvSession {

    /** An answer: data of the reply, or null with the error code when the call failed. */
    public interface Answer {
        void onAnswer(JSONObject data, int errorCode);
    }

    private TIMAvSession() {
    }

    /** POSTs op on a worker thread as the logged-in user; the answer comes on the main thread. */
    public static void call(final String op, final JSONObject body, final int readTimeoutMs, final Answer answer) {
        TIMStandInClient.background(() -> {
            JSONObject data = null;
            int code = 0;
            try {
                TIMManager m = TIMManager.getInstance();
                if (m.identifier() == null) {
                    throw new TIMStandInClient.ImError(TIMStandInClient.ERR_NOT_LOGGED_IN, "not logged in");
                }
                Object d = TIMStandInClient.call(m.identifier(), m.userSig(), op, body, readTimeoutMs);
                data = d instanceof JSONObject ? (JSONObject) d : new JSONObject();
            } catch (TIMStandInClient.ImError e) {
                code = e.code;
            }
            final JSONObject result = data;
            final int error = code;
            TIMStandInClient.onMain(() -> {
                if (answer != null) {
                    answer.onAnswer(result, error);
                }
            });
        });
    }
}

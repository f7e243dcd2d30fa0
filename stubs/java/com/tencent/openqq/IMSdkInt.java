/*
 * Stand-in for the Tencent IM SDK internal class com.tencent.openqq.IMSdkInt. This is NOT the
 * vendor SDK: it only hands out the "tiny id", the numeric id the SDK uses for the signed-in
 * process. The stand-in draws one positive id per process, at first use, and keeps it.
 */
package com.tencent.openqq;

import java.security.SecureRandom;

public class IMSdkInt {
    private static IMSdkInt instance;

    private final long tinyId;

    private IMSdkInt() {
        long id = new SecureRandom().nextLong() & 0x7fffffffffffL;
        tinyId = id == 0 ? 1 : id;
    }

    public static synchronized IMSdkInt get() {
        if (instance == null) {
            instance = new IMSdkInt();
        }
        return instance;
    }

    public long getTinyId() {
        return tinyId;
    }
}

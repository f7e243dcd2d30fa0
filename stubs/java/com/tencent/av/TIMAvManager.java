/*
 * Stand-in for the Tencent IM/AV SDK class com.tencent.av.TIMAvManager. This is NOT the vendor SDK:
 * it only carries the result type of a live-stream push (StreamRes) that the app's LiveView names.
 * The stand-in pushes no stream.
 */
package com.tencent.av;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TIMAvManager {

    /**
     * Result of a stream push: the channel id and the play URLs of the stream.
     */
    public static class StreamRes {
        private final long chnlId;
        private final List<String> urls;

        public StreamRes(long chnlId, List<String> urls) {
            this.chnlId = chnlId;
            this.urls = urls == null ? new ArrayList<String>() : new ArrayList<String>(urls);
        }

        public long getChnlId() {
            return chnlId;
        }

        public List<String> getUrls() {
            return Collections.unmodifiableList(urls);
        }
    }
}

// Stand-in for the LT ad SDK (com.elvazo, not available here): the outcome of one request, as
// the given SDK file OkHttpExecutor.kt builds it.
package com.elvazo.ltadsdk.pkg;

import java.util.List;
import java.util.Map;

public class SdkResponse {
    /**
     * HTTP code, or 0 when the request failed.
     */
    public final int code;
    public final String body;
    public final Throwable error;
    public final Map<String, List<String>> headers;
    /**
     * The server marked the body as encrypted (header X-Ads-Enc: 1).
     */
    public final boolean encrypted;
    /**
     * SystemClock.elapsedRealtime() at start and end.
     */
    public final long startTime;
    public final long finishTime;

    public SdkResponse(int code, String body, Throwable error, Map<String, List<String>> headers, boolean encrypted,
                       long startTime, long finishTime) {
        this.code = code;
        this.body = body;
        this.error = error;
        this.headers = headers;
        this.encrypted = encrypted;
        this.startTime = startTime;
        this.finishTime = finishTime;
    }
}

// Stand-in for the LT ad SDK (com.elvazo, not available here): one HTTP request as the given SDK
// file OkHttpExecutor.kt reads it (public fields for the values it reads as properties).
package com.elvazo.ltadsdk.pkg;

import java.util.HashMap;
import java.util.Map;

public class SdkRequest {

    /**
     * Told the HTTP code and body length as soon as the reply starts.
     */
    public interface ResponseListener {
        void onResponseStart(int code, long contentLength);
    }

    public final Map<String, String> headers = new HashMap<>();
    /**
     * Form or JSON fields, used when body is null.
     */
    public final Map<String, Object> params = new HashMap<>();
    /**
     * "GET", "POST" or "PUT".
     */
    public String method = "GET";
    /**
     * A media type, or "json" to send params as JSON; empty falls back to the Content-Type header.
     */
    public String contentType;
    public String body;
    public boolean gzip;
    public ResponseListener listener;

    private final String url;
    private final long connectTimeout;
    private final long readTimeout;

    /**
     * Timeouts in milliseconds.
     */
    public SdkRequest(String url, long connectTimeout, long readTimeout) {
        this.url = url;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public String url() {
        return url;
    }

    public long connectTimeout() {
        return connectTimeout;
    }

    public long readTimeout() {
        return readTimeout;
    }
}

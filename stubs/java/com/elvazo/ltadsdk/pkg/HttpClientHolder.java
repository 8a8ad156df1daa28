// Stand-in for the LT ad SDK (com.elvazo, not available here): the OkHttp clients the given SDK
// file OkHttpExecutor.kt uses. The shared client is made there on first use.
package com.elvazo.ltadsdk.pkg;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;

public class HttpClientHolder {

    /**
     * Makes a client with the given timeouts (milliseconds).
     */
    public interface ClientFactory {
        OkHttpClient create(long connectTimeout, long readTimeout);
    }

    /**
     * The platform's own host name check.
     */
    public static final HostnameVerifier SdkHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public static volatile OkHttpClient sharedClient;

    /**
     * Cleared when OkHttp turns out to be missing or incompatible at run time.
     */
    public static volatile boolean okHttpAvailable = true;

    /**
     * Makes a fresh client per request (no shared pool), so its timings can be watched alone.
     */
    public static ClientFactory monitorFactory = new ClientFactory() {
        @Override
        public OkHttpClient create(long connectTimeout, long readTimeout) {
            return new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .hostnameVerifier(SdkHostnameVerifier)
                    .retryOnConnectionFailure(false)
                    .build();
        }
    };
}

/*
 * Plain stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc.MIMCTokenFetcher): fetches the login
 * token from the app's server; the stand-in's login asks it off the main thread.
 */
package com.xiaomi.mimc;

public interface MIMCTokenFetcher {
    /**
     * @return the server's answer, or "" when there is no token
     */
    String fetchToken();
}

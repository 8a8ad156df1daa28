/*
 * Plain stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc.MIMCTokenFetcher): fetches the login token; the stand-in's login needs none.
 */
package com.xiaomi.mimc;

public interface MIMCTokenFetcher {
}

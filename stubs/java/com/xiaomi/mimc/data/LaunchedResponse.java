/*
 * Plain stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc.data.LaunchedResponse): the answer to an incoming RTS call; the stand-in places no calls.
 */
package com.xiaomi.mimc.data;

public class LaunchedResponse {
}

/*
 * Plain stand-in for the Aliyun one-tap phone login SDK (com.mobile.auth.gatewayauth.AuthUIControlClickListener): clicks
 * on the login page, which the stand-in never shows.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonObj);
}

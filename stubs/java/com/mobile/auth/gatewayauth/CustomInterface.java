/*
 * Plain stand-in for the Aliyun one-tap phone login SDK (com.mobile.auth.gatewayauth.CustomInterface): a click on a view the
 * app adds to the login page, which the stand-in never shows.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}

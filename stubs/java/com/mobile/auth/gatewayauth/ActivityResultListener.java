/*
 * Plain stand-in for the Aliyun one-tap phone login SDK (com.mobile.auth.gatewayauth.ActivityResultListener): activity
 * results of the login page, which the stand-in never shows.
 */
package com.mobile.auth.gatewayauth;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

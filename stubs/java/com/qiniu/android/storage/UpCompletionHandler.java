/*
 * Stands in for the Qiniu SDK interface com.qiniu.android.storage.UpCompletionHandler (part of the working
 * replacement of the Qiniu upload): called on the main thread when an upload ends.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}

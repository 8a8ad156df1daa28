/*
 * Stands in for the Qiniu SDK interface com.qiniu.android.storage.UpProgressHandler (part of the working
 * replacement of the Qiniu upload): called on the main thread with the part sent, from 0 to 1.
 */
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}

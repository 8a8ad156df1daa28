/*
 * Stands in for the Qiniu SDK interface com.qiniu.android.storage.UpCancellationSignal (part of the working
 * replacement of the Qiniu upload): asked while sending whether the upload is to be given up.
 */
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}

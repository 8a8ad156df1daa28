/*
 * Stands in for the Qiniu SDK class com.qiniu.android.storage.UploadOptions (part of the working
 * replacement of the Qiniu upload). Only the progress handler and the cancellation signal take effect
 * here; the file is stored as it is.
 */
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}

/*
 * Stands in for the Baidu BCE SDK class com.baidubce.services.bos.callback.BosProgressCallback (part of the
 * working replacement of the BOS upload): told the bytes sent so far of the total.
 */
package com.baidubce.services.bos.callback;

public abstract class BosProgressCallback<T> {
    public abstract void onProgress(T request, long currentSize, long totalSize);
}

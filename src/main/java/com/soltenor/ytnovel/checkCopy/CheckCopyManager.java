/*
 * Gives callers one shared entry point that starts a separate copy-check task for each chapter
 * text it receives.
 */
package com.soltenor.ytnovel.checkCopy;

public class CheckCopyManager {
    private static volatile CheckCopyManager mInstance;

    public static CheckCopyManager getInstance() {
        if (mInstance == null)
            synchronized (CheckCopyManager.class) {
                if (mInstance == null)
                    mInstance = new CheckCopyManager();
            }
        return mInstance;
    }

    private CheckCopyManager() {
    }

    /**
     * Each call creates and starts a new task, and nothing tracks or deduplicates checks already
     * running.
     */
    public void checkCopy(int chapterId, String content) {
        final CheckCopyTask task = new CheckCopyTask(chapterId, content);
        task.startCheck();
    }
}

/*
 * Stands in for the afinal library class net.tsz.afinal.http.AjaxCallBack (working replacement):
 * the callbacks of a FinalHttp download, all run on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /**
     * Progress: current of count bytes are done (count is -1 when the server sends no length).
     */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /**
     * errorNo is the HTTP status of a refused request, 0 when no status was had.
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}

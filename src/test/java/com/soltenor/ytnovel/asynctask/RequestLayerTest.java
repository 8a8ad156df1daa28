/*
 * Runs the update check through HttpCheckAppUpdate.runTask against the test server and checks that
 * each outcome reaches the matching listener callback. The listener stores whatever arrives in a
 * one-slot array, and check clears that slot, starts the task and waits until the slot is filled.
 * The tests cover four cases: a parsed success, a server failure in both foreground and background
 * mode, a reply without its value, and a base address that cannot be reached, which switches
 * requests to the backup address.
 */
package com.soltenor.ytnovel.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soltenor.ytnovel.AppTestBase;
import com.soltenor.ytnovel.model.ModelAppUpdate;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** The request layer under a real first-commit task (the update check) against the stand-in server. */
public class RequestLayerTest extends AppTestBase {

    /**
     * One slot, so the anonymous listener can hand its outcome back; a non-null entry means the
     * request has finished.
     */
    private final Object[] result = new Object[1];

    private final HttpRequestBaseTask.OnHttpRequestListener<ModelAppUpdate> listener =
            new HttpRequestBaseTask.OnHttpRequestListener<ModelAppUpdate>() {
                @Override
                public void responseSuccess(ModelAppUpdate data, HttpRequestBaseTask<ModelAppUpdate> task) {
                    result[0] = data;
                }

                @Override
                public void responseSuccess(ModelAppUpdate data) {
                }

                @Override
                public void responseFailed(ModelHttpFailed failed, Object task) {
                    result[0] = failed;
                }

                @Override
                public void responseException(Exception e, Object task) {
                    result[0] = e;
                }
            };

    /**
     * Clearing the slot first is needed, or waitUntil would return at once with the previous
     * call's outcome. Only the two-argument success overload fills the slot, so the one-argument
     * one never ends a wait.
     */
    private Object check(boolean background) {
        result[0] = null;
        HttpCheckAppUpdate.runTask(background, listener);
        waitUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void successReplyIsParsedIntoTheModel() {
        server.setReply("/BestNovel/checkAppUpate.php", "{\"status\":\"SUCCESS\",\"value\":{\"hasUpate\":true,"
                + "\"versionName\":\"2.0.0\",\"updateLog\":\"修复若干问题\"},\"encoding\":\"none\"}");
        ModelAppUpdate update = (ModelAppUpdate) check(true);
        assertEquals("2.0.0", update.getVersionName());
        assertEquals("修复若干问题", update.getUpdateLog());
        assertEquals("1", server.getRequests("/BestNovel/checkAppUpate.php").get(0).params.get("versionCode"));
    }

    @Test
    public void failedAndBrokenRepliesReachTheirCallbacks() {
        server.setFailed("/BestNovel/checkAppUpate.php", "服务器维护中");
        ModelHttpFailed failed = (ModelHttpFailed) check(false);
        assertEquals("服务器维护中", failed.getValue());
        assertEquals("服务器维护中", ShadowToast.getTextOfLatestToast());

        // Reset so the null check below sees only toasts from the background request.
        ShadowToast.reset();
        check(true);
        assertNull("a background request shows no toast", ShadowToast.getTextOfLatestToast());

        server.setReply("/BestNovel/checkAppUpate.php", "{\"status\":\"SUCCESS\",\"encoding\":\"none\"}");
        // A SUCCESS reply that lacks "value" ends in responseException with a JSONException, not
        // in responseFailed.
        assertTrue(check(true) instanceof JSONException);
    }

    @Test
    public void unreachableBaseMovesToTheBackup() throws Exception {
        String backup = server.getBaseUrl();
        int closedPort;
        // Port 0 lets the system pick a free port, and closing the socket at once leaves a port
        // nothing listens on, so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ConstantsUtil.URL_BASE = "http://127.0.0.1:" + closedPort;
        ConstantsUtil.URL_BASE_BACK_UP = backup;
        assertTrue(check(true) instanceof ModelAppUpdate);
        // The refused request rewrites URL_BASE itself, so later requests go to the backup
        // directly; only one request reaches the server because the refused one never arrived.
        assertEquals(backup, ConstantsUtil.URL_BASE);
        assertEquals(1, server.getRequests("/BestNovel/checkAppUpate.php").size());
    }
}

/*
 * Turns an update-check JSON reply into public fields inside the constructor. The update flag
 * gates every other read, the delta flag gates the patch fields, and any exception during parsing
 * forces the flag back to false.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ModelUpdateResponse implements Serializable{
    private static final long serialVersionUID = 5776533787766170773L;

    // 更新信息
    public boolean hasUpdate = false;
    public String updateLog = null;
    public String version = null;
    public String path = null; // 更新包

    public boolean delta = false;
    public String patch_md5 = null;
    public String size = null;
    public String origin = null; // 差分包的旧的路径


    public String new_md5 = null; // 完整新包的 md5
    public String target_size = null; // 完整新包的大小

    public ModelUpdateResponse(JSONObject response) {
        applyUpdateInfo(response);
    }

    private void applyUpdateInfo(JSONObject resp) {
        try {
            // optString gives "" for a missing key, so only a case-insensitive "yes" such as "YES"
            // sets the flag; a null resp throws here and is caught.
            hasUpdate =   "Yes".equalsIgnoreCase(resp.optString("update")) ;
            if (hasUpdate) {
                // getString throws on a missing key. The catch then clears hasUpdate and leaves
                // the later fields at their defaults.
                updateLog = resp.getString("update_log");
                version = resp.getString("version");
                path = resp.getString("path");
                // optString gives "" rather than null, so these two read empty, not null, when
                // their keys are absent.
                target_size = resp.optString("target_size");
                new_md5 = resp.optString("new_md5");
                delta =  resp.optBoolean("delta");
                if (delta) {
                    patch_md5 = resp.optString("patch_md5");
                    size = resp.optString("size");
                    origin = resp.optString("origin");
                }
            }
        } catch (Exception e) {
            // Fields assigned before the failure keep their values; a missing version, for
            // example, still leaves updateLog set.
            hasUpdate = false;
            e.printStackTrace();
        }
    }
}

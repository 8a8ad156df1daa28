/*
 * Loads the user profile for a given openId, stores it in AccountManager and passes it to a
 * listener. parseJson decodes "value" with Cryptor.decode and parses it with Gson into
 * ModelUserInfo. It then reads and decodes "ext" and keeps it on the task for getExt.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMyInfo extends HttpRequestBaseTask<ModelUserInfo> {

    /**
     * openId comes from the caller rather than from AccountManager, and floatCoin is always sent
     * as "1".
     */
    public static void runTask(String openId, HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo> listener){
        HttpGetMyInfo myInfoTask = new HttpGetMyInfo();
        myInfoTask.getUrlParameters().put("openId",openId);
        myInfoTask.getUrlParameters().put("floatCoin","1");
        myInfoTask.setListener(listener);
        myInfoTask.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/getMyInfoV2.php";
    }

    @Override
    protected void parseJson(JSONObject jsObject) throws JSONException {
        try {
            String mString = jsObject.getString("value");
            mString = Cryptor.decode(mString);
            Gson gson = new Gson();
            ModelUserInfo modelUserInfo = gson.fromJson(mString, ModelUserInfo.class);
            // The account is updated before "ext" is read. A response with a valid profile but no
            // "ext" still replaces the stored user info, even though the listener is not called.
            AccountManager.getInstance().setUserInfo(modelUserInfo);
            ext = jsObject.getString("ext");
            ext = BusinessUtil.decodeKeyForObject(ext);
            if(this.mListener!=null){
                this.mListener.responseSuccess(modelUserInfo,this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private  String ext;

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}

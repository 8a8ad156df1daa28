/*
 * Reports the user's city, at most once every 240 hours for the same user and city. runTask needs
 * a signed-in user and a non-empty city. It then checks the "lastUpdateCity" preference, which
 * parseJson writes as "<openId>_<city>;<millis>". When that record matches and is recent, no
 * request is made. Otherwise city and openId go into the URL parameters and the task runs with a
 * null body.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUpdateUserCity extends HttpRequestBaseTask<String> {

    private String city;
    private String openId;

    public static void runTask(String city, OnHttpRequestListener<String> listener) {

        if(AccountManager.getInstance().getUserInfo() == null) {
            return;
        }
        if(city == null || city.length() == 0) {
            return;
        }

        String openId = AccountManager.getInstance().getUserInfo().getOpenId();

        String lastUpdate = PreferencesUtil.getInstance(MyApp.mInstance).getString("lastUpdateCity");
        if(lastUpdate != null && lastUpdate.length() > 0) {
            // Only a record that splits into exactly two parts is checked. Anything else falls
            // through, and the request is sent.
            String[] temp = lastUpdate.split(";");
            if(temp.length == 2) {
                String lastUpdateCity = temp[0];
                String lastUpdateDate = temp[1];
                String newStr = openId + "_" + city;
                if(lastUpdateCity.equals(newStr)) {
                    // 更新过，判断日期
                    try {
                        Long value = Long.valueOf(lastUpdateDate);
                        // Integer division gives whole hours elapsed. A record 120 hours old
                        // returns early, 239.9 hours rounds down to 239 and still returns, and 240
                        // or more sends the request.
                        if ((System.currentTimeMillis() - value) / 1000 / 3600 < 240) {
                            // 两次请求时间间隔至少为240小时
                            return;
                        }
                    } catch (Exception e) {
                        // If the stored timestamp is not a number, the exception is logged and the
                        // request is sent.
                        e.printStackTrace();
                    }

                }
            }

        }

        HttpUpdateUserCity task = new HttpUpdateUserCity();
        task.getUrlParameters().put("city", city);
        // city and openId are also kept as fields because parseJson needs them to rebuild the
        // throttle record.
        task.setCity(city);
        task.setBackgroundRequest(true);
        task.getUrlParameters().put("openId", openId);
        task.setOpenId(openId);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/updateUserCity.php";
    }

    @Override
    protected void parseJson(JSONObject object) throws JSONException {
        // The record is written before the listener check, so the 240-hour limit applies even when
        // no listener is set.
        PreferencesUtil.getInstance(MyApp.mInstance).putString("lastUpdateCity", openId + "_" + city + ";" + System.currentTimeMillis());
        if (mListener != null) {
            mListener.responseSuccess(object.getString("value"));
        }
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}

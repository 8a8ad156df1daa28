/*
 * Looks up the device's province and city from an external IP-location endpoint, saves both to
 * preferences, then reports the combined location through HttpUpdateUserCity. runTask starts it as
 * a background request with no listener. All response handling sits in the overridden
 * onPostExecute, which parses the raw response string itself.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCurCity extends HttpRequestBaseTask<String>
{
    @Override
    protected String getUrl()
    {
        return "http://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_MAP_AK";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException
    {

    }

    @Override
    public String getStringEntryPostData()
    {
        return null;
    }

    @Override
    protected void onPostExecute(Object o)
    {
        // A failed request arrives here as an Exception object and is ignored, so the stored
        // province and city keep their previous values.
        if (o instanceof Exception)
            return;
        try
        {

            JSONObject object = new JSONObject((String) o);

            String province = object.getJSONObject("content").getJSONObject("address_detail").getString("province");
            String city = object.getJSONObject("content").getJSONObject("address_detail").getString("city");
            if (province == null)
                province = "";
            // Strips the "省" and "市" suffix characters, so "广东省" becomes "广东" and "北京市" becomes
            // "北京".
            province = province.replace("省", "").replace("市","");

            PreferencesUtil.getInstance(MyApp.mInstance).putString("province", province);

            if (city == null)
                city = "";
            city = city.replace("市","");

            PreferencesUtil.getInstance(MyApp.mInstance).putString("city", city);

            HttpUpdateUserCity.runTask(BusinessUtil.getLocation(), null);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static void runTask()
    {
        HttpGetCurCity task = new HttpGetCurCity();
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }
}

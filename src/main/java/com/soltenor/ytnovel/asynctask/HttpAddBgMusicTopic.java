/*
 * Submits a new background music topic as a URL-encoded form body: name, download app, url and a
 * device label. On success it builds the resulting ModelBgMusicTopic locally from the id the
 * server returns plus the values that were sent. The listener therefore gets an object stamped
 * with the device's current time and a zero praise count rather than one read back from the
 * server.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.model.ModelBgMusicTopic;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddBgMusicTopic extends HttpRequestBaseTask<ModelBgMusicTopic> {
    private String name;
    private String downloadApp;
    private String url;

    public static HttpAddBgMusicTopic runTask(String name, String downloadApp, String url, OnHttpRequestListener<ModelBgMusicTopic> listener) {
        HttpAddBgMusicTopic task = new HttpAddBgMusicTopic();
        task.setListener(listener);
        task.setName(name);
        task.setDownloadApp(downloadApp);
        task.setUrl(url);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getStringEntryPostData() {
        // Each field is URL-encoded in UTF-8 separately. If encoding throws, the raw value is
        // kept, so a null field stays null and appears as the text null in the body.
        String nameEncode = name;
        try {
            nameEncode = URLEncoder.encode(nameEncode, "utf-8");
        } catch (Exception e) {

        }

        String downloadAppEncode = downloadApp;
        try {
            downloadAppEncode = URLEncoder.encode(downloadAppEncode, "utf-8");
        } catch (Exception e) {

        }

        String urlEncode = url;
        try {
            urlEncode = URLEncoder.encode(urlEncode, "utf-8");
        } catch (Exception e) {

        }

        // The device label is the device name plus a fixed suffix, and parseJson rebuilds the same
        // label so the model matches what was posted.
        String deviceName = MethodsUtil.getDeviceName() + "机型听友";
        try {
            deviceName = URLEncoder.encode(deviceName, "utf-8");
        } catch (Exception e) {

        }

        // Example: name "a b" and url "a/b?c" are sent as name=a+b and url=a%2Fb%3Fc, since
        // URLEncoder turns spaces into plus signs and escapes reserved characters.
        return "name=" + nameEncode + "&downloadApp=" + downloadAppEncode + "&url=" + urlEncode + "&deviceName=" + deviceName;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/TxtBook/addBgMusicTopic.php";
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            // getInt throws JSONException if value is missing or not numeric, so no model is built
            // then; nothing is built either when no listener is set.
            int id = jsonObject.getInt("value");
            ModelBgMusicTopic modelBgMusicTopic = new ModelBgMusicTopic();
            modelBgMusicTopic.setId(id);
            modelBgMusicTopic.setName(name);
            modelBgMusicTopic.setDownloadApp(downloadApp);
            modelBgMusicTopic.setDeviceName(MethodsUtil.getDeviceName() + "机型听友");
            modelBgMusicTopic.setPraiseCount(0);
            modelBgMusicTopic.setUrl(url);
            // The creation time comes from the local clock formatted as yyyy-MM-dd HH:mm:ss, not
            // from the server.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDate = simpleDateFormat.format(Calendar.getInstance().getTime());
            modelBgMusicTopic.setCreateTime(currentDate);

            mListener.responseSuccess(modelBgMusicTopic, this);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownloadApp() {
        return downloadApp;
    }

    public void setDownloadApp(String downloadApp) {
        this.downloadApp = downloadApp;
    }
}

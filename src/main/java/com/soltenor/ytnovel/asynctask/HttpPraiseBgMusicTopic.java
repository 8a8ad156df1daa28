/*
 * Likes one topic background-music entry with a POST whose body holds only its id. runTask stores
 * the id, marks the request as background and starts it. The base task builds the body from
 * getStringEntryPostData, and parseJson reports success without reading the reply.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 给话题背景音乐点赞
 */
public class HttpPraiseBgMusicTopic extends HttpRequestBaseTask<String> {

    /**
     * 描述: 执行背景音乐点赞请求
     *
     * @param id       需要点赞的背景音乐id
     * @param listener 接口
     */
    public static void runTask(int id, OnHttpRequestListener<String> listener) {
        HttpPraiseBgMusicTopic instance = new HttpPraiseBgMusicTopic();
        instance.setListener(listener);
        instance.setBackgroundRequest(true);
        instance.setId(id);
        instance.executeMyExecutor();
    }

    /**
     * 网络请求地址
     */
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/TxtBook/praiseBgMusicTopic.php";
    }

    @Override
    protected boolean isPost() {
        //该请求为post请求
        return true;
    }

    /**
     * 描述：获取post请求的数据
     */
    @Override
    public String getStringEntryPostData() {
        // Form-encoded body built from the field, e.g. id 305 gives "id=305". It stays 0 if setId
        // was never called.
        return "id=" + id;
    }

    private int id;

    /**
     * 针对请求结构返回值进行分析
     *
     * @param response 服务器返回的数据
     */
    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        if (mListener != null) {
            // Passes null through the single-argument callback, so the listener gets neither a
            // result nor a reference to this task.
            mListener.responseSuccess(null);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}

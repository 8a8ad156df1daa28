/*
 * Fetches the original illustration images for one built-in book and hands them to a listener as a
 * list of ModelIdeaImage. runTask fills the URL parameters and starts the task on the shared
 * executor, sending no post body. The base task later calls getUrl, then parseJson, which turns
 * the response's "value" string into the list with Gson.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelIdeaImage;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 小说原创图片
 */
public class HttpNovelIdeaImages extends HttpRequestBaseTask<List<ModelIdeaImage>> {
    /**
     * 网络请求地址
     */
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/getNovelIdeaImages.php";
    }

    /**
     * 针对请求结构返回值进行分析
     *
     * @param response 服务器返回的数据，成功时 value 字段为有意义的数据
     */
    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<ModelIdeaImage> type, which
        // List.class cannot carry, so Gson builds ModelIdeaImage elements rather than maps.
        Type objectType = new TypeToken<List<ModelIdeaImage>>() {
        }.getType();
        // Starts as an empty list, so if reading "value" or parsing it throws, the listener still
        // receives this empty list.
        List<ModelIdeaImage> values = new ArrayList<>();
        try {
            values = gson.fromJson(response.getString("value"), objectType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            mListener.responseSuccess(values, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    /**
     * 描述: 执行小说原创图片信息请求
     *
     * @param bookId   内置书籍id
     * @param listener 接口
     */
    public static void runTask(int bookId, OnHttpRequestListener<List<ModelIdeaImage>> listener) {
        HttpNovelIdeaImages instance = new HttpNovelIdeaImages();
        // bookId is sent as a decimal string, e.g. 1024 becomes "1024". openId is added only when
        // user info exists, so a request without a user carries just bookId.
        instance.getUrlParameters().put("bookId", bookId + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            instance.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        instance.setListener(listener);
        instance.executeMyExecutor();
    }

}

/*
 * Fetches the first recommended books with a single "type1" URL parameter that is chosen from the
 * reader's preference. runTask returns early without starting a request when BusinessUtil.noBook()
 * is true. Otherwise parseJson reads the "value" string as a ModelBook list through Gson, marks
 * each book as not local, and passes the list with the task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取首次推荐书籍。
 *
 */
public class HttpGetFirstRecommendBooks extends HttpRequestBaseTask<List<ModelBook>> {

    public HttpGetFirstRecommendBooks() {
        super();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v2/getFirstRecommendBooks.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        String value = json.getString("value");
        Type type = new TypeToken<List<ModelBook>>() {}.getType();
        Gson gson = new Gson();
        List<ModelBook> list = gson.fromJson(value, type);
        for (ModelBook book : list) {
            // Each parsed book is flagged as not local, since it came from this server response.
            book.setLocalBook(false);
        }
        if(mListener != null){
            mListener.responseSuccess(list, this);
        }
    }

    public static void runTask(OnHttpRequestListener<List<ModelBook>> onHttpRequestListener) {
        // In this case no task is created and the listener is never called.
        if(BusinessUtil.noBook()){
            return;
        }
        HttpGetFirstRecommendBooks task = new HttpGetFirstRecommendBooks();
        task.setListener(onHttpRequestListener);
        // type1 is "1" by default and becomes "2" when likeFemale() is true.
        String type1 = "1";
        if(BusinessUtil.likeFemale()){
            type1 = "2";
        }
        task.getUrlParameters().put("type1", type1);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        // No body is supplied; the only request data is the type1 URL parameter.
        return null;
    }

    // 不上传所有的设备信息
    @Override
    public boolean uploadDeviceInfo() {
        return false;
    }
}

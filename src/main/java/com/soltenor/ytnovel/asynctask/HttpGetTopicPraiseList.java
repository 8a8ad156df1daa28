package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取点赞列表. Loads one page of the players who praised something: sns says what topicId is
 * (0 a topic, 2 a write-sns reply, 3 a topic reply, 4 a lite novel). "value" is the list, handed to
 * the single-argument responseSuccess.
 */
public class HttpGetTopicPraiseList extends HttpRequestBaseTask<List<ModelPlayer>> {

    public static void runTask(int page, int size, int topicId, int sns, OnHttpRequestListener<List<ModelPlayer>> listener) {
        HttpGetTopicPraiseList task = new HttpGetTopicPraiseList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.getUrlParameters().put("topicId", topicId + "");
        task.getUrlParameters().put("sns", sns + "");
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getTopicPraiseList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        List<ModelPlayer> list = new Gson().fromJson(jo.getString("value"),
                new TypeToken<List<ModelPlayer>>() {
                }.getType());
        if (mListener != null) {
            mListener.responseSuccess(list);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}

/*
 * Requests one page of recommend-ticket entries for a book, sending bookId, page and size as query
 * parameters, and hands the parsed list to the listener. This task calls the listener's
 * one-argument responseSuccess, so no task reference comes with the result.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelRecommendTicketPlayer;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetBookRecommendTicketList extends HttpRequestBaseTask<List<ModelRecommendTicketPlayer>> {

    public static void runTask(int bookId, int page, int size,
                               OnHttpRequestListener<List<ModelRecommendTicketPlayer>> l) {
        HttpGetBookRecommendTicketList task = new HttpGetBookRecommendTicketList();
        // Numbers are sent as their decimal strings; for example, page 2 with size 20 becomes
        // page=2 and size=20.
        task.getUrlParameters().put("bookId", bookId + "");
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");

        task.setListener(l);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        Type type = new TypeToken<List<ModelRecommendTicketPlayer>>(){}.getType();
        List<ModelRecommendTicketPlayer> ticketList = new ArrayList<>();
        Gson gson = new Gson();
        // A missing or malformed "value" is reported as a JSONException instead of a
        // success.
        try {
            ticketList = gson.fromJson(jo.getString("value"), type);
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf keeps the message non-null, so an exception without a message becomes
            // the text "null".
            throw new JSONException(String.valueOf(e.getMessage()));
        }
        if (mListener != null) {
            // This is reached only when parsing succeeded, since any failure above throws.
            mListener.responseSuccess(ticketList);
        }
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getBookRecommendTicketList.php";
    }
}

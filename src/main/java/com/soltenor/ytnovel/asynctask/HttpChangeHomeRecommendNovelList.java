/*
 * Requests a fresh list of recommended books for one home-page channel and sends along the ids of
 * the books the channel already holds. runTask stores the channel on the task before starting it,
 * because getStringEntryPostData reads it to build the form-style POST body; parseJson turns the
 * "value" string into a list of ModelBook with Gson.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpChangeHomeRecommendNovelList extends HttpRequestBaseTask<List<ModelBook>> {
    private ModelRecommendChannel channel;

    public static HttpChangeHomeRecommendNovelList runTask(ModelRecommendChannel channel, OnHttpRequestListener<List<ModelBook>> onHttpRequestListener) {
        HttpChangeHomeRecommendNovelList lThis = new HttpChangeHomeRecommendNovelList();
        lThis.setChannel(channel);
        lThis.setListener(onHttpRequestListener);
        lThis.executeMyExecutor();
        return lThis;
    }


    @Override
    public String getStringEntryPostData() {
        // channel must be non-null here, which runTask guarantees by calling setChannel before
        // executeMyExecutor.
        String lResult = "channelId=" + channel.getId() + "&channelType=" + channel.getChannelType();
        List<ModelBook> lBooks = channel.getBooks();
        String lBookIds = "";
        if (lBooks != null) {
            for (ModelBook book : channel.getBooks()) {
                // Each id is followed by a comma, so ids 12 and 34 give "12,34,"; a null book list
                // leaves the string empty and the body ends with "existBookIds=".
                lBookIds += book.getBookId() + ",";
            }
        }
        try {
            // Encoding turns the commas into %2C, so "12,34," is sent as "12%2C34%2C".
            lBookIds = URLEncoder.encode(lBookIds, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        lResult += "&existBookIds=" + lBookIds;
        return lResult;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/changeHomeRecommendNovelList.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        if (mListener != null) {
            Type jsonType = new TypeToken<List<ModelBook>>() {
            }.getType();
            List<ModelBook> lResults = new ArrayList<>();
            Gson gson = new Gson();
            // A missing "value" key or malformed JSON is caught here, and the listener then
            // receives the empty list created above.
            try {
                lResults = gson.fromJson(json.getString("value"), jsonType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mListener.responseSuccess(lResults, this);
        }
    }

    public ModelRecommendChannel getChannel() {
        return channel;
    }

    public void setChannel(ModelRecommendChannel channel) {
        this.channel = channel;
    }

    @Override
    protected boolean isPost() {
        return true;
    }
}

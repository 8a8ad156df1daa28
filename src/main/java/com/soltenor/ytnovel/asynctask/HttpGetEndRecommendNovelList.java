/*
 * Loads pages of recommendation channels for the male or female preference reported by
 * BusinessUtil.likeFemale(). runTask sends type1 and page, records the page on the task and
 * returns the task. parseJson handles page 0 specially: it takes the first array element as a list
 * of ModelPaoMaDeng items and parses the remaining elements as channels. Every book found is
 * marked as not local before the listener receives the channels and the task.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelPaoMaDeng;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetEndRecommendNovelList extends HttpRequestBaseTask<List<ModelRecommendChannel>>
{

    private int page;

    /**
     * Filled only when a page-0 response is parsed, and null otherwise, so getPaoMaDengs is
     * meaningful only after page 0.
     */
    private List<ModelPaoMaDeng> mPaoMaDengs;

    @Override
    public String getStringEntryPostData()
    {
        return null;
    }

    @Override
    protected String getUrl()
    {
        return ConstantsUtil.URL_BASE + "/BestNovel/v22/getEndRecommendNovelList.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException
    {

        String data;
        Gson gson = new Gson();
        // On page 0, "value" holds the ModelPaoMaDeng group at index 0 followed by channels. For
        // example, a four-element array yields the ModelPaoMaDeng list from element 0 and three
        // channels from elements 1 to 3. Other pages hold only channels and are parsed as they
        // stand.
        if (this.page == 0)
        {
            JSONArray modelChannelArray = jsonObject.getJSONArray("value");
            JSONArray dataArray = new JSONArray();
            for (int i = 0; i < modelChannelArray.length(); i++)
            {
                if (i == 0)
                {
                    String paoMaDeng = modelChannelArray.getJSONObject(i).getString("books");
                    List<ModelPaoMaDeng> paoMaDengs = gson.fromJson(paoMaDeng, new TypeToken<List<ModelPaoMaDeng>>()
                    {
                    }.getType());
                    this.mPaoMaDengs = paoMaDengs;

                    for (ModelPaoMaDeng paoMaDeng2 : mPaoMaDengs)
                    {
                        paoMaDeng2.getBook().setLocalBook(false);
                    }

                } else
                {
                    dataArray.put(modelChannelArray.getJSONObject(i));
                }
            }
            data = dataArray.toString();
        } else
        {
            data = jsonObject.getString("value");
        }


        List<ModelRecommendChannel> datas = gson.fromJson(data, new TypeToken<List<ModelRecommendChannel>>()
        {
        }.getType());

        for (ModelRecommendChannel mc : datas)
        {
            if (mc.getBooks() != null)
                for (ModelBook book : mc.getBooks())
                {
                    book.setLocalBook(false);
                }
        }

        if (mListener != null)
            mListener.responseSuccess(datas, this);
    }

    public static HttpGetEndRecommendNovelList runTask(int page, OnHttpRequestListener<List<ModelRecommendChannel>> listener)
    {
        HttpGetEndRecommendNovelList task = new HttpGetEndRecommendNovelList();

        String type1 = "1";//男荐
        if (BusinessUtil.likeFemale())
            type1 = "2";//女荐
        task.getUrlParameters().put("type1", type1);

        task.getUrlParameters().put("page", page + "");
        task.setListener(listener);
        // parseJson branches on this field, so it must be set before the task runs.
        task.setPage(page);
        task.executeMyExecutor();
        return task;
    }

    public List<ModelPaoMaDeng> getPaoMaDengs()
    {
        return mPaoMaDengs;
    }

    public int getPage()
    {
        return page;
    }

    public void setPage(int page)
    {
        this.page = page;
    }
}

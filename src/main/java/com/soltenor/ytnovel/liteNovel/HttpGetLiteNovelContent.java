/*
 * Fetches the text of one lite novel and reshapes it for display. runTask fills the query
 * parameters and starts the request. parseJson reads the praise and favorite flags, decodes the
 * "value" payload into chapters, and splits every chapter into one entry per line. It also keeps
 * the optional hasMore flag and the decoded novelDetail on the task, then gives the paragraph list
 * and the task itself to the listener, which reads those extra fields through the getters.
 */
package com.soltenor.ytnovel.liteNovel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetLiteNovelContent extends HttpRequestBaseTask<List<ModelLiteNovelChapter>>{

    //是否有下一页
    private int hasMore;

    /**
     * Set only when the response has a novelDetail key whose decoded text parses; otherwise it
     * keeps its previous value, null on a fresh task.
     */
    private ModelLiteNovel liteNovel;

    //是否点赞了
    private boolean praise;

    //是否收藏了
    private boolean favorite;

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/getLiteNovelContent.php";
    }

    @Override
    protected void parseJson(JSONObject rootJson) throws JSONException {
        // getBoolean throws JSONException when either flag is missing, which leaves parseJson
        // before the listener is called.
        praise = rootJson.getBoolean("praise");
        favorite = rootJson.getBoolean("favorite");
        String value = rootJson.getString("value");
        value = BusinessUtil.decodeKeyForObject(value);
        Type type = new TypeToken<List<ModelLiteNovelChapter>>() {}.getType();
        // Starting from an empty list means a Gson error caught below leaves nothing to split and
        // gives the listener an empty result.
        List<ModelLiteNovelChapter> data = new ArrayList<>();
        Gson gson = new Gson();
        try {
            data = gson.fromJson(value, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        //按换行把每章内容拆成段落
        List<ModelLiteNovelChapter> formatData = new ArrayList<>();
        for(ModelLiteNovelChapter d : data){
            // A chapter whose content is "a\nb" becomes two entries, "a" with order 0 and "b" with
            // order 1, both with the chapter's id and price; split drops trailing empty strings
            // but keeps empty lines in the middle.
            String[] split =  d.getContent().split("\n");
            // order restarts at 0 for each chapter, so it is a paragraph index within one chapter
            // and id plus order names a paragraph.
            int order = 0;
            for(String s : split){
                ModelLiteNovelChapter mp = new ModelLiteNovelChapter();
                mp.setContent(s);
                mp.setPrice(d.getPrice());
                mp.setId(d.getId());

                mp.setOrder(order++);
                formatData.add(mp);
            }
        }

        // When the key is absent, hasMore keeps its previous value, 0 on a fresh task.
        if(rootJson.has("hasMore")){
            hasMore = rootJson.getInt("hasMore");
        }
        if(rootJson.has("novelDetail")){
            String novelJson = rootJson.getString("novelDetail");
            novelJson = BusinessUtil.decodeKeyForObject(novelJson);
            try {
                liteNovel = gson.fromJson(novelJson, ModelLiteNovel.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(mListener != null){
            mListener.responseSuccess(formatData,this);
        }
    }

    public int getHasMore() {
        return hasMore;
    }

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }

    public ModelLiteNovel getLiteNovel() {
        return liteNovel;
    }

    public void setLiteNovel(ModelLiteNovel liteNovel) {
        this.liteNovel = liteNovel;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Each int is sent as its decimal string, and historyId goes out under the name
     * historyChapterId; needDetail=1 is added only when needDetail is true, and openId only when
     * signed-in user info is present.
     */
    public static void runTask(int liteNovelId,int lastChapterId, int historyId,boolean needDetail,
                               OnHttpRequestListener<List<ModelLiteNovelChapter>> listener) {
        HttpGetLiteNovelContent task = new HttpGetLiteNovelContent();
        task.getUrlParameters().put("liteNovelId", liteNovelId + "");
        task.getUrlParameters().put("lastChapterId", lastChapterId + "");
        task.getUrlParameters().put("historyChapterId", historyId + "");

        if(needDetail){
            task.getUrlParameters().put("needDetail","1");
        }

        if(AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }
}

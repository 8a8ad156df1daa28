/*
 * Fetches a page of books belonging to one subject, along with that subject's details when the
 * server includes them. runTask sends page, size and subjectId. parseJson decodes the "value"
 * array into ModelBook objects, flags each as not local, then decodes the optional "subject" field
 * into this task. The listener receives the list and the task, so it can call getSubject in the
 * callback.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookSubject;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelSubjectBookList extends
        HttpRequestBaseTask<List<ModelBook>> {
    /**
     * Filled by parseJson only when the response has a "subject" key; otherwise it stays null on a
     * new task.
     */
    private ModelBookSubject subject;
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/getNovelSubjectBookList.php";
    }

    @Override
    protected void parseJson(JSONObject result) throws JSONException {
        String data = result.getString("value");
        Type type = new TypeToken<List<ModelBook>>() {
        }.getType();
        Gson gson = new Gson();
        List<ModelBook> list = gson.fromJson(data, type);
        // Every book from the server is marked as not local; an empty array skips the loop.
        for (ModelBook book : list) {
            book.setLocalBook(false);
        }
        // The subject is optional, so a decode failure is only printed and the book list is still
        // delivered. The book list above has no such guard, so a bad "value" stops parseJson
        // before this point.
        if(result.has("subject")){
            try{
                subject = gson.fromJson(result.getString("subject"),ModelBookSubject.class);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    public static void runTask(int page,int size,int subjectId,
                               HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>> listener) {
        HttpGetNovelSubjectBookList task = new HttpGetNovelSubjectBookList();
        task.getUrlParameters().put("page", page+"");
        task.getUrlParameters().put("size", size+"");
        task.getUrlParameters().put("subjectId", subjectId+"");
        task.setListener(listener);
        task.executeMyExecutor();
    }
    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public ModelBookSubject getSubject() {
        return subject;
    }

    public void setSubject(ModelBookSubject subject) {
        this.subject = subject;
    }
}

package com.soltenor.ytnovel.manager;

import com.soltenor.ytnovel.asynctask.HttpGetWebList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.model.ModelWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of web pages the reader links at the end of a chapter, fetched once at start.
 */
public class WebListManager {
    private static WebListManager instance;

    private final List<ModelWeb> mWebs = new ArrayList<>();

    public static WebListManager getInstance() {
        if (instance == null) {
            synchronized (WebListManager.class) {
                if (instance == null) {
                    instance = new WebListManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the list; on success it replaces the one held. Failures keep the old list.
     */
    public void startRequest() {
        HttpGetWebList.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelWeb>>() {
            @Override
            public void responseSuccess(List<ModelWeb> data) {
                if (data != null) {
                    mWebs.clear();
                    mWebs.addAll(data);
                }
            }

            @Override
            public void responseSuccess(List<ModelWeb> data, HttpRequestBaseTask<List<ModelWeb>> task) {
                responseSuccess(data);
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
            }

            @Override
            public void responseException(Exception e, Object task) {
            }
        });
    }

    /**
     * The pages held, never null.
     */
    public List<ModelWeb> getWebs() {
        return mWebs;
    }
}

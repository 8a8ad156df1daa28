/*
 * Lists a novel's server-side draft ideas and opens the detail screen for a tapped one. The novel
 * extra supplies the id for the request, a successful response replaces the contents of ideas, and
 * the adapter built on ideas is notified so the list redraws. The same request runs once from
 * initOver and again whenever the list's load-more listener fires.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterServerIdeaList;
import com.soltenor.ytnovel.asynctask.HttpGetNovelIdeaList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelServerNovel;
import com.soltenor.ytnovel.model.ModelServerNovelIdea;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityServerIdeaList extends ActivityFrame {
    public static final String NOVEL = "novel";

    private List<ModelServerNovelIdea> ideas;
    private LoadMoreListView listView;
    private AdapterServerIdeaList adapter;

    private ModelServerNovel mNovel;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_server_idea_list);
    }

    @Override
    protected void initValues() {
        mNovel = (ModelServerNovel) getIntent().getSerializableExtra(NOVEL);

        // ideas is created before the adapter that receives it; the click handler and response
        // callback both work on this list.
        ideas = new ArrayList<>();
        adapter = new AdapterServerIdeaList(ideas, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("草稿箱");
        btnBack.setVisibility(View.VISIBLE);

        listView.setEmptyViewEmpty();
        listView.getTvEmpty().setText("还有没备份记录");
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivityFrame, ActivityServerIdeaDetail.class);
                // position indexes ideas directly, and the novel is passed along so the detail
                // screen can restore into the matching local novel.
                intent.putExtra(ActivityServerIdeaDetail.IDEA, (Serializable) ideas.get(position));
                intent.putExtra(ActivityServerIdeaDetail.NOVEL, mNovel);
                startActivity(intent);
            }
        });

        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                // A load-more event reruns the whole request, and since the response clears before
                // adding, repeat loads do not duplicate entries.
                requestIdeas();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void initOver() {
        requestIdeas();
    }

    private void requestIdeas() {
        // The empty view shows a loading state while waiting; success switches it to the empty
        // message, failure or an exception to a refresh state.
        listView.setEmptyViewPbLoading();
        // The arguments 0 and 10000 are fixed; only the one-argument responseSuccess acts on the
        // data, while the overload that also takes the task does nothing.
        HttpGetNovelIdeaList.runTask(mNovel.getId(), 0, 10000, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelServerNovelIdea>>() {
            @Override
            public void responseSuccess(List<ModelServerNovelIdea> datas, HttpRequestBaseTask<List<ModelServerNovelIdea>> baseTask) {

            }

            @Override
            public void responseSuccess(List<ModelServerNovelIdea> datas) {
                // Clearing before adding makes the list mirror exactly the latest response.
                ideas.clear();
                ideas.addAll(datas);
                adapter.notifyDataSetChanged();
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object o) {
                listView.showRefresh();
                listView.setEmptyViewRefresh();
            }

            @Override
            public void responseException(Exception e, Object o) {
                listView.showRefresh();
                listView.setEmptyViewRefresh();
            }
        });
    }
}

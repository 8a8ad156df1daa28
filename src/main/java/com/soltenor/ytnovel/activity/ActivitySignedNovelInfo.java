/*
 * Shows statistics for one signed novel: a list of strings fetched by the novel's publish id,
 * under a header that holds a prompt text and two income buttons. initOver and the list's
 * load-more callback both call requestInfo, which replaces the whole list with the result and
 * fills the prompt from the task's extra info. Tapping a row opens ActivitySignedNovelMonthData
 * with that row's string as its title. Each button opens ActivitySignedNovelChannelIncome with a
 * fixed heading that selects the income type there, and a button is made visible only when the
 * prompt names its income type.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSignedNovelInfo;
import com.soltenor.ytnovel.asynctask.HttpGetSignedNovelInfo;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：已签约小说的数据统计
 */
 public class ActivitySignedNovelInfo extends ActivityFrame {
    public static final String NOVEL = "novel";
    private ModelNovel mNovel;
    private List<String> mItems;
    private LoadMoreListView listView;
    private AdapterSignedNovelInfo adapter;

    private TextView tvPrompt;             //说明
    private Button btnChannelIncome;       //渠道分成按钮
    private Button btnAudioIncome;         //有声分成按钮

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_singed_novel_info);
    }

    @Override
    protected void initValues() {
        mItems = new ArrayList<>();
        // The novel must be in the intent, because its publish id is read for every request and by
        // both buttons.
        mNovel = (ModelNovel) getIntent().getSerializableExtra(NOVEL);
        adapter = new AdapterSignedNovelInfo(mItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);

        // The header is part of the list, so it scrolls with the rows and takes adapter position
        // 0.
        View headerView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_activity_signed_novel_info_header, null);
        listView.addHeaderView(headerView);

        tvPrompt = (TextView) headerView.findViewById(R.id.tvPrompt);
        btnAudioIncome = (Button) headerView.findViewById(R.id.btnAudioIncome);
        btnChannelIncome = (Button) headerView.findViewById(R.id.btnChannelIncome);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("数据统计");
        btnRight.setVisibility(View.GONE);
        BusinessUtil.setButtonBackground(btnAudioIncome);
        BusinessUtil.setButtonBackground(btnChannelIncome);
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first row is the header view
                position--;
                // After the shift, a tap on the first data row gives 0 and reads mItems.get(0). A
                // tap on the header gives -1, and any row past the items, such as a footer, fails
                // the size check, so neither opens anything.
                if(position < mItems.size() && position >= 0){
                    Intent intent = new Intent(mActivityFrame, ActivitySignedNovelMonthData.class);
                    intent.putExtra("novel", mNovel);
                    intent.putExtra("title", mItems.get(position));
                    startActivity(intent);
                }
            }
        });

        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                requestInfo();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        btnChannelIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivitySignedNovelChannelIncome.class);
                // This literal must equal the string ActivitySignedNovelChannelIncome compares
                // against, or that screen sends no request.
                intent.putExtra(ActivitySignedNovelChannelIncome.TITLE, "渠道分成");
                intent.putExtra(ActivitySignedNovelChannelIncome.BOOK_ID, mNovel.getPublishId());
                startActivity(intent);
            }
        });

        btnAudioIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivitySignedNovelChannelIncome.class);
                // Same target as the channel button; only this heading differs, and it selects the
                // audio request there.
                intent.putExtra(ActivitySignedNovelChannelIncome.TITLE, "有声分成");
                intent.putExtra(ActivitySignedNovelChannelIncome.BOOK_ID, mNovel.getPublishId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        requestInfo();
    }

    private void requestInfo(){
        listView.setEmptyViewPbLoading();
        HttpGetSignedNovelInfo.runTask(mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<List<String>>() {
            @Override
            public void responseSuccess(List<String> result) {

            }

            @Override
            public void responseSuccess(List<String> result, HttpRequestBaseTask<List<String>> task) {
                // The prompt comes from the task object rather than the result list, so the cast
                // relies on the task handed back being an HttpGetSignedNovelInfo. trim drops line
                // breaks left at either end after the replace.
                String prompt = ((HttpGetSignedNovelInfo)task).getInfo().replace("<br>", "\n").trim();
                tvPrompt.setText(prompt);

                // Clearing first makes a repeat request replace the rows instead of appending a
                // second copy.
                mItems.clear();
                mItems.addAll(result);
                adapter.notifyDataSetChanged();
                // Replaces the loading state that requestInfo set at its start.
                listView.setEmptyViewEmpty();

                // Buttons are only ever shown here and never hidden, so a later reload whose
                // prompt lacks the word leaves an already shown button in place.
                if(prompt.contains("渠道分成")){
                    btnChannelIncome.setVisibility(View.VISIBLE);
                }
                if(prompt.contains("有声分成")){
                    btnAudioIncome.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object object) {
                // On failure the empty view switches from loading to its refresh state.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }

            @Override
            public void responseException(Exception e, Object object) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }
        });
    }
}

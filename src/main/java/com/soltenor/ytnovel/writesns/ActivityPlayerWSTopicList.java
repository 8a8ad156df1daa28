/*
 * Shows one player's published write-sns topics and given answers in two switchable tabs, each a
 * LoadMoreListView with its own list, adapter and page index. Topics are requested once the screen
 * is built (initOver). Answers are fetched lazily the first time the answer tab is shown, and
 * loadingReply stops a second first request from starting. Each successful response appends to its
 * list, advances that tab's page index, and shows or hides the load-more footer, whose doLoadData
 * asks for the next page. Tapping an item starts the topic or answer detail screen with the tapped
 * model.
 */
package com.soltenor.ytnovel.writesns;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A player's ("player") write-sns activity in two tabs: the topics they published and the answers
 * they gave, 20 per request each. A topic opens ActivityReplyWSTopic, an answer opens
 * ActivityPlayerWSTopicReplyDetail.
 */
public class ActivityPlayerWSTopicList extends ActivityFrame {

    /**
     * Read from the "player" extra; its id filters both requests and its nickname goes into the
     * title.
     */
    private ModelPlayer mPlayer;
    private TextView tvTab1, tvTab2;
    private View ll1, ll2;
    private LoadMoreListView listViewTopic, listViewReply;
    private List<ModelWSTopic> mTopics;
    private List<ModelWSTopicReply> mReplys;
    private AdapterWSTopicList topicAdapter;
    private ActivitySnsTopicReply.ReplyAdapter<ModelWSTopicReply> replyAdapter;
    /**
     * Zero-based page number of the next request for each tab; each rises by one only after a
     * successful response.
     */
    private int indexTopic, indexReply;
    /**
     * True while an answer request is in flight; it stops selectTab from starting a second one.
     */
    private boolean loadingReply;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_tab_two_list);
    }

    @Override
    protected void initValues() {
        mPlayer = (ModelPlayer) getIntent().getSerializableExtra("player");
        mTopics = new ArrayList<>();
        topicAdapter = new AdapterWSTopicList(mTopics, mActivityFrame);
        mReplys = new ArrayList<>();
        replyAdapter = new ActivitySnsTopicReply.ReplyAdapter<>(mReplys, mActivityFrame);
    }

    @Override
    protected void initViews() {
        tvTab1 = (TextView) findViewById(R.id.tvTab1);
        tvTab2 = (TextView) findViewById(R.id.tvTab2);
        ll1 = findViewById(R.id.ll1);
        ll2 = findViewById(R.id.ll2);
        listViewTopic = (LoadMoreListView) findViewById(R.id.listView1);
        listViewReply = (LoadMoreListView) findViewById(R.id.listView2);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(BusinessUtil.getUserRemarkName(mPlayer.getId(), mPlayer.getNickName()) + "的写作讨论");
        tvTab1.setText("帖子");
        tvTab2.setText("回答");
        listViewTopic.getTvEmpty().setText("还没有发布过帖子");
        listViewReply.getTvEmpty().setText("还没有回答过帖子");
        // Opens on the topic tab; because topics is true here, this call does not start an answer
        // request.
        selectTab(true);
    }

    private void selectTab(boolean topics) {
        // Only one list container is visible at a time; the other is GONE so it takes up no space.
        ll1.setVisibility(topics ? View.VISIBLE : View.GONE);
        ll2.setVisibility(topics ? View.GONE : View.VISIBLE);
        int unselected = getResources().getColor(R.color.un_selected_color);
        tvTab1.setTextColor(topics ? BusinessUtil.getSelectedColor() : unselected);
        tvTab2.setTextColor(topics ? unselected : BusinessUtil.getSelectedColor());
        // Lazy first load: it runs only when switching to answers with nothing loaded and no
        // request pending. After a failed first request the index is still 0 and the list still
        // empty, so opening the tab again retries.
        if (!topics && !loadingReply && indexReply == 0 && mReplys.size() == 0) {
            requestReplys();
        }
    }

    @Override
    protected void setListeners() {
        tvTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(true);
            }
        });
        tvTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(false);
            }
        });
        listViewTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the data size belong to extra rows such as the load-more
                // footer, and tapping them opens nothing.
                if (position >= mTopics.size()) return;
                Intent intent = new Intent(mActivityFrame, ActivityReplyWSTopic.class);
                intent.putExtra("topic", (Serializable) mTopics.get(position));
                intent.putExtra("topicPos", position);
                startActivity(intent);
            }
        });
        listViewReply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mReplys.size()) return;
                Intent intent = new Intent(mActivityFrame, ActivityPlayerWSTopicReplyDetail.class);
                intent.putExtra(ActivityPlayerWSTopicReplyDetail.TOPIC_REPLY, mReplys.get(position));
                intent.putExtra(ActivityPlayerWSTopicReplyDetail.PLAYER, mPlayer);
                startActivity(intent);
            }
        });
        listViewTopic.setOnLoadMoreListViewListener(new LoadMore() {
            @Override
            public void doLoadData() {
                requestTopics();
            }
        });
        listViewReply.setOnLoadMoreListViewListener(new LoadMore() {
            @Override
            public void doLoadData() {
                requestReplys();
            }
        });
    }

    /**
     * Empty scroll callbacks, so each list's listener only has to supply doLoadData.
     */
    private abstract class LoadMore implements LoadMoreListView.OnLoadMoreListViewListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    @Override
    protected void setAdapters() {
        listViewTopic.setAdapter(topicAdapter);
        listViewReply.setAdapter(replyAdapter);
    }

    @Override
    protected void initOver() {
        requestTopics();
    }

    private void requestTopics() {
        // Shows the loading indicator in the empty view until the response arrives.
        listViewTopic.setEmptyViewPbLoading();
        HttpGetPlayerWSTopicList.runTask(indexTopic, 20, mPlayer.getId(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelWSTopic>>() {
            // Left empty; the list update happens in the overload that also receives the task.
            @Override
            public void responseSuccess(List<ModelWSTopic> result) {
            }

            @Override
            public void responseSuccess(List<ModelWSTopic> result, HttpRequestBaseTask<List<ModelWSTopic>> task) {
                // A full page of 20 means more may remain, so the footer stays for another
                // request. For example, 20 results keep the footer and the next call asks for page
                // 1, while 7 results remove it and paging stops.
                if (result.size() >= 20) {
                    listViewTopic.addFooterLoadMore();
                } else {
                    listViewTopic.removeFooterLoadMore();
                }
                // Results are appended, not replaced, so earlier pages stay in the list.
                mTopics.addAll(result);
                topicAdapter.notifyDataSetChanged();
                indexTopic++;
                // Switches the empty view to its no-topics text, which shows only if the list is
                // still empty.
                listViewTopic.setEmptyViewEmpty();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // The index is not advanced on failure, so a retry asks for the same page again.
                listViewTopic.setEmptyViewRefresh();
                listViewTopic.showRefresh();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                listViewTopic.setEmptyViewRefresh();
                listViewTopic.showRefresh();
            }
        });
    }

    private void requestReplys() {
        // Set before the request starts, so switching tabs while it is pending does not start
        // another.
        loadingReply = true;
        listViewReply.setEmptyViewPbLoading();
        HttpGetPlayerWSTopicReplyList.runTask(indexReply, 20, mPlayer.getId(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelWSTopicReply>>() {
            @Override
            public void responseSuccess(List<ModelWSTopicReply> result) {
            }

            @Override
            public void responseSuccess(List<ModelWSTopicReply> result, HttpRequestBaseTask<List<ModelWSTopicReply>> task) {
                if (result.size() >= 20) {
                    listViewReply.addFooterLoadMore();
                } else {
                    listViewReply.removeFooterLoadMore();
                }
                mReplys.addAll(result);
                replyAdapter.notifyDataSetChanged();
                indexReply++;
                // Cleared on success, on failure and on exception alike, so the flag does not stay
                // set whatever the outcome.
                loadingReply = false;
                listViewReply.setEmptyViewEmpty();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                loadingReply = false;
                listViewReply.setEmptyViewRefresh();
                listViewReply.showRefresh();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                loadingReply = false;
                listViewReply.setEmptyViewRefresh();
                listViewReply.showRefresh();
            }
        });
    }
}

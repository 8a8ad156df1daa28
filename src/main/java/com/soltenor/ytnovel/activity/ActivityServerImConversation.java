/*
 * Lists the chat conversations stored on the server, 20 per page, with an optional keyword filter
 * that the user submits with the right button. startSearch sends the current pageIndex and keyword
 * and appends the results to mPlayers, which the adapter renders. mHttpGetImConversations is
 * non-null only while a request is pending; the load-more callback uses it to avoid starting a
 * second fetch. A new search resets the page and list first. Tapping a row copies the
 * conversation's user fields into a ModelPlayer and opens ActivityServerImChatDetail under its
 * PLAYER key.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterMessageImMsgServer;
import com.soltenor.ytnovel.asynctask.HttpGetImConversations;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelServerConversation;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

        public class ActivityServerImConversation extends ActivityFrame {

            private EditText etSearch;
            private LoadMoreListView listView;
            private TextView tvPrompt;

            /**
             * Conversation rows shown by the adapter, in the order the server returned them across
             * pages.
             */
            private List<ModelServerConversation> mPlayers;
            private AdapterMessageImMsgServer adapter;
            /**
             * Null until the first search, so the first load sends a null keyword.
             */
            private String keyword;
            /**
             * Pages loaded for the current keyword; reset to 0 by a new search.
             */
            private int pageIndex;
            /**
             * Pending request; set by startSearch and cleared by every callback that passes the
             * identity check.
             */
            private HttpGetImConversations mHttpGetImConversations;

            @Override
            protected void setMyContentView() {
                setContentView(R.layout.yt_activity_server_conversation);
            }

            @Override
            protected void initValues() {
                mPlayers = new ArrayList<>();
                adapter = new AdapterMessageImMsgServer(mPlayers, mActivityFrame);
            }

            @Override
            protected void initViews() {
                etSearch = (EditText) findViewById(R.id.etSearch);
                tvPrompt = (TextView) findViewById(R.id.tvPrompt);
                listView = (LoadMoreListView) findViewById(R.id.listView);
            }

            @Override
            protected void setValuesForViews() {
            }

            @Override
            protected void setListeners() {
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MethodsUtil.hideKeybord(mActivityFrame);
                        // Text is captured once here, so later edits do not affect paging until
                        // the button is pressed again.
                        keyword = etSearch.getText().toString();
                        pageIndex = 0;
                        mPlayers.clear();
                        // Clearing and notifying before the request removes the old results at
                        // once. Replacing the pending task makes any older response fail its
                        // identity check.
                        adapter.notifyDataSetChanged();
                        startSearch();
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // ignore clicks on the load-more footer
                        if (position >= mPlayers.size()) {
                            return;
                        }
                        Intent intent = new Intent(mActivityFrame, ActivityServerImChatDetail.class);
                        // ActivityServerImChatDetail reads at least the id and nickname from this
                        // object, so both must be copied.
                        ModelPlayer player = new ModelPlayer();
                        ModelServerConversation conversation = mPlayers.get(position);
                        player.setId(conversation.getUserId());
                        player.setNickName(conversation.getNickName());
                        player.setHeaderUrl(conversation.getUserHeadUrl());
                        player.setIsSigned(conversation.getUserIsSigned());
                        player.setSignLevel(conversation.getUserSignLevel());
                        player.setVip(conversation.isUserIsVip());
                        player.setSex(conversation.getUserSex());
                        intent.putExtra(ActivityServerImChatDetail.PLAYER, player);
                        startActivity(intent);
                    }
                });
                // Every callback is empty, so typing alone never triggers a search.
                etSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                tvPrompt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BusinessUtil.gotoVipCenter(mActivityFrame, 1);
                    }
                });
                listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void doLoadData() {
                        // A pending request blocks a second page fetch, so the same pageIndex is
                        // never requested twice at once.
                        if (mHttpGetImConversations != null) {
                            return;
                        }
                        startSearch();
                    }
                });
            }

            @Override
            protected void setAdapters() {
                listView.setAdapter(adapter);
            }

            @Override
            protected void initOver() {
                startSearch();
            }

            private void startSearch() {
                // Shows a loading state in the list's empty view while the request runs.
                listView.setEmptyViewPbLoading();
                mHttpGetImConversations = HttpGetImConversations.runTask(pageIndex, 20, keyword, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelServerConversation>>() {
                    @Override
                    public void responseSuccess(List<ModelServerConversation> players, HttpRequestBaseTask<List<ModelServerConversation>> task) {
                        if (mHttpGetImConversations == task && !isFinishing()) {
                            // A full page of 20 may have successors, so the load-more footer is
                            // kept; a shorter page removes it.
                            if (players.size() >= 20) {
                                listView.addFooterLoadMore();
                            } else {
                                listView.removeFooterLoadMore();
                            }
                            if (pageIndex == 0) {
                                // Also covers the first load from initOver, when nothing has been
                                // cleared beforehand.
                                mPlayers.clear();
                            }
                            mPlayers.addAll(players);
                            adapter.notifyDataSetChanged();
                            // After a load the empty view switches to its empty state, which shows
                            // only when no rows came back.
                            listView.setEmptyViewEmpty();
                            pageIndex++;
                            // Marks the fetch idle, which lets doLoadData start the next page.
                            mHttpGetImConversations = null;
                        }
                    }

                    @Override
                    public void responseSuccess(List<ModelServerConversation> modelServerConversations) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed modelHttpFailed, Object o) {
                        if (mHttpGetImConversations == o && !isFinishing()) {
                            // pageIndex is unchanged, so a retry asks for the same page again.
                            listView.setEmptyViewRefresh();
                            listView.showRefresh();
                            mHttpGetImConversations = null;
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object o) {
                        if (mHttpGetImConversations == o && !isFinishing()) {
                            // Exceptions are handled the same way as server failures.
                            listView.setEmptyViewRefresh();
                            listView.showRefresh();
                            mHttpGetImConversations = null;
                        }
                    }
                });
            }
        }

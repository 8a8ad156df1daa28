/*
 * Lists the user's cloud-backed novels page by page, 20 at a time, and handles what happens when
 * one is tapped. A novel whose enable flag is 0 gets a dialog to restore its backup, delete it for
 * good, or cancel. Any other novel opens ActivityRecycleBinServerChapter to show its deleted
 * chapters. Restoring sets the flag to 1 in place on success. Permanent deletion needs a second
 * confirmation and removes the novel from the list on success. Each network action shows a
 * progress dialog that every callback dismisses.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterServerNovelList;
import com.soltenor.ytnovel.asynctask.HttpDeleteBackupBook;
import com.soltenor.ytnovel.asynctask.HttpEnableBackupBook;
import com.soltenor.ytnovel.asynctask.HttpGetServerNovelList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelServerNovel;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecycleBinServerNovel extends ActivityFrame
{

    private LoadMoreListView listView;

    private AdapterServerNovelList adapter;

    /**
     * Accumulates every page received; the adapter is built over it.
     */
    private List<ModelServerNovel> novels;

    /**
     * Next page to request. It starts at 0 and is raised only after a successful page.
     */
    private int mPageIndex;

    @Override
    protected void setMyContentView()
    {
        setContentView(R.layout.yt_activity_server_novel_list);
    }

    @Override
    protected void initValues()
    {
        novels = new ArrayList<>();
        adapter = new AdapterServerNovelList(novels, mActivityFrame);
        adapter.setAll(true);
    }

    @Override
    protected void initViews()
    {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews()
    {
        tvTitle.setText("云端回收站");
        btnBack.setVisibility(View.VISIBLE);
        listView.setEmptyViewEmpty();
        // The empty text gets a grey colour and a 14sp size here instead of the layout defaults.
        listView.getTvEmpty().setTextColor(Color.parseColor("#888888"));
        listView.getTvEmpty().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        // The layout's login-user and login-device sections are hidden, so only the novel list
        // shows.
        findViewById(R.id.llLoginUsers).setVisibility(View.GONE);
        findViewById(R.id.llLoginDevices).setVisibility(View.GONE);
    }

    @Override
    protected void setListeners()
    {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Ignores taps on rows past the loaded novels, such as the load-more footer.
                if (position >= novels.size())
                {
                    return;
                }
                final ModelServerNovel novel = novels.get(position);
                // Only a flag of exactly 0 takes the dialog path. Any other value, including the 1
                // set after a restore, falls through to the chapter list.
                if (novel.getEnable() == 0)
                {
                    //云端备份已经被删除
                    DialogUtil.showThreeButtonDialog(mActivityFrame, "提示", "此书的云端备份已经删除,是否需要恢复此书的云端备份?",
                            "恢复", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    enableBackupBook(novel);
                                }
                            },
                            "彻底删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    showDeletePromptDialog(novel);
                                }
                            },
                            "取消", null, true);

                    // Returning here keeps the chapter screen from opening for a novel whose
                    // backup is deleted.
                    return;
                }
                Intent intent = new Intent(mActivityFrame, ActivityRecycleBinServerChapter.class);
                // Passes the novel under the key that ActivityRecycleBinServerChapter reads in
                // initValues.
                intent.putExtra(ActivityRecycleBinServerChapter.NOVEL, novels.get(position));
                startActivity(intent);
            }
        });

        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {
            }

            @Override
            public void doLoadData()
            {
                // Loads the next page at the current mPageIndex.
                requestNovels();
            }
        });
    }

    @Override
    protected void setAdapters()
    {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver()
    {
        requestNovels();
    }

    private void requestNovels()
    {
        listView.setEmptyViewPbLoading();
        // Requests 20 novels per page; the same 20 decides below whether the load-more footer
        // stays.
        HttpGetServerNovelList.runTask(1, mPageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelServerNovel>>()
        {
            // For this request the data arrives in the two-argument responseSuccess; the
            // one-argument overload is empty.
            @Override
            public void responseSuccess(List<ModelServerNovel> object, HttpRequestBaseTask<List<ModelServerNovel>> request)
            {
                listView.setVisibility(View.VISIBLE);
                // A full page of 20 keeps the load-more footer. A shorter page, for example 12, is
                // taken as the last one and the footer is removed.
                if (object.size() >= 20)
                {
                    listView.addFooterLoadMore();
                }
                else {
                    listView.removeFooterLoadMore();
                }
                // Pages are appended, so earlier novels stay in the list.
                novels.addAll(object);
                adapter.notifyDataSetChanged();
                mPageIndex++;
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseSuccess(List<ModelServerNovel> object)
            {

            }

            @Override
            public void responseFailed(ModelHttpFailed reason, Object request)
            {
                // On failure or exception mPageIndex is left unchanged, so a retry asks for the
                // same page.
                listView.showRefresh();
                listView.setEmptyViewRefresh();
            }

            @Override
            public void responseException(Exception e, Object request)
            {
                listView.showRefresh();
                listView.setEmptyViewRefresh();
            }
        });
    }

    private void enableBackupBook(final ModelServerNovel novel)
    {
        // The progress dialog opened here is dismissed in every callback that carries a response,
        // so it cannot stay up after success, failure or exception.
        showProgressDialog("正在发送请求...",null);
        HttpEnableBackupBook.runTask(novel.getId(), 0, new HttpRequestBaseTask.OnHttpRequestListener<String>()
        {
            @Override
            public void responseSuccess(String s, HttpRequestBaseTask<String> request)
            {

            }

            // Restore results arrive in this one-argument overload; the two-argument one above is
            // empty.
            @Override
            public void responseSuccess(String object)
            {
                dismissProgressDialog();
                // Updating the flag in place means the next tap opens the chapter list without
                // reloading the page.
                novel.setEnable(1);
                adapter.notifyDataSetChanged();
                // Shows the server's reply text in a one-button dialog.
                DialogUtil.showOneButtonDialog(mActivityFrame,
                        "提示", "" + object,
                        "知道了",null,true);
            }

            @Override
            public void responseFailed(ModelHttpFailed reason, Object request)
            {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object request)
            {
                dismissProgressDialog();
            }
        });
    }

    private void showDeletePromptDialog(final ModelServerNovel novel)
    {
        // The novel's name goes into the prompt so the user can see which book will be deleted for
        // good.
        String prompt = "你确定要彻底删除《" + novel.getName() + "》" +
                "吗？彻底删除后此书的云端备份永远无法找回，请考虑清楚了再彻底删除！";
        // Only the first button, labelled for permanent deletion, has a listener; the other button
        // just closes the dialog.
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", prompt, "彻底删除",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        deleteBook(novel);
                    }
                }, "再想想", null, true);
    }

    private void deleteBook(final ModelServerNovel novel)
    {
        showProgressDialog("正在发送请求...",null);
        HttpDeleteBackupBook.runTask(novel.getId(), 2, new HttpRequestBaseTask.OnHttpRequestListener<String>()
        {

            @Override
            public void responseSuccess(String s) {
            }

            // Delete results arrive in this two-argument overload, unlike enableBackupBook, which
            // handles the one-argument one.
            @Override
            public void responseSuccess(String s, HttpRequestBaseTask<String> request) {
                dismissProgressDialog();
                MethodsUtil.showToast("" + s);
                // Removes the novel object from the list and redraws, showing the server message
                // as a toast first.
                novels.remove(novel);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void responseFailed(ModelHttpFailed reason, Object request) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object request) {
                dismissProgressDialog();
            }
        });

    }
}

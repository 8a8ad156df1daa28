/*
 * Searches numbers by keyword, lists the matches, and can ask the server to change the account's
 * number to one of them. A search starts from the keyboard's search action or from the button. It
 * clears the shown list and passes the trimmed keyword to HttpSearchYtNumber, whose listener
 * appends results to numbers (the adapter's list) and moves the list's empty view between loading,
 * empty and refresh states. requestSeq ties each reply to the search that started it.
 * startChangeYtNumberRequest needs a bound account, runs HttpExchangeYtNumber behind a progress
 * dialog, and on success writes the new number and the returned coin value into the shared user
 * info.
 */
package com.soltenor.ytnovel.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterYtNumber;
import com.soltenor.ytnovel.asynctask.HttpExchangeYtNumber;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpSearchYtNumber;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelYtNumber;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearchYtNumber extends ActivityFrame {
    private EditText etSearch;
    private Button btnSearch;
    private LoadMoreListView listView;
    private AdapterYtNumber adapter;
    /**
     * Backing list of the adapter: cleared before each search and filled only by the reply that
     * matches the latest search.
     */
    private List<ModelYtNumber>numbers;
    private String keyword;
    /**
     * Set to true when a search starts and back to false once the reply of the latest search has
     * been handled.
     */
    private boolean isRequesting;
    /**
     * Incremented once per search; each listener keeps its own copy to check whether it still
     * belongs to the latest search.
     */
    private int requestSeq;
    /**
     * The exchange task most recently started. Its callbacks compare themselves against this field
     * and return early if it has been replaced by a newer task.
     */
    HttpExchangeYtNumber mHttpExchangeYtNumber ;
    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_search_yt_number);
    }

    @Override
    protected void initValues() {
        numbers = new ArrayList<>();
        adapter = new AdapterYtNumber(numbers,mActivityFrame);
    }

    @Override
    protected void initViews() {
        etSearch = findViewById(R.id.etSearch);
        btnSearch = findViewById(R.id.btnSearch);
        listView = findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        etSearch.setText(keyword);
        // Puts the caret after any keyword shown in the field.
        etSearch.setSelection(etSearch.getText().toString().length());
        listView.getTvEmpty().setText("没有搜索结果");
    }

    @Override
    protected void setListeners() {
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed (returns true); other actions return
                // false, so the editor keeps its default handling.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    keyword = etSearch.getText().toString().trim();
                    if (keyword.length() >= 1) {
                        // Clearing before the request matters because the success callback appends
                        // rather than replaces; without it, results from earlier searches would
                        // stay in the list.
                        numbers.clear();
                        adapter.notifyDataSetChanged();
                        startRequest();
                    }
                    else{
                        MethodsUtil.showToast("请输入搜索关键字");
                    }
                    return true;
                }
                return false;
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = etSearch.getText().toString().trim();
                // Same rule as the keyboard path: a keyword that is empty after trimming shows a
                // toast and sends no request.
                if (keyword.length() >= 1) {
                    numbers.clear();
                    adapter.notifyDataSetChanged();
                    startRequest();
                }
                else{
                    MethodsUtil.showToast("请输入搜索关键字");
                }
            }
        });


    }

    @Override
    protected void setAdapters() {

        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {

    }
    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * A new search supersedes one still in flight, and replies to the older search are ignored.
     * All three callbacks below reset the flag.
     */
    private void startRequest(){
        // Example: searching "a" gives seq 1, and searching "ab" before that reply arrives gives
        // seq 2. When the reply for seq 1 then arrives, 1 != requestSeq (2), so it is dropped and
        // only the "ab" results are appended.
        final int seq = ++requestSeq;
        isRequesting = true;
        // Shows the loading state in the list's empty view until a reply ends it.
        listView.setEmptyViewPbLoading();
        HttpSearchYtNumber.runTask(keyword, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelYtNumber>>() {
            @Override
            public void responseSuccess(List<ModelYtNumber> modelCategories, HttpRequestBaseTask<List<ModelYtNumber>> task) {
                if (seq != requestSeq) {
                    return;
                }
                numbers.addAll(modelCategories);
                adapter.notifyDataSetChanged();
                // Once data has arrived, the empty view switches to the no-results text set in
                // setValuesForViews, which shows only if the reply was an empty list.
                listView.setEmptyViewEmpty();
                isRequesting = false;
            }

            // This listener reacts only to the overload that also receives the task; this one is
            // left empty.
            @Override
            public void responseSuccess(List<ModelYtNumber> modelCategories) {

            }

            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object object) {
                if (seq != requestSeq) {
                    return;
                }
                // Failure and exception are handled the same way: the list offers a refresh and
                // the empty view shows its refresh state.
                listView.showRefresh();
                listView.setEmptyViewRefresh();
                isRequesting = false;
            }

            @Override
            public void responseException(Exception exception, Object object) {
                if (seq != requestSeq) {
                    return;
                }
                listView.showRefresh();
                listView.setEmptyViewRefresh();
                isRequesting = false;
            }
        });
    }

    /**
     * Asks the server to set the account's number to ytNumber's number. Without a bound account it
     * only prompts for login; otherwise the success callback stores that number and the returned
     * Double as the user's coin value.
     */
    public void startChangeYtNumberRequest(final ModelYtNumber ytNumber){

        if(!BusinessUtil.isBindAccount()){
            AccountManager.promptLogin(mActivityFrame);
            return;
        }
        showProgressDialog("正在发送请求...",false,null);
        // The returned task is stored so the callbacks can tell whether they belong to the latest
        // exchange request.
        mHttpExchangeYtNumber = HttpExchangeYtNumber.runTask(ytNumber.getNumber(),new HttpRequestBaseTask.OnHttpRequestListener<Double>() {

            @Override
            public void responseSuccess(Double userInfoResponse, HttpRequestBaseTask<Double> task) {

                // Drops the reply if the activity is finishing or a newer exchange task has
                // replaced this one; in both cases the progress dialog is left as is.
                if(isFinishing() || mHttpExchangeYtNumber!=task)
                {
                    return;
                }
                dismissProgressDialog();
                // Updates the local user info only after the server confirms, so a failed request
                // leaves the account data unchanged.
                AccountManager.getInstance().getUserInfo().setYuetingNumber(ytNumber.getNumber());
                AccountManager.getInstance().getUserInfo().setCoin(userInfoResponse);
                DialogUtil.showOneButtonDialog(mActivityFrame,"提示","更换成功","知道了",null,true);

            }
            @Override
            public void responseSuccess(Double userInfoResponse) {

            }
            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object object) {

                if(isFinishing() || mHttpExchangeYtNumber!=object)
                {
                    return;
                }
                dismissProgressDialog();
                // The dialog appears only when the failure carries a non-empty message; otherwise
                // the progress dialog just closes and nothing else is shown.
                if (modelHttpFailed != null && modelHttpFailed.getValue() != null && modelHttpFailed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame,"提示",modelHttpFailed.getValue(),"知道了",null,true);
                }
            }

            @Override
            public void responseException(Exception exception, Object object) {
                if(isFinishing() || mHttpExchangeYtNumber!=object)
                {
                    return;
                }
                dismissProgressDialog();
                // The message includes the exception's class.
                if(exception != null){
                    DialogUtil.showOneButtonDialog(mActivityFrame,"提示","修改失败,"+exception.getClass(),"知道了",null,true);
                }
            }
        });

    }


}

/*
 * Shows one level of a book type tree and returns the chosen leaf to the caller as a result
 * Intent. The top level (no P_TYPE extra) lists the types cached in GlobalManager and fetches them
 * with HttpGetBookTypeList when the cache is empty. A deeper level lists the subtypes of the
 * ModelBookType passed in P_TYPE. Tapping a type with subtypes opens another instance of this
 * activity for result and passes down the path built so far; tapping a leaf returns TITLE and IDS,
 * each a path joined with "->". Every RESULT_OK from a child is passed straight up, so each level
 * closes and the first caller receives the leaf's data.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSelectNovelType;
import com.soltenor.ytnovel.asynctask.HttpGetBookTypeList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelBookType;

import java.util.ArrayList;
import java.util.List;

public class ActivitySelectNovelType extends ActivityFrame {
    /**
     * Request code used when this activity opens itself for the next level.
     */
    public static final int CODE_SELECT_TYPE = 0x0112;
    public static final String TITLE = "title";
    public static final String IDS = "ids";
    public static final String P_TYPE = "pType";
    private LoadMoreListView listViewCate;

    private List<ModelBookType> mCates;
    private AdapterSelectNovelType bookCateListAdapter;
    private String title;
    private String ids;
    /**
     * Parent type of this level; null at the top level, which is how initOver decides between the
     * cache and the parent's subtypes.
     */
    private ModelBookType pType;
    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_select_novel_type);
    }

    @Override
    protected void initValues() {
        mCates = new ArrayList<>();
        bookCateListAdapter = new AdapterSelectNovelType(mCates,mActivityFrame);
        title = getIntent().getStringExtra(TITLE);
        ids = getIntent().getStringExtra(IDS);
        pType = (ModelBookType) getIntent().getSerializableExtra(P_TYPE);
        // A title arrives only from this class's own onItemClick, which always sends P_TYPE with
        // it, so a non-null title is extended with the parent type's name.
        if(title==null){
            title = "选择分类";
        }
        else {
            title += "->" + pType.getName();
        }
        // Extends the id path with the parent's id. Example: the top level has ids null, and
        // tapping type 3 (which has subtypes) starts a child with P_TYPE 3 and no IDS, so the
        // child's ids becomes "3".
        if (pType != null) {
            if(ids ==null){
                ids = pType.getId()+"";
            }
            else {
                ids += "->" + pType.getId();
            }

        }

    }

    @Override
    protected void initViews() {

        listViewCate = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        btnBack.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {



        listViewCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks at positions past the end of mCates are ignored, so get(position) never
                // goes out of range.
                if(position>=mCates.size()){
                    return;
                }
                ModelBookType cate = mCates.get(position);
                // A type with no subtypes (null or empty) ends the walk. Continuing the example,
                // tapping leaf 7 in the child returns IDS "3->7" and TITLE made of the default
                // title, the parent's name and the leaf's name joined by "->"; a leaf 5 tapped at
                // the top level returns IDS "5".
                if(cate.getSubTypes()==null || cate.getSubTypes().size()==0){
                    Intent intent = new Intent();
                    intent.putExtra(TITLE,title+"->"+mCates.get(position).getName());
                    intent.putExtra(IDS,(ids==null?"":ids+"->")+mCates.get(position).getId());
                    setResult(RESULT_OK,intent);
                    finish();
                }
                else {
                    Intent intent = new Intent(mActivityFrame,ActivitySelectNovelType.class);
                    intent.putExtra(TITLE,title);
                    // At the top level ids is null, so no IDS extra is sent and the child starts
                    // its id path from the parent's id alone.
                    if(ids!=null) {
                        intent.putExtra(IDS, ids);
                    }
                    intent.putExtra(P_TYPE,cate);
                    startActivityForResult(intent,CODE_SELECT_TYPE);
                }
            }
        });

        listViewCate.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                // Each load-more fetches the full type list again and appends it to mCates.
                requestCates();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listViewCate.setAdapter(bookCateListAdapter);
    }

    @Override
    protected void initOver() {
        // Only the top level uses the shared cache or the network; a sub-level shows pType's
        // subtypes directly.
        if(pType==null) {
            List<ModelBookType> types = GlobalManager.getInstance().getBookTypes();
            if (types.size() == 0) {
                requestCates();
            } else {
                mCates.addAll(types);
                bookCateListAdapter.notifyDataSetChanged();
            }
        }
        else{
            mCates.addAll(pType.getSubTypes());
            bookCateListAdapter.notifyDataSetChanged();
        }

    }


    private void requestCates() {
        listViewCate.setEmptyViewPbLoading();
        HttpGetBookTypeList.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBookType>>() {
            @Override
            public void responseSuccess(List<ModelBookType> list, HttpRequestBaseTask<List<ModelBookType>> task) {
                // The fetched list replaces the contents of the shared GlobalManager cache, so
                // later top-level opens skip the request.
                GlobalManager.getInstance().getBookTypes().clear();
                GlobalManager.getInstance().getBookTypes().addAll(list);
                mCates.addAll(list);
                bookCateListAdapter.notifyDataSetChanged();
                listViewCate.setEmptyViewEmpty();
            }

            @Override
            public void responseSuccess(List<ModelBookType> list) {

            }

            // Failure and exception both show the list's refresh state; the cache and mCates are
            // left unchanged.
            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object object) {
                listViewCate.showRefresh();
                listViewCate.setEmptyViewRefresh();
            }

            @Override
            public void responseException(Exception exception, Object object) {
                listViewCate.showRefresh();
                listViewCate.setEmptyViewRefresh();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked: any RESULT_OK result is forwarded as this activity's
        // own result, and it then finishes, so the whole chain of levels unwinds to the caller. A
        // cancelled child leaves this level open.
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK,data);
            finish();
        }
    }
}

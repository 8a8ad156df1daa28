/*
 * Lets the user pick novel tags of one tag type from a list, add custom ones, and return them all
 * as one comma-separated string. The incoming TAGS string is split: pieces that match a known tag
 * of type TYPE1 go into selectedTags, which is handed to the adapter, and the rest go into the
 * custom-tag field. Known tags come from GlobalManager's cache and are fetched with HttpGetAllTags
 * when the cache is empty. The right title button merges the selected summary with the custom
 * text, checks the custom text for sensitive words, enforces 2 to 6 characters per tag and at most
 * 6 tags, and returns the result under SUBMIT_TAGS.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSelectTagList;
import com.soltenor.ytnovel.asynctask.HttpGetAllTags;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelIllegalPos;
import com.soltenor.ytnovel.model.ModelNovelTag;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivitySelectTags extends ActivityFrame {
    public static final String TAGS = "tags";
    public static final String SUBMIT_TAGS = "submitTags";
    public static final String TYPE1 = "type1";
    private LoadMoreListView listViewCate;

    private List<ModelNovelTag> mCates;
    private AdapterSelectTagList bookCateListAdapter;


    private EditText etSelf;
    private TextView tvSelected;


    private String mTags;
    /**
     * Each known tag value of type type1 followed by a comma, used to decide which incoming pieces
     * count as known.
     */
    private String allTags;
    private int type1;
    private List<String>selectedTags;
    private String selfTag;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_select_tags);
    }

    @Override
    protected void initValues() {
        mTags = getIntent().getStringExtra(TAGS);
        // Tag type to show; defaults to 2 when the caller sends no TYPE1 extra.
        type1 = getIntent().getIntExtra(TYPE1,2);
        selectedTags = new ArrayList<>();
        mCates = new ArrayList<>();
        bookCateListAdapter = new AdapterSelectTagList(mCates,mActivityFrame);
        bookCateListAdapter.setSelectedTags(selectedTags);
    }

    @Override
    protected void initViews() {

        listViewCate = (LoadMoreListView) findViewById(R.id.listView);
        etSelf = (EditText) findViewById(R.id.etSelf);
        tvSelected = (TextView) findViewById(R.id.tvSelected);

    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("选择标签");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("完 成");
        etSelf.setBackgroundResource(BusinessUtil.getInputBg());



    }

    @Override
    protected void setListeners() {

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full-width commas in the custom text become ASCII commas, so both separators
                // split the same way below.
                String str = etSelf.getText().toString().replace("，", ",");
                str = str.trim();
                // Only the typed custom text is checked for sensitive words; tags chosen from the
                // list are not. A non-null result names the word, and nothing is returned.
                ModelIllegalPos pos = BusinessUtil.checkIllegalContent(str);
                if (pos != null) {
                    String msg = "自定义标签中含有'" + pos.getKeyword() + "'敏感词,请修改!";

                    DialogUtil.showOneButtonDialog(mActivityFrame,"提示",msg,"知道了",null,true);

                    return;
                }

                // The summary lists each selected tag followed by a comma, so once the prefix is
                // removed, custom text can be appended directly. Example: selected AB and CD with
                // custom "EF，GH" give "AB,CD,EF,GH" before splitting.
                String finalStr = tvSelected.getText().toString().replace("已选: ", "");
                if (str.length() > 0) {
                    finalStr += str;

                }
                StringBuilder stringBuilder = new StringBuilder();
                int count = 0;
                for (String tempStr : finalStr.split(",")) {
                    tempStr = tempStr.trim();
                    // Empty pieces from consecutive or trailing commas are skipped and are not
                    // counted.
                    if (tempStr.length() == 0) {
                        continue;
                    }
                    // String.length counts UTF-16 units, so for common CJK text the 2-to-6 limit
                    // is in characters; the first piece out of range shows a dialog and stops the
                    // whole submit.
                    if (tempStr.length() < 2) {
                        String msg = "标签'" + tempStr + "'小于2个字,请修改!";
                        DialogUtil.showOneButtonDialog(mActivityFrame,"提示",msg,"知道了",null,true);
                        return;
                    }
                    if (tempStr.length() > 6) {
                        String msg = "标签'" + tempStr + "'大于6个字,请修改!";
                        DialogUtil.showOneButtonDialog(mActivityFrame,"提示",msg,"知道了",null,true);
                        return;
                    }
                    // Duplicates are counted and kept each time; only valid pieces reach this
                    // point, since an invalid piece returns above.
                    count++;
                    stringBuilder.append(tempStr).append(",");
                }

                if (count > 6) {
                    String msg = "标签个数不能大于6个，请删除多于的标签，自定义标签之间用逗号分割";

                    DialogUtil.showOneButtonDialog(mActivityFrame,"提示",msg,"知道了",null,true);
                    return;
                }

                // The result is the trimmed tags, each followed by a comma, e.g. "AB,CD,EF,GH,";
                // if nothing is chosen or typed, it is an empty string.
                finalStr = stringBuilder.toString();

                MethodsUtil.hideKeybord(mActivityFrame);

                Intent intent = new Intent();
                intent.putExtra(SUBMIT_TAGS, finalStr);
                setResult(RESULT_OK, intent);
                finish();

            }
        });
    }

    @Override
    protected void setAdapters() {
        listViewCate.setAdapter(bookCateListAdapter);
    }

    @Override
    protected void initOver() {
        List<ModelNovelTag> tags = GlobalManager.getInstance().getNovelTags();
        // With a non-empty cache the tags are shown at once; otherwise they are fetched and
        // refreshTags runs from the success callback.
        if (tags.size() > 0) {
            refreshTags();
        } else {
            requestCates();

        }

    }


    private void requestCates() {
        listViewCate.setEmptyViewPbLoading();
        HttpGetAllTags.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelNovelTag>>() {
            @Override
            public void responseSuccess(List<ModelNovelTag> list, HttpRequestBaseTask<List<ModelNovelTag>> task) {

            }

            // This listener handles only the one-argument success overload; the overload that also
            // receives the task is left empty.
            @Override
            public void responseSuccess(List<ModelNovelTag> list) {
                GlobalManager.getInstance().getNovelTags().clear();
                GlobalManager.getInstance().getNovelTags().addAll(list);
                refreshTags();
                listViewCate.setEmptyViewEmpty();
            }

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

    /**
     * Rebuilds the list for type1 and sorts the incoming tags into selected and custom ones. It
     * appends to selectedTags without clearing it, and the shown code calls it once per screen:
     * either from initOver or after the fetch.
     */
    private void refreshTags() {
        mCates.clear();
        StringBuilder allTagsBuilder = new StringBuilder();
        for (ModelNovelTag modelNovelTag : GlobalManager.getInstance().getNovelTags()) {
            if(modelNovelTag.getType() == type1) {
                mCates.add(modelNovelTag);
                allTagsBuilder.append(modelNovelTag.getTags()).append(",");
            }
        }
        allTags = allTagsBuilder.toString();

        StringBuilder stringBuilder = new StringBuilder();
        String[] tags = mTags.split(",");
        for(String str:tags){
            String temp = str.trim();
            if(temp.length()>0){
                // A piece counts as known when it occurs as a whole entry in allTags. The untrimmed
                // piece is the one stored.
                String key = str+",";
                // Example: allTags "AB,CD," gives ",AB,CD,". Piece "CD" checks ",CD," and is
                // selected; piece "C" checks ",C," and goes to the custom field; piece " CD" with
                // a leading space checks ", CD," and also goes to the custom field.
                if((","+allTags).contains(","+key)){
                    selectedTags.add(str);
                }
                else {
                    stringBuilder.append(str).append(",");
                }
            }
        }


        selfTag = stringBuilder.toString();
        // The custom field is filled only when some piece was unmatched, so any text already in it
        // stays otherwise.
        if(selfTag.length()>0){
            etSelf.setText(selfTag);
            etSelf.setSelection(etSelf.getText().toString().length());
        }
        bookCateListAdapter.notifyDataSetChanged();
        updateSelectedTagsView();
    }

    /**
     * Rewrites the summary as the prefix followed by each selected tag and a comma; the done
     * handler depends on this exact prefix and comma layout when it rebuilds the tag string.
     */
    public void updateSelectedTagsView(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("已选: ");
        for(String temp:selectedTags){
            stringBuilder.append(temp).append(",");
        }
        tvSelected.setText(stringBuilder.toString());
    }
}

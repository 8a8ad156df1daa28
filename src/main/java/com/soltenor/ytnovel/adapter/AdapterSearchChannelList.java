/*
 * Renders the search page's channel rows, each with a title, a right-hand action label and a grid
 * of keywords that BusinessUtil.getRandStrings picks from the channel's keys, six per batch. A
 * row's grid is rebuilt only when the grid's tag is not already this channel or forceReload is
 * set, so rebinding a row keeps its current picks. Tapping a grid cell opens a tag list, a book
 * detail page fetched through requestBookInfo, or a keyword search. The action label opens search
 * history on the first row and reshuffles the keys on the others. Rows titled 人气好书 hold entries of
 * the form name###bookId, whose ids are recorded as recommendation shows and clicks.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivitySearchHistory;
import com.soltenor.ytnovel.activity.ActivitySearchResult;
import com.soltenor.ytnovel.activity.ActivityTagBooksList;
import com.soltenor.ytnovel.activity.YtActivityBookDetail;
import com.soltenor.ytnovel.asynctask.HttpGetNovelDetailById1;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.manager.RecommendDataManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelSearchChannel;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.io.Serializable;
import java.util.List;

public class AdapterSearchChannelList extends AdapterBaseList<ModelSearchChannel>{
    /**
     * When true, the next bind that reaches the tag check rebuilds its grid even if the tag
     * matches, and the flag is then cleared, so only that one rebuild is forced.
     */
    private boolean forceReload;

    public AdapterSearchChannelList(List<ModelSearchChannel> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        MyViewHolder holder = (MyViewHolder)super.holder;

        holder.tvRightMore=(TextView)v.findViewById(R.id.tvRightMore);
        holder.tvTitle=(TextView)v.findViewById(R.id.tvTitle);
        holder.gridView=(MyGridView)v.findViewById(R.id.gridView);
    }

    @Override
    protected void setValuesForViews(View v, final int position) {
        final MyViewHolder holder = (MyViewHolder)super.holder;

        final ModelSearchChannel channel=mItems.get(position);

        holder.tvTitle.setText(channel.getTitle());

        // The first row's label leads to search history and every other row's label reshuffles,
        // matching the two branches of the label click listener below.
        if(position==0){
            holder.tvRightMore.setText("更多");
        }else{
            holder.tvRightMore.setText("换一批");
        }

        // The tag holds the channel bound last and is compared by identity; returning here stops
        // the random picks from being redrawn on every rebind.
        if(holder.gridView.getTag()==channel&&forceReload==false){//如果相等就别设置了，不然会刷掉
            return;
        }

        forceReload=false;

        holder.gridView.setTag(channel);

        // The third argument is 0 for the first row and 1 for the rest, while the reshuffle button
        // always passes 1.
        final List<String> strings = BusinessUtil.getRandStrings(channel.getKeys(), 6,position==0?0:1);

        // This adapter is given the strings list, and the reshuffle below clears and refills that
        // same list, then notifies the adapter, instead of building a new one.
        final AdapterSearchKeyGrid adapter = new AdapterSearchKeyGrid(strings,mContext);

        holder.gridView.setAdapter(adapter);

        // An entry is logged as shown under 搜索推荐 only if it splits into exactly two parts and the
        // id parses: 'X###123' records 123, while 'X' or 'X###abc' records nothing.
        if(channel.getTitle().equals("人气好书")){//只有人气好书带书籍id
            for(String singleResultString:strings){
                String [] singleResultKeys= singleResultString.split("###");//格式：书名###书籍id
                if(singleResultKeys.length==2){
                    try {
                        int bookId=Integer.valueOf(singleResultKeys[1]);
                        RecommendDataManager.getInstance().addRecommendDataShow(bookId,"搜索推荐");
                    } catch (Exception e) {
                        //转换失败则不记录展示
                        e.printStackTrace();
                    }
                }
            }
        }


        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Label channels pass the whole cell string as the tag extra, without splitting
                // off any ###id part.
                if(channel.isLabel()){//点开代表书籍类型的那种
                    AdapterSearchKeyGrid adapter=(AdapterSearchKeyGrid)holder.gridView.getAdapter();
                    Intent it=new Intent(mContext, ActivityTagBooksList.class);
                    it.putExtra("tag",adapter.getItems().get(position));
                    mContext.startActivity(it);
                }else {
                    AdapterSearchKeyGrid adapter=(AdapterSearchKeyGrid)holder.gridView.getAdapter();
                    String wholeString=adapter.getItems().get(position);
                    //格式：书名###书籍id
                    String [] singleResultKeys= wholeString.split("###");
                    // Only 人气好书 entries with an id go to book detail; if the id fails to parse,
                    // the tap is only logged and no page opens, not even a search.
                    if(channel.getTitle().equals("人气好书")&&singleResultKeys.length==2){//人气好书会尝试拿bookId
                        try {
                            int bookId=Integer.valueOf(singleResultKeys[1]);
                            requestBookInfo(bookId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        // Other entries search by the text before ###, which is the whole string
                        // when there is no ###.
                        Intent it = new Intent(mContext, ActivitySearchResult.class);
                        it.putExtra("keyword",singleResultKeys[0]);
                        mContext.startActivity(it);
                    }

                }
            }
        });

        holder.tvRightMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position==0){
                    Intent it=new Intent(mContext,ActivitySearchHistory.class);
                    mContext.startActivity(it);
                }else {
                    // Draws a new batch into the list the grid shows, notifies the grid, and logs
                    // the new 人气好书 ids as shown, in the same way as the first bind.
                    List<String> list=BusinessUtil.getRandStrings(channel.getKeys(),6,1);
                    strings.clear();
                    strings.addAll(list);
                    adapter.notifyDataSetChanged();
                    if(channel.getTitle().equals("人气好书")){//只有人气好书带书籍id
                        for(String singleResultString:list){
                            String [] singleResultKeys= singleResultString.split("###");//格式：书名###书籍id
                            if(singleResultKeys.length==2){
                                try {
                                    int bookId=Integer.valueOf(singleResultKeys[1]);
                                    RecommendDataManager.getInstance().addRecommendDataShow(bookId,"搜索推荐");
                                } catch (Exception e) {
                                    //转换失败则不记录展示
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    public boolean isForceReload() {
        return forceReload;
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    class MyViewHolder extends ViewHolder{
        TextView tvTitle;
        TextView tvRightMore;
        MyGridView gridView;
    }

    /**
     * mContext must be an ActivityFrame, because the dialog calls and every callback cast it. The
     * progress dialog is dismissed in the success, failure and exception callbacks, and each
     * callback first returns when the activity is finishing.
     */
    private void requestBookInfo(int bookId) {
        ((ActivityFrame)mContext).showProgressDialog("正在请求数据...",null);
        HttpGetNovelDetailById1.runTask(bookId,1, false, new HttpRequestBaseTask.OnHttpRequestListener<ModelBook>() {
            @Override
            public void responseSuccess(ModelBook result) {

            }

            @Override
            public void responseSuccess(ModelBook result, HttpRequestBaseTask<ModelBook> httpTask) {
                ActivityFrame context=(ActivityFrame)mContext;
                if(context.isFinishing()){
                    return;
                }
                context.dismissProgressDialog();
                // The cast gives access to the extra data the task collected with the book: book
                // user id, hot comment, other books and similar books, all passed to the detail
                // page.
                HttpGetNovelDetailById1 task=(HttpGetNovelDetailById1)httpTask;


                Intent it = new Intent(context, YtActivityBookDetail.class);

                it.putExtra(YtActivityBookDetail.BOOK, result);
                it.putExtra(YtActivityBookDetail.BOOK_USER_ID, task.getBookUserId());
                it.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS, "搜索推荐");
                it.putExtra(YtActivityBookDetail.HOT_COMMENT,(Serializable)task.getHotComment());
                it.putExtra(YtActivityBookDetail.OTHERS_BOOKS,(Serializable)task.getOthersBooks());
                it.putExtra(YtActivityBookDetail.SIMILAR_BOOKS,(Serializable)task.getSimilarBooks());
                context.startActivity(it);

                // The click is recorded only after the detail page starts; failed or thrown
                // requests record nothing.
                RecommendDataManager.getInstance().addRecommendData(bookId,"搜索推荐",1,0,0);
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object request) {
                ActivityFrame context=(ActivityFrame)mContext;
                if(context.isFinishing()){
                    return;
                }
                context.dismissProgressDialog();
            }

            @Override
            public void responseException(Exception ex, Object request) {
                ActivityFrame context=(ActivityFrame)mContext;
                if(context.isFinishing()){
                    return;
                }
                context.dismissProgressDialog();
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_search_channel_list;
    }
}

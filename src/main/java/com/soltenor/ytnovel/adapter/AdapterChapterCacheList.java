/*
 * Renders chapter download items as rows showing book name, chapter title, update time, word count
 * with price, and a status line that reports either a failure or a queued state. It uses the same
 * row logic as the cache-deletion adapter but has no selection. initViews binds the row views into
 * the holder, and setValuesForViews fills them from the item at the given position.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelChapterDownload;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterChapterCacheList extends AdapterBaseList<ModelChapterDownload> {

    private int bookId;

    public AdapterChapterCacheList(List<ModelChapterDownload> mItems, Context context) {
        super(mItems, context);
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_chapter_cache_list;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.tvBookName = (TextView) view.findViewById(R.id.tvBookName);
        holder.tvReadCount = (TextView) view.findViewById(R.id.tvReadCount);
        holder.tvErrorMsg = (TextView) view.findViewById(R.id.tvErrorMsg);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelChapterDownload model = mItems.get(position);
        // A null or empty book name hides the label. The explicit visibility in both branches
        // keeps a reused row from showing an earlier book name.
        if(model.getBookName() != null && model.getBookName().length() > 0){
            holder.tvBookName.setText("《"+model.getBookName()+"》");
            holder.tvBookName.setVisibility(View.VISIBLE);
        }else{
            holder.tvBookName.setVisibility(View.GONE);
        }

        holder.tvTitle.setText(model.getChapterName());
        holder.tvTime.setText("更新: "+MethodsUtil.formatTimeToString(model.getUpdateTime()));
        String strReadCount;
        // With 1200 words and price 3 the label reads "1200字,3阅币", and with price 0 it reads
        // "1200字".
        if(model.getPrice() > 0){
            strReadCount = model.getWordCount()+"字,"+ model.getPrice()+"阅币";
        }else{
            strReadCount = model.getWordCount()+"字";
        }
        // The label is hidden when the word count is 0 or less, even though its text is still set.
        if(model.getWordCount() > 0){
            holder.tvReadCount.setVisibility(View.VISIBLE);
        }else{
            holder.tvReadCount.setVisibility(View.GONE);
        }

        holder.tvReadCount.setText(strReadCount);

        // A failure message is shown in red after the download-failed prefix. A null or empty
        // message falls back to the queued text, and the color is reset each time so a reused row
        // does not stay red.
        if (model.getFailedMsg() != null && model.getFailedMsg().length() > 0) {
            holder.tvErrorMsg.setText("下载失败:" + model.getFailedMsg());
            holder.tvErrorMsg.setTextColor(Color.parseColor("#ff0000"));
        } else {
            holder.tvErrorMsg.setText("下载排队中");
            holder.tvErrorMsg.setTextColor(MyApp.mInstance.getResources().getColor(R.color.detail_text_color));
        }
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    class MyViewHolder extends ViewHolder{

        TextView tvTime, tvTitle, tvBookName, tvReadCount, tvErrorMsg;

    }

}

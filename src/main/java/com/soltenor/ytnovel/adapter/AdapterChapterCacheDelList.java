/*
 * Renders queued or failed chapter downloads as rows with a checkbox, and tracks which rows are
 * selected in a list the adapter holds. initViews binds the row views and sets the checkbox icon
 * once. setValuesForViews fills book name, title, update time, word count, price and status, then
 * sets the checkbox from that list. Callers change the selection by editing the list returned from
 * getSelectedChapters.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelChapterDownload;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterChapterCacheDelList extends AdapterBaseList<ModelChapterDownload> {

    /**
     * Membership is tested with List.contains, so it depends on the model's equals, and duplicates
     * are not prevented here.
     */
    private List<ModelChapterDownload> mSelectedChapters = new ArrayList<>();
    private int bookId;

    public AdapterChapterCacheDelList(List<ModelChapterDownload> mItems, Context context) {
        super(mItems, context);
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_chapter_cache_del_list;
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
        holder.ivCheckBox = (ImageView) view.findViewById(R.id.ivCheckBox);
        // The icon is assigned once per view, and setValuesForViews only flips the selected flag.
        holder.ivCheckBox.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelChapterDownload model = mItems.get(position);
        // A null or an empty book name hides the label. Both branches set visibility explicitly,
        // so a reused row view keeps no earlier state.
        if(model.getBookName() != null && model.getBookName().length() > 0){
            holder.tvBookName.setText("《"+model.getBookName()+"》");
            holder.tvBookName.setVisibility(View.VISIBLE);
        }else{
            holder.tvBookName.setVisibility(View.GONE);
        }

        holder.tvTitle.setText(model.getChapterName());
        holder.tvTime.setText("更新: "+MethodsUtil.formatTimeToString(model.getUpdateTime()));
        String strReadCount;
        // A word count of 3000 with price 5 gives "3000字,5阅币", and a price of 0 or less gives
        // "3000字".
        if(model.getPrice() > 0){
            strReadCount = model.getWordCount()+"字,"+ model.getPrice()+"阅币";
        }else{
            strReadCount = model.getWordCount()+"字";
        }
        // The text is still set below, but a word count of 0 or less hides the whole label.
        if(model.getWordCount() > 0){
            holder.tvReadCount.setVisibility(View.VISIBLE);
        }else{
            holder.tvReadCount.setVisibility(View.GONE);
        }

        holder.tvReadCount.setText(strReadCount);
        // A non-empty failure message turns the status red with the message appended. Otherwise
        // the status shows the queued text in the detail text color, which also resets a reused
        // row.
        if (model.getFailedMsg() != null && model.getFailedMsg().length() > 0) {
            holder.tvErrorMsg.setText("缓存失败:" + model.getFailedMsg());
            holder.tvErrorMsg.setTextColor(Color.parseColor("#ff0000"));
        } else {
            holder.tvErrorMsg.setText("缓存排队中");
            holder.tvErrorMsg.setTextColor(MyApp.mInstance.getResources().getColor(R.color.detail_text_color));
        }

        // Both branches set the flag, so a recycled row does not keep a checkmark from another
        // item.
        if(!mSelectedChapters.contains(mItems.get(position))){
            holder.ivCheckBox.setSelected(false);
        }else{
            holder.ivCheckBox.setSelected(true);
        }
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    /**
     * Returns the live list, not a copy, so callers' changes directly drive the checkbox state on
     * the next render.
     */
    public List<ModelChapterDownload> getSelectedChapters() {
        return mSelectedChapters;
    }

    class MyViewHolder extends ViewHolder{

        TextView tvTime, tvTitle, tvBookName, tvReadCount, tvErrorMsg;
        ImageView ivCheckBox;
    }

}

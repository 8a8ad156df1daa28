/*
 * Fills yt_item_mix_book_list rows with ModelBook entries, where text and audio books share one
 * layout. For every book, setValuesForViews sets the title, the state with chapter count, the
 * cover and a flattened intro. Audio books then show the anchor line, an author line and a play
 * icon, and return early. Text books show the author, score, category and up to four tags. The
 * intro gets three lines when no tags are shown and two otherwise.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterMixBookList extends AdapterBaseList<ModelBook> {

    public AdapterMixBookList(List<ModelBook> books, Context context) {
        super(books, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tvDetail = (TextView) view.findViewById(R.id.tvDetail);
        myViewHolder.tvTags = (TextView) view.findViewById(R.id.tvTags);
        myViewHolder.tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
        myViewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        myViewHolder.tvExt = (TextView) view.findViewById(R.id.tvExt);
        myViewHolder.tvBrief = (TextView) view.findViewById(R.id.tvBrief);
        myViewHolder.tvState = (TextView) view.findViewById(R.id.tvState);
        myViewHolder.ivBookCover = (ImageView) view.findViewById(R.id.ivBookCover);
        myViewHolder.tvAnchor = (TextView) view.findViewById(R.id.tvAnchor);
        myViewHolder.tvAuthor1 = (TextView) view.findViewById(R.id.tvAuthor1);
        myViewHolder.ivPlay = (ImageView) view.findViewById(R.id.ivPlay);
        myViewHolder.llScore = view.findViewById(R.id.llScore);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ModelBook book = mItems.get(position);
        String bookName = book.getBookName();
        String author = book.getAuthor();
        // The title goes through Html.fromHtml, so any markup in the name is rendered instead of
        // shown as text.
        myViewHolder.tvTitle.setText(Html.fromHtml(bookName));
        String state = "连载";
        if(book.getEnd() == 1) {
            state = "完本";
        }
        String state_chapter = state + "　" + book.getChapterCount() + "章" ;
        myViewHolder.tvState.setText(state_chapter);

        MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), myViewHolder.ivBookCover);
        // Flattens the intro before HTML parsing. "amp;" is dropped, so "&amp;" becomes "&". &lt;
        // and &gt; are decoded before the tag replacements, so "&lt;p&gt;Hi&lt;/p&gt;" ends as
        // "Hi". Full-width spaces become plain ones.
        String brief = book.getAllInfo().replace("amp;", "").replace("&lt;", "<").replace("&gt;", ">")
                .replace("<div>", " ").replace("</div>", " ").replace("<p>", " ").replace("</p>", " ")
                .replace("<br>", " ").replace("</br>", " ").replace("<br/>", " ").replace("　", " ").trim();
        myViewHolder.tvBrief.setText(Html.fromHtml(brief));

        if(book.getIsAudioBook() == 1) {
            myViewHolder.llScore.setVisibility(View.GONE);
            myViewHolder.tvTags.setVisibility(View.GONE);
            myViewHolder.tvAnchor.setVisibility(View.VISIBLE);
            myViewHolder.tvAuthor1.setVisibility(View.VISIBLE);
            myViewHolder.ivPlay.setVisibility(View.VISIBLE);

            // Audio books always get two intro lines, whatever their tags.
            myViewHolder.tvBrief.setMaxLines(2);
            myViewHolder.tvAuthor1.setText("作者：" + book.getAuthor());
            myViewHolder.tvAnchor.setText("主播：" + book.getExt());
            // Returning here skips the author, score and tag text, whose views were just hidden;
            // all visibility is reset on every bind in both branches.
            return;
        } else {
            myViewHolder.llScore.setVisibility(View.VISIBLE);
            myViewHolder.tvTags.setVisibility(View.VISIBLE);
            myViewHolder.tvAnchor.setVisibility(View.GONE);
            myViewHolder.tvAuthor1.setVisibility(View.GONE);
            myViewHolder.ivPlay.setVisibility(View.GONE);
        }

        myViewHolder.tvAuthor.setText(Html.fromHtml(author + " 著"));
        String typeName = book.getTypeName();
        if(typeName == null) {
            typeName = "";
        }
        String scoreInfo = String.format("%.1f分　%s", book.getAverageScore() * 2f, typeName);
        myViewHolder.tvDetail.setText(scoreInfo);
        String tags = "";
        if(book.getTags() != null){
            String[] tagArr = book.getTags().split(",");
            int index = 0;
            for (String t : tagArr){
                if(index >= 4){//只显示4个
                    break;
                }
                if(t.trim().length() == 0){
                    continue;
                }
                if(tags.length() > 0){
                    tags += "　";
                }
                tags += "[" + t + "]";
                index ++;
            }
        }
        // With tags the intro is limited to two lines; without them the tag line is gone and the
        // intro gets three.
        if(tags.length() > 0) {
            myViewHolder.tvTags.setText(tags);
            myViewHolder.tvTags.setVisibility(View.VISIBLE);
            myViewHolder.tvBrief.setMaxLines(2);
        } else {
            myViewHolder.tvTags.setVisibility(View.GONE);
            myViewHolder.tvBrief.setMaxLines(3);
        }

    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_mix_book_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTitle;
        TextView tvDetail;
        TextView tvTags;
        ImageView ivBookCover;
        TextView tvState, tvBrief;
        TextView tvAuthor, tvExt;
        TextView tvAnchor, tvAuthor1;
        ImageView ivPlay;
        View llScore;

        public MyViewHolder() {
        }
    }

}

package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityMessageSystemDetail;
import com.soltenor.ytnovel.activity.ActivityWeb;
import com.soltenor.ytnovel.model.ModelMessageSystem;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/** 系统消息 */
public class AdapterMessageSystem extends AdapterBaseList<ModelMessageSystem> {

    public AdapterMessageSystem(List<ModelMessageSystem> messages, Context context) {
        super(messages, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        myViewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
        myViewHolder.tvContent = (TextView) view.findViewById(R.id.tvContent);
    }

    @Override
    protected void setValuesForViews(View view, final int position) {
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        final ModelMessageSystem msg = mItems.get(position);
        // The listener and movement method are cleared on every bind, so a row reused for a
        // message without links does not keep the link handling from an earlier one.
        viewHolder.tvContent.setOnClickListener(null);
        viewHolder.tvContent.setMovementMethod(null);
        if(msg.getType() == 1) {
            if (msg.getContent() != null && msg.getContent().contains("http://")) {// 如果有网址,则通过自定义方式处理URLSpan,否则直接通过Html,fromHtml(str)显示最终
                // The cast relies on Html.fromHtml returning a Spannable; its link spans are
                // collected before the builder is stripped.
                Spannable html = (Spannable) Html.fromHtml("" + msg.getContent());
                URLSpan[] urlSpans = html.getSpans(0, html.length(), URLSpan.class);
                SpannableStringBuilder ssb = new SpannableStringBuilder(html);
                // clearSpans removes every span, including HTML formatting. The text is unchanged,
                // so the start and end offsets read from html still match positions in ssb.
                ssb.clearSpans();
                for (URLSpan span : urlSpans) {
                    MyURLSpan myURLSpan = new MyURLSpan(span.getURL());
                    // Each span gets the holder so its onClick can set mIsBeClick for the row
                    // listener.
                    myURLSpan.mMyViewHolder = viewHolder;
                    ssb.setSpan(myURLSpan, html.getSpanStart(span), html.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.tvContent.setText(ssb);
                viewHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(viewHolder.mIsBeClick) {
                            viewHolder.mIsBeClick = false;
                            return;
                        }
                        Intent intent = new Intent(mContext, ActivityMessageSystemDetail.class);
                        intent.putExtra("message", msg);
                        mContext.startActivity(intent);
                    }
                });
            } else if (msg.getContent() != null){
                viewHolder.tvContent.setText(Html.fromHtml(msg.getContent()));
            } else {
                viewHolder.tvContent.setText("");
            }
        }else if(msg.getType() == 4){
            viewHolder.tvContent.setMovementMethod(null);
            String content = msg.getContent();
            if(content != null) {
                // Type 4 drops everything up to and including the first "],": "[a,b],hello" gives
                // p = 4 and keeps "hello". Without that marker the whole content is kept.
                int p = content.indexOf("],");
                if(p >= 0) {
                    content = content.substring(p + 2);
                }
            } else {
                content = "";
            }
            // HTML is parsed only when an http anchor is present. No movement method is set, so
            // the links are drawn but do not respond to taps.
            if(content.contains("<a href=\"http")) {
                viewHolder.tvContent.setText(Html.fromHtml(content));
            } else {
                viewHolder.tvContent.setText(content);
            }

        } else {
            // All other types are shown as raw text without HTML parsing; concatenating with ""
            // turns null into "null".
            viewHolder.tvContent.setText(msg.getContent() + "");
        }
        viewHolder.tvTitle.setText(msg.getTitle() + "");
        viewHolder.tvTime.setText(MethodsUtil.formatTimeToString(msg.getCreateTime()));
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_message_system_list;
    }

    class MyViewHolder extends ViewHolder {

        TextView tvTitle, tvTime, tvContent;
        /**
         * Set by MyURLSpan.onClick and consumed, then reset, by the type-1 row click listener.
         */
        private boolean mIsBeClick = false;
        public MyViewHolder() {

        }
    }

    /**
     * 解释<a href="">内容<a/>
     */
    private class MyURLSpan extends URLSpan {
        /**
         * Must be assigned before the span can be clicked, because onClick writes through it;
         * setValuesForViews sets it right after creating each span.
         */
        public MyViewHolder mMyViewHolder = null;
        public MyURLSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overrides the default link style with a fixed blue color and no underline.
            ds.setColor(Color.parseColor("#22acec"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            mMyViewHolder.mIsBeClick = true;
            String url = getURL();
            ModelWeb web = new ModelWeb();
            web.setTitle("详情");
            web.setUrl(url);
            Intent intent = new Intent(mContext, ActivityWeb.class);
            // The link opens in ActivityWeb with "nocache" set to true and a ModelWeb titled "详情".
            intent.putExtra("nocache", true);
            intent.putExtra("web", web);
            mContext.startActivity(intent);
        }
    }
}

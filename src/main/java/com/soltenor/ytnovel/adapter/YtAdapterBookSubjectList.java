/*
 * Binds book-subject rows: each row has a cover image sized to the screen width and a title, and
 * up to three externally supplied native express ad views are placed into the ad container of rows
 * at fixed positions. initViews sizes the cover and stores its height in a field, and
 * setValuesForViews later passes that height to the image loader. A position with no ad, or whose
 * ad field is still null, gets its ad container cleared and hidden. Each ad view is a single View,
 * so it is detached from whichever row held it before it is added to the current row.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelBookSubject;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

public class YtAdapterBookSubjectList extends AdapterBaseList<ModelBookSubject> {

    // Ad shown at positions 5 and 65
    private NativeExpressADView nativeExpressADView;
    // Ad shown at positions 25 and 85
    private NativeExpressADView nativeExpressADView1;
    // Ad shown at positions 45 and 105
    private NativeExpressADView nativeExpressADView2;
    /**
     * Cover height in pixels from the latest initViews call, one third of the screen width, and 0
     * until initViews has run.
     */
    private int height;

    public YtAdapterBookSubjectList(List<ModelBookSubject> dataSource, Context applicationContext) {
        super(dataSource, applicationContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        // Relies on the inherited holder being a MyViewHolder, which is the type getViewHolder
        // returns.
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.llAd = (LinearLayout) convertView.findViewById(R.id.llAd);
        myViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        myViewHolder.ivBookCover = (ImageView) convertView.findViewById(R.id.ivBookCover);
        int screenWidth = MethodsUtil.getScreenWidth();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) myViewHolder.ivBookCover.getLayoutParams();
        params.width = screenWidth;
        // Keeps a 72:24 (3:1) ratio, so a 1080 px wide screen gives a cover 1080 wide and 360
        // high; integer division drops any fraction.
        params.height = screenWidth * 24 / 72;
        height = params.height;
        myViewHolder.ivBookCover.setLayoutParams(params);
    }

    @Override
    protected void setValuesForViews(View convertView, final int position) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        MethodsUtil.setImageViewImage(mItems.get(position).getImageUrl(), myViewHolder.ivBookCover, height);
        myViewHolder.tvTitle.setText("" + mItems.get(position).getTitle());
        // Clears any ad a recycled row may still hold from an earlier position before deciding
        // whether this position gets one.
        myViewHolder.llAd.removeAllViews();
        // Each ad field serves two positions, so one ad view moves between, for example, rows 5
        // and 65 as the list scrolls. The three position pairs never overlap, so at most one ad
        // lands in a row.
        if(nativeExpressADView!=null && (position==5 || position==65)){
            // A View can have only one parent, and adding an ad that still sits in another row
            // would throw, so clearing the old parent moves the ad here. The cast assumes that
            // parent is a LinearLayout, like llAd.
            if(nativeExpressADView.getParent()!=null){
                ((LinearLayout) nativeExpressADView.getParent()).removeAllViews();
            }
            myViewHolder.llAd.setVisibility(View.VISIBLE);
            myViewHolder.llAd.addView(nativeExpressADView);
        }else if(nativeExpressADView1!=null && (position==25 || position==85)){
            if(nativeExpressADView1.getParent()!=null){
                ((LinearLayout) nativeExpressADView1.getParent()).removeAllViews();
            }
            myViewHolder.llAd.setVisibility(View.VISIBLE);
            myViewHolder.llAd.addView(nativeExpressADView1);
        }else if(nativeExpressADView2!=null && (position==45 || position==105)){
            if(nativeExpressADView2.getParent()!=null){
                ((LinearLayout) nativeExpressADView2.getParent()).removeAllViews();
            }
            myViewHolder.llAd.setVisibility(View.VISIBLE);
            myViewHolder.llAd.addView(nativeExpressADView2);
        }else{
            // Every other position ends here, as does any ad position whose view field is null,
            // leaving no visible ad container.
            myViewHolder.llAd.removeAllViews();
            myViewHolder.llAd.setVisibility(View.GONE);
        }
    }

    class MyViewHolder extends ViewHolder {

        private LinearLayout llAd;
        private ImageView ivBookCover;
        private TextView tvTitle;
    }

    public NativeExpressADView getNativeExpressADView() {
        return nativeExpressADView;
    }

    /**
     * Stores the view without rebinding anything; setValuesForViews picks it up the next time a
     * row at position 5 or 65 is bound.
     */
    public void setNativeExpressADView(NativeExpressADView nativeExpressADView) {
        this.nativeExpressADView = nativeExpressADView;
    }

    public NativeExpressADView getNativeExpressADView1() {
        return nativeExpressADView1;
    }

    public void setNativeExpressADView1(NativeExpressADView nativeExpressADView1) {
        this.nativeExpressADView1 = nativeExpressADView1;
    }

    public NativeExpressADView getNativeExpressADView2() {
        return nativeExpressADView2;
    }

    public void setNativeExpressADView2(NativeExpressADView nativeExpressADView2) {
        this.nativeExpressADView2 = nativeExpressADView2;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_book_subject_list;
    }
}

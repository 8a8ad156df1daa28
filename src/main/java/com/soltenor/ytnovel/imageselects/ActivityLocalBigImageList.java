/*
 * Shows a swipeable pager of local images whose paths arrive as a list extra under IMAGES, keeping
 * a "current/total" counter in both the title and the exit view in step with the selected page.
 * Tapping the exit view closes the screen, and onDestroy clears the images held by
 * LocalBigImageLoadManager.
 */
package com.soltenor.ytnovel.imageselects;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;

import java.util.List;

public class ActivityLocalBigImageList extends ActivityFrame {
    public static final String IMAGES = "images";
    private AdapterLocalBigImageList adapter;
    private ViewPager viewPager;
    private TextView tvExit;
    private List<String> images;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_playe_activity_big_image_list);
    }

    @Override
    protected void initValues() {
        images = (List<String>) getIntent().getSerializableExtra(IMAGES);
        adapter = new AdapterLocalBigImageList(mActivityFrame, images);
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tvExit = (TextView) findViewById(R.id.tvExit);
    }

    @Override
    protected void setValuesForViews() {
        // The counter starts at 1 because the pager opens on its first page; images must already
        // be set from the intent extra when this runs.
        tvTitle.setText("1/" + images.size());
        tvExit.setText("1/" + images.size() + "\n退出");
    }

    @Override
    protected void setListeners() {
        // Only page selection updates the counters; the scroll callbacks are left empty.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so page 0 of 5 shows "1/5".
                tvTitle.setText((position + 1) + "/" + images.size());
                tvExit.setText((position + 1) + "/" + images.size() + "\n退出");
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void setAdapters() {
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void initOver() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBigImageLoadManager.getInstance().clearAllImage();
    }
}

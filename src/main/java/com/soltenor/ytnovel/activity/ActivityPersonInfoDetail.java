/*
 * Displays one ModelPersonInfo taken from the "info" extra: its name as the title and its detail
 * as body text. An avatar row is shown only when a non-empty "head" URL extra is present.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelPersonInfo;
import com.soltenor.ytnovel.util.MethodsUtil;

public class ActivityPersonInfoDetail extends ActivityFrame {

    /**
     * These keys must match the literal strings "info" and "head" that ActivityPersonInfo uses
     * when it builds the intent.
     */
    public static final String INFO = "info";
    public static final String HEAD = "head";
    private TextView tvDetail;
    private ImageView ivHead;

    private ModelPersonInfo mInfo;
    private String headUrl;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_person_info_detail);
    }


    @Override
    protected void initValues() {
        mInfo = (ModelPersonInfo) getIntent().getSerializableExtra(INFO);
        headUrl = getIntent().getStringExtra(HEAD);
    }

    @Override
    protected void initViews() {
        tvDetail = (TextView) findViewById(R.id.tvDetail);
        ivHead = (ImageView) findViewById(R.id.ivHead);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(mInfo.getName());
        tvDetail.setText(mInfo.getDetail());
        // llHead keeps its layout-defined visibility unless a non-empty URL arrived; the image is
        // then loaded into ivHead through MethodsUtil.setImageViewImageRound.
        if (headUrl != null && headUrl.length() > 0) {
            findViewById(R.id.llHead).setVisibility(View.VISIBLE);
            MethodsUtil.setImageViewImageRound(headUrl, ivHead);
        }
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {

    }

    @Override
    protected void setListeners() {

    }
}

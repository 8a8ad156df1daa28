/*
 * Binds each app-reward entry to a list row with an app name, an icon and install, claim-coin and
 * comment buttons. initViews looks up the row's views and styles the buttons, and
 * setValuesForViews sets their labels, enabled states and click handlers from one ModelAppReward.
 * Installing goes to the app store or opens a download link. Claiming a reward is passed to the
 * hosting ActivityAppReward, so the adapter's context must be that activity.
 */
package com.soltenor.ytnovel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityAppReward;
import com.soltenor.ytnovel.model.ModelAppReward;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterAppReward extends AdapterBaseList<ModelAppReward> {

    public AdapterAppReward(List<ModelAppReward> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View baseView) {
        // this.holder is cast to MyViewHolder, so it must be the instance returned by
        // getViewHolder; any other holder type throws ClassCastException.
        MyViewHolder viewHolder = (MyViewHolder) this.holder;
        viewHolder.tvAppName = (TextView) baseView.findViewById(R.id.tvAppName);
        viewHolder.btnInstall = (Button) baseView.findViewById(R.id.btnInstall);
        viewHolder.btnGetCoin = (Button) baseView.findViewById(R.id.btnGetCoin);
        viewHolder.btnComment = (Button) baseView.findViewById(R.id.btnComment);
        viewHolder.ivLogo = (ImageView) baseView.findViewById(R.id.ivLogo);

        // All three buttons get the same background treatment, including the comment button, which
        // setValuesForViews may later hide.
        BusinessUtil.setButtonBackground(viewHolder.btnInstall);
        BusinessUtil.setButtonBackground(viewHolder.btnGetCoin);
        BusinessUtil.setButtonBackground(viewHolder.btnComment);
    }

    @Override
    protected void setValuesForViews(View baseView, final int position) {
        // The item is final because the anonymous click listeners below capture it. Each handler
        // therefore acts on the entry this row was bound to.
        final ModelAppReward adAd = mItems.get(position);

        MyViewHolder viewHolder = (MyViewHolder) this.holder;
        viewHolder.tvAppName.setText(adAd.getAppName());
        viewHolder.btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or zero-length download URL sends the user to the app store page for the
                // package name. Any other URL is opened with a generic VIEW intent.
                if (adAd.getDownloadUrl() == null || adAd.getDownloadUrl().length() <= 0) {
                    BusinessUtil.jumpToAppStore((Activity) mContext, adAd.getPkgName());
                } else {
                    // startActivity throws when no installed activity can handle the URL. The
                    // catch only prints the trace, so the click then does nothing visible.
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(adAd.getDownloadUrl());
                        intent.setData(content_url);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        viewHolder.btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casting the context to Activity throws ClassCastException if the adapter was
                // built with a non-activity context.
                BusinessUtil.jumpToAppStore((Activity) mContext, adAd.getPkgName());
            }
        });

        viewHolder.btnGetCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The coin button's label and enabled state are set in both branches, so the result never
        // depends on the row's previous state. A received reward shows a disabled button.
        if (adAd.isReceived()) {
            viewHolder.btnGetCoin.setText("已领取");
            viewHolder.btnGetCoin.setEnabled(false);
        } else {
            viewHolder.btnGetCoin.setText("领取阅币");
            viewHolder.btnGetCoin.setEnabled(true);
        }

        // Install status is checked when the row is bound, so an installed app shows a disabled
        // install button. The label does not update until the row is bound again.
        if (MethodsUtil.checkAppInstalled(adAd.getPkgName())) {
            viewHolder.btnInstall.setEnabled(false);
            viewHolder.btnInstall.setText("已安装");
        } else {
            viewHolder.btnInstall.setEnabled(true);
            viewHolder.btnInstall.setText("安装");
        }

        // GONE rather than INVISIBLE removes the comment button from layout when the entry has no
        // comment option.
        if (adAd.isComment()) {
            viewHolder.btnComment.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnComment.setVisibility(View.GONE);
        }

        MethodsUtil.setImageViewImage(adAd.getIconUrl(), viewHolder.ivLogo);

        // The install check is repeated at click time because the app may have been installed
        // after the row was bound. Only an installed app starts the reward request on the hosting
        // activity.
        viewHolder.btnGetCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MethodsUtil.checkAppInstalled(adAd.getPkgName())) {
                    ((ActivityAppReward) mContext).startAppRewardRequest(adAd);
                } else {
                    // Without the app installed, a one-button notice dialog opens instead, and
                    // nothing is sent.
                    DialogUtil.showOneButtonDialog((ActivityAppReward) mContext, "提示", "安装该APP后才能领取", "知道了", null, true);
                }
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_app_reward;
    }

    /**
     * Caches the row's views so that setValuesForViews can reach them without another findViewById
     * lookup.
     */
    class MyViewHolder extends ViewHolder {
        private TextView tvAppName;
        private Button btnInstall, btnGetCoin, btnComment;
        private ImageView ivLogo;
    }
}

/*
 * Fills list rows with ModelLiteNovel items and wires each row's clicks. getViewHolder supplies a
 * MyViewHolder, initViews looks up its views in the row, and setValuesForViews copies the item at
 * the given position into them. Both initViews and setValuesForViews cast the inherited holder
 * field to MyViewHolder, so getViewHolder must keep returning that type. A praise tap goes to
 * onPraiseClicked. It keeps a per-topic flag in PreferencesUtilPraiseLiteNovel, keyed by the topic
 * id as a string, and changes the shown count before the server answers.
 */
package com.soltenor.ytnovel.liteNovel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityCircleAttendTopicList;
import com.soltenor.ytnovel.activity.ActivityCircleFavoriteTopicList;
import com.soltenor.ytnovel.activity.ActivityCircleTopicFavoriteList;
import com.soltenor.ytnovel.activity.ActivityCircleTopicList;
import com.soltenor.ytnovel.activity.ActivityCircleTopicList1;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityTopicFavoriteList;
import com.soltenor.ytnovel.activity.ActivityTopicPraiseList;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.asynctask.HttpCancelPraiseTopic;
import com.soltenor.ytnovel.asynctask.HttpPraiseTopic;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtilPraiseLiteNovel;

import java.util.List;

public class AdapterLiteNovels extends AdapterBaseList<ModelLiteNovel>{

    public AdapterLiteNovels(List<ModelLiteNovel> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View currentView) {
        // This cast only works because getViewHolder returns a MyViewHolder.
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.tvComment = (TextView) currentView.findViewById(R.id.tvComment);
        viewHolder.tvPublishTime = (TextView) currentView.findViewById(R.id.tvPublishTime);
        viewHolder.tvPraiseCount = (TextView) currentView.findViewById(R.id.tvPraiseCount);
        viewHolder.tvReplyCount = (TextView) currentView.findViewById(R.id.tvReplyCount);
        viewHolder.tvFavoriteCount = (TextView) currentView.findViewById(R.id.tvFavoriteCount);
        viewHolder.ivHead = (ImageView) currentView.findViewById(R.id.ivHead);
        viewHolder.ivUserFlag = (ImageView)currentView.findViewById(R.id.ivUserFlag);
        viewHolder.ivPVipFlag = (ImageView)currentView.findViewById(R.id.ivPVipFlag);
        viewHolder.ivYVipFlag = (ImageView)currentView.findViewById(R.id.ivYVipFlag);
        viewHolder.ivTVipFlag = (ImageView)currentView.findViewById(R.id.ivTVipFlag);
        viewHolder.tvDevice = (TextView) currentView.findViewById(R.id.tvDevice);
        viewHolder.tvCity = (TextView) currentView.findViewById(R.id.tvCity);
    }

    @Override
    protected int getLayResId() {
        // The layout must contain every id looked up in initViews, or the matching holder field is
        // left null and binding fails on it.
        return R.layout.yt_litenovel_item_litenovel_list;
    }

    @Override
    protected void setValuesForViews(View currentView, final int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // The item is final so the listeners below capture this row's topic; setOnClickListener
        // replaces the previous listener, so a recycled row never acts on an older item.
        final ModelLiteNovel topic = mItems.get(position);
        viewHolder.tvComment.setText(topic.getSimpleInfo());
        MethodsUtil.setImageViewImageRound(topic.getUserHead(),viewHolder.ivHead);
        BusinessUtil.setUserFlagView(topic.getUserIsSigned(),topic.getUserSignLevel(),topic.isUserIsVip(),topic.isUserIsYVip(),topic.isUserIsTVip(),
                viewHolder.ivUserFlag, viewHolder.ivPVipFlag, viewHolder.ivYVipFlag, viewHolder.ivTVipFlag);
        // VIP users get an orange-red name, everyone else grey; both branches set a colour so a
        // recycled row never keeps the last one.
        if(topic.isUserIsVip()){
            viewHolder.tvDevice.setTextColor(Color.parseColor("#eb3d00"));
        }else{
            viewHolder.tvDevice.setTextColor(Color.parseColor("#888888"));
        }
        viewHolder.tvDevice.setText(BusinessUtil.getUserRemarkName(topic.getUserId(),topic.getUserName()));
        // Sex value 0 shows the male icon; any other value shows the female icon.
        if(topic.getUserSex()==0){
            viewHolder.tvDevice.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_male,0);
        }else{
            viewHolder.tvDevice.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.wn_icon_female,0);
        }
        // A null or empty city hides the view; otherwise commas are removed and the text is
        // bracketed, e.g. "A,B" becomes "[AB]".
        if(topic.getUserCity()!=null&&topic.getUserCity().length()>0){
            viewHolder.tvCity.setVisibility(View.VISIBLE);
            viewHolder.tvCity.setText("["+topic.getUserCity().replace(",","")+"]");
        }else{
            viewHolder.tvCity.setVisibility(View.GONE);
        }
        viewHolder.tvPublishTime.setText(MethodsUtil.formatTimeToString(topic.getCreatetime()));
        // Counts of 10000 or more are divided by 10000 and shown with one decimal plus 万, e.g.
        // 12345 gives "1.2万"; 9999 stays "9999".
        if(topic.getPraiseCount()>=10000){
            viewHolder.tvPraiseCount.setText(String.format("%.1f万",topic.getPraiseCount()/10000.0));
        }else {
            viewHolder.tvPraiseCount.setText("" + topic.getPraiseCount());
        }
        // Replies use the same 10000 threshold and format as praises.
        if(topic.getReplyCount()>=10000){
            viewHolder.tvReplyCount.setText(String.format("%.1f万",topic.getReplyCount()/10000.0));
        }else{
            viewHolder.tvReplyCount.setText(""+topic.getReplyCount());
        }
        // Favorites use the same 10000 threshold and format as praises.
        if(topic.getCollectCount()>=10000){
            viewHolder.tvFavoriteCount.setText(String.format("%.1f万",topic.getCollectCount()/10000.0));
        }else{
            viewHolder.tvFavoriteCount.setText(""+topic.getCollectCount());
        }
        // The tapped TextView is passed along so the praise branch can rewrite its text directly.
        viewHolder.tvPraiseCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPraiseClicked(topic,(TextView)v);
            }
        });
        viewHolder.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Requires mContext to be an ActivityFrame, since the cast throws otherwise.
                 BusinessUtil.requestPlayerInfo((ActivityFrame)mContext,topic.getUserId());
            }
        });
        viewHolder.tvFavoriteCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four circle topic list screens open the circle favorite list; any other host
                // opens the general one. Both get the topic id as the "topicId" extra.
                if(mContext instanceof ActivityCircleTopicList
                        ||mContext instanceof ActivityCircleTopicList1
                        ||mContext instanceof ActivityCircleAttendTopicList
                        ||mContext instanceof ActivityCircleFavoriteTopicList) {
                    Intent intent = new Intent(mContext, ActivityCircleTopicFavoriteList.class);
                    intent.putExtra("topicId", topic.getId());
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext, ActivityTopicFavoriteList.class);
                    intent.putExtra("topicId", topic.getId());
                    mContext.startActivity(intent);
                }

            }
        });
    }


    /**
     * Caches one row's views so they are looked up once in initViews rather than on every bind.
     */
    class MyViewHolder extends ViewHolder {
        private TextView tvComment;
        private TextView tvPublishTime;
        private TextView tvPraiseCount;
        private TextView tvReplyCount;
        private TextView tvFavoriteCount;
        private TextView tvDevice;
        private ImageView ivHead;
        private ImageView ivUserFlag;
        private ImageView ivPVipFlag;
        private ImageView ivYVipFlag;
        private ImageView ivTVipFlag;
        private TextView tvCity;
    }

    // Own topic opens the praise list; otherwise toggles the praise and rolls the local flag and count back on failure.
    private void onPraiseClicked(final ModelLiteNovel topic, final TextView tvPraiseCount){
        // Only a logged-in user whose id matches the topic's author gets the praise list; guests
        // always fall through to the toggle.
        if(AccountManager.getInstance().getUserInfo()!=null
                &&topic.getUserId()==AccountManager.getInstance().getUserInfo().getId()){
            Intent intent = new Intent(mContext, ActivityTopicPraiseList.class);
            intent.putExtra("topicId", topic.getId());
            mContext.startActivity(intent);
        }else {
            // A stored value of 1 means already praised, so this branch cancels; any other value
            // praises.
            if (PreferencesUtilPraiseLiteNovel.getInstance(mContext).getInt(""+topic.getId())==1) {
                PreferencesUtilPraiseLiteNovel.getInstance(mContext).remove(""+topic.getId());
                // The count is never taken below zero, and decremented records whether it was
                // lowered, so a rollback adds back only what was removed. For example, at count 0
                // nothing changes and a failure leaves it at 0.
                final boolean decremented = topic.getPraiseCount() > 0;
                if (decremented) {
                    topic.setPraiseCount(topic.getPraiseCount() - 1);
                    // Rebinding the list makes the lowered count appear in the row.
                    notifyDataSetChanged();
                }
                // The local flag and count change before the request returns. On exception or
                // failure the flag and any decremented count are restored.
                HttpCancelPraiseTopic.runTask(topic.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseException(Exception e, Object tag) {
                        PreferencesUtilPraiseLiteNovel.getInstance(mContext).putInt(""+topic.getId(),1);
                        if (decremented) {
                            topic.setPraiseCount(topic.getPraiseCount() + 1);
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                        PreferencesUtilPraiseLiteNovel.getInstance(mContext).putInt(""+topic.getId(),1);
                        if (decremented) {
                            topic.setPraiseCount(topic.getPraiseCount() + 1);
                            notifyDataSetChanged();
                        }
                    }

                    // Both success callbacks are empty because the flag and count already match
                    // the new state.
                    @Override
                    public void responseSuccess(String result, HttpRequestBaseTask<String> task) {

                    }

                    @Override
                    public void responseSuccess(String result) {

                    }
                });
            } else {
                // The flag and count change before the request. The clicked view is updated in
                // place with the same 万 rule, e.g. 9999 becomes 10000 and shows "1.0万".
                PreferencesUtilPraiseLiteNovel.getInstance(mContext).putInt(""+topic.getId(),1);
                topic.setPraiseCount(topic.getPraiseCount() + 1);
                tvPraiseCount.setText(topic.getPraiseCount()>=10000
                        ? String.format("%.1f万",topic.getPraiseCount()/10000.0)
                        : ""+topic.getPraiseCount());
                HttpPraiseTopic.runTask(topic.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseException(Exception e, Object tag) {
                        // A failed praise removes the flag and takes back the incremented count.
                        PreferencesUtilPraiseLiteNovel.getInstance(mContext).remove(""+topic.getId());
                        // This rollback is unconditional because the count was always raised by
                        // one above.
                        topic.setPraiseCount(topic.getPraiseCount() - 1);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                        PreferencesUtilPraiseLiteNovel.getInstance(mContext).remove(""+topic.getId());
                        topic.setPraiseCount(topic.getPraiseCount() - 1);
                        notifyDataSetChanged();
                    }

                    // Success needs no action; the optimistic flag and count already hold.
                    @Override
                    public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                    }

                    @Override
                    public void responseSuccess(String result) {
                    }
                });
            }
        }
    }

}

/*
 * Lists the saved diary entries by title and reloads them from DiaryDao on every onResume, so
 * entries added or changed in ActivityDiaryDetail appear on return. The publish icon opens a blank
 * detail screen, and tapping a row opens that entry through the DIARY extra. A long press asks for
 * confirmation, then deletes the entry from the database and from the shared list that backs the
 * adapter. initOver passes the device's supported ABI list as a string to
 * HttpAddAppEventTask.runTaskAlways.
 */
package com.soltenor.ytnovel.diary;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.asynctask.HttpAddAppEventTask;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityDiaryList extends ActivityFrame {

    private ImageView ivPublish;
    private ListView listView;
    private AdapterDiaryList adapter;
    /**
     * The same list object is given to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<ModelDiary> mDiarys;

    /**
     * Holds the most recently created instance and is set in initValues; cleared when it is destroyed.
     */
    public static ActivityDiaryList mInstance;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_diary_list);
    }

    @Override
    protected void initValues() {
        mInstance = this;
        mDiarys = new ArrayList<>();
        adapter = new AdapterDiaryList(mDiarys, mActivityFrame);
    }

    @Override
    protected void initViews() {
        ivPublish = (ImageView) findViewById(R.id.ivPublish);
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {// 设置要显示的内容
        ivPublish.setImageResource(BusinessUtil.getPublishTopicIcon());
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        ivPublish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivityFrame, ActivityDiaryDetail.class);
                startActivity(intent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond the list size are ignored.
                if (position >= mDiarys.size()) {
                    return;
                }
                final ModelDiary diary = mDiarys.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityDiaryDetail.class);
                intent.putExtra(ActivityDiaryDetail.DIARY, diary);
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if (mDiarys.size() > position) {
                    final ModelDiary diary = mDiarys.get(position);
                    String msg = "您是否要删除以下日记？删除无法恢复！\n\n" + diary.getTitle();
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes by local id from the database first, then removes the same
                            // object from the list and refreshes the rows.
                            DiaryDao.getInstance().delete(diary.getLocalId());
                            mDiarys.remove(diary);
                            adapter.notifyDataSetChanged();
                        }
                    }, "取消", null, true);
                }
                // Returning true consumes the long press, so the item click that opens the entry
                // does not follow.
                return true;
            }
        });
    }

    @Override
    protected void initOver() {
        try {
            String abis = Arrays.toString(Build.SUPPORTED_ABIS);
            HttpAddAppEventTask.runTaskAlways(abis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still points to this instance, so destroying an older instance does
        // not clear a newer one.
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is cleared and refilled from the DAO on every resume, the first one included,
        // so the adapter always shows the stored state.
        mDiarys.clear();
        mDiarys.addAll(DiaryDao.getInstance().loadAllDiary());
        adapter.notifyDataSetChanged();
    }
}

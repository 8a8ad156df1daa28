/*
 * Lets the user pick a sleep timer from six fixed entries and shows the state of the running
 * timer. The entry ids built in initValues drive the click handler: "off" stops the timer,
 * "chapter" stops after the playing chapter, and a numeric id starts a countdown in milliseconds.
 * Every pick closes the screen. While the screen is open, the activity is registered on the
 * TimerCloseManger singleton from setListeners until onDestroy, and each callback reruns
 * updateState.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSpeakerList;
import com.soltenor.ytnovel.manager.TimerCloseManger;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时关闭: sleep-timer choices for reading aloud and audio books. The choice goes to
 * TimerCloseManger: off, after the playing chapter, or a countdown in minutes.
 */
public class ActivityTimerClose extends ActivityFrame implements TimerCloseManger.OnTimerChange {

    /**
     * Id of the "off" entry and of the "after this chapter" entry; every other id is a number of
     * minutes.
     */
    private static final String ID_OFF = "off";
    private static final String ID_CHAPTER = "chapter";

    private TextView tvRemainTime;
    private ListView listView;
    /**
     * Order matters here, because updateState marks index 0 as off and index 1 as chapter. The
     * first two addItem calls must stay where they are.
     */
    private List<ModelFunction> mItems;
    private AdapterSpeakerList mAdapter;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_timer_close);
    }

    @Override
    protected void initValues() {
        mItems = new ArrayList<>();
        addItem(ID_OFF, "不开启");
        addItem(ID_CHAPTER, "播完当前章");
        addItem("15", "15分钟后");
        addItem("30", "30分钟后");
        addItem("60", "60分钟后");
        addItem("90", "90分钟后");
        // updateState uses this adapter's setCurSpeaker to mark the entry that matches the timer.
        mAdapter = new AdapterSpeakerList(mItems, mActivityFrame);
    }

    /**
     * Each entry is a ModelFunction that holds only an id and a display name.
     */
    private void addItem(String id, String name) {
        ModelFunction function = new ModelFunction();
        function.setId(id);
        function.setName(name);
        mItems.add(function);
    }

    @Override
    protected void initViews() {
        tvRemainTime = (TextView) findViewById(R.id.tvRemainTime);
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("定时关闭");
        // Runs once at setup, so a timer started earlier is shown before any callback arrives.
        updateState();
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the six entries are ignored.
                if (position >= mItems.size()) {
                    return;
                }
                String itemId = mItems.get(position).getId();
                TimerCloseManger manager = TimerCloseManger.getInstance(mActivityFrame);
                if (ID_OFF.equals(itemId)) {
                    manager.stopTimer();
                    MethodsUtil.showToast("已取消定时关闭");
                } else if (ID_CHAPTER.equals(itemId)) {
                    manager.startCloseAfterChapter();
                    MethodsUtil.showToast("将在播完当前章后停止播放");
                } else {
                    // Only the numeric ids reach this branch. Integer.valueOf throws on a
                    // non-number, so any new non-numeric id needs its own branch above.
                    int minutes = Integer.valueOf(itemId);
                    // Converts minutes to milliseconds in long arithmetic; for example, 15 gives
                    // 15 * 60 * 1000 = 900000.
                    manager.startTimer(minutes * 60 * 1000L);
                    MethodsUtil.showToast(minutes + "分钟后停止播放");
                }
                // The screen closes after any choice, so the new state is shown the next time it
                // opens.
                finish();
            }
        });
        // The listener is added here and removed in onDestroy. Without the removal, the
        // singleton's list would keep holding this finished activity and would still call
        // updateState on it.
        TimerCloseManger.getInstance(mActivityFrame).getOnTimerChanges().add(this);
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {

    }

    @Override
    protected void onDestroy() {
        TimerCloseManger.getInstance(mActivityFrame).getOnTimerChanges().remove(this);
        super.onDestroy();
    }

    /**
     * Marks the entry matching the running timer and shows the time left. A countdown marks no
     * minute entry, since the time left no longer equals the one chosen.
     */
    private void updateState() {
        TimerCloseManger manager = TimerCloseManger.getInstance(mActivityFrame);
        // Chapter mode is checked before isRunning, so it takes priority if both report true.
        if (manager.isCloseAfterChapter()) {
            mAdapter.setCurSpeaker(mItems.get(1));
            tvRemainTime.setText("播完当前章后停止播放");
        } else if (manager.isRunning()) {
            mAdapter.setCurSpeaker(null);
            tvRemainTime.setText(StringUtil.formatSongTime(manager.getRemainTime()) + " 后停止播放");
        } else {
            mAdapter.setCurSpeaker(mItems.get(0));
            tvRemainTime.setText("定时关闭未开启");
        }
        // Redraws the rows so the marked entry changes on screen.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTimerChange(long remainTime) {
        // The remainTime argument is not used; the label is rebuilt from the manager's own state.
        updateState();
    }

    @Override
    public void onCloseChapterPlayOver() {
        updateState();
    }
}

/*
 * Keeps the cashbook settings, backed by the app preferences: a list of commonly used spending
 * notes, a list of commonly used income notes, and the way unnecessary spending is flagged. The
 * one shared instance comes from getInstance, and its constructor either seeds defaults on the
 * first launch or reloads what was stored. Note lists are stored as one string joined with '|' and
 * split back on reading. Callers who edit a list returned by a getter must call the matching put
 * method to save it.
 */
package com.soltenor.ytnovel.cashbook;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理记账工程里的一些配置类
 *
 */

public class SettingsManager {
    /**
     * Live lists handed out by the getters; edits to them are saved only by putPayUsuallyNotes or
     * putIncomeUsuallyNotes.
     */
    private List<String> mPayUsuallyNotes = new ArrayList<>();
    private List<String> mIncomeUsuallyNotes = new ArrayList<>();
    //区分是否刚开始的标记
    private boolean mNotFirstStartApp;
    //提示没有必要的消费的方式
    private int mNotMustPayPromptWay;
    private static SettingsManager mInstance;
    //没有必要消费提醒方式：选择不提醒
    public static final int NOT_MUST_PAY_PROMPT_NO = 0;
    //没有必要消费提醒方式：本周没有必要消费
    public static final int NOT_MUST_PAY_PROMPT_THIS_WEEK = 1;
    //没有必要消费提醒方式：本月没有必要消费
    public static final int NOT_MUST_PAY_PROMPT_THIS_MONTH = 2;
    //没有必要消费提醒方式：累计没有必要消费
    public static final int NOT_MUST_PAY_PROMPT_TOTAL = 3;

    /**
     * Changes the value in memory only; changeNotMustPayPromptWay also writes it to preferences.
     */
    public void setNotMustPayPromptWay(int type) {
        mNotMustPayPromptWay = type;
    }

    public int getNotMustPayPromptWay() {
        return mNotMustPayPromptWay;
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static SettingsManager getInstance() {
        if (mInstance == null) {
            synchronized (SettingsManager.class) {
                if (mInstance == null) {
                    mInstance = new SettingsManager();
                }
            }
        }
        return mInstance;
    }

    public SettingsManager() {

        mNotFirstStartApp = PreferencesUtil.getInstance(MyApp.mInstance)
                .getBoolean("NotFirstStartApp");
        // On the first launch the flag is written, the notes are seeded from the string array
        // resources and saved, and the prompt way defaults to this month and is saved; later
        // launches take the else branch and read those stored values back.
        if (!mNotFirstStartApp) {
            PreferencesUtil.getInstance(MyApp.mInstance)
                    .putBoolean("NotFirstStartApp", true);
            initNotesForFirstTime();
            mNotMustPayPromptWay = NOT_MUST_PAY_PROMPT_THIS_MONTH;
            PreferencesUtil.getInstance(MyApp.mInstance).putInt("NotMustPayPromptWay",
                    mNotMustPayPromptWay);
        } else {

            mNotMustPayPromptWay = PreferencesUtil.getInstance(MyApp.mInstance)
                    .getInt("NotMustPayPromptWay");
            readPayUsuallyNotes();
            readIncomeUsuallyNotes();
        }
    }

    public List<String> getPayUsuallyNotes() {
        return mPayUsuallyNotes;
    }

    public List<String> getIncomeUsuallyNotes() {
        return mIncomeUsuallyNotes;
    }

    public void readPayUsuallyNotes() {
        String saved = PreferencesUtil.getInstance(
                MyApp.mInstance).getString("PayUsuallyNote");
        // The empty check keeps an empty saved string from becoming one empty note, since
        // splitting empty text yields a single empty element; 'food|bus' gives ['food', 'bus'],
        // and a note that itself contains '|' comes back as two notes.
        String[] array = saved.isEmpty() ? new String[0] : saved.split("\\|");
        mPayUsuallyNotes.clear();
        for (int i = 0; i < array.length; i++) {
            mPayUsuallyNotes.add(array[i]);
        }
    }

    public void readIncomeUsuallyNotes() {
        String saved = PreferencesUtil.getInstance(
                MyApp.mInstance).getString("IncomeUsuallyNote");
        String[] array = saved.isEmpty() ? new String[0] : saved.split("\\|");
        mIncomeUsuallyNotes.clear();
        for (int i = 0; i < array.length; i++) {
            mIncomeUsuallyNotes.add(array[i]);
        }
    }

    private void initNotesForFirstTime() {
        String[] array;
        array = MyApp.mInstance.getResources().getStringArray(
                R.array.PAY_USUALLY_NOTES);
        for (int i = 0; i < array.length; i++) {
            mPayUsuallyNotes.add(array[i]);
        }
        array = MyApp.mInstance.getResources().getStringArray(
                R.array.INCOME_USUALLY_NOTES);
        for (int i = 0; i < array.length; i++) {
            mIncomeUsuallyNotes.add(array[i]);
        }
        putPayUsuallyNotes();
        putIncomeUsuallyNotes();
    }

    public void putPayUsuallyNotes() {
        String note = "";
        // Appends '|' after every note, then strips the last one, so ['food', 'bus'] becomes
        // 'food|bus' and an empty list is saved as an empty string.
        for (int i = 0, size = mPayUsuallyNotes.size(); i < size; i++) {
            note = note + mPayUsuallyNotes.get(i) + "|";
        }
        if (note.length() > 0) {
            note = note.substring(0, note.length() - 1);
        }
        PreferencesUtil.getInstance(MyApp.mInstance).putString("PayUsuallyNote",
                note);
    }

    public void putIncomeUsuallyNotes() {
        String note = "";
        for (int i = 0, size = mIncomeUsuallyNotes.size(); i < size; i++) {
            note = note + mIncomeUsuallyNotes.get(i) + "|";
        }
        if (note.length() > 0) {
            note = note.substring(0, note.length() - 1);
        }
        PreferencesUtil.getInstance(MyApp.mInstance).putString("IncomeUsuallyNote",
                note);
    }

    /**
     * Unlike setNotMustPayPromptWay, this also stores the value, so the next launch reads it back.
     */
    public void changeNotMustPayPromptWay(int type) {
        mNotMustPayPromptWay = type;
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("NotMustPayPromptWay",
                type);
    }

}

/*
 * Exercises the cash book tool from first start: the overview's week, month and all-time sums, the
 * add form with its date, amount and note checks, the editable common-note lists kept in
 * preferences, and the record list with its date range and delete. Records are either written
 * straight through CashDao before the screen opens, or made by filling the add form. The main tab
 * activity is kept in a field by openCashBook, and showTab needs it, so openCashBook has to run
 * first in each test. The add form's result is handed back to the overview by hand, because the
 * overview refreshes its sums in response to that result.
 */
package com.soltenor.ytnovel.cashbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltenor.ytnovel.AppTestBase;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityLoading;
import com.soltenor.ytnovel.activity.ActivityMainTab;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CashBookTest extends AppTestBase {

    /**
     * Set by openCashBook. showTab and the delete test use it to switch tabs, so it is null until
     * that call.
     */
    private ActivityMainTab main;

    /** First start: consent on the privacy dialog, then the install-day tool tabs; opens 记账. */
    private ActivityCashBook openCashBook() {
        ActivityLoading loading = launch(ActivityLoading.class);
        // buttonOne on the first-start dialog is the consent button. Without it the loading screen
        // never moves on to the main tabs.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOne).performClick();
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        main = next(loading, ActivityMainTab.class);
        // Tab index 2 is the cash book among the tool tabs.
        return showTab(2);
    }

    private ActivityCashBook showTab(int tab) {
        // A tap on the tab widget is followed by idle() so the tab's activity is created and
        // resumed before getCurrentActivity reads it. The cast fails if the tab at that index is
        // not the cash book.
        main.getTabHost().getTabWidget().getChildTabViewAt(tab).performClick();
        idle();
        return (ActivityCashBook) main.getCurrentActivity();
    }

    /**
     * button selects the form's mode: btAddIncome gives the income form and btAddPay the expense
     * form, as the title asserts in the tests show.
     */
    private ActivityAddDetail openAdd(ActivityCashBook book, int button) {
        book.findViewById(button).performClick();
        return next(book, ActivityAddDetail.class);
    }

    /** Picks a date in the date dialog that the view opens. */
    private static void pickDate(View dateView, Calendar date) {
        dateView.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate only moves the picker. The positive button is what runs the dialog's date-set
        // callback, and idle() then lets the view show the new date.
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps into the field and types the text key by key (so the input filters run). */
    private static void type(Activity activity, EditText field, String text) {
        field.requestFocus();
        // Marks the field as the activity's focused view as well, so code that reads the current
        // focus finds it.
        shadowOf(activity).setCurrentFocus(field);
        for (char c : text.toCharArray()) {
            // Each character is inserted at the cursor, not appended with setText, so the field's
            // input filters see and can reject every keystroke the way a typing user's would.
            field.getText().insert(field.getSelectionStart(), String.valueOf(c));
        }
    }

    /** Fills and confirms the add form, then hands its result back to the overview as the system would. */
    private void save(ActivityCashBook book, ActivityAddDetail add, String money, String note) {
        type(add, (EditText) add.findViewById(R.id.etMoney), money);
        ((EditText) add.findViewById(R.id.etDes)).setText(note);
        add.findViewById(R.id.btOk).performClick();
        idle();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Calls the overview's result handler for the intent it started, with the form's result
        // code. Without this, the overview's sums would stay as they were before the save.
        shadowOf(book).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * days = 0 gives the current moment; the time of day is kept, so the record falls on that
     * calendar day.
     */
    private static long daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        return c.getTimeInMillis();
    }

    /** A record kept earlier (the cash book's own table). */
    private static void record(double money, int type, boolean mustPay, long date, String note) {
        ModelCashData data = new ModelCashData();
        data.setMoney(money);
        data.setType(type);
        data.setMustPay(mustPay);
        data.setDate(date);
        data.setDescription(note);
        // Written before the cash book opens, so the overview computes its first sums with these
        // records already in the table.
        CashDao.getInstance().updateCashData(data);
    }

    private static List<ModelCashData> allRecords() {
        return CashDao.getInstance().loadAllCash();
    }

    @Test
    public void overviewSumsWeekMonthAndAllTime() {
        // Worked sums: this week's income is 100.50 and its pay 20, so the total is 80.50. The
        // rent of 300 from 400 days ago is necessary pay, so the not-necessary figure stays at 20
        // for every range.
        record(100.5, ModelCashData.EIncome, false, daysAgo(0), "工资");
        record(20, ModelCashData.EPay, false, daysAgo(0), "奶茶");
        record(300, ModelCashData.EPay, true, daysAgo(400), "房租");

        ActivityCashBook book = openCashBook();

        assertEquals("收入：100.50", shown(book, R.id.tvThisWeekIncome));
        assertEquals("非必需支出：20.00", shown(book, R.id.tvThisWeekNotMustPay));
        assertEquals("总支出：20.00", shown(book, R.id.tvThisWeekPay));
        assertEquals("合计：80.50", shown(book, R.id.tvThisWeekTotal));
        assertEquals("合计：80.50", shown(book, R.id.tvThisMonthTotal));
        // A positive total is shown in red and a negative one in blue (see the all-time total
        // below). All time: 100.50 − (20 + 300) = −219.50.
        assertEquals(Color.RED, ((TextView) book.findViewById(R.id.tvThisMonthTotal)).getCurrentTextColor());
        // the rent of last year counts only for all time
        assertEquals("非必需支出：20.00", shown(book, R.id.tvTillNowNotMustPay));
        assertEquals("总支出：320.00", shown(book, R.id.tvTillNowPay));
        assertEquals("合计：-219.50", shown(book, R.id.tvTillNowTotal));
        assertEquals(Color.BLUE, ((TextView) book.findViewById(R.id.tvTillNowTotal)).getCurrentTextColor());
    }

    @Test
    public void addIncomeOnAChosenDate() {
        ActivityCashBook book = openCashBook();
        ActivityAddDetail add = openAdd(book, R.id.btAddIncome);
        assertEquals("新增收入", shown(add, R.id.tvTitle));
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        pickDate(add.findViewById(R.id.tvDate), lastYear);
        save(book, add, "1500", "年终奖");

        // The table starts empty in this test, so index 0 is the only record, the one just saved.
        ModelCashData saved = allRecords().get(0);
        assertEquals(1500, saved.getMoney(), 0.001);
        assertEquals(ModelCashData.EIncome, saved.getType());
        assertEquals("年终奖", saved.getDescription());
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(saved.getDate());
        // Only the year and day of year are compared, because the saved time of day is not the
        // picked Calendar's.
        assertEquals(lastYear.get(Calendar.YEAR), date.get(Calendar.YEAR));
        assertEquals(lastYear.get(Calendar.DAY_OF_YEAR), date.get(Calendar.DAY_OF_YEAR));
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("收入：1500.00", shown(book, R.id.tvTillNowIncome));
        // A year-old income counts in the all-time sum but not in this month's.
        assertEquals("收入：0.00", shown(book, R.id.tvThisMonthIncome));
    }

    @Test
    public void addNecessaryExpense() {
        ActivityCashBook book = openCashBook();
        ActivityAddDetail add = openAdd(book, R.id.btAddPay);
        assertEquals("新增支出", shown(add, R.id.tvTitle));
        ((CheckBox) add.findViewById(R.id.cbMustPay)).performClick();
        save(book, add, "45.8", "交通");

        ModelCashData saved = allRecords().get(0);
        assertEquals(45.8, saved.getMoney(), 0.001);
        assertEquals(ModelCashData.EPay, saved.getType());
        assertTrue(saved.getMustPay());
        assertEquals("总支出：45.80", shown(book, R.id.tvThisWeekPay));
        assertEquals("非必需支出：0.00", shown(book, R.id.tvThisWeekNotMustPay));
        assertEquals("合计：-45.80", shown(book, R.id.tvThisWeekTotal));
    }

    @Test
    public void amountIsCheckedAndFiltered() {
        ActivityCashBook book = openCashBook();
        ActivityAddDetail add = openAdd(book, R.id.btAddIncome);
        EditText money = add.findViewById(R.id.etMoney);

        // Both an empty field and 0.01 are refused with the same toast, and nothing is saved.
        add.findViewById(R.id.btOk).performClick();
        assertEquals("请输入正确的金额！", ShadowToast.getTextOfLatestToast());
        type(add, money, "0.01");
        // Clearing the toasts is what makes the next assertion prove that a new refusal toast
        // appeared. Without it, the first toast would still match.
        ShadowToast.reset();
        add.findViewById(R.id.btOk).performClick();
        assertEquals("请输入正确的金额！", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, allRecords().size());

        // typing: no second digit after a leading 0, at most 2 decimals, at most 7 characters
        money.setText("");
        // Worked results: "05" keeps only "0", "12.345" drops the third decimal to give "12.34",
        // and "123456789" stops at its seventh character, "1234567".
        type(add, money, "05");
        assertEquals("0", money.getText().toString());
        money.setText("");
        type(add, money, "12.345");
        assertEquals("12.34", money.getText().toString());
        money.setText("");
        type(add, money, "123456789");
        assertEquals("1234567", money.getText().toString());
    }

    @Test
    public void pickAndEditCommonNotes() {
        ActivityCashBook book = openCashBook();
        ActivityAddDetail add = openAdd(book, R.id.btAddPay);
        type(add, (EditText) add.findViewById(R.id.etMoney), "12");
        add.findViewById(R.id.btChangYong).performClick();
        // The notes popup comes in asynchronously, so the test polls until one exists.
        waitUntil(() -> latestPopup() != null);
        PopupWindow popup = latestPopup();
        List<String> notes = texts(popup.getContentView());
        assertTrue(notes.toString(), notes.contains("午餐") && notes.contains("房租"));
        // Picking a note from the popup copies its text into the note field.
        clickText(popup.getContentView(), "午餐");
        assertEquals("午餐", ((EditText) add.findViewById(R.id.etDes)).getText().toString());

        // 编辑 opens the pay notes: add one, refuse an empty or repeated one, delete one
        add.findViewById(R.id.btChangYong).performClick();
        // Waits for a popup that is a new object, not the one from the first tap, before looking
        // for its edit button.
        waitUntil(() -> latestPopup() != popup);
        latestPopup().getContentView().findViewById(R.id.btnEdit).performClick();
        ActivityEditUsuallyNotes edit = next(add, ActivityEditUsuallyNotes.class);
        assertEquals("编辑支出的常用备注", shown(edit, R.id.tvTitle));
        EditText etNotes = edit.findViewById(R.id.etNotes);
        edit.findViewById(R.id.btAdd).performClick();
        // Worked order of refusals: an empty note, then 早餐, which is already among the defaults,
        // then an accepted new note.
        assertEquals("备注不能为空！", ShadowToast.getTextOfLatestToast());
        etNotes.setText("早餐");
        edit.findViewById(R.id.btAdd).performClick();
        assertEquals("备注已存在！", ShadowToast.getTextOfLatestToast());
        etNotes.setText("健身卡");
        edit.findViewById(R.id.btAdd).performClick();
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        ListView list = edit.findViewById(R.id.listView);
        idle();
        // The first row is 早餐. After it is deleted, the stored string keeps the remaining notes in
        // order, with 健身卡 appended last, joined by '|'.
        list.getChildAt(0).findViewById(R.id.ivDel).performClick(); // 早餐
        assertEquals("午餐|晚餐|交通|购物|话费|房租|水电|健身卡",
                PreferencesUtil.getInstance(app).getString("PayUsuallyNote"));

        // at most 20 notes
        for (int i = 0; i < 13; i++) {
            etNotes.setText("备注" + i);
            edit.findViewById(R.id.btAdd).performClick();
        }
        assertEquals("最多只能添加20条备注！", ShadowToast.getTextOfLatestToast());
        assertEquals(20, PreferencesUtil.getInstance(app).getString("PayUsuallyNote").split("\\|").length);
    }

    @Test
    public void noBlankNoteAfterAllNotesWereDeleted() {
        // an earlier run in which the user deleted every pay note
        PreferencesUtil.getInstance(app).putBoolean("NotFirstStartApp", true);
        PreferencesUtil.getInstance(app).putString("PayUsuallyNote", "");
        PreferencesUtil.getInstance(app).putString("IncomeUsuallyNote", "工资");
        ActivityCashBook book = openCashBook();
        ActivityAddDetail add = openAdd(book, R.id.btAddPay);
        type(add, (EditText) add.findViewById(R.id.etMoney), "12");
        add.findViewById(R.id.btChangYong).performClick();
        waitUntil(() -> latestPopup() != null);
        latestPopup().getContentView().findViewById(R.id.btnEdit).performClick();
        ActivityEditUsuallyNotes edit = next(add, ActivityEditUsuallyNotes.class);
        // An empty stored string has to give zero rows, not a single blank row.
        assertEquals(0, ((ListView) edit.findViewById(R.id.listView)).getAdapter().getCount());
        ((EditText) edit.findViewById(R.id.etNotes)).setText("健身卡");
        edit.findViewById(R.id.btAdd).performClick();
        // After adding to an empty list, the stored value is just the new note, with no '|'
        // separator in front of it.
        assertEquals("健身卡", PreferencesUtil.getInstance(app).getString("PayUsuallyNote"));
    }

    private PopupWindow latestPopup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private static void clickText(View root, String text) {
        // contentEquals compares the text as characters, whatever CharSequence type the view
        // holds.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
            return;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            // Depth-first through every child. Only a matching leaf returns early, so each view
            // whose text matches is clicked, not only the first one found.
            for (int i = 0; i < group.getChildCount(); i++) clickText(group.getChildAt(i), text);
        }
    }

    private ActivityRecordList openRecordList(ActivityCashBook book) {
        book.findViewById(R.id.btnRight).performClick();
        return next(book, ActivityRecordList.class);
    }

    /** Picks a start date some days back and queries. */
    private static void queryFrom(ActivityRecordList list, int daysBack) {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_YEAR, -daysBack);
        // Only the start moves. The end date stays as the screen set it, which is today unless a
        // test changed it.
        pickDate(list.findViewById(R.id.tvStartDate), from);
        list.findViewById(R.id.btQuery).performClick();
        idle();
    }

    @Test
    public void listRecordsOfADateRange() {
        record(88, ModelCashData.EIncome, false, daysAgo(0), "红包");
        record(30, ModelCashData.EPay, false, daysAgo(10), "电影");
        record(500, ModelCashData.EPay, true, daysAgo(400), "保险");
        ActivityRecordList list = openRecordList(openCashBook());

        // the range starts on the 1st of this month and ends today
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals("开始日期：" + new SimpleDateFormat("yyyy-MM-dd").format(first.getTime()), shown(list, R.id.tvStartDate));
        assertEquals("结束日期：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), shown(list, R.id.tvEndDate));

        // Worked sums: 30 days back takes in the 88 income and the 30 pay but not the 400-day-old
        // 500, so the total is 88 − 30 = 58. At 500 days back, the pay becomes 530 and the total
        // 88 − 530 = −442.
        queryFrom(list, 30);
        ListView listView = list.findViewById(R.id.listView);
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("非必需支出：30.00　总支出：30.00　收入：88.00　合计：58.00", shown(list, R.id.tvSummary));
        queryFrom(list, 500);
        assertEquals(3, listView.getAdapter().getCount());
        assertEquals("非必需支出：30.00　总支出：530.00　收入：88.00　合计：-442.00", shown(list, R.id.tvSummary));
        // Row index 2 is the oldest record, as the rows run from newest to oldest.
        assertEquals("保险", ((ModelCashData) listView.getAdapter().getItem(2)).getDescription());

        // an end before the start is refused and the list stays
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, -600);
        pickDate(list.findViewById(R.id.tvEndDate), end);
        list.findViewById(R.id.btQuery).performClick();
        assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());
        // The refused query leaves the previous three rows in place.
        assertEquals(3, listView.getAdapter().getCount());
    }

    @Test
    public void defaultRangeHoldsTheWholeFirstDay() {
        // A record one second after midnight on the 1st is found by the default range only if that
        // range starts at the beginning of the day, not at the current time of day.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 1);
        record(25, ModelCashData.EPay, false, first.getTimeInMillis(), "早餐");
        ActivityRecordList list = openRecordList(openCashBook());
        assertEquals(1, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void deleteARecordFromTheList() {
        record(88, ModelCashData.EIncome, false, daysAgo(0), "红包");
        record(30, ModelCashData.EPay, false, daysAgo(0), "电影");
        ActivityCashBook book = openCashBook();
        ActivityRecordList list = openRecordList(book);
        queryFrom(list, 30);
        ListView listView = list.findViewById(R.id.listView);

        // the newest row first: 电影
        listView.getChildAt(0).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        idle();

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, allRecords().size());
        assertEquals("红包", allRecords().get(0).getDescription());
        assertEquals("非必需支出：0.00　总支出：0.00　收入：88.00　合计：88.00", shown(list, R.id.tvSummary));
        // the overview, shown again, no longer counts it
        main.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        book = showTab(2);
        assertEquals("总支出：0.00", shown(book, R.id.tvTillNowPay));
    }
}

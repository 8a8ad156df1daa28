package com.soltenor.ytnovel.cashbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.AppTestBase;
import com.soltenor.ytnovel.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CashBookTest extends AppTestBase {

    private ActivityAddDetail openAdd(ActivityCashBook book, int button) {
        book.findViewById(button).performClick();
        return next(book, ActivityAddDetail.class);
    }

    private void save(ActivityAddDetail add, String money, String note) {
        ((EditText) add.findViewById(R.id.etMoney)).setText(money);
        ((EditText) add.findViewById(R.id.etDes)).setText(note);
        add.findViewById(R.id.btOk).performClick();
        idle();
    }

    @Test
    public void addedIncomeAndExpenseShowInTheTotals() {
        ActivityCashBook book = launch(ActivityCashBook.class);
        ActivityAddDetail add = openAdd(book, R.id.btAddIncome);
        save(add, "100.5", "工资");
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        add = openAdd(book, R.id.btAddPay);
        save(add, "20", "午饭");

        book = launch(ActivityCashBook.class);
        assertEquals("收入：100.50", ((TextView) book.findViewById(R.id.tvTillNowIncome)).getText().toString());
        assertEquals("总支出：20.00", ((TextView) book.findViewById(R.id.tvTillNowPay)).getText().toString());
        assertEquals("合计：80.50", ((TextView) book.findViewById(R.id.tvTillNowTotal)).getText().toString());
        assertEquals(2, CashDao.getInstance().loadCash(0, Long.MAX_VALUE).size());
    }

    @Test
    public void amountOfOneCentOrLessIsRefused() {
        ActivityCashBook book = launch(ActivityCashBook.class);
        ActivityAddDetail add = openAdd(book, R.id.btAddIncome);
        save(add, "0.01", "");
        assertEquals("请输入正确的金额！", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
        assertEquals(0, CashDao.getInstance().loadCash(0, Long.MAX_VALUE).size());
    }
}

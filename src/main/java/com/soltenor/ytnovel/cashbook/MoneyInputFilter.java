/*
 * Limits typed money text to a maximum length, no leading zeros and at most two decimal places, by
 * refusing insertions that would break these rules.
 */
package com.soltenor.ytnovel.cashbook;

import android.text.InputFilter;
import android.text.Spanned;

public class MoneyInputFilter implements InputFilter {
    // 输入金额的最大长度
    private int mMaxLength;

    public MoneyInputFilter(int maxLength) {
        mMaxLength = maxLength;
    }

    /**
     * Returning "" drops the inserted text and null keeps it. Example: in "1.23" any insert after
     * the point is refused (4 - 1 >= 3), and "." goes into "12345" only at position 3 or later,
     * giving at most "123.45".
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        String etText = dest.toString();
        // 达到最大长度后不再接受输入
        if (etText.length() >= mMaxLength) {
            return "";
        }
        // 0后面只能输入“.”
        if (etText.startsWith("0") && dstart == 1 && !source.equals(".")) {
            return "";
        }
        // 已有内容时开头不能插入0
        if (!etText.startsWith(".") && etText.length() != 0 && dstart == 0
                && source.equals("0")) {
            return "";
        }
        // 点后面最多有两位
        if (source.equals(".") && etText.length() - dstart > 2) {
            return "";
        }
        // 点后面最多有两位
        int pointIndex = etText.indexOf('.');
        if (pointIndex >= 0 && etText.length() - pointIndex >= 3
                && dstart > pointIndex) {
            return "";
        }

        return null;
    }

}

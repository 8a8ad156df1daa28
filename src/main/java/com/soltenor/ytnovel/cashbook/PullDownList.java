/*
 * Shows a drop-down popup under an anchor view, filled with tappable underlined texts in rows that
 * wrap when the next text would not fit, plus an edit button. All views are built once in the
 * constructor; popupWindwShowing shows the popup and dismiss hides it. A tapped text goes to the
 * listener, if one is set, before the popup closes. The edit button opens ActivityEditUsuallyNotes
 * with the current type and closes the popup.
 */
package com.soltenor.ytnovel.cashbook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.List;

public class PullDownList {

    private Activity activity;
    /**
     * Set to the anchor's width minus 10; it is both the popup width and the row width the wrap
     * test measures against.
     */
    private int width;
    private int height;
    private int[] location;
    private View showlocationView;
    private PopupWindow selectPopupWindow = null;
    /**
     * Entry 0 is the popup height and entry 1 is the text size of each item.
     */
    private int[] intResArray;
    private List<String> texts;
    private int type;

    public PullDownList(Activity activity, View showlocationView,
            List<String> texts) {
        location = new int[2];
        selectPopupWindow = null;

        this.texts = texts;
        this.activity = activity;
        this.showlocationView = showlocationView;

        // Width and height are read here, so the anchor must already be laid out; before layout
        // they are 0, and every text then lands on a row of its own.
        showlocationView.getLocationOnScreen(location);
        width = this.showlocationView.getWidth() - 10;
        height = this.showlocationView.getHeight();
        intResArray = this.activity.getResources().getIntArray(
                R.array.title_pop_window);
        initPopuWindow();
    }

    private void initPopuWindow() {
        LayoutInflater mLayoutInflater = activity.getLayoutInflater();
        View selectView = mLayoutInflater.inflate(
                R.layout.yt_cashbook_title_pop_window, null);
        LinearLayout llPopWindow = (LinearLayout) selectView
                .findViewById(R.id.llPopWindow);
        Button btnEdit = (Button) selectView.findViewById(R.id.btnEdit);
        
        BusinessUtil.setButtonBackground(btnEdit);

        // The fourth argument makes the popup focusable, so it takes key input such as back while
        // it is open.
        selectPopupWindow = new PopupWindow(selectView, width, intResArray[0],
                true);
        selectPopupWindow.setOutsideTouchable(true);
        BitmapDrawable b = new BitmapDrawable();
        selectPopupWindow.setBackgroundDrawable(b);

        // The width used so far in the current row: each placed text adds its measured width plus
        // a 50-pixel gap.
        int textViewWidth = 0;
        int size = texts.size();
        boolean newLinear = true;
        LinearLayout llRow = new LinearLayout(activity);
        llRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        llPopWindow.addView(llRow);
        for (int i = 0; i < size; i++) {
            // The text view is created first so its paint already carries the configured text size
            // when the text is measured.
            TextView tv = createTextView();   
            float tvWidth = tv.getPaint().measureText(texts.get(i));
            LinearLayout.LayoutParams textLayoutParams = null;
            int left = 50;
            // Only the very first text gets a left margin of 0; later texts in that first row get
            // 50.
            if (newLinear) {
                left = 0;
            }
            else {
                left = 50;
            }
            // Example: with a width of 300 and texts 100, 120 and 90 wide, the first fits (used
            // 150) and the second fits (270 < 300, used 320). The third needs 410, so it starts a
            // second row with used width 140.
            if (tvWidth + textViewWidth < width) {
                tv.setText(texts.get(i));
                textLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textLayoutParams.setMargins(left, 5, 0, 5);
                tv.setLayoutParams(textLayoutParams);
                llRow.addView(tv);
                textViewWidth += tvWidth + 50;
                newLinear = false;
            }
            else {
                // 当前行放不下，换到新的一行
                textViewWidth = 0;
                llRow = new LinearLayout(activity);
                llRow.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                llPopWindow.addView(llRow);
                tv.setText(texts.get(i));
                textLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textLayoutParams.setMargins(textViewWidth, 5, 0, 5);
                tv.setLayoutParams(textLayoutParams);
                llRow.addView(tv);
                textViewWidth += tvWidth + 50;
            }
        }
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ActivityEditUsuallyNotes.class);
                // type is read when the button is tapped, so setType may be called at any time
                // before that.
                intent.putExtra("type", type);
                activity.startActivity(intent);
                dismiss();
            }
        });
    }

    public void popupWindwShowing() {
        selectPopupWindow.showAsDropDown(showlocationView);
    }

    public void dismiss() {
        selectPopupWindow.dismiss();
    }

    private TextView createTextView() {
        TextView tv = new TextView(activity);      
        tv.setClickable(true);
        tv.setTextSize(intResArray[1]);
        tv.setTextColor(MyApp.mInstance
                .getResources().getColor(R.color.detail_text_color)); 
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
        // The popup is dismissed after every tap, whether or not a listener is set.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    TextView tv = (TextView) v;
                    listener.onSelected(tv.getText().toString());
                }
                dismiss();
            }
        });
        return tv;
    }
    
    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        public void onSelected(String item);
    }

    public OnItemSelectedListener getListener() {
        return listener;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

package com.soltenor.ytnovel.activity;

import static com.soltenor.ytnovel.activity.LocalBookTest.openNovel;
import static com.soltenor.ytnovel.activity.LocalBookTest.openSettings;
import static com.soltenor.ytnovel.activity.LocalBookTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;
import com.soltenor.ytnovel.AppTestBase;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.util.BusinessUtil;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The local reader's pages measured with real text metrics: native graphics, in a class (and so a JVM) of its own. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalBookPageTest extends AppTestBase {

    private static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    @Test
    public void fontSizeAndThemeChangeThePage() throws Exception {
        ActivityLocalBookReader reader = openNovel();
        String before = page(reader);
        openSettings(reader);
        reader.findViewById(R.id.btnFontAdd).performClick();
        reader.findViewById(R.id.btnFontAdd).performClick();
        waitUntil(() -> !page(reader).equals(before));
        assertEquals(24, BusinessUtil.getFontSize());
        assertEquals("24", ((TextView) reader.findViewById(R.id.tvFontSize)).getText().toString());
        TextView content = reader.findViewById(R.id.tvContent);
        assertEquals(24 * content.getResources().getDisplayMetrics().scaledDensity, content.getTextSize(), 0.01);
        // bigger letters: the same page start holds fewer paragraphs
        assertTrue(page(reader).startsWith("第一章 出山"));
        assertTrue(count(page(reader), "天。") < count(before, "天。"));

        // the themes: each icon sets the page colours and is kept
        LinearLayout modes = reader.findViewById(R.id.llReadMode);
        modes.getChildAt(3).performClick(); // mode 3
        assertEquals(3, BusinessUtil.getReadMode());
        assertEquals(BusinessUtil.getPlayerTextColor(3), content.getCurrentTextColor());
        assertTrue(modes.getChildAt(3).isSelected());
        assertFalse(modes.getChildAt(2).isSelected());
    }
}

/*
 * Drives the book-list screens through the community page and checks each screen against the
 * requests it sends to the test server. openLists is the shared entry: it opens the community
 * page, taps the book-list entry and waits for a title from the hot tab's first page. From there
 * the first test walks from a list to its books, to one book's detail, and back out to every list
 * holding that book, checking the id carried at each step. The second test guards against a
 * doubled first-page load on the newest tab.
 */
package com.soltenor.ytnovel.booklist;

import static org.junit.Assert.assertEquals;

import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.SnsTestBase;
import com.soltenor.ytnovel.activity.ActivitySnsNew;
import com.soltenor.ytnovel.activity.YtActivityBookDetail;

import org.junit.Test;

public class BookListTest extends SnsTestBase {

    /** The book lists, opened from the community screen, with the hot tab's first page shown. */
    private ActivityBL openLists() {
        ActivitySnsNew sns = openSns();
        click(sns, R.id.llBookList);
        ActivityBL lists = next(sns, ActivityBL.class);
        waitShown(lists, "秋日书单");
        return lists;
    }

    @Test
    public void browseBookListsTheirBooksAndTheListsOfABook() {
        ActivityBL lists = openLists();
        // The hot tab is the default, so the very first list request already carries sort=hot.
        assertEquals("hot", request("/BestNovel/booklist/getBLList.php").params.get("sort"));
        click(lists, R.id.tvTab2);
        // The tab tap starts a second list request, and request() is read only after it has been
        // recorded, so it returns the newest one.
        waitUntil(() -> server.getRequests("/BestNovel/booklist/getBLList.php").size() > 1);
        assertEquals("new", request("/BestNovel/booklist/getBLList.php").params.get("sort"));
        clickRow((ListView) lists.findViewById(R.id.listView1), "少年冒险记");
        ActivityBLDetail detail = next(lists, ActivityBLDetail.class);
        waitShown(detail, "山海行记");
        // 62 and 1001 below are the ids that the server's replies give to 少年冒险记 and 山海行记; each
        // screen must pass on the id of the row that was tapped.
        assertEquals("62", request("/BestNovel/booklist/getBLBookList.php").params.get("blId"));
        clickRow((ListView) detail.findViewById(R.id.listView), "山海行记");
        YtActivityBookDetail book = next(detail, YtActivityBookDetail.class);
        click(book, R.id.llBookList);
        ActivityBLHasBook hasBook = next(book, ActivityBLHasBook.class);
        waitShown(hasBook, "少年冒险记");
        assertEquals("1001", request("/BestNovel/booklist/getBLListHasBook.php").params.get("bookId"));
    }

    @Test
    public void tappingNewestTwiceLoadsItsFirstPageOnce() {
        ActivityBL lists = openLists();
        lists.findViewById(R.id.tvTab2).performClick();
        lists.findViewById(R.id.tvTab2).performClick(); // before the first page has come
        ListView list = lists.findViewById(R.id.listView2);
        Adapter newest = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(); // rows, no footer
        waitUntil(() -> newest.getCount() > 0);
        int shown = newest.getCount();
        long settle = System.currentTimeMillis() + 1000; // a second answer would land meanwhile
        waitUntil(() -> System.currentTimeMillis() > settle);
        // Two requests in all: one from opening on the hot tab and one from the newest tab, even
        // though that tab was tapped twice.
        assertEquals(2, server.getRequests("/BestNovel/booklist/getBLList.php").size());
        // The row count has to stay the same after the wait, so no late reply appended a second
        // copy of the first page.
        assertEquals(shown, newest.getCount());
    }
}

package com.soltenor.ytnovel.activity;

import com.soltenor.ytnovel.booklist.ActivityBL;

/**
 * The book store's 书单 channel: the book list screen, reached from the store.
 */
public class YtActivityBookStoreBL extends ActivityBL {
}

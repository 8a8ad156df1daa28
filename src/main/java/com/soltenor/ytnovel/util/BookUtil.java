/*
 * Builds the view for one recommendation channel and wires up every tap inside it. The channel's
 * books are split by count into three groups: a vertical list, a grid, and a horizontal scrolling
 * strip, and empty groups are hidden. One channel title also gets a banner showing one randomly
 * picked book. Tapping a book opens the audio detail screen or the book detail screen. For
 * non-audio books with a recommend position, RecommendDataManager records the click, and books in
 * the strip are also recorded as shown once they come on screen. The "more" links pick a target
 * screen from the channel id.
 */
package com.soltenor.ytnovel.util;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityEndRecommendNovels;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityRecommendNovelList;
import com.soltenor.ytnovel.activity.ActivityRecommendNovelListSort;
import com.soltenor.ytnovel.activity.YtActivityBookDetail;
import com.soltenor.ytnovel.activity.YtActivityBookStoreBL;
import com.soltenor.ytnovel.adapter.YtAdapterBookGrid;
import com.soltenor.ytnovel.adapter.YtAdapterBookListRecommend;
import com.soltenor.ytnovel.adapter.YtAdapterBookListRecommend1;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpAddAppEventTask;
import com.soltenor.ytnovel.audios.ActivityAudioBookDetail;
import com.soltenor.ytnovel.audios.ActivityAudioBookStore;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.control.MyListView;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.manager.RecommendDataManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelRecommendChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds only static helpers and keeps no state of its own, so the method can be called from any
 * screen that extends ActivityFrame.
 */
public class BookUtil {

    /**
     * Returns a new view that is not yet attached to any parent, or null when channel is null, so
     * callers must check for null before adding it. channel.getBooks() must not be null, because
     * its size is read without a check when the books are split. activityFrame is the context for
     * every Intent started from the view's listeners.
     */
    public static View createRecommendChannelView(final ModelRecommendChannel channel, final ActivityFrame activityFrame) {
        if (channel == null) return null;

        // Inflating with a null parent means the root's layout params from the XML are not
        // applied. The caller's container decides its size.
        View view = LayoutInflater.from(MyApp.mInstance).inflate(R.layout.yt_item_recommend_channel_list, null);
        ProgressBar pbLoadingChangeBook = (ProgressBar) view.findViewById(R.id.pbLoadingChangeBook);
        FrameLayout flChange = (FrameLayout) view.findViewById(R.id.flChange);
        TextView tvChange = (TextView) view.findViewById(R.id.tvChange);
        TextView tvMore = (TextView) view.findViewById(R.id.tvMore);
        TextView tvRightMore = (TextView) view.findViewById(R.id.tvRightMore);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        MyGridView gridView = (MyGridView) view.findViewById(R.id.gridView);
        MyListView listView = (MyListView) view.findViewById(R.id.listView);
        final LinearLayout llBooks = (LinearLayout) view.findViewById(R.id.llBooks);
        final HorizontalScrollView scBooks = (HorizontalScrollView) view.findViewById(R.id.scBooks);
        RelativeLayout rlBzbk = (RelativeLayout) view.findViewById(R.id.rlBzbk);
        ImageView ivBzbkBg = (ImageView) view.findViewById(R.id.ivBzbkBg);
        ImageView ivBkBookCover = (ImageView) view.findViewById(R.id.ivBkBookCover);
        TextView tvBkBookName = (TextView) view.findViewById(R.id.tvBkBookName);
        TextView tvBkTypeName = (TextView) view.findViewById(R.id.tvBkTypeName);
        TextView tvBkName = (TextView) view.findViewById(R.id.tvBkName);

        ivBzbkBg.setBackgroundResource(BusinessUtil.getBgBzbk());

        tvChange.setTextColor(BusinessUtil.getSelectedColor());
        tvMore.setTextColor(BusinessUtil.getSelectedColor());
        tvRightMore.setTextColor(BusinessUtil.getSelectedColor());

        // The title row is hidden when the title is null, empty, or flagged hidden, so a channel
        // with only books shows no header.
        if (channel.getTitle() == null || channel.getTitle().length() == 0 || channel.isHideTitle()) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(channel.getTitle());
        }

        // The three lists split the channel's books and together hold each book once. Each list
        // feeds one widget: listBooks the list view, gridBooks the grid, scrollBooks the
        // horizontal strip.
        final List<ModelBook> listBooks = new ArrayList<>();
        final List<ModelBook> gridBooks = new ArrayList<>();
        final List<ModelBook> scrollBooks = new ArrayList<>();
        // Split by count: up to 2 books all go to the list; 3 gives 1 list and 2 grid; 4 gives 4
        // grid; 5 gives 1 list and 4 grid; 6 gives 2 grid and 4 strip; 7 gives 1 list, 2 grid and
        // 4 strip; 8 goes all to the strip when isSingleRow, else all to the grid. With 0 books
        // all three widgets end up hidden.
        if (channel.getBooks().size() <= 2) {
            listBooks.addAll(channel.getBooks());
        } else if (channel.getBooks().size() == 3) {
            for (int i = 0; i < channel.getBooks().size(); i++) {
                if (i == 0) {
                    listBooks.add(channel.getBooks().get(i));
                } else {
                    gridBooks.add(channel.getBooks().get(i));
                }
            }
        } else if (channel.getBooks().size() == 4) {
            gridBooks.addAll(channel.getBooks());
        } else if (channel.getBooks().size() == 5) {
            for (int i = 0; i < channel.getBooks().size(); i++) {
                if (i == 0) {
                    listBooks.add(channel.getBooks().get(i));
                } else {
                    gridBooks.add(channel.getBooks().get(i));
                }
            }
        } else if (channel.getBooks().size() == 6) {
            for (int i = 0; i < channel.getBooks().size(); i++) {
                if (i == 0 || i == 1) {
                    gridBooks.add(channel.getBooks().get(i));
                } else {
                    scrollBooks.add(channel.getBooks().get(i));
                }
            }
        } else if (channel.getBooks().size() == 7) {
            for (int i = 0; i < channel.getBooks().size(); i++) {
                if (i == 0) {
                    listBooks.add(channel.getBooks().get(i));
                } else if (i == 1 || i == 2) {
                    gridBooks.add(channel.getBooks().get(i));
                } else {
                    scrollBooks.add(channel.getBooks().get(i));
                }
            }
        } else if (channel.getBooks().size() == 8) {
            if (channel.isSingleRow()) {
                scrollBooks.addAll(channel.getBooks());
            } else {
                gridBooks.addAll(channel.getBooks());
            }
        } else {
            // For 9 or more books nextInt(2) picks 0 or 1 at random, so the same channel can look
            // different each time it is built. With 10 books, 0 gives 1 list and 9 strip, and 1
            // gives 2 grid and 8 strip.
            int nShowType = new Random().nextInt(2);
            if (nShowType == 0) {
                for (int i = 0; i < channel.getBooks().size(); i++) {
                    if (i == 0) {
                        listBooks.add(channel.getBooks().get(i));
                    } else {
                        scrollBooks.add(channel.getBooks().get(i));
                    }
                }
            } else {
                for (int i = 0; i < channel.getBooks().size(); i++) {
                    if (i == 0 || i == 1) {
                        gridBooks.add(channel.getBooks().get(i));
                    } else {
                        scrollBooks.add(channel.getBooks().get(i));
                    }
                }
            }
        }
        // The banner shows only when the title equals this exact string and there is at least one
        // book. nextInt(size) picks an index from 0 to size-1, so any book can be featured. That
        // book still also appears in the list, grid or strip.
        if (channel.getTitle() != null && channel.getTitle().equals("本周爆款") && channel.getBooks() != null && channel.getBooks().size() > 0) {
            int size = channel.getBooks().size();
            int nRand = new Random().nextInt(size);
            final ModelBook book = channel.getBooks().get(nRand);
            MethodsUtil.setImageViewImageRound(book.getBookCover(), ivBkBookCover);
            rlBzbk.setVisibility(View.VISIBLE);
            // The book name gets a " | " separator so it reads as a prefix before the channel
            // title placed in tvBkName.
            tvBkBookName.setText(book.getBookName() + " | ");
            tvBkName.setText(channel.getTitle());
            tvBkTypeName.setText(book.getTypeName());

            rlBzbk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Audio books (flag 1) are turned into ModelAudioBook and open the audio
                    // detail screen. This path never records a recommend click, because it returns
                    // before the tracking code.
                    if (book.getIsAudioBook() == 1) {
                        Intent audioIntent = new Intent(activityFrame, ActivityAudioBookDetail.class);
                        audioIntent.putExtra(ActivityAudioBookDetail.BOOK, book.toAudioBook());
                        activityFrame.startActivity(audioIntent);
                        return;
                    }
                    Intent intent = new Intent(activityFrame, YtActivityBookDetail.class);
                    intent.putExtra(YtActivityBookDetail.BOOK, book);
                    // A recommend position exists only for some channels. When it is null, the
                    // detail screen opens without FROM_RECOMMEND_POS and no click is recorded.
                    String recommendPos = RecommendDataManager.getRecommendPos(channel);
                    if(recommendPos != null) {
                        intent.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS, recommendPos);
                        RecommendDataManager.getInstance().addRecommendData(book.getBookId(), recommendPos, 1, 0, 0);
                    }
                    activityFrame.startActivity(intent);
                }
            });
        } else {
            rlBzbk.setVisibility(View.GONE);
        }

        // The tag holds the channel object and is compared by reference, so this block runs unless
        // the list view is already bound to this same channel instance. Setting the tag marks it
        // as bound.
        if (listView.getTag() != channel) {
            if (listBooks.size() > 0) {
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
            }
            listView.setTag(channel);
            YtAdapterBookListRecommend adapter = new YtAdapterBookListRecommend(listBooks, activityFrame);
            adapter.setChannel(channel);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes listBooks directly, the same list given to the adapter, so
                    // row positions and list indexes line up.
                    ModelBook book = listBooks.get(position);
                    if (book.getIsAudioBook() == 1) {
                        ModelAudioBook audioBook = book.toAudioBook();
                        Intent intent = new Intent(activityFrame, ActivityAudioBookDetail.class);
                        intent.putExtra(ActivityAudioBookDetail.BOOK, audioBook);
                        activityFrame.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activityFrame, YtActivityBookDetail.class);
                        intent.putExtra(YtActivityBookDetail.BOOK, book);
                        String recommendPos = RecommendDataManager.getRecommendPos(channel);
                        if(recommendPos != null) {
                            intent.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS, recommendPos);
                            RecommendDataManager.getInstance().addRecommendData(book.getBookId(), recommendPos, 1, 0, 0);
                        }
                        activityFrame.startActivity(intent);
                    }
                }
            });
        }
        // Same bind-once guard as the list: the grid is rebuilt only when its tag is not this
        // channel.
        if (gridView.getTag() != channel) {
            if (gridBooks.size() > 0) {
                gridView.setVisibility(View.VISIBLE);
            } else {
                gridView.setVisibility(View.GONE);
            }
            gridView.setTag(channel);
            // Exactly two grid books (the 3-, 6-, 7- and random type-1 cases) use a two-column row
            // adapter. Any other count, for example 4 or 8, or 0 when the grid is hidden, uses the
            // four-column book grid that also shows authors.
            if (gridBooks.size() == 2) {
                gridView.setNumColumns(2);
                YtAdapterBookListRecommend1 adapter = new YtAdapterBookListRecommend1(gridBooks, activityFrame);
                adapter.setChannel(channel);
                gridView.setAdapter(adapter);
            } else {
                gridView.setNumColumns(4);
                YtAdapterBookGrid adapter = new YtAdapterBookGrid(gridBooks, activityFrame);
                adapter.setChannel(channel);
                // Only the grid for channel id 8100000 hides the type label on each cell.
                if (channel.getId() == 8100000) {
                    adapter.setHideType(true);
                }
                adapter.setDisplayAuthor(true);
                gridView.setAdapter(adapter);
            }
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelBook book = gridBooks.get(position);
                    if (book.getIsAudioBook() == 1) {
                        ModelAudioBook audioBook = book.toAudioBook();
                        Intent intent = new Intent(activityFrame, ActivityAudioBookDetail.class);
                        intent.putExtra(ActivityAudioBookDetail.BOOK, audioBook);
                        activityFrame.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activityFrame, YtActivityBookDetail.class);
                        intent.putExtra(YtActivityBookDetail.BOOK, book);
                        String recommendPos = RecommendDataManager.getRecommendPos(channel);
                        if(recommendPos != null) {
                            intent.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS, recommendPos);
                            RecommendDataManager.getInstance().addRecommendData(book.getBookId(), recommendPos, 1, 0, 0);
                        }
                        activityFrame.startActivity(intent);
                    }
                }
            });
        }
        // The strip is built by hand inside llBooks, not through an adapter, with one inflated
        // cell per scrollBooks entry.
        if (llBooks.getTag() != channel) {
            if (scrollBooks.size() > 0) {
                llBooks.setVisibility(View.VISIBLE);
            } else {
                llBooks.setVisibility(View.GONE);
            }
            llBooks.setTag(channel);
            // Removing old children and scrolling back to 0 stops earlier cells from piling up. It
            // also makes child index i line up with scrollBooks index i, which the scroll listener
            // depends on.
            llBooks.removeAllViews();
            scBooks.scrollTo(0, 0);
            // View.setOnScrollChangeListener needs API level 23. On older devices only the first
            // four strip items are ever recorded as shown.
            if(BusinessUtil.getSdkInt() >= 23) {
                scBooks.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // Each child not yet tagged "show" counts as visible once its right edge
                        // (x + width) falls before scrollX + screen width, and is then tagged so
                        // it is recorded once. Example: screen 1080, scrollX 200 gives a limit of
                        // 1280, so a child at x 1000 with width 230 (edge 1230) is recorded.
                        int nCnt = llBooks.getChildCount();
                        for(int i = 0; i < nCnt; i++){
                            View v1 = llBooks.getChildAt(i);
                            if(v1.getTag() == null || !v1.getTag().equals("show")){
                                if(scBooks.getScrollX() + MethodsUtil.getScreenWidth() > v1.getX()+v1.getWidth()){
                                    v1.setTag("show");
                                    String recommendPos = RecommendDataManager.getRecommendPos(channel);
                                    if(recommendPos != null) {
                                        RecommendDataManager.getInstance().addRecommendDataShow(scrollBooks.get(i).getBookId(), recommendPos);
                                    }
                                    // Writes a debug log line naming each book that scrolls into
                                    // view.
                                    LogUtil.writeLog("GdtUtil","show,book=" + scrollBooks.get(i).getBookName());
                                }
                            }
                        }
                    }
                });
            }
            // Available width is the screen width minus 31dp. Example: 1080px at density 3 gives
            // 1080 - 93 = 987. With more than 4 books each item is 987 / 4.3 = 229px, so part of a
            // fifth item shows. Otherwise each item is 987 / 4 = 246px.
            int nWidth = MethodsUtil.getScreenWidth() - (int) (31.0f * MethodsUtil.getScreenDensity());
            int nItemWidth;
            if (scrollBooks.size() > 4) {
                nItemWidth = (int) (nWidth / 4.3);
            } else {
                nItemWidth = nWidth / 4;
            }
            for (int i = 0; i < scrollBooks.size(); i++) {
                final ModelBook book = scrollBooks.get(i);
                View vItemBook = LayoutInflater.from(MyApp.mInstance).inflate(R.layout.yt_item_book_grid, null);
                TextView tvItemTitle = (TextView) vItemBook.findViewById(R.id.tvTitle);
                TextView tvType = (TextView) vItemBook.findViewById(R.id.tvType);
                FrameLayout flCover = (FrameLayout) vItemBook.findViewById(R.id.flCover);
                ImageView ivImage = (ImageView) vItemBook.findViewById(R.id.ivImage);
                ImageView ivVipNovelFlag = (ImageView) vItemBook.findViewById(R.id.ivVipNovelFlag);
                // The first four items (i = 0 to 3) count as shown as soon as they are built and
                // are tagged "show", so the scroll listener never records them a second time.
                if(i <= 3) {
                    vItemBook.setTag("show");
                    String recommendPos = RecommendDataManager.getRecommendPos(channel);
                    if (recommendPos != null) {
                        RecommendDataManager.getInstance().addRecommendDataShow(book.getBookId(), recommendPos);
                    }
                }

                tvItemTitle.getLayoutParams().width = nItemWidth;
                tvType.getLayoutParams().width = nItemWidth;
                flCover.getLayoutParams().width = nItemWidth;
                // The cover keeps a 3:4 width-to-height ratio using integer maths. A 229px width
                // gives 229 * 4 / 3 = 305px height.
                flCover.getLayoutParams().height = nItemWidth * 4 / 3;
                ivImage.getLayoutParams().width = nItemWidth;
                ivImage.getLayoutParams().height = nItemWidth * 4 / 3;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every item except the first gets a 7dp left gap, so there is no gap before the
                // first cell.
                if (i != 0) {
                    layoutParams.leftMargin = (int) (7.0f * MethodsUtil.getScreenDensity());
                }
                llBooks.addView(vItemBook, layoutParams);

                tvItemTitle.setText(book.getBookName());
                tvType.setText(book.getAuthor());
                MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), ivImage);
                // The VIP badge needs both the online config "vipIcon" to equal "1" and the book's
                // vipFree to be 1. equals is called on the config value, so getConfigParams must
                // not return null.
                if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "vipIcon").equals("1") && book.getVipFree() == 1) {
                    ivVipNovelFlag.setVisibility(View.VISIBLE);
                } else {
                    ivVipNovelFlag.setVisibility(View.GONE);
                }
                vItemBook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (book.getIsAudioBook() == 1) {
                            ModelAudioBook audioBook = book.toAudioBook();
                            Intent audioIntent = new Intent(activityFrame, ActivityAudioBookDetail.class);
                            audioIntent.putExtra(ActivityAudioBookDetail.BOOK, audioBook);
                            activityFrame.startActivity(audioIntent);
                            return;
                        }
                        Intent intent = new Intent(activityFrame, YtActivityBookDetail.class);
                        intent.putExtra(YtActivityBookDetail.BOOK, book);
                        String recommendPos = RecommendDataManager.getRecommendPos(channel);
                        if(recommendPos != null) {
                            intent.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS, recommendPos);
                            RecommendDataManager.getInstance().addRecommendData(book.getBookId(), recommendPos, 1, 0, 0);
                        }
                        activityFrame.startActivity(intent);
                    }
                });
            }
        }

        // The change button is shown only when getChange() is exactly "1". A null or any other
        // value hides it.
        if (channel.getChange() == null || !channel.getChange().equals("1")) {
            flChange.setVisibility(View.GONE);
        } else {
            flChange.setVisibility(View.VISIBLE);
        }
        flChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Without more content both links are hidden. Otherwise isRightMore chooses which one of
        // the two is shown.
        if (channel.isHasMore()) {
            if (channel.isRightMore()) {
                tvRightMore.setVisibility(View.VISIBLE);
                tvMore.setVisibility(View.GONE);
            } else {
                tvMore.setVisibility(View.VISIBLE);
                tvRightMore.setVisibility(View.GONE);
            }
        } else {
            tvMore.setVisibility(View.GONE);
            tvRightMore.setVisibility(View.GONE);
        }
        // One listener serves both links, so the tracking and routing are the same whichever link
        // is shown.
        View.OnClickListener moreListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event name joins the id and title. Id 2 with title "A" gives
                // "ClickChannelMore_2_A", and a null title gives "..._null".
                HttpAddAppEventTask.runTaskAlways("ClickChannelMore_" + channel.getId() + "_" + channel.getTitle());
                // Routing checks the channel id in order: 8100003, then 6001, then the
                // 31003/32003/33003 group, then the sort-list group, then 31008/32008. Any other
                // id falls back to the plain recommend list.
                if (channel.getId() == 8100003) {
                    Intent intent = new Intent(activityFrame, YtActivityBookStoreBL.class);
                    activityFrame.startActivity(intent);
                } else if (channel.getId() == 6001) {
                    Intent intent = new Intent(activityFrame, ActivityAudioBookStore.class);
                    activityFrame.startActivity(intent);
                } else if (channel.getId() == 31003 || channel.getId() == 32003 || channel.getId() == 33003) {
                    Intent intent = new Intent(activityFrame, ActivityEndRecommendNovels.class);
                    activityFrame.startActivity(intent);
                } else if (channel.getId() == 2 || channel.getId() == 3 || channel.getId() == 4
                        || channel.getId() == 7 || channel.getId() == 5 || channel.getId() == 6
                        || channel.getId() == 3002 || channel.getId() == 3003 || channel.getId() == 3004
                        || channel.getId() == 3001 || channel.getId() == 2001 || channel.getId() == 1001) {
                    Intent intent = new Intent(activityFrame, ActivityRecommendNovelListSort.class);
                    // The id is sent as a String extra by joining it with "", so the target must
                    // read "channelId" as a String, not as an int.
                    intent.putExtra("channelId", "" + channel.getId());
                    intent.putExtra("channelName", channel.getTitle());
                    activityFrame.startActivity(intent);
                } else if(channel.getId() == 31008 || channel.getId() == 32008) {
                    Intent intent = new Intent(activityFrame, ActivityRecommendNovelListSort.class);
                    intent.putExtra("channelId", "" + channel.getId());
                    intent.putExtra("channelName", channel.getTitle());
                    // The extra "end" = 1 is added only when the host screen is
                    // ActivityEndRecommendNovels. Otherwise the target gets no "end" extra at all.
                    if(activityFrame instanceof ActivityEndRecommendNovels){
                        intent.putExtra("end", 1);
                    }
                    activityFrame.startActivity(intent);
                }else{
                    // The fallback screen always gets newBook set to false, along with the same
                    // channelId and channelName extras.
                    Intent intent = new Intent(activityFrame, ActivityRecommendNovelList.class);
                    intent.putExtra("channelId", "" + channel.getId());
                    intent.putExtra("channelName", channel.getTitle());
                    intent.putExtra("newBook", false);
                    activityFrame.startActivity(intent);
                }
            }
        };
        tvMore.setOnClickListener(moreListener);
        tvRightMore.setOnClickListener(moreListener);

        // The returned view holds every listener set up above, each capturing channel and
        // activityFrame, so it must only be used while that activity is alive.
        return view;
    }
}

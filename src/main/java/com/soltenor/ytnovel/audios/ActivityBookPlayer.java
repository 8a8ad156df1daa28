/*
 * Runs the full-screen player for the audiobook held by the AudioPlayerManager singleton. It reads
 * the book and chapter from that manager, sends it play, pause, seek and chapter commands, and
 * redraws the controls through a play-state listener registered on it. Views are looked up in
 * initViews before setValuesForViews and setListeners use them. setListeners registers the
 * activity with AudioPlayerManager and TimerCloseManger, and onDestroy removes both registrations.
 * Around playback it refreshes the chapter list in the background, toggles the book on the shelf
 * through BookDao, offers one shelf prompt per book on back, and posts comments through
 * HttpAddAudioBookComment with a 20-second throttle.
 */
package com.soltenor.ytnovel.audios;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityTimerClose;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.download.ActivityChapterSelectDownload;
import com.soltenor.ytnovel.audios.http.HttpAddAudioBookComment;
import com.soltenor.ytnovel.audios.http.HttpGetAudioChapterList;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.model.ModelAudioBookComment;
import com.soltenor.ytnovel.audios.model.ModelAudioChapter;
import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.jingjia.CpKpAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.TimerCloseManger;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.soltenor.ytnovel.util.PreferencesUtilAudioPromptFavorite;
import com.soltenor.ytnovel.util.StringUtil;

import java.util.List;

/**
 * 用于播放图书的activity
 */
public class ActivityBookPlayer extends ActivityFrame implements TimerCloseManger.OnTimerChange {
    /**
     * Bottom control bar; setValuesForViews gives it the skin colour and makes it about half
     * transparent.
     */
    private LinearLayout llBottom;

    private TextView tvPlayerList, tvInfo, tvTitle, tvPlayProgress, tvDurationTime, tvAuthor, tvComment,
            tvSubmitComment, tvDownload, tvPointer, tvReward, tvPlayingNow;
    private ImageView ivBack, ivFavorite, ivTimerClose, ivBookCover, ivPlayPre15, ivPlayNext15, ivPlayerFlag;

    private Button btnPlay, btnPause, btnPlayNext, btnPlayPre;

    private ProgressBar progressBarLoading;

    /**
     * Points to one of several seek bars in the layout, chosen by the skin preference in
     * initViews; every later progress read and write goes through this reference, so it must be
     * assigned before setValuesForViews or setListeners touch it.
     */
    private SeekBar sbPlayProgress;

    /**
     * Quietly reloads the chapter list of the loaded book in the background, without prompting the
     * user; returns at once when no book is loaded.
     */
    private void checkHasNewChapters() {
        ModelAudioBook book = AudioPlayerManager.getInstance().getBook();
        if (book == null) {
            return;
        }

        // The set holds ids as strings, so the id is joined to "" to match; a book whose request
        // is already tracked there is not requested a second time.
        if (HttpGetAudioChapterList.mRequestBookIds.contains("" + book.getId())) {
            return;
        }

        HttpGetAudioChapterList.runTask(0, 10000, book.getId(), 0, true,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioChapter>>() {
                    @Override
                    public void responseSuccess(List<ModelAudioChapter> data, HttpRequestBaseTask<List<ModelAudioChapter>> task) {
                        // The player may switch books while the request runs; comparing the task's
                        // book id with the book loaded now keeps an old response from replacing
                        // the new book's chapter list.
                        HttpGetAudioChapterList curTask = (HttpGetAudioChapterList) task;
                        if (AudioPlayerManager.getInstance().getBook().getId() == curTask.getBookId()) {
                            // 不用提示，直接刷新章节列表
                            AudioPlayerManager.getInstance().setChapters(data);
                        }
                    }

                    @Override
                    public void responseSuccess(List<ModelAudioChapter> data) {

                    }

                    // Failures and exceptions are ignored, so the chapter list already in the
                    // manager stays as it was.
                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object tag) {

                    }

                    @Override
                    public void responseException(Exception ex, Object tag) {

                    }
                });
    }

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_audio_activity_book_player);
    }

    @Override
    protected void initViews() {
        llBottom = findViewById(R.id.llBottom);
        btnPlay = findViewById(R.id.btnPlay);
        btnPause = findViewById(R.id.btnPause);
        tvPlayerList = findViewById(R.id.tvPlayerList);
        tvInfo = findViewById(R.id.tvInfo);
        tvTitle = findViewById(R.id.tvTitle);
        ivBack = findViewById(R.id.ivBack);
        tvPlayProgress = findViewById(R.id.tvPlayProgress);
        tvDurationTime = findViewById(R.id.tvDurationTime);
        tvAuthor = findViewById(R.id.tvAuthor);
        btnPlayNext = findViewById(R.id.btnPlayNext);
        btnPlayPre = findViewById(R.id.btnPlayPre);
        ivPlayPre15 = findViewById(R.id.ivPlayPre15);
        ivPlayNext15 = findViewById(R.id.ivPlayNext15);
        tvComment = findViewById(R.id.tvComment);
        tvReward = findViewById(R.id.tvReward);
        tvSubmitComment = findViewById(R.id.tvSubmitComment);
        tvDownload = findViewById(R.id.tvDownload);
        ivFavorite = findViewById(R.id.ivFavorite);
        tvPointer = findViewById(R.id.tvPointer);
        ivTimerClose = findViewById(R.id.ivTimerClose);
        tvPlayingNow = findViewById(R.id.tvPlayingNow);
        ivBookCover = findViewById(R.id.ivBookCover);
        ivPlayerFlag = findViewById(R.id.ivPlayerFlag);
        progressBarLoading = findViewById(R.id.progressBarLoading);

        // Skin values 1, 2, 4 and 5 each select their own seek bar from the layout; any other
        // value falls back to sbPlayProgress.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).
                getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 1) {
            sbPlayProgress = (SeekBar) findViewById(R.id.sbPlayProgress1);
        } else if (skin == 2) {
            sbPlayProgress = (SeekBar) findViewById(R.id.sbPlayProgress2);
        } else if (skin == 4) {
            sbPlayProgress = (SeekBar) findViewById(R.id.sbPlayProgress4);
        } else if (skin == 5) {
            sbPlayProgress = (SeekBar) findViewById(R.id.sbPlayProgress5);
        } else {
            sbPlayProgress = (SeekBar) findViewById(R.id.sbPlayProgress);
        }
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void setValuesForViews() {
        // 设置常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Requires a book to be loaded in AudioPlayerManager, because its name, anchor and cover
        // are read straight away.
        ModelAudioBook book = AudioPlayerManager.getInstance().getBook();
        tvTitle.setText(book.getName());
        tvAuthor.setText("主播:" + book.getAnchor());
        MethodsUtil.setBookPlayerCoverImageView(book.getCoverImage(), ivBookCover);

        // 检测是否收藏了这本书
        ModelBook b = new ModelBook(book);
        // Favorite state is read from BookDao each time this runs, so the icon follows shelf
        // changes made on other screens.
        if (BookDao.getInstance().isExist(b.getBookId())) {
            ivFavorite.setImageResource(R.drawable.icon_player_favorite);
        } else {
            ivFavorite.setImageResource(R.drawable.icon_player_not_favorite);
        }

        // 设置受播放的状态影响的view的显示
        setViewValueByPlayState(AudioPlayerManager.getInstance().getState());

        //设置定时器图标
        if (TimerCloseManger.getInstance(mActivityFrame).isRunning())
            ivTimerClose.setImageResource(R.drawable.icon_player_clock_selected);
        else
            ivTimerClose.setImageResource(R.drawable.yt_icon_player_clock);

        // Only the seek bar chosen in initViews is made visible; the others in the layout are left
        // as they are.
        sbPlayProgress.setVisibility(View.VISIBLE);

        // 设置背景
        llBottom.setBackgroundColor(BusinessUtil.getSelectedColor());
        // 设置透明度
        llBottom.getBackground().setAlpha(125);

        // All icons come from BusinessUtil so they follow the selected skin, like the seek bar
        // chosen in initViews.
        tvPlayerList.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getPlayerMenuIcon(), 0, 0);
        tvDownload.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getPlayerDownloadIcon(), 0, 0);
        ivPlayPre15.setImageResource(BusinessUtil.getPlayerPre15Icon());
        ivPlayNext15.setImageResource(BusinessUtil.getPlayerNext15Icon());
        ivPlayerFlag.setImageResource(BusinessUtil.getPlayerFlagIcon());
        tvPointer.setBackgroundResource(BusinessUtil.getPlayerInfoBgIcon());
        btnPlay.setBackgroundResource(BusinessUtil.getPlayerPlayIcon());
        btnPause.setBackgroundResource(BusinessUtil.getPlayerPauseIcon());
        progressBarLoading.setIndeterminateDrawable(MyApp.mInstance.getResources().getDrawable(BusinessUtil.getPlayerProgressBarLoadingIcon()));
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void setListeners() {
        // The buttons are swapped at once rather than waiting for playStateChanged; an ad is then
        // loaded and shown.
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioPlayerManager.getInstance().pause();
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);

                CpKpAdManager.getInstance().loadAndShowCpAd();
            }
        });

        // The buttons are swapped before resuming, and the ad appears only when goOnPlay returns
        // true.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);

                if (AudioPlayerManager.getInstance().goOnPlay()) {
                    CpKpAdManager.getInstance().loadAndShowCpAd();
                }
            }
        });

        // Opens the chapter list for the loaded book; with no book loaded the tap does nothing.
        tvPlayerList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 打开章节列表界面
                ModelAudioBook book = AudioPlayerManager.getInstance().getBook();
                if (book != null) {
                    Intent intent_to_chapter_list = new Intent(mActivityFrame, ActivityAudioChapterList.class);
                    intent_to_chapter_list.putExtra("book", book);
                    startActivity(intent_to_chapter_list);
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no current chapter the tap opens the book's comments; with one it opens
                // that chapter's comments, passing both the book and the chapter.
                ModelAudioBook book = AudioPlayerManager.getInstance().getBook();
                ModelAudioChapter chapter = AudioPlayerManager.getInstance().getChapter();

                if (chapter == null) {
                    // 跳转到书籍评论界面
                    Intent intent_to_book_comment = new Intent(mActivityFrame, ActivityAudioBookComments.class);
                    intent_to_book_comment.putExtra("book", book);
                    startActivity(intent_to_book_comment);
                } else {
                    // 跳转到章节评论界面
                    Intent intent_to_chapter_comment = new Intent(mActivityFrame, ActivityAudioChapterComments.class);
                    intent_to_chapter_comment.putExtra("book", book);
                    intent_to_chapter_comment.putExtra("chapter", chapter);
                    startActivity(intent_to_chapter_comment);
                }
            }
        });

        tvSubmitComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });

        ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favoriteBook();
            }
        });

        // The timer icon is not changed here; onResume re-runs setValuesForViews on return and
        // picks up the timer's new state.
        ivTimerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_to_timer_close = new Intent(mActivityFrame, ActivityTimerClose.class);
                startActivity(intent_to_timer_close);
            }
        });

        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModelAudioBook book = AudioPlayerManager.getInstance().getBook();
                if (book != null) {
                    Intent intent_to_download = new Intent(mActivityFrame, ActivityChapterSelectDownload.class);
                    intent_to_download.putExtra("book", book);
                    startActivity(intent_to_download);
                }
            }
        });

        // Progress is treated as a percentage of duration: a drag to 25 with duration 360 shows 90
        // in the pointer bubble. Only user drags (b true) move the bubble, so progress set by
        // playProgressChanged leaves it alone.
        sbPlayProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // 添加提示
                if (b) {
                    updatePosition();

                    long duration = AudioPlayerManager.getInstance().getDuration();
                    long time = (long) (progress / 100.0 * duration);
                    tvPointer.setText(StringUtil.formatSongTime(time));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tvPointer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek goes to the player once, when the finger lifts, not on each drag step,
                // and uses the same 0 to 100 value.
                AudioPlayerManager.getInstance().seekProgress(seekBar.getProgress());
                tvPointer.setVisibility(View.GONE);
            }
        });

        btnPlayNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen is not updated here; the new chapter's state and progress come back
                // through mListener.
                AudioPlayerManager.getInstance().startPlayNextChapter();
            }
        });

        btnPlayPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioPlayerManager.getInstance().startPlayPreChapter();
            }
        });

        ivPlayPre15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The 15-step jumps happen inside the manager, and the shown position follows
                // through playProgressChanged.
                AudioPlayerManager.getInstance().seekPre15();
            }
        });

        ivPlayNext15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioPlayerManager.getInstance().seekNext15();
            }
        });

        tvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModelAudioBook book = AudioPlayerManager.getInstance().getBook();
                if (book == null) {
                    return;
                }
                Intent intent_to_book_detail = new Intent(mActivityFrame, ActivityAudioBookDetail.class);
                intent_to_book_detail.putExtra(ActivityAudioBookDetail.BOOK, book);
                startActivity(intent_to_book_detail);
            }
        });

        tvReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelAudioBook book = AudioPlayerManager.getInstance().getBook();
                if (book == null) {
                    return;
                }
                // The reward dialog opens only while a book is loaded.
                BusinessUtil.showAudioRewardDialog(mActivityFrame, book, true);
            }
        });

        // Both registrations are paired with the removals in onDestroy; without those the managers
        // would keep calling into a destroyed screen and its views.
        AudioPlayerManager.getInstance().getListeners().add(mListener);
        TimerCloseManger.getInstance(mActivityFrame).getOnTimerChanges().add(this);
    }

    @Override
    protected void initOver() {
        // Sets a fixed light status bar colour, whatever the skin.
        BusinessUtil.setStatusBarColor(this, Color.parseColor("#e7e2f6"));

        // 检查有没有章节需要更新
        checkHasNewChapters();

        // 加载并显示广告
        CpKpAdManager.getInstance().loadAndShowCpAd();
    }

    @Override
    public void onBackPressed() {
        ModelAudioBook book = AudioPlayerManager.getInstance().getBook();
        // With no book loaded, or the book already on the shelf, back behaves as usual.
        if (book == null) {
            super.onBackPressed();
            return;
        }
        final ModelBook b = new ModelBook(book);
        if (BookDao.getInstance().isExist(b.getBookId())) {
            super.onBackPressed();
            return;
        }
        // The flag is stored per book id and set before the dialog opens, so the prompt appears at
        // most once per book, even when it is dismissed without choosing.
        if (!PreferencesUtilAudioPromptFavorite.getInstance(mActivityFrame).getBoolean("" + book.getId())) {
            // 弹出一个对话框，提示用户是否需要将这本书收藏
            PreferencesUtilAudioPromptFavorite.getInstance(mActivityFrame).putBoolean("" + book.getId(), true);
            DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "将本书添加到书架慢慢收听吧!", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming stamps now as the last-read time, adds the book to the shelf and
                    // closes; declining just closes.
                    b.setLastReadTime(System.currentTimeMillis());
                    BookDao.getInstance().addBook(b);
                    finish();
                }
            }, "不用了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Toggles the loaded book's shelf entry: an existing id is removed with deleteHistory,
     * otherwise the book is added with now as its last-read time; the icon is flipped to match.
     * Requires a loaded book.
     */
    private void favoriteBook() {
        ModelAudioBook book = AudioPlayerManager.getInstance().getBook();

        ModelBook b = new ModelBook(book);
        if (BookDao.getInstance().isExist(b.getBookId())) {
            BookDao.getInstance().deleteHistory(b.getBookId());
            ivFavorite.setImageResource(R.drawable.icon_player_not_favorite);
        } else {
            b.setLastReadTime(System.currentTimeMillis());
            BookDao.getInstance().addBook(b);
            ivFavorite.setImageResource(R.drawable.icon_player_favorite);
        }
    }

    /**
     * Registered with AudioPlayerManager in setListeners; it writes straight into this activity's
     * views, which is why onDestroy must remove it.
     */
    AudioPlayerManager.OnPlayStateListener mListener = new AudioPlayerManager.OnPlayStateListener() {
        @Override
        public void playStateChanged(AudioPlayerManager.PlayState state) {
            setViewValueByPlayState(state);
        }

        @Override
        public void playProgressChanged(long current, long duration) {

            // Both time labels update before the zero check, so they show even while the duration
            // is unknown.
            tvPlayProgress.setText(StringUtil.formatSongTime(current));
            tvDurationTime.setText(StringUtil.formatSongTime(duration));

            // A zero duration would divide by zero below, so the seek bar keeps its last position.
            if (duration == 0)
                return;

            // Multiplying before dividing keeps the integer precision: current 90 and duration 360
            // give 90 * 100 / 360 = 25.
            sbPlayProgress.setProgress((int) (current * 100 / duration));
        }

        @Override
        public void onBufferingUpdate(int percent) {

        }

        @Override
        public void onInfo(int what, int extra) {

        }
    };

    @Override
    public void onCloseChapterPlayOver() {

    }

    /**
     * Places the pointer bubble over the thumb: progress times bar width divided by 100 (integer
     * division), plus 30 scaled by screen density, minus half the bubble width so it is centred.
     * Example: progress 50, width 600, density 2 and bubble width 80 give 300 + 60 - 40 = 320. The
     * cast requires tvPointer's parent to be a RelativeLayout.
     */
    private void updatePosition() {
        int max = 100;
        float x = sbPlayProgress.getProgress() * sbPlayProgress.getWidth() / max +
                30 * MethodsUtil.getScreenDensity() - tvPointer.getWidth() / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvPointer.getLayoutParams();
        params.leftMargin = (int) x;
        tvPointer.setLayoutParams(params);
    }

    /**
     * 根据播放状态设置按钮、加载进度和提示文字的显示
     */
    private void setViewValueByPlayState(AudioPlayerManager.PlayState state) {
        // While playing, only the pause button shows, and the chapter title replaces the status
        // text when both the chapter and its title exist.
        if (state == AudioPlayerManager.PlayState.PLAYING) {
            btnPlayNext.setVisibility(View.VISIBLE);
            btnPlayPre.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.GONE);
            btnPause.setVisibility(View.VISIBLE);
            progressBarLoading.setVisibility(View.GONE);

            if (AudioPlayerManager.getInstance().getChapter() != null)
                if (AudioPlayerManager.getInstance().getChapter().getTitle() != null)
                    tvPlayingNow.setText("正在播放:" + AudioPlayerManager.getInstance().getChapter().getTitle());
        } else if (state == AudioPlayerManager.PlayState.PAUSED) {
            btnPlayNext.setVisibility(View.VISIBLE);
            btnPlayPre.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.GONE);
            progressBarLoading.setVisibility(View.GONE);
        } else if (state == AudioPlayerManager.PlayState.GETTING_DATA) {
            tvPlayingNow.setText("正在获取数据");
            progressBarLoading.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.INVISIBLE);
            btnPause.setVisibility(View.INVISIBLE);
        } else if (state == AudioPlayerManager.PlayState.PREPARING) {
            tvPlayingNow.setText("正在准备");
            progressBarLoading.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.INVISIBLE);
            btnPause.setVisibility(View.INVISIBLE);
        } else if (state == AudioPlayerManager.PlayState.IDLE) {
            tvPlayingNow.setText("播放完毕");
            btnPlayNext.setVisibility(View.VISIBLE);
            btnPlayPre.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.GONE);
            progressBarLoading.setVisibility(View.GONE);
        }

        // Runs for every state, including ones that match no branch above, so the title, anchor
        // and comment label always follow the loaded book and chapter.
        ModelAudioBook book = AudioPlayerManager.getInstance().getBook();
        ModelAudioChapter chapter = AudioPlayerManager.getInstance().getChapter();
        if (book != null) {
            tvTitle.setText(book.getName());
            tvAuthor.setText("主播:" + book.getAnchor());
        }

        if (chapter != null) {
            // A count of zero shows the plain comment label; any other count shows the number, for
            // example 7 shows "7".
            if (chapter.getCommentCount() == 0)
                tvComment.setText("评论");
            else
                tvComment.setText("" + chapter.getCommentCount());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registrations added in setListeners, as the manager lists outlive this
        // screen.
        AudioPlayerManager.getInstance().getListeners().remove(mListener);
        TimerCloseManger.getInstance(mActivityFrame).getOnTimerChanges().remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs setValuesForViews on each resume, so favorite, timer icon and play state reflect
        // changes made on other screens such as the timer or book detail.
        setValuesForViews();
    }

    @Override
    public void onTimerChange(long time) {
        // Only expiry is handled; the selected icon is set by setValuesForViews when the screen
        // resumes.
        if (time <= 0)
            ivTimerClose.setImageResource(R.drawable.yt_icon_player_clock);
    }

    /**
     * The comment request now in flight; set to null when the progress dialog is cancelled, so a
     * response whose task no longer matches is ignored.
     */
    private HttpAddAudioBookComment mAddBookComment;
    /**
     * Star rating for the open dialog, from 0 to 5; it stays 0 if no star is tapped, and 0 is what
     * gets sent.
     */
    private int score;
    /**
     * Time of the last successful comment in milliseconds; it starts at 0, so the first post is
     * never throttled, and it carries over between dialogs on the same screen.
     */
    private long lastPublishTime;

    /**
     * Builds and shows the comment dialog; both a book and a current chapter are required,
     * otherwise only a toast appears.
     */
    private void showCommentDialog() {
        final ModelAudioChapter chapter = AudioPlayerManager.getInstance().getChapter();
        final ModelAudioBook book = AudioPlayerManager.getInstance().getBook();
        if (book == null || chapter == null) {
            MethodsUtil.showToast("没有在播放");
            return;
        }
        final int chapter_id = chapter.getId();

        // Resets the rating so a score from an earlier dialog is not sent again.
        score = 0;
        // 显示发送评论dialog
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_2);
        View contentView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_comment, null);
        // The dialog is the screen width less 40 density-scaled units: a 1080-wide screen at
        // density 3 gives 1080 - 120 = 960.
        int contentWidth = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(contentView, new ViewGroup.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Touches outside do not close the dialog, so typed text is not lost to a stray tap.
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        tvTTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        tvTTitle.setText(book.getName());

        contentView.findViewById(R.id.llChapter).setVisibility(View.VISIBLE);
        final TextView tvChapter = (TextView) contentView.findViewById(R.id.tvChapter);
        final TextView tvWholeBook = (TextView) contentView.findViewById(R.id.tvWholeBook);
        // tvChapter's tag holds the comment scope, "1" for this chapter and "0" for the whole
        // book; chapter is the default.
        tvChapter.setTag("1");
        tvChapter.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
        tvWholeBook.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);

        final ImageView iv1 = (ImageView) contentView.findViewById(R.id.iv1);
        final ImageView iv2 = (ImageView) contentView.findViewById(R.id.iv2);
        final ImageView iv3 = (ImageView) contentView.findViewById(R.id.iv3);
        final ImageView iv4 = (ImageView) contentView.findViewById(R.id.iv4);
        final ImageView iv5 = (ImageView) contentView.findViewById(R.id.iv5);
        final TextView tvPrompt = (TextView) contentView.findViewById(R.id.tvPrompt);
        tvPrompt.setText("你想给这部作品打几分?");

        final EditText etComment = (EditText) contentView.findViewById(R.id.etComment);
        final TextView tvWordCount = (TextView) contentView.findViewById(R.id.tvWordCount);

        // 添加对edittext的监听
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 1200, for example 15 typed characters show
                // 15／1200.
                tvWordCount.setText("" + etComment.getText().toString().length() + "／1200");
            }
        });

        // 设置监听
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = 1;

                iv1.setBackgroundResource(R.drawable.star_on);
                iv2.setBackgroundResource(R.drawable.star_off);
                iv3.setBackgroundResource(R.drawable.star_off);
                iv4.setBackgroundResource(R.drawable.star_off);
                iv5.setBackgroundResource(R.drawable.star_off);

                tvPrompt.setText("两分差评,太垃圾了");
            }
        });

        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = 2;

                iv1.setBackgroundResource(R.drawable.star_on);
                iv2.setBackgroundResource(R.drawable.star_on);
                iv3.setBackgroundResource(R.drawable.star_off);
                iv4.setBackgroundResource(R.drawable.star_off);
                iv5.setBackgroundResource(R.drawable.star_off);

                tvPrompt.setText("四分中评,差强人意,不怎么好");
            }
        });

        iv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = 3;

                iv1.setBackgroundResource(R.drawable.star_on);
                iv2.setBackgroundResource(R.drawable.star_on);
                iv3.setBackgroundResource(R.drawable.star_on);
                iv4.setBackgroundResource(R.drawable.star_off);
                iv5.setBackgroundResource(R.drawable.star_off);

                tvPrompt.setText("六分中评,还行,将就看");
            }
        });

        iv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = 4;

                iv1.setBackgroundResource(R.drawable.star_on);
                iv2.setBackgroundResource(R.drawable.star_on);
                iv3.setBackgroundResource(R.drawable.star_on);
                iv4.setBackgroundResource(R.drawable.star_on);
                iv5.setBackgroundResource(R.drawable.star_off);

                tvPrompt.setText("八分好评,不错,我喜欢");
            }
        });

        iv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = 5;

                iv1.setBackgroundResource(R.drawable.star_on);
                iv2.setBackgroundResource(R.drawable.star_on);
                iv3.setBackgroundResource(R.drawable.star_on);
                iv4.setBackgroundResource(R.drawable.star_on);
                iv5.setBackgroundResource(R.drawable.star_on);

                tvPrompt.setText("十分好评,非常好,极力点赞");
            }
        });

        // Choosing chapter scope sets the tag back to "1" and swaps the check icons.
        tvChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvChapter.setTag("1");
                tvChapter.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                tvWholeBook.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
            }
        });
        // Choosing whole-book scope sets the tag to "0", so the post is sent with chapter id 0.
        tvWholeBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvChapter.setTag("0");
                tvChapter.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
                tvWholeBook.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
            }
        });

        Button btnComment = (Button) contentView.findViewById(R.id.btnComment);
        BusinessUtil.setButtonBackground(btnComment);
        final View v = contentView;
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects a post within 20 * 1000 ms, 20 seconds, of the last successful one;
                // failed posts do not start the wait, because lastPublishTime is set only on
                // success.
                if (System.currentTimeMillis() - lastPublishTime < 20 * 1000) {
                    MethodsUtil.showCenterToast("不能评论得太频繁了!");
                    return;
                }

                String content = etComment.getText().toString();
                // Whitespace-only text is rejected, but the text is sent as typed, untrimmed.
                if (content.trim().length() == 0) {
                    MethodsUtil.showCenterToast("评论不能为空");
                    return;
                }

                MethodsUtil.hideKeybord(v);

                // The login check comes after validation, so the typed text stays in the
                // still-open dialog while the user signs in.
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                // Cancelling the progress dialog clears mAddBookComment, which makes the identity
                // checks below drop the late response.
                showProgressDialog("正在发送数据", new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mAddBookComment = null;
                    }
                });

                // Whole-book comments are sent with chapter id 0; chapter comments use the id
                // captured when the dialog opened.
                int commentChapterId = tvChapter.getTag().equals("1") ? chapter_id : 0;

                mAddBookComment = HttpAddAudioBookComment.runTask("" + book.getId(), commentChapterId, content, score, new HttpRequestBaseTask.OnHttpRequestListener<ModelAudioBookComment>() {
                    @Override
                    public void responseSuccess(ModelAudioBookComment data, HttpRequestBaseTask<ModelAudioBookComment> task) {
                        // Acts only when this is still the current request and the screen is not
                        // closing.
                        if (task == mAddBookComment && !isFinishing()) {

                            dismissProgressDialog();
                            dialog.dismiss();

                            MethodsUtil.showToast("评论成功");
                            lastPublishTime = System.currentTimeMillis();

                            // Only chapter comments raise the local count and the label;
                            // whole-book comments leave both as they were.
                            if (tvChapter.getTag().equals("1")) {
                                // 成功发送了对单章的评论
                                chapter.setCommentCount(chapter.getCommentCount() + 1);
                                ActivityBookPlayer.this.tvComment.setText("" + chapter.getCommentCount());
                            }
                        }
                    }

                    @Override
                    public void responseSuccess(ModelAudioBookComment data) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                        if (tag == mAddBookComment && !isFinishing()) {

                            dismissProgressDialog();

                            // The server message is shown only when it is non-empty; otherwise the
                            // failure ends silently once the progress dialog closes.
                            if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                            }
                        }
                    }

                    @Override
                    public void responseException(Exception ex, Object tag) {
                        if (tag == mAddBookComment && !isFinishing()) {

                            dismissProgressDialog();

                            if (ex != null) {
                                // The message includes the exception's class name, with no further
                                // detail.
                                String error = "发布失败," + ex.getClass();
                                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", error, "知道了", null, true);
                            }
                        }
                    }
                });
            }
        });

        // Each call builds a new dialog with fresh listeners, while score and mAddBookComment are
        // shared fields of the activity.
        dialog.show();
    }

}

/*
 * Lets the user choose which text-to-speech engine reads the books, test it, pick a speaker, set
 * the speaking speed and open the help pages, all from one list screen whose footer holds the
 * controls. On entry, initOver pauses both players; each onResume rebuilds the engine list through
 * refreshEngines from the platform's installed engines plus fixed extra entries. A tap on a row
 * stores the choice through BusinessUtil (a TTS type, and for system engines the package name),
 * calls TtsManager.resetTts, then speaks a check prompt half a second later. The row list in
 * mEngines is shared with the adapter, so it is refilled in place.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSystemTtsList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.NovelPreviewPlayerEngineManager;
import com.soltenor.ytnovel.manager.PlayerEngineManager;
import com.soltenor.ytnovel.model.ModelTtsEngine;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.tts.MyTts;
import com.soltenor.ytnovel.tts.RemoteTts;
import com.soltenor.ytnovel.tts.SystemTts;
import com.soltenor.ytnovel.tts.TtsManager;
import com.soltenor.ytnovel.tts.ali.ActivityBuyAliTts;
import com.soltenor.ytnovel.tts.ali.AliTts;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivitySetTts extends ActivityFrame {

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_set_tts);
    }

    private TextView tvPrompt;
    private AdapterSystemTtsList mAdapter;
    /**
     * Filled only by refreshEngines, which clears and refills this same list rather than assigning
     * a new one, then notifies mAdapter, the adapter it was given to in initValues.
     */
    private List<ModelTtsEngine> mEngines;
    private ListView mListView;
    private View mFooter;
    private SeekBar sbSpeakSpeed;
    private Button btnTest,btnSpeaker,btnBackground,btnDefaultSpeed,btnPolyphone;
    @Override
    protected void initValues() {
        mEngines = new ArrayList<>();
        mAdapter = new AdapterSystemTtsList(mEngines, mActivityFrame);
    }

    @Override
    protected void initViews() {
        // The footer inflated here holds the prompt text, speed bar and buttons, so those views
        // are looked up in mFooter and not in the activity layout.
        mFooter = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_footer_set_tts, null);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.addFooterView(mFooter);
        tvPrompt = (TextView) mFooter.findViewById(R.id.tvPrompt);
        sbSpeakSpeed = (SeekBar) mFooter.findViewById(R.id.sbSpeakSpeed);
        btnTest = (Button) mFooter.findViewById(R.id.btnTest);
        btnSpeaker = (Button) mFooter.findViewById(R.id.btnSpeaker);
        btnBackground = (Button) mFooter.findViewById(R.id.btnBackground);
        btnDefaultSpeed = (Button) mFooter.findViewById(R.id.btnDefaultSpeed);
        btnPolyphone = (Button) mFooter.findViewById(R.id.btnPolyphone);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("设置朗读引擎");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("视频教程");
        tvPrompt.setText("温馨提示：\n"
                + "1，请勾选需要使用的朗读引擎并按提示操作进行设置，如果点朗读出现没有声音的情况，请将所选的朗读引擎设置为允许后台运行和自启动。\n"
                + "2，如果正在朗读中，进入本页面后朗读会自动暂停,设置完朗读引擎后请手动点朗读按钮继续朗读。\n"
                + "3，有问题的请加QQ：123456789或者微信：example_support咨询。");
        // Called again from onResume, so the bar is re-read from the stored speed each time the
        // screen comes back.
        sbSpeakSpeed.setProgress(BusinessUtil.getSpeakSpeed());
        BusinessUtil.setButtonBackground(btnTest);
        BusinessUtil.setButtonBackground(btnSpeaker);
        BusinessUtil.setButtonBackground(btnBackground);
        BusinessUtil.setButtonBackground(btnDefaultSpeed);
        BusinessUtil.setButtonBackground(btnPolyphone);
    }

    @Override
    protected void setListeners() {
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://m.novel.example/pages/Html/background/video.html";
                ModelWeb web = new ModelWeb();
                web.setTitle("视频教程");
                web.setUrl(url);
                Intent mIntent = new Intent(mActivityFrame, ActivityWeb.class);
                mIntent.putExtra("web", web);
                startActivity(mIntent);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer is a list row too: with four engines it sits at position 4, which
                // this bound rejects, so only engine rows act.
                if (position >= 0 && position < mEngines.size()) {
                    ModelTtsEngine engine = mEngines.get(position);
                    if (engine.getEngineInfo().name.equals("alitts")) {
                        Intent mIntent = null;
                        if (!BusinessUtil.isBindAccount()) {
                            AccountManager.promptLogin(mActivityFrame);
                            return true;
                        }
                        mIntent = new Intent(mActivityFrame, ActivityBuyAliTts.class);
                        startActivity(mIntent);
                    }
                }
                // Always returns true, which consumes the long press so the ordinary click handler
                // below does not also fire for the same touch.
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                if (position >= 0 && position < mEngines.size()) {
                    final ModelTtsEngine engine = mEngines.get(position);
                    // Handles the "alitts" row: if it is already the active engine, a tap opens
                    // the purchase screen; if nothing has been bought yet, it asks an unbound user
                    // to log in, otherwise opens purchase; only with purchase info present is type
                    // 5 stored and the flow continues to the reset below.
                    if (engine.getEngineInfo().name.equals("alitts")) {
                        if (TtsManager.getInstance().getTts() instanceof AliTts) {
                            Intent mIntent = new Intent(mActivityFrame, ActivityBuyAliTts.class);
                            startActivity(mIntent);
                            return;
                        } else {
                            if (AliTts.getBuyInfo() == null) {
                                if (!BusinessUtil.isBindAccount()) {
                                    AccountManager.promptLogin(mActivityFrame);
                                    return;
                                }
                                Intent mIntent = new Intent(mActivityFrame, ActivityBuyAliTts.class);
                                startActivity(mIntent);
                                return;
                            }
                            BusinessUtil.setTtsType(5);
                        }
                    } else {
                        // The SDK entry added in refreshEngines shares its package name with the
                        // system entry, so both need that app installed; an engine missing from
                        // the device leads to a download prompt instead of a switch.
                        String packageName = engine.getEngineInfo().name;
                        if (!MethodsUtil.checkAppInstalled(packageName)) {
                            TtsManager.promptDownloadEngine(mActivityFrame, engine);
                            return;
                        }
                        if (engine.getTtsType() == 0) {
                            // Tapping the system engine that is already selected while a SystemTts
                            // is active returns early, skipping the reset and test prompt; any
                            // other system engine stores its package name and type 0.
                            if (BusinessUtil.getSystemTtsEngine().equals(engine.getEngineInfo().name) && TtsManager.getInstance().getTts() instanceof SystemTts) {
                                return;
                            }
                            BusinessUtil.setSystemTtsEngine(engine.getEngineInfo().name);
                            BusinessUtil.setTtsType(0);
                        } else {
                            // Type 1 rows switch to the remote engine unless a RemoteTts is
                            // already in use, in which case nothing is reset.
                            if (TtsManager.getInstance().getTts() instanceof RemoteTts) {
                                return;
                            }
                            BusinessUtil.setTtsType(1);

                        }
                    }
                    // Reached only after the preference writes above, so the reset runs with the
                    // new type and engine already stored.
                    TtsManager.getInstance().resetTts();
                    // The check runs 500 ms later; if the new engine still reports itself
                    // uninitialised at that point, no prompt is spoken. A remote engine whose app
                    // does not pass isTtsInstalled leads to promptSetEngine instead of a spoken
                    // prompt.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyTts tts = TtsManager.getInstance().getTts();
                            if (tts instanceof SystemTts && ((SystemTts) tts).isInited()) {
                                MethodsUtil.speakSinglePrompt("您好,欢迎使用听书,Welcome,如果切换引擎朗读发音人没有变化或没有声音,请设置所选的引擎允许后台运行和自启动", true);
                                MethodsUtil.showToast("如果切换引擎朗读发音人没有变化,请设置所选的引擎允许后台运行和自启动");
                            } else if (tts instanceof RemoteTts) {
                                if (TtsManager.getInstance().isTtsInstalled(mActivityFrame)) {
                                    MethodsUtil.speakSinglePrompt("您好,欢迎使用听书,Welcome,如果切换引擎朗读发音人没有变化或没有声音,请设置所选的引擎允许后台运行和自启动", true);
                                } else {
                                    TtsManager.getInstance().promptSetEngine(mActivityFrame);
                                }
                                MethodsUtil.showToast("如果切换引擎朗读发音人没有变化,请设置所选的引擎允许后台运行和自启动");
                            } else if (tts instanceof AliTts) {
                                if (((AliTts) tts).initialized()) {
                                    MethodsUtil.speakSinglePrompt("您好,欢迎使用听书,Welcome", true);
                                }
                            }
                        }
                    }, 500);

                    // Redraws the rows so the adapter can show the new selection; this is also
                    // reached when the "alitts" row completes a switch.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An engine that fails isTtsInstalled gets the setup prompt instead of a test;
                // AliTts gets only the short spoken greeting, every other engine also shows the
                // background-running hint as a toast.
                if (TtsManager.getInstance().isTtsInstalled(mActivityFrame)) {
                    if (TtsManager.getInstance().getTts() instanceof AliTts) {
                        MethodsUtil.speakSinglePrompt("您好,欢迎使用文本听书,Welcome", true);
                    } else {
                        MethodsUtil.showToast("您好,欢迎使用文本听书,Welcome,如果朗读没有声音或发音人没有变化,请设置所选的引擎允许后台运行和自启动");
                        MethodsUtil.speakSinglePrompt("您好,欢迎使用文本听书,Welcome,如果朗读没有声音或发音人没有变化,请设置所选的引擎允许后台运行和自启动", true);
                    }
                } else {
                    TtsManager.getInstance().promptSetEngine(mActivityFrame);
                }
            }
        });
        btnSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaker choice is delegated to whichever engine TtsManager currently holds, so
                // the dialog differs by engine.
                TtsManager.getInstance().getTts().chooseSpeaker(mActivityFrame);
            }
        });
        btnDefaultSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the bar back to 20 and applies it directly, because a setProgress call does
                // not go through onStopTrackingTouch, where dragged changes are applied.
                sbSpeakSpeed.setProgress(20);
                TtsManager.getInstance().getTts().setSpeakSpeed(sbSpeakSpeed.getProgress());
                MethodsUtil.speakSinglePrompt("您好,欢迎使用听书,Welcome",true);
            }
        });
        btnPolyphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame, ActivitySetPolyphone.class));
            }
        });
        btnBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://m.novel.example/pages/Html/background/guide.html";
                ModelWeb web = new ModelWeb();
                web.setUrl(url);
                web.setTitle("设置后台运行教程");
                Intent mIntent = new Intent(mActivityFrame, ActivityWeb.class);
                mIntent.putExtra("web", web);
                startActivity(mIntent);
            }
        });
        sbSpeakSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Speed is applied and demonstrated only when the drag ends, not on every step, so
                // a drag from 10 to 40 gives one speak call at 40 rather than thirty.
                TtsManager.getInstance().getTts().setSpeakSpeed(sbSpeakSpeed.getProgress());
                MethodsUtil.speakSinglePrompt("您好,欢迎使用听书,Welcome",true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

        });
        tvPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the whole prompt text aloud when tapped, using the same single-prompt call
                // as the tests.
                MethodsUtil.speakSinglePrompt(tvPrompt.getText().toString(),true);
            }
        });
    }

    @Override
    protected void setAdapters() {
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {
        // Any playing reader or preview is stopped on entry and marked as a manual stop, so a test
        // prompt does not overlap book playback; background music is released as well.
        if (PlayerEngineManager.getInstance().getPlayState() == PlayerEngineManager.PlayState.PLAYING) {
            PlayerEngineManager.getInstance().stopSpeak(true);
            PlayerEngineManager.getInstance().setManualStop(true);
        }
        if(NovelPreviewPlayerEngineManager.getInstance().getPlayState() == NovelPreviewPlayerEngineManager.PlayState.PLAYING){
            NovelPreviewPlayerEngineManager.getInstance().stopSpeak(true);
            NovelPreviewPlayerEngineManager.getInstance().setManualStop(true);
        }
        GlobalManager.getInstance().releaseBgMusic();
    }

    /**
     * A throwaway engine created only to list the installed engines when the active engine is not
     * a SystemTts; it is created at most once, reused on later resumes and shut down in onDestroy.
     */
    private TextToSpeech mTempSpeech;

    @Override
    public void onResume() {
        super.onResume();
        // Re-running setValuesForViews and refreshEngines here picks up engines the user
        // installed, or a speed changed, while away from this screen.
        setValuesForViews();
        refreshEngines();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mTempSpeech!=null){
            mTempSpeech.shutdown();
        }
        // The preview player is stopped again on exit, even when it was not playing, and marked as
        // a manual stop.
        NovelPreviewPlayerEngineManager.getInstance().stopSpeak(true);
        NovelPreviewPlayerEngineManager.getInstance().setManualStop(true);
    }

    private void refreshEngines() {
        mEngines.clear();
        TextToSpeech tts = null;
        // Reuses the platform engine held by an active SystemTts instead of creating a second one;
        // otherwise the temporary engine above is used.
        if (TtsManager.getInstance().getTts() instanceof SystemTts) {
            tts = ((SystemTts) TtsManager.getInstance().getTts()).getTts();
        } else {
            if (mTempSpeech == null) {
                mTempSpeech = new TextToSpeech(MyApp.mInstance, null);
            }
            tts = mTempSpeech;
        }
        // Each flag drops to false when the matching package appears among the installed engines;
        // one still true afterwards adds a placeholder row with a download link.
        boolean needGoogleTts = true, needIflytek = true;
        List<TextToSpeech.EngineInfo> engines = tts.getEngines();
        if (engines != null && engines.size() > 0) {
            for (TextToSpeech.EngineInfo info : engines) {
                ModelTtsEngine engine = new ModelTtsEngine();
                engine.setEngineInfo(info);
                mEngines.add(engine);
                if (info.name.equals("com.google.android.tts"))
                    needGoogleTts = false;
                if (info.name.equals("com.iflytek.vflynote"))
                    needIflytek = false;
            }
        }
        // Placeholders are added before the detail loop, so a missing engine also gets its label
        // and detail text from that loop.
        if (needIflytek) {
            TextToSpeech.EngineInfo info = new TextToSpeech.EngineInfo();
            info.label = "讯飞语记";
            info.name = "com.iflytek.vflynote";
            ModelTtsEngine engine = new ModelTtsEngine();
            engine.setEngineInfo(info);
            engine.setDownloadUrl(BusinessUtil.getYuJiUrl());
            mEngines.add(engine);
        }
        if (needGoogleTts) {
            TextToSpeech.EngineInfo info = new TextToSpeech.EngineInfo();
            info.label = "Google文字转语音引擎";
            info.name = "com.google.android.tts";
            ModelTtsEngine engine = new ModelTtsEngine();
            engine.setEngineInfo(info);
            engine.setDownloadUrl(BusinessUtil.getGoogleTtsUrl());
            mEngines.add(engine);
        }
        // Every row so far gets a detail string, empty for unrecognised engines; the two fixed
        // rows appended after this loop set their own details. For example, a device with only
        // com.svox.pico installed ends up with five rows: pico, two placeholders, then the SDK and
        // "alitts" rows.
        for (ModelTtsEngine engine : mEngines) {
            if (engine.getEngineInfo().name.equals("com.google.android.tts")) {
                engine.setDetail("首次安装后需要等待一两分钟才能使用");
            } else if (engine.getEngineInfo().name.equals("com.iflytek.vflynote")) {
                engine.getEngineInfo().label = "讯飞语记(系统)";
                engine.setDetail("首次安装后或者朗读没声音或卡死时，打开一次讯飞语记APP，允许APP需要的权限");
            } else if (engine.getEngineInfo().name.equals("com.svox.pico")) {
                engine.setDetail("此引擎不能朗读中文");
            } else {
                engine.setDetail("");
            }
        }
        // Always appended, installed or not, with type 1 so a tap selects the remote engine rather
        // than the system one.
        TextToSpeech.EngineInfo info = new TextToSpeech.EngineInfo();
        info.label = "讯飞语记(SDK)";
        info.name = "com.iflytek.vflynote";
        ModelTtsEngine engine = new ModelTtsEngine();
        engine.setTtsType(1);
        engine.setEngineInfo(info);
        engine.setDownloadUrl(BusinessUtil.getYuJiUrl());
        engine.setDetail("首次安装后或者朗读没声音时，打开一次讯飞语记APP，比'讯飞语记(系统)'可以设置更快的语速");
        mEngines.add(engine);

        info = new TextToSpeech.EngineInfo();
        info.label = "阿里朗读引擎";
        info.name = "alitts";
        // The last row is always "alitts" with type 5; the click handlers match it by that name
        // rather than by position.
        engine = new ModelTtsEngine();
        engine.setTtsType(5);
        engine.setEngineInfo(info);
        engine.setDetail("不依赖其它APP，使用更稳定、更方便，11个发音人");
        mEngines.add(engine);

        // Redraws with the rebuilt list; any selection shown comes from the adapter, as this
        // method only fills rows.
        mAdapter.notifyDataSetChanged();
    }
}

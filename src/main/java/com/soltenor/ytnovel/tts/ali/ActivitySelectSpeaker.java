/*
 * Lets the user choose one of eleven fixed voices for the TTS engine, which addSpeakers puts in a
 * list that is also given to the adapter. Tapping a row selects a voice only if its file already
 * exists under the model path's tts/voices folder. It then stores the file name through AliTts,
 * resets the shared TtsManager engine, redraws the list and plays a sample sentence.
 * downloadSpeaker, called from the adapter's download button, fetches a voice into a ".temp" file
 * and renames it to the final name only on success. Because of this, the existence check used by
 * both classes never sees a half-written file.
 */
package com.soltenor.ytnovel.tts.ali;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.idst.nui.CommonUtils;
import com.alibaba.idst.nui.FileUtil;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.tts.TtsManager;
import com.soltenor.ytnovel.util.LogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class ActivitySelectSpeaker extends ActivityFrame {
	private ListView mListView;

	/**
	 * The same list object is handed to the adapter before addSpeakers fills it, so items added
	 * here are the rows the adapter draws.
	 */
	private List<ModelSpeaker> mSpeakers;
	
	private AdapterSelectSpeaker mAdapter;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_ali_tts_select_speaker);
	}

	@Override
	protected void initValues() {
		mSpeakers = new ArrayList<>();
		mAdapter = new AdapterSelectSpeaker(mSpeakers, mActivityFrame);
		addSpeakers();
	}

	@Override
	protected void initViews() {
		mListView = findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("选择发音人");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("试听");
	}

	@Override
	protected void setListeners() {
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listen(false);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int position, long id) {
				// Ignores positions outside the list instead of letting get() throw.
				if(position < 0 || position >= mSpeakers.size()) {
					return;
				}
				
				final ModelSpeaker speaker = mSpeakers.get(position);
				
				// Tapping the voice already in use does nothing, so it does not reset the engine
				// or play the sample again.
				if(AliTts.getSelectedSpeaker().equals(speaker.getFileName())) {
					return;
				}
				
				// This path must match the one built in downloadSpeaker and in the adapter;
				// otherwise downloaded voices would look missing and could not be selected.
				final String downloadPath = CommonUtils.getModelPath(MyApp.mInstance) + "/tts/voices/" + speaker.getFileName();
				
				// Only downloaded speakers can be selected
				if(!com.alibaba.idst.nui.FileUtil.isFileExist(downloadPath)) {
					return;
				}

				AliTts.setSelectedSpeaker(speaker.getFileName());
				// The engine is reset right after the new name is stored, so the sample below is
				// spoken with the new selection.
				TtsManager.getInstance().resetTts();
				
				mAdapter.notifyDataSetChanged();
				
				// true delays the sample by 500 ms.
				listen(true);
			}
		});
	}

	@Override
	protected void setAdapters() {
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Insertion order is the display order. Each fileName is at once the stored selection key, the
	 * local voice file name and the last part of the download address.
	 */
	private void addSpeakers() {
		ModelSpeaker speaker1 = new ModelSpeaker();
		speaker1.setName("艾佳");
		speaker1.setFileName("aijia");
		speaker1.setDescp("标准女声");
		mSpeakers.add(speaker1);

		ModelSpeaker speaker2 = new ModelSpeaker();
		speaker2.setName("艾琪");
		speaker2.setFileName("aiqi");
		speaker2.setDescp("温柔女声");
		mSpeakers.add(speaker2);

		ModelSpeaker speaker3 = new ModelSpeaker();
		speaker3.setName("艾诚");
		speaker3.setFileName("aicheng");
		speaker3.setDescp("温暖男声");
		mSpeakers.add(speaker3);

		ModelSpeaker speaker4 = new ModelSpeaker();
		speaker4.setName("艾达");
		speaker4.setFileName("aida");
		speaker4.setDescp("标准男声");
		mSpeakers.add(speaker4);

		ModelSpeaker speaker5 = new ModelSpeaker();
		speaker5.setName("艾浩");
		speaker5.setFileName("aihao");
		speaker5.setDescp("资讯男声");
		mSpeakers.add(speaker5);

		ModelSpeaker speaker6 = new ModelSpeaker();
		speaker6.setName("艾硕");
		speaker6.setFileName("aishuo");
		speaker6.setDescp("自然男声");
		mSpeakers.add(speaker6);

		ModelSpeaker speaker7 = new ModelSpeaker();
		speaker7.setName("艾颖");
		speaker7.setFileName("aiying");
		speaker7.setDescp("男童声");
		mSpeakers.add(speaker7);

		ModelSpeaker speaker8 = new ModelSpeaker();
		speaker8.setName("艾彤");
		speaker8.setFileName("aitong");
		speaker8.setDescp("女童声");
		mSpeakers.add(speaker8);

		ModelSpeaker speaker9 = new ModelSpeaker();
		speaker9.setName("annie");
		speaker9.setFileName("annie");
		speaker9.setDescp("美音女声");
		mSpeakers.add(speaker9);

		ModelSpeaker speaker10 = new ModelSpeaker();
		speaker10.setName("andy");
		speaker10.setFileName("andy");
		speaker10.setDescp("美音男声");
		mSpeakers.add(speaker10);

		ModelSpeaker speaker11 = new ModelSpeaker();
		speaker11.setName("abby");
		speaker11.setFileName("abby");
		speaker11.setDescp("美音女声");
		mSpeakers.add(speaker11);
	}

	@Override
	protected void initOver() {
		
	}
	
	public void downloadSpeaker(final ModelSpeaker speaker) {
		FinalHttp finalHttp = new FinalHttp();
		// Any leftover temp file from an earlier interrupted download is removed first, so the new
		// download starts from an empty file.
		final String downloadPath = CommonUtils.getModelPath(MyApp.mInstance) + "/tts/voices/" + speaker.getFileName() + ".temp";
		com.soltenor.ytnovel.util.FileUtil.deleteFile(downloadPath);
		HttpHandler httpHandler = finalHttp.download("https://tts-files.example/alitts/" + speaker.getFileName(), downloadPath, false, new AjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				// Progress is a percentage of bytes; for example, 512 of 2048 bytes gives 512 *
				// 100 / 2048 = 25.
				updateProgressDialog((int)( current * 100 / count ));
			}
			
			@Override
			public void onSuccess(File t) {
				try {
					// An older final file is deleted before the rename, so the finished temp file
					// can take its name.
					String path = CommonUtils.getModelPath(MyApp.mInstance) + "/tts/voices/" + speaker.getFileName() ;
					com.soltenor.ytnovel.util.FileUtil.deleteFile(path);

					LogUtil.writeLog("alitts", getClass().getName() + " path= " + path );
					LogUtil.writeLog("alitts", getClass().getName() + " downloadPath= " + downloadPath );

					// Move the finished temp file into place
					File file = new File(downloadPath);
					file.renameTo(new File(path));
					
					dismissProgressDialog();
					// Redrawing switches this speaker's row from the download button to the
					// selection icon.
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				try {
					dismissProgressDialog();
					// The failure message from the HTTP library is shown as-is.
					MethodsUtil.showToast(strMsg);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		});

		// The dialog opens after the download has started. Cancelling it stops that download
		// through the returned handler, which leaves the temp file behind until the next attempt
		// deletes it.
		showProgressDialog("正在下载发音人数据包...", 1, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				httpHandler.stop();
			}
		});
	}
	
	/**
	 * Passing true, as both selection paths do, waits 500 ms before speaking. Passing false, from
	 * the title-bar button, speaks at once.
	 */
	public void listen( boolean speakWelcome) {
		if(speakWelcome) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MethodsUtil.speakSinglePrompt("您好,欢迎使用听书，很高兴认识您。Hello,Nice to meet you", true);
				}
			}, 500);
		}else {
			MethodsUtil.speakSinglePrompt("您好,欢迎使用听书，很高兴认识您。Hello,Nice to meet you", true);
		}
	}
}

/*
 * Reads one page of text aloud for a detail or preview screen through whichever TTS engine
 * TtsManager currently holds. Its speakPage first stops PlayerEngineManager's reading, and
 * PlayerEngineManager does the same to this one. speakPage stops any earlier reading, sets
 * playState to PLAYING (or to PAUSED while manualStop is set) and hands the text to the engine,
 * whose completion callback sets PLAY_OVER. Every state change goes through notifyPlayStateChanged
 * to one registered listener. An inner audio-focus listener pauses reading on a transient focus
 * loss and resumes it through goOnSpeak when focus returns.
 */
package com.soltenor.ytnovel.manager;

import android.content.Context;
import android.media.AudioManager;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.tts.MyTts;
import com.soltenor.ytnovel.tts.SystemTts;
import com.soltenor.ytnovel.tts.TtsManager;
import com.soltenor.ytnovel.tts.ali.AliTts;

/**
 * 详情播放引擎（局部播放）
 * 后台最大程度全局播放参考PlayerEngineManager
 */
public class NovelPreviewPlayerEngineManager {

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built object.
	 */
	private static volatile NovelPreviewPlayerEngineManager instance;
	private OnPlayStateListener mListener;
	private AudioFocusHelper mAudioFocusHelper = null;
	/**
	 * While true, speakPage only records PAUSED and does not speak. The focus helper sets it on a
	 * transient loss and clears it when focus comes back; callers can also set it through
	 * setManualStop.
	 */
	private boolean manualStop;
	/**
	 * Starts as null rather than IDLE until something sets it; stopSpeak acts only when this is
	 * PLAYING.
	 */
	private PlayState playState;
	//当前朗读的内容（当前页）
	private String mCurSpeakString;
	/**
	 * Only stored and read back through its getter and setter; nothing in this class acts on it.
	 */
	private int mLastSpeakType;

	public final static int SPEAK_TYPE_LOCAL = 1;
	public final static int SPEAK_TYPE_ONLINE = 2;

	private NovelPreviewPlayerEngineManager() {
		// Gets the AudioManager from MyApp.mInstance, so that must be set before the first
		// getInstance call.
		mAudioFocusHelper = new AudioFocusHelper(MyApp.mInstance);
	}

	public static NovelPreviewPlayerEngineManager getInstance() {
		if (null == instance) {
			synchronized (NovelPreviewPlayerEngineManager.class) {
				if (instance == null)
					instance = new NovelPreviewPlayerEngineManager();
			}
		}
		return instance;
	}

	public void speakPage(String content) {
		//如果正在有朗读的，停掉之前的，再重新朗读
		PlayerEngineManager.getInstance().stopIfPlaying();
		mCurSpeakString = content;
		// Null or empty text becomes a single space, so the engine always gets non-empty text and
		// goOnSpeak has something to replay.
		if (mCurSpeakString == null || mCurSpeakString.length() == 0) {
			mCurSpeakString = " ";
		}
		//停止朗读
		stopSpeak(false);
		// With manualStop set, the page is kept in mCurSpeakString but not spoken;
		// stopSpeak(false) above did not change the state, so PAUSED is set here.
		if (manualStop) {
			playState = PlayState.PAUSED;
			notifyPlayStateChanged();
			return;
		}
		playState = PlayState.PLAYING;
		notifyPlayStateChanged();
		// Focus is released before each page and requested again only for SystemTts or AliTts;
		// with any other engine this manager holds no focus while it speaks.
		mAudioFocusHelper.abandonFocus();
		MyTts tts = TtsManager.getInstance().getTts();
		if (tts instanceof SystemTts || tts instanceof AliTts) {
			mAudioFocusHelper.requestFocus();
		}
		// PLAY_OVER lets callers tell a page that finished from one paused partway through.
		tts.startReadThread(mCurSpeakString, new MyTts.OnTtsListener() {
			@Override
			public void onSpeakOver() {
				playState = PlayState.PLAY_OVER;
				notifyPlayStateChanged();
			}
		});
	}

	//暂停阅读
	public void stopSpeak(boolean display) {
		// display true marks PAUSED and notifies. false only stops the engine and leaves the state
		// for the caller to set, as speakPage does.
		if (playState == PlayState.PLAYING) {
			TtsManager.getInstance().getTts().stop();
			if (display) {
				playState = PlayState.PAUSED;
				notifyPlayStateChanged();
			}
		}
	}

	//继续阅读
	public void goOnSpeak() {
		//停止背景音乐
		AudioPlayerManager.getInstance().pause();
		// Replays the whole stored page from its start, not from where it stopped.
		speakPage(mCurSpeakString);
	}

	public PlayState getPlayState() {
		return this.playState;
	}

	public void setPlayState(PlayState playState) {
		this.playState = playState;
	}

	/**
	 * With no listener set, state changes are silent.
	 */
	private void notifyPlayStateChanged() {
		if (null != mListener) {
			mListener.playStateChanged(playState);
		}
	}

	public boolean isManualStop() {
		return manualStop;
	}

	public void setManualStop(boolean manualStop) {
		this.manualStop = manualStop;
	}

	public OnPlayStateListener getListener() {
		return mListener;
	}

	public void setListener(OnPlayStateListener listener) {
		this.mListener = listener;
	}

	private class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
		private AudioManager mAudioManager;
		private boolean isAudioFocusPause = false; // 是否被其他音频抢夺焦点暂停

		public AudioFocusHelper(Context context) {
			mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}

		public boolean requestFocus() {
			return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(
					this,AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}

		public boolean abandonFocus() {
			return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
		}

		// 音频焦点发生变化的回调
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS: // 长时间失去焦点
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // 短时间失去焦点
					//非手动停止，则直接停止阅读
					if (playState == PlayState.PLAYING) {
						// Stops only when reading is in progress. manualStop blocks later
						// speakPage calls, and isAudioFocusPause records that a focus loss caused
						// this pause.
						GlobalManager.getInstance().releaseBgMusic();
						NovelPreviewPlayerEngineManager.getInstance().stopSpeak(true);
						NovelPreviewPlayerEngineManager.getInstance().setManualStop(true);
						isAudioFocusPause = true;
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // 可降低音频播放音量，但不停止
					break;
				case AudioManager.AUDIOFOCUS_GAIN: // 获得焦点
					// Resumes only a pause this helper caused, so a pause the user set through
					// setManualStop is not undone by regaining focus.
					if (isAudioFocusPause) {
						isAudioFocusPause = false;
						NovelPreviewPlayerEngineManager.getInstance().setManualStop(false);
						NovelPreviewPlayerEngineManager.getInstance().goOnSpeak();
					}
					break;
				default:
					break;
			}
		}
	}

	//手动停止后开始如果是自动朗读页，则重新朗读一下了，所以需要判断当前页朗读是否放送完毕
	public enum PlayState {
		IDLE, PLAYING, PAUSED, PLAY_OVER;
	}

	public interface OnPlayStateListener {
		void playStateChanged(PlayState playState);
	}

	//如果正在播放，则停掉
	public void stopIfPlaying() {
		// Abandons focus even when nothing is playing.
		mAudioFocusHelper.abandonFocus();
		if (playState == NovelPreviewPlayerEngineManager.PlayState.PLAYING) {
			stopSpeak(true);
		}
	}

	public int getLastSpeakType() {
		return mLastSpeakType;
	}

	public void setLastSpeakType(int mLastSpeakType) {
		this.mLastSpeakType = mLastSpeakType;
	}
}

/*
 * Reads the current page of a novel aloud through the TTS engine held by TtsManager. Its speakPage
 * first stops NovelPreviewPlayerEngineManager's reading, and that class does the same to this one.
 * speakPage stops any earlier reading, sets playState to PLAYING (or to PAUSED while manualStop is
 * set) and starts the engine, whose completion callback sets PLAY_OVER. Each change is reported to
 * one listener. An inner audio-focus listener pauses reading on a transient focus loss and resumes
 * it through goOnSpeak on regain. It ignores losses that come within 5000 ms of
 * GdtUtil.lastShowCpTime.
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
import com.soltenor.ytnovel.util.GdtUtil;

/**
 * 语音朗读播放
 */
public class PlayerEngineManager {

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built object.
	 */
	private static volatile PlayerEngineManager instance;
	private OnPlayStateListener mListener;
	private AudioFocusHelper mAudioFocusHelper = null;
	/**
	 * While true, speakPage records PAUSED instead of speaking. The focus helper sets it and
	 * clears it, and so can callers through setManualStop.
	 */
	private boolean manualStop;
	/**
	 * Starts as null until first set; stopSpeak acts only when this is PLAYING.
	 */
	private PlayState playState;
	//当前朗读的内容（当前页）
	private String mCurSpeakString;
	private int mLastSpeakType;

	public final static int SPEAK_TYPE_LOCAL = 1;
	public final static int SPEAK_TYPE_ONLINE = 2;

	private PlayerEngineManager() {
		mAudioFocusHelper = new AudioFocusHelper(MyApp.mInstance);
	}

	public static PlayerEngineManager getInstance() {
		if (null == instance) {
			synchronized (PlayerEngineManager.class) {
				if (instance == null)
					instance = new PlayerEngineManager();
			}
		}
		return instance;
	}

	public void speakPage(String content) {
		//如果正在有朗读的，停掉之前的，再重新朗读
		NovelPreviewPlayerEngineManager.getInstance().stopIfPlaying();
		mCurSpeakString = content;
		// Null or empty text becomes a single space, so the engine always gets non-empty text.
		if (mCurSpeakString == null || mCurSpeakString.length() == 0) {
			mCurSpeakString = " ";
		}
		//停止朗读
		stopSpeak(false);
		// The page is kept for goOnSpeak; stopSpeak(false) above left the state alone, so PAUSED
		// is set here.
		if (manualStop) {
			playState = PlayState.PAUSED;
			notifyPlayStateChanged();
			return;
		}
		playState = PlayState.PLAYING;
		notifyPlayStateChanged();
		// Focus is released before each page and requested again only for SystemTts or AliTts
		// engines.
		mAudioFocusHelper.abandonFocus();
		MyTts tts = TtsManager.getInstance().getTts();
		if (tts instanceof SystemTts || tts instanceof AliTts) {
			mAudioFocusHelper.requestFocus();
		}
		// PLAY_OVER separates a finished page from one that was paused partway through.
		tts.startReadThread(mCurSpeakString, new MyTts.OnTtsListener() {
			@Override
			public void onSpeakOver() {
				playState = PlayState.PLAY_OVER;
				notifyPlayStateChanged();
			}
		});
	}

	public void stopSpeak(boolean display) {
		// display false stops only the engine and leaves the state for the caller, as speakPage
		// does.
		if (playState == PlayState.PLAYING) {
			TtsManager.getInstance().getTts().stop();
			if (display) {
				playState = PlayState.PAUSED;
				notifyPlayStateChanged();
			}
		}
	}

	public void goOnSpeak() {
		//停止背景音乐
		AudioPlayerManager.getInstance().pause();
		// Replays the stored page from its start; if manualStop is still set, it only becomes
		// PAUSED.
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
						// Example: if lastShowCpTime was 3000 ms ago, 3000 > 5000 is false, so
						// reading continues and isAudioFocusPause stays false, and regaining focus
						// restarts nothing. At 8000 ms ago, reading pauses.
						int limit = 5000;
						if (System.currentTimeMillis() - GdtUtil.lastShowCpTime > limit) {
							GlobalManager.getInstance().releaseBgMusic();
							PlayerEngineManager.getInstance().stopSpeak(true);
							PlayerEngineManager.getInstance().setManualStop(true);
							isAudioFocusPause = true;
						}
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // 可降低音频播放音量，但不停止
					break;
				case AudioManager.AUDIOFOCUS_GAIN: // 获得焦点
					// Resumes only a pause this helper caused, not one set through setManualStop.
					if (isAudioFocusPause) {
						isAudioFocusPause = false;
						PlayerEngineManager.getInstance().setManualStop(false);
						PlayerEngineManager.getInstance().goOnSpeak();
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
		if (playState == PlayState.PLAYING) {
			stopSpeak(true);
		}
	}

	/**
	 * Only stored and read back through its getter and setter; this class never acts on it.
	 */
	public int getLastSpeakType() {
		return mLastSpeakType;
	}

	public void setLastSpeakType(int mLastSpeakType) {
		this.mLastSpeakType = mLastSpeakType;
	}
}

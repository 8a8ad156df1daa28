/*
 * Settings screen for the background music played during reading: it turns the music on or off,
 * sets its volume, picks an audio file through the system document picker, or restores a bundled
 * default track. Settings are read and written through BusinessUtil, and every chosen or restored
 * track is first copied into the app's private "temp" directory. After the track or the on/off
 * flag changes, the GlobalManager background music is released and started again, but only if
 * either player engine reports PLAYING. The previously stored file is deleted once a different
 * path has replaced it.
 */
package com.soltenor.ytnovel.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.NovelPreviewPlayerEngineManager;
import com.soltenor.ytnovel.manager.PlayerEngineManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.io.File;

public class ActivitySetBgMusic extends ActivityFrame
{
	/**
	 * Request code passed to startActivityForResult by the picker and matched in onActivityResult
	 * to recognise its result.
	 */
	public static final int REQUEST_CODE_SELECT_MUSIC = 0x111;
	public static final int RC_PERMISSION_IMPORT = 1024;
	private TextView				tvSelect;
	private TextView				tvVolumeValue;
	private View					llSelectMusic;
	private TextView				tvCurMusic;
	private SeekBar					sbVolume;
	protected void setMyContentView()
	{
		setContentView(R.layout.yt_activity_set_bg_music);
	}

	protected void initValues()
	{
		
	}

	protected void initViews()
	{
		tvSelect = (TextView)findViewById(R.id.tvSelect);
		llSelectMusic = findViewById(R.id.llSelectMusic);
		tvCurMusic = (TextView)findViewById(R.id.tvCurMusic);
		tvVolumeValue = (TextView)findViewById(R.id.tvVolumeValue);
		// The stored skin decides which of several seek bars in the layout is used. Skins 1, 2, 4
		// and 5 each have their own id, and any other value, such as 0 or 3, falls back to
		// sbVolume.
		int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
		if (skin == 1)
		{
			sbVolume = (SeekBar)findViewById(R.id.sbVolume1);
		}
		else if (skin == 2)
		{
			sbVolume = (SeekBar)findViewById(R.id.sbVolume2);
		}
		else if (skin == 4)
		{
			sbVolume = (SeekBar)findViewById(R.id.sbVolume4);
		}
		else if (skin == 5)
		{
			sbVolume = (SeekBar)findViewById(R.id.sbVolume5);
		}
		else
		{
			sbVolume = (SeekBar)findViewById(R.id.sbVolume);
		}
	}

	protected void setAdapters()
	{
		
	}

	protected void setListeners()
	{
		sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		   {  
			  
			   @Override  
			   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			   {  
				   // Only user drags update the label here; setValuesForViews sets the label
				   // itself after calling setProgress.
				   if (fromUser)
				   {
					   tvVolumeValue.setText("背景音乐音量:" + progress);
				   }
			   }  
			  
			   @Override  
			   public void onStartTrackingTouch(SeekBar seekBar) 
			   {  
				    
			   }  
			  
			   @Override  
			   public void onStopTrackingTouch(SeekBar seekBar) 
			   {  
				    // The volume is saved and sent to the player only once the drag ends, not on
				    // every progress step.
				    BusinessUtil.setBgMusicVolume(sbVolume.getProgress());
				    tvVolumeValue.setText("背景音乐音量:" + sbVolume.getProgress());
					GlobalManager.getInstance().updateBgVolume(sbVolume.getProgress());
			   }  
			  
		   }
		);
		findViewById(R.id.llMoreMusic).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mActivityFrame, ActivityBgMusicTopicList.class);
				startActivity(intent);
			}
		});
		llSelectMusic.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
				intent.setType("*/*");
				intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "audio/*"});
				startActivityForResult(intent, REQUEST_CODE_SELECT_MUSIC);
			}
		});
		tvSelect.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Flips the stored flag and swaps the checkbox icon to match.
				if (BusinessUtil.playBgMusic())
				{
					BusinessUtil.setPlayBgMusic(false);
					tvSelect.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
				}
				else
				{
					BusinessUtil.setPlayBgMusic(true);
					tvSelect.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
				}
				// The restart is done only while the preview engine or the main engine is playing.
				if (NovelPreviewPlayerEngineManager.getInstance().getPlayState() == NovelPreviewPlayerEngineManager.PlayState.PLAYING || PlayerEngineManager.getInstance().getPlayState() == com.soltenor.ytnovel.manager.PlayerEngineManager.PlayState.PLAYING)
				{
					GlobalManager.getInstance().releaseBgMusic();
					GlobalManager.getInstance().startPLayBgMusic();
				}
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Restoring the default turns music on, sets the volume to 10, and copies the raw
				// resource into the temp directory unless that path is already the stored one. If
				// the copy throws, only a toast appears and the stored path stays lastPath.
				BusinessUtil.setPlayBgMusic(true);
				BusinessUtil.setBgMusicVolume(10);
				String lastPath = BusinessUtil.getBgMusicPath();
				String pathStr = MyApp.mInstance.getDir("temp", Context.MODE_PRIVATE) + File.separator + "gaoshanliushui.mp3";
				if (pathStr.equals(lastPath) == false)
				{
					try
					{
						FileUtil.writeRawFileToSdcard(mActivityFrame, R.raw.gaoshanliushui, pathStr);
						BusinessUtil.setBgMusicPath(pathStr);
					}
					catch (Exception e)
					{
						MethodsUtil.showToast("恢复默认背景音乐失败");
					}
				}
				if (NovelPreviewPlayerEngineManager.getInstance().getPlayState() == NovelPreviewPlayerEngineManager.PlayState.PLAYING || PlayerEngineManager.getInstance().getPlayState() == com.soltenor.ytnovel.manager.PlayerEngineManager.PlayState.PLAYING)
				{
					if (BusinessUtil.playBgMusic())
					{
						GlobalManager.getInstance().releaseBgMusic();
						GlobalManager.getInstance().startPLayBgMusic();
					}
				}
				// The old file is deleted only when the path really changed and the new one was
				// saved. If the copy threw, getBgMusicPath still equals lastPath, so nothing is
				// deleted.
				if (pathStr.equals(lastPath) == false && pathStr.equals(BusinessUtil.getBgMusicPath()))
				{
					FileUtil.deleteFile(lastPath);
				}
				// Redraws the checkbox, track name, volume bar and label from the restored
				// settings.
				setValuesForViews();
			}
		});
	}

	protected void initOver()
	{
		
	}

	protected void setValuesForViews()
	{
		tvTitle.setText("设置朗读背景音乐");
		if (BusinessUtil.playBgMusic())
		{
			tvSelect.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
		}
		else
		{
			tvSelect.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
		}
		String pathStr = BusinessUtil.getBgMusicPath();
		// An empty stored path shows the "not selected" text; otherwise only the file's name is
		// shown, without its directory.
		if (pathStr.length() == 0)
		{
			tvCurMusic.setText("未选择");
		}
		else
		{
			File file = new File(pathStr);
			tvCurMusic.setText(file.getName());
		}
		sbVolume.setVisibility(View.VISIBLE);
		// setProgress does not count as fromUser, so the label is set directly on the next line.
		sbVolume.setProgress(BusinessUtil.bgMusicVolume());
		tvVolumeValue.setText("背景音乐音量:" + BusinessUtil.bgMusicVolume());
		btnRight.setText("恢复默认");
		btnRight.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on a successful result for this request; data is used without a null check.
		if (resultCode == RESULT_OK && requestCode == ActivitySetBgMusic.REQUEST_CODE_SELECT_MUSIC)
		{
			Uri uri = data.getData();
			if (uri == null)
			{
				MethodsUtil.showToast("没有获取到音频文件");
			}
			else
			{
				// Takes the document's display name and keeps only its last path segment, so the
				// copy is written directly inside the temp directory. A missing or empty name,
				// ".", or ".." falls back to "bgMusic.mp3".
				String fileName = MethodsUtil.getDisplayNameColumn(MyApp.mInstance, uri, null, null);
				if (fileName != null)
				{
					fileName = new File(fileName).getName();
				}
				if (fileName == null || fileName.length() == 0 || fileName.equals(".") || fileName.equals(".."))
				{
					fileName = "bgMusic.mp3";
				}
				// For example, picking "song.mp3" produces <temp dir>/song.mp3. Picking a file
				// with the same name as the current one overwrites it in place.
				String pathStr = MyApp.mInstance.getDir("temp", Context.MODE_PRIVATE) + File.separator + fileName;
				FileUtil.writeUriToPrivateFile(uri, pathStr);
				String lastPath = BusinessUtil.getBgMusicPath();
				BusinessUtil.setBgMusicPath(pathStr);
				setValuesForViews();
				// The restart comes after the new path is saved, and only when music is enabled
				// and an engine is playing.
				if (NovelPreviewPlayerEngineManager.getInstance().getPlayState() == NovelPreviewPlayerEngineManager.PlayState.PLAYING || PlayerEngineManager.getInstance().getPlayState() == com.soltenor.ytnovel.manager.PlayerEngineManager.PlayState.PLAYING)
				{
					if (BusinessUtil.playBgMusic())
					{
						GlobalManager.getInstance().releaseBgMusic();
						GlobalManager.getInstance().startPLayBgMusic();
					}
				}
				// Deletes the previous file only when its path differs from the new one, so an
				// overwritten file with the same name is kept.
				if ((lastPath != null) && (!lastPath.equals(pathStr)))
				{
					FileUtil.deleteFile(lastPath);
				}
			}
		}
	}
}

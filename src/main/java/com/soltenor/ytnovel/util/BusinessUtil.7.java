package com.soltenor.ytnovel.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.githang.statusbar.StatusBarCompat;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityCircleTopicList;
import com.soltenor.ytnovel.activity.ActivityCircleTopicList1;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityMyTopicList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetTopicBlackList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.ActivityBookPlayer;
import com.soltenor.ytnovel.audios.AudioBookChapterManager;
import com.soltenor.ytnovel.audios.http.HttpGetAudioChapterList;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.model.ModelAudioChapter;
import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelTopicBlackList;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BusinessUtil {

	public static String getXunFeiUrl() {
		String url = OnlineConfigManager.getConfigParams(MyApp.mInstance,"iflytekspeechurl");
		// An empty online setting falls back to the built-in address. The same pattern is used by
		// the other URL getters.
		if (url.length() == 0) {
			url = "http://openbox.mobilem.360.cn/index/d/sid/676960";//讯飞语音
		}
		return url;
	}

	public static String getGoogleTtsUrl() {
		String url = OnlineConfigManager.getConfigParams(MyApp.mInstance,"googletts");
		if (url.length() == 0) {
			url = "http://openbox.mobilem.360.cn/index/d/sid/885077";
		}
		return url;
	}

	public static String getYuJiUrl() {
		String url = OnlineConfigManager.getConfigParams(MyApp.mInstance,"yujiurl");
		if (url.length() == 0) {
			url = "http://openbox.mobilem.360.cn/index/d/sid/676960";
		}
		return url;
	}

	public static boolean playBgMusic() {
		return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("playBgMusic", true);
	}

	public static void setPlayBgMusic(boolean b) {
		PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("playBgMusic", b);
	}

	public static int getSaveTempChapterMinute() {
		int v = PreferencesUtil.getInstance(MyApp.mInstance).getInt("saveTempChapterMinute", 2);
		// A stored value of 0 or less falls back to 2 minutes.
		if (v <= 0) {
			v = 2;
		}
		return v;
	}

	public static void setSaveTempChapterMinute(int minute) {
		PreferencesUtil.getInstance(MyApp.mInstance).putInt("saveTempChapterMinute", minute);
	}

	public static int bgMusicVolume() {
		return PreferencesUtil.getInstance(MyApp.mInstance).getInt("bgMusicVolume", 10);
	}

	public static void setBgMusicVolume(int v) {
		PreferencesUtil.getInstance(MyApp.mInstance).putInt("bgMusicVolume", v);
	}

	public static String getBgMusicPath() {
		// The default track is a file in the app's private "temp" directory.
		String defaultPath = MyApp.mInstance.getDir("temp",0) + File.separator+"gaoshanliushui.mp3";
		return PreferencesUtil.getInstance(MyApp.mInstance).getString("bgMusicPath",defaultPath);
	}

	public static void setBgMusicPath(String path) {
		PreferencesUtil.getInstance(MyApp.mInstance).putString("bgMusicPath", path);
	}

	public static String getSystemTtsEngine() {
		return PreferencesUtil.getInstance(MyApp.mInstance).getString("systemTtsEngine", "systemdefault");
	}

	public static void setSystemTtsEngine(String v) {
		PreferencesUtil.getInstance(MyApp.mInstance).putString("systemTtsEngine", v);
	}

	/**
	 * @return Build.VERSION.SDK_INT
	 */
	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 设置自动购买的书
	 */
	public static void setAutoBuy(ModelBook book, boolean autoBuy) {
		if (!autoBuy) {
			PreferencesUtilAutoBuy.getInstance(MyApp.mInstance).remove("" + book.getBookId());
		} else {
			PreferencesUtilAutoBuy.getInstance(MyApp.mInstance).putString("" + book.getBookId(), "" + book.getBookName());
		}
	}

	//判断是否是自动购买的书
	public static boolean isAutoBuy(int bookId) {
		// The value is stored with putString, so getBoolean may throw. In that case the key's
		// presence alone makes the result true.
		if (!PreferencesUtilAutoBuy.getInstance(MyApp.mInstance).containKey("" + bookId)) {
			return false;
		} else {
			try {
				return PreferencesUtilAutoBuy.getInstance(MyApp.mInstance).getBoolean("" + bookId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 设置自动购买的音频
	 */
	public static void setAutoBuyAudio(ModelAudioBook book, boolean autoBuy) {
		if (!autoBuy) {
			PreferencesUtilAutoBuyAudio.getInstance(MyApp.mInstance).remove("" + book.getId());
		} else {
			PreferencesUtilAutoBuyAudio.getInstance(MyApp.mInstance).putString("" + book.getId(), "" + book.getName());
		}
	}

	//判断是否是自动购买的音频
	public static boolean isAutoBuyAudio(int bookId) {
		// Only the presence of the key matters. The stored name is never read.
		if (!PreferencesUtilAutoBuyAudio.getInstance(MyApp.mInstance).containKey("" + bookId)) {
			return false;
		} else {
			return true;
		}
	}




	/**
	 * 在帖文内容中添加超链接
	 *
	 * @param content
	 * @param bookNames
	 * @return
	 */
	public static String addTopicContentBookLink(String content, String bookNames) {
		// Entries are separated by "#y#u#e#" and each has the form "id,name". The name may itself
		// contain commas because only the leading "id," is stripped. For example, "12,Foo,Bar"
		// links the text "Foo,Bar" to book:12. Empty entries, entries without a comma and entries
		// with a non-numeric id are skipped.
		String[] bookNamelist = bookNames.split("#y#u#e#");
		for (int i = 0; i < bookNamelist.length; i++) {
			String bookInfo = bookNamelist[i];
			if (bookInfo.length() == 0) {
				continue;
			}
			String[] tempBookInfo = bookInfo.split(",");
			if (tempBookInfo == null || tempBookInfo.length < 2) {
				continue;
			}
			int bookId;
			try {
				bookId = Integer.valueOf(tempBookInfo[0]);
			} catch (Exception e) {
				continue;
			}
			String bookName = bookInfo.replaceFirst(tempBookInfo[0]+",","");
			// String.replace wraps every occurrence of the name in the content, not just the first
			// one.
			content = content.replace(bookName, "<a href=\"book:" + bookId + "\">" + bookName + "</a>");
		}
		return content;
	}

	/**
	 * 在帖文内容中添加用户超链接
	 * @param content
	 * @param userNames
	 * @return
	 */
	public static String addTopicContentUserLink(String content, String userNames) {
		// Same "#y#u#e#" and "id,name" format as addTopicContentBookLink, but the links use the
		// user: scheme.
		String[] bookNamelist = userNames.split("#y#u#e#");
		for (int i = 0; i < bookNamelist.length; i++) {
			String bookInfo = bookNamelist[i];
			if (bookInfo.length() == 0) {
				continue;
			}
			String[] tempBookInfo = bookInfo.split(",");
			if (tempBookInfo == null || tempBookInfo.length < 2) {
				continue;
			}
			int bookId;
			try {
				bookId = Integer.valueOf(tempBookInfo[0]);
			} catch (Exception e) {
				continue;
			}
			String bookName = bookInfo.replaceFirst(tempBookInfo[0]+",","");
			content = content.replace(bookName, "<a href=\"user:" + bookId + "\">" + bookName + "</a>");
		}
		return content;
	}

	/**
	 * 在帖文内容中头部添加@用户链接
	 *
	 * @param content
	 * @param userNames
	 * @return
	 */
	public static String addTopicAtUserLink(String content, List<ModelPlayer> userNames) {
		// Each link is prepended, so the final order is reversed. For example, users [A, B] give
		// "@B @A content".
		for (ModelPlayer user : userNames) {
			String userLink = "<a href=\"user:" + user.getId() + "\">@" + user.getNickName() + "</a> ";
			content = userLink + content;
		}
		return content;
	}

	/**
	 * 保存到临时文件夹中
	 * @param content
	 */
	public static void saveToTempFiles(String content) {
		// Saves go into one folder per day. A save is skipped when it matches the newest file.
		// When the new content extends the newest file, that file is replaced, so a growing draft
		// keeps only its latest version for the day.
		if (content == null || content.length() == 0) {
			return;
		}
		String dir = MethodsUtil.formatTime(Calendar.getInstance().getTime(),"yyyy-MM-dd");
		final File tempDir = new File(ConstantsUtil.TEMP_NOVEL_CONTENT_NEW_DIR+dir+"/");
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		if (!tempDir.exists()) {
			return;
		}
		File[] files = tempDir.listFiles(new FileFilter(){
			@Override
			public boolean accept(File pathname) {
				if (pathname.getName().endsWith(".novel")) {
					return  true;
				}
				return false;
			}});
		List<File> list = new ArrayList<File>();
		if (files != null && files.length > 0) {
			for (File f : files) {
				list.add(f);
			}
			//排序
			MethodsUtil.sortFileByTime(list);

			// The first file after sortFileByTime is treated as the most recent save.
			File lastFile = list.get(0);
			String lastFileContent = FileUtil.readFile(lastFile.getAbsolutePath(),"utf-8");
			if (lastFileContent.equals(content)) {//还是同一个版本
				return;
			}else if (content.contains(lastFileContent)) {//新添加了内容
				lastFile.delete();
			}
		}
		// 文件名取内容的头尾各30个字符
		String name = content;
		// Long content is shortened to its first 30 and last 30 characters joined by "\n……\n". For
		// example, 100 characters become 30 + marker + 30.
		if (name.length() > 60) {
			name = name.substring(0,30) + "\n……\n" + name.substring(name.length()-30,name.length());
		}
		name = name.trim();
		name = name.replace("?"," ").replace("*"," ").replace(":"," ").replace("\"", " ");

		// "_" is also replaced, so the "__" added before the time only ever appears as the
		// separator.
		name = name.replace("<"," ").replace(">"," ").replace("\\"," ").
				replace("/"," ").replace("|"," ").replace("_"," ");
		name = name+"__" + MethodsUtil.formatTime(Calendar.getInstance().getTime(),"HH_mm_ss");
		try {
			FileUtil.writeToFile(ConstantsUtil.TEMP_NOVEL_CONTENT_NEW_DIR+dir+"/"+name + ".novel",content,false,"utf-8");
		} catch (Exception e) {
			//因为有些书中有特殊字符，无法创建为文件名。此时就在随便创建一个
			name = "临时保存内容_"+MethodsUtil.formatTime(Calendar.getInstance().getTime(),"HH_mm_ss");
			try {
				FileUtil.writeToFile(ConstantsUtil.TEMP_NOVEL_CONTENT_NEW_DIR+dir+"/"+name + ".novel",content,false,"utf-8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}


	public static void setUserFlagView(int status, int userLevel, boolean isVip,boolean isYvip,boolean isTvip, ImageView flag_qy) {
		setUserFlagView(status, userLevel, isVip, isYvip,isTvip,flag_qy,null,null,null);
	}
	/**
	 * 设置用户标志
	 */
	public static void setUserFlagView(int status, int userLevel, boolean isVip,boolean isYvip,boolean isTvip, ImageView flag_qy, ImageView imgVip, ImageView imgVip2,ImageView imgVip3) {
		if (imgVip != null) {
			if (isVip) {
				imgVip.setVisibility(View.VISIBLE);
			} else {
				imgVip.setVisibility(View.GONE);
			}
		}
		if (imgVip2 != null) {
			if (isYvip) {
				imgVip2.setVisibility(View.VISIBLE);
			} else {
				imgVip2.setVisibility(View.GONE);
			}
		}

		if (imgVip3 != null) {
			if (isTvip) {
				imgVip3.setVisibility(View.VISIBLE);
			} else {
				imgVip3.setVisibility(View.GONE);
			}
		}

		// Checks run in order. Status 1 with a level from 1 to 10 comes first, then statuses 5 to
		// 9, then vip, yvip and tvip. Level n uses entry n-1 of ic_qy_array, so level 1 uses index
		// 0.
		if (status == 1 && userLevel > 0 && userLevel<= 10) {
			TypedArray typedArray = MyApp.mInstance.getResources().obtainTypedArray(R.array.ic_qy_array);
			int resourceId = typedArray.getResourceId(userLevel - 1, 0);
			flag_qy.setVisibility(View.VISIBLE);
			flag_qy.setBackgroundResource(resourceId);
			typedArray.recycle();
		} else if (status == 5) {
			flag_qy.setVisibility(View.VISIBLE);
			flag_qy.setBackgroundResource(R.drawable.wn_my_icon_zb);
		} else if (status == 6) {
			flag_qy.setVisibility(View.VISIBLE);
			flag_qy.setBackgroundResource(R.drawable.wn_my_icon_gly);
		} else if (status == 7) {
			flag_qy.setVisibility(View.VISIBLE);
			flag_qy.setBackgroundResource(R.drawable.wn_my_icon_gf);
		} else if (status == 8) {
			flag_qy.setVisibility(View.VISIBLE);
			flag_qy.setBackgroundResource(R.drawable.wn_my_icon_mg);
		} else if (status == 9) {
			flag_qy.setVisibility(View.VISIBLE);
			flag_qy.setBackgroundResource(R.drawable.wn_my_icon_dp);
		} else if (isVip) {
			flag_qy.setVisibility(View.VISIBLE);
			flag_qy.setBackgroundResource(R.drawable.wn_my_icon_vip);
			// The VIP badge is already shown in flag_qy here, so the separate VIP view is hidden
			// to avoid showing it twice.
			if (imgVip != null) {
				imgVip.setVisibility(View.GONE);
			}
		} else if (isYvip) {
			flag_qy.setVisibility(View.VISIBLE);
			flag_qy.setBackgroundResource(R.drawable.wn_my_icon_vip_y);
			if (imgVip2 != null) {
				imgVip2.setVisibility(View.GONE);
			}
		}else if (isTvip) {
			flag_qy.setVisibility(View.VISIBLE);
			flag_qy.setBackgroundResource(R.drawable.wn_my_icon_vip_t);
			if (imgVip3 != null) {
				imgVip3.setVisibility(View.GONE);
			}
		} else  {
			flag_qy.setVisibility(View.GONE);
		}
	}





	public static boolean isTodayInstall() {
		String date = MethodsUtil.formatTime(Calendar.getInstance().getTime(),"yyyy-MM-dd");
		if (date.equals(GlobalManager.getInstance().getInstallDate())) {
			return true;
		}
		return false;
	}

	public static String getWriteNovelRecommendUrl() {
		String url = OnlineConfigManager.getConfigParams(MyApp.mInstance, "ytnovelurl");
		if (url.length() == 0) {
			url = "https://h5coml.vivo.com.cn/h5coml/appdetail_h5/browser_v2/index.html?appId=3562785";
		}
		return url;
	}

	/**
	 * The blacklist is fetched at most once while it is held in GlobalManager, and only for bound
	 * accounts. A failed request leaves it null, so a later call tries again.
	 */
	public static void requestTopicBlackList() {
		if (GlobalManager.getInstance().getTopicBlackListArray() != null) {
			return;
		}
		if (!isBindAccount()) {
			return;
		}
		HttpGetTopicBlackList.runTask(0, 200, true, new  HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopicBlackList>>() {

			@Override
			public void responseFailed(ModelHttpFailed object, Object tag) {


			}

			@Override
			public void responseException(Exception ex, Object tag) {


			}

			@Override
			public void responseSuccess(List<ModelTopicBlackList> object, HttpRequestBaseTask<List<ModelTopicBlackList>> task) {


			}

			@Override
			public void responseSuccess(List<ModelTopicBlackList> object) {
				GlobalManager.getInstance().setTopicBlackListArray(object);
			}
		});
	}

	public static String queryLastImageIn30Second() {
		String path = null;
		try{
			Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			String[] projection = new String[]{
					MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.DISPLAY_NAME,
					MediaStore.Images.ImageColumns.DATA,
					MediaStore.Images.ImageColumns.SIZE,
					MediaStore.Images.ImageColumns.DATE_MODIFIED};
			Cursor cursor = MyApp.mInstance.getContentResolver().query( mImageUri, projection,
					null,
					null,
					projection[4]+" desc limit 0,1" );
			if( cursor != null && cursor.getCount() == 1) {
				if( cursor.moveToFirst() ){
					int size = cursor.getInt(cursor.getColumnIndex(projection[3]));
					long dateModified = cursor.getLong(cursor.getColumnIndex(projection[4]));
					// DATE_MODIFIED is in seconds, so the current time is converted from
					// milliseconds before subtracting.
					long nowModified = System.currentTimeMillis()/1000;
					long costTime = nowModified - dateModified;
					//大于0的才是真正最新的图片，然后是在30秒内的
					if( size > 0 && costTime < 30 && costTime > 0 ){
						path = cursor.getString(cursor.getColumnIndex(projection[2]));//DATA
					}
				}
				cursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return path;
	}

	public static String getUserRemarkName(int userId, String nickName) {
		// For an id of 0 or less the nickname is returned unchanged and may be null. For other ids
		// the result is never null.
		if (userId <= 0) {
			return nickName;
		}
		String remarkName = (String) GlobalManager.getInstance().getRemarkUsers().get(""+userId);
		if (remarkName != null) {
			nickName = remarkName;
		}
		if (nickName == null) {
			nickName = "";
		}
		return nickName;
	}

	public static void setUserRemarkName(int userId, String remarkName) {
		// Memory and preferences are both cleared first, so passing null or "" removes an existing
		// remark.
		HashMap<String,String> remarkUsers = GlobalManager.getInstance().getRemarkUsers();
		remarkUsers.remove(""+userId);
		PreferencesRemarkUtil.getInstance(MyApp.mInstance).remove(""+userId);
		if (remarkName != null && remarkName.length() != 0) {//有备注
			remarkUsers.put(""+userId,remarkName);
			PreferencesRemarkUtil.getInstance(MyApp.mInstance).putString(""+userId,remarkName);
		}
	}

	//判断忽略聊天消息
	public static boolean isIgnoreImMsg(String text) {
		try {
			// The setting is a ";"-separated list of Base64 UTF-8 strings, matched as substrings
			// of the text. A decode error stops the whole check and returns false, as does a null
			// text.
			String ignoreImMsgs = OnlineConfigManager.getConfigParams(MyApp.mInstance,"ignoreImMsg");
			String[] mIgnoreImMsgs = ignoreImMsgs.split(";");
			for (String item: mIgnoreImMsgs) {
				if (item.trim().length() == 0) {
					continue;
				}
				item = new String(Base64.decode(item, Base64.DEFAULT), "utf-8");
				if (text.contains(item)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void setStatusBarColor(Activity act) {
		StatusBarCompat.setStatusBarColor(act, BusinessUtil.getTitleBgColor());
	}


	public static void setStatusBarColor(Activity act,int color) {
		StatusBarCompat.setStatusBarColor(act,color);
	}




	public static boolean isNightMode() {
		return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("isNightMode");
	}

	public static void setNightMode(boolean b) {
		PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isNightMode",b);
	}

	//设置亮度
	/**
	 *
	 * @param act
	 * @param brightness  0-255
	 */
	public static void setScreenBrightness(Activity act, int brightness) {
		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		// Maps 0–255 onto the window's 0–1 range. For example, 128 gives about 0.502.
		lp.screenBrightness = Float.valueOf(brightness)  * (1f / 255f) ;
		act.getWindow().setAttributes(lp);
	}

	public static int getSystemScreenBrightness() {
		ContentResolver contentResolver = MyApp.mInstance.getContentResolver();
		int defVal = 0;
		// Returns 0 when the system setting cannot be read.
		try {
			return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defVal;
	}




	/**
	 * Holds the latest chapter-list request. Responses are only acted on while they match it, so a
	 * cancelled or superseded request is ignored.
	 */
	private static HttpGetAudioChapterList mHttpGetAudioChapterList;


	/**
	 * 是否保持常亮
	 * @param act
	 * @param isKeepScreenOn
	 */
	public static void setAlwaysBright(Activity act, boolean isKeepScreenOn) {
		if (isKeepScreenOn) {
			act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持常亮
		} else {
			act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	//0列表一样   1卡片
	public static int getTopicStyle() {
		return PreferencesUtil.getInstance(MyApp.mInstance).getInt("topicStyle",1);
	}
	public static void setTopicStyle(int topicStyle) {
		PreferencesUtil.getInstance(MyApp.mInstance).putInt("topicStyle",topicStyle);
	}

	public static void changeTopicStyle(final Activity activity) {
		// new Handler() binds to the calling thread's looper, so this must be called on a looper
		// thread such as the UI thread. The start is deferred until the current message finishes.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (BusinessUtil.getTopicStyle() == 0) {
					activity.startActivity(new Intent(activity, ActivityMyTopicList.class));
				} else {
					activity.startActivity(new Intent(activity, ActivityMyTopicList.class));
				}
			}
		});
	}

	public static void changeCircleTopicStyle(final Activity activity, final ModelCircle circle) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Style 0 opens ActivityCircleTopicList1. Any other value opens
				// ActivityCircleTopicList.
				if (BusinessUtil.getTopicStyle() == 0) {
					Intent intent = new Intent(activity, ActivityCircleTopicList1.class);
					intent.putExtra("circle", circle);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity, ActivityCircleTopicList.class);
					intent.putExtra("circle", circle);
					activity.startActivity(intent);
				}
			}
		});

	}

	public static void gotoAudioPlayer(Context context) {
		if (AudioPlayerManager.getInstance().getBook() == null) {
			MethodsUtil.showToast("没有正在播放的书");
			return;
		}
		Intent intent = new Intent(context,ActivityBookPlayer.class);
		if (context instanceof  Activity) {
			context.startActivity(intent);
		} else {
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void playAudioBook(final ModelAudioBook audioBook, final ActivityFrame activity) {
		// Chapters already stored locally are played directly. Only an empty list triggers the
		// network fetch.
		List<ModelAudioChapter> bookChapters = AudioBookChapterManager.getInstance().getBookChapterDao(audioBook.getId()).getBookChapters();
		if (bookChapters.size() != 0) {
			playAudioBook(audioBook,activity,bookChapters);
			return;
		}
		activity.showProgressDialog("正在获取本书...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog clears the request, so the identity checks below drop its
				// late response.
				mHttpGetAudioChapterList = null;
			}
		});
		// Requests the first page with up to 10000 chapters.
		mHttpGetAudioChapterList = HttpGetAudioChapterList.runTask(0, 10000, audioBook.getId(), 0, false, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioChapter>>() {
			@Override
			public void responseSuccess(List<ModelAudioChapter> object, HttpRequestBaseTask<List<ModelAudioChapter>> task) {
				// After the activity starts finishing, responses no longer touch its dialog.
				if (activity.isFinishing()) {
					return;
				}

				if (task == mHttpGetAudioChapterList) {
					activity.dismissProgressDialog();
					if (object.size() == 0) {
						MethodsUtil.showToast("本书没有目录");
					} else {
						playAudioBook(audioBook,activity,object);
					}
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed object, Object tag) {
				if (activity.isFinishing()) {
					return;
				}

				if (tag == mHttpGetAudioChapterList) {
					activity.dismissProgressDialog();
				}
			}

			@Override
			public void responseException(Exception ex, Object tag) {
				if (activity.isFinishing()) {
					return;
				}

				if (tag == mHttpGetAudioChapterList) {
					activity.dismissProgressDialog();
				}
			}

			@Override
			public void responseSuccess(List<ModelAudioChapter> object) {
			}
		});
	}



}

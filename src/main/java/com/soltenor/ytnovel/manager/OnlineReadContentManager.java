/*
 * Pages one chapter of an online book at a time and drives reading progress, ad gating and
 * read-aloud playback from a single shared instance. startReadBook or changeChapter picks a
 * chapter from the chapter list, which comes from the local chapter DAO or from the network.
 * loadChapterContent takes the chapter text from an argument, a cache file, a download file or a
 * network request, writes it to a GBK temp file and memory-maps it with openbook. loadCurPage,
 * pageUp, prePage and nextPage then lay out pages by moving the byte offsets mBufBegin and mBufEnd
 * over that buffer, and every state change reaches the registered OnReadStateListeners. Network
 * callbacks compare their book id with mBook and drop results for a book that is no longer open.
 */
package com.soltenor.ytnovel.manager;

import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityOnlineBookReader;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpAddChapterAdShow;
import com.soltenor.ytnovel.asynctask.HttpAddChapterReadCount;
import com.soltenor.ytnovel.asynctask.HttpGetChapterContent;
import com.soltenor.ytnovel.asynctask.HttpGetChapterContentByA;
import com.soltenor.ytnovel.asynctask.HttpGetChapterContentByFr;
import com.soltenor.ytnovel.asynctask.HttpGetChapterList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.dbs.BookMarkDao;
import com.soltenor.ytnovel.dbs.OnlineBookChapterDao;
import com.soltenor.ytnovel.dbs.OnlineBookChapterManager;
import com.soltenor.ytnovel.manager.PlayerEngineManager.OnPlayStateListener;
import com.soltenor.ytnovel.manager.PlayerEngineManager.PlayState;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookMark;
import com.soltenor.ytnovel.model.ModelChapterContent;
import com.soltenor.ytnovel.model.ModelChapterContentError;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.model.ModelParagraph;
import com.soltenor.ytnovel.receivers.NotificationClickReceiver;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements OnPlayStateListener so that PlayerEngineManager calls playStateChanged once
 * startSpeakCurPage or resumeSpeak has registered this instance. That callback moves speech on
 * paragraph by paragraph and then page by page.
 */
public class OnlineReadContentManager implements OnPlayStateListener {
	/**
	 * Passed to startForeground each time the notification is refreshed, so each refresh replaces
	 * the same foreground notification.
	 */
	private static final int START_PLAY_NOTIFICATION_ID = 1;
	/**
	 * volatile is needed by the double-checked locking in getInstance, so that no thread sees a
	 * reference to an instance that is only partly built.
	 */
	private static volatile OnlineReadContentManager instance=null;
	/**
	 * Phase reported to listeners through readStateChanged. SHOW_AD is set by prePage and nextPage
	 * when the page turn is replaced by an ad.
	 */
	public enum ReadState
	{
		IDLE,
		GET_CHAPTER_LIST,//正在获取书籍章节列表
		GET_CHAPTER_LIST_FAILED,//获取章节列表失败
		GET_CHAPTER_CONTENT,//正在获取章节内容
		GET_CHAPTER_CONTENT_FAILED,//获取章节内容失败
		LOAD_CHAPTER_CONTENT,//正在加载章节内容
		LOAD_CHAPTER_CONTENT_SUCCESS,//加载章节内容完成
		SHOW_AD,//显示广告
	}
	/**
	 * Callbacks fired synchronously from notifyReadStateChanged and notifyPlayStateChanged on
	 * whatever thread changed the state.
	 */
	public interface OnReadStateListener{
		void readStateChanged(ReadState readState);
		void playStateChanged(PlayState playState);
	}
	/**
	 * Starts as null, so getReadState returns null until the first transition or until
	 * resetAllData sets IDLE.
	 */
	private ReadState readState;

	private TextView mTvContent=null;//用于取高宽字体信息
	/**
	 * mTvWidth is the width that Paint.breakText wraps against; setTextView sets it two density
	 * units narrower than the view.
	 */
	private int mTvWidth=0;//此高宽 由于后期会动态切换字体大小所以需要动态获取此值
	private int mTvHeight=0;//textview的高度
	private int mTvLineHeight=0;//每行高度
	/**
	 * Derived in updateLineCount as view height divided by line height; loadCurPage and pageUp
	 * stop adding lines at this count.
	 */
	private int mLineCount;// 每页可以显示的行数
	private Paint mPaint;// 画笔对象

	/**
	 * The mapped file is always the temp chapter file written by loadChapterContent, so every
	 * offset below is a byte offset within one chapter.
	 */
	private File mBookFile = null;
	private MappedByteBuffer mBuf = null;// 存储文件
	private int mBufLen = 0; // 缓存长度
	/**
	 * mBufBegin is the first byte of the shown page and mBufEnd is the byte after it, which is
	 * where nextPage starts the following page.
	 */
	private int mBufBegin = 0; // 当前页的开始
	private int mBufEnd = 0; // 当前页的结尾

	/**
	 * The chapter temp file is written in GBK, and this is the charset that bytes are decoded with
	 * and re-encoded with when page offsets are adjusted.
	 */
	private String mCharsetName = "GBK"; // 默认的编码格式

	private boolean mIsFirstPage, mIsLastPage;// 是否是第一页或者是最后一页
	/**
	 * mLines holds the wrapped lines of the page on screen; getDisplayStr renders them and
	 * getTotalTextHeight counts them.
	 */
	private List<String> mLines = new ArrayList<>();// 存储整个页面每行字的变量
	/**
	 * Start and end line indexes of each paragraph on the page, used to wrap the paragraph being
	 * spoken in a highlight font.
	 */
	private List<ModelParagraph> mParagraphPosList =new ArrayList<>();//段落开始和结束的位置
	/**
	 * Visible text of each paragraph on the page, in the same order as mParagraphPosList; these
	 * strings are what the speech engine reads, one per call.
	 */
	private List<String> mParagraphList =new ArrayList<>();//段落列表
	/**
	 * Index into both paragraph lists; reset to 0 on each new spoken page and advanced on each
	 * PLAY_OVER.
	 */
	private int mCurPlayParagraph;//当前播放的段落

	private ModelBook mBook;//当前阅读的书籍
	private ModelOnlineChapter mChapter;//当前阅读的章节
	private List<ModelOnlineChapter> mChapters;//当前阅读的书籍的所有章节
	/**
	 * Position of mChapter inside mChapters, kept in step by checkCurChapterIndex and
	 * changeChapter and moved by the chapter step in prePage and nextPage.
	 */
	private int curChapterIndex;
	/**
	 * Set by prePage when it steps back into the previous chapter, so that loadChapterContent
	 * opens that chapter on its last page rather than its first.
	 */
	private boolean gotoChapterLastPageFlag;
	
	/**
	 * Returned as is by getListeners, so callers add and remove listeners on this list directly.
	 */
	private List<OnReadStateListener> mListeners=new ArrayList<>();
	private OnlineBookChapterDao mDao;
	
	/**
	 * Chapter ids and book ids, as strings, that the free-mode content response marked with getA()
	 * equal to 1. Chapter ids drive the page-turn ad gate and book ids drive showBottomAd.
	 */
	private Set<String> mChapterA = new HashSet<>();
	private Set<String> mBookA = new HashSet<>();

	private OnlineReadContentManager(){}
	/**
	 * A null check outside the lock avoids synchronizing once the instance exists; the second
	 * check inside the lock stops two threads from each creating one.
	 */
	public static OnlineReadContentManager getInstance()
	{
		if(instance==null)
		{
			synchronized (OnlineReadContentManager.class)
			{
				if (instance == null)
					instance=new OnlineReadContentManager();
			}
		}
		return instance;
	}

	private Notification notification;
	private RemoteViews contentView;
	public String getDisplayStr(){
		ModelParagraph paragraph=null;
		// mCurPlayParagraph can pass the end of the list after the last paragraph has been spoken;
		// in that case nothing is highlighted.
		if(mCurPlayParagraph<mParagraphPosList.size()){
			paragraph=mParagraphPosList.get(mCurPlayParagraph);
		}
		boolean readingHighlight= GlobalManager.getInstance().isReadingHighlight();
		String text="";
		for(int i=0;i<mLines.size();i++){
			PlayState playState=PlayerEngineManager.getInstance().getPlayState();
			if(playState==PlayState.PLAYING&&readingHighlight &&
					paragraph!=null&&i==paragraph.getStartLine()){
				text+="<font color=\""+BusinessUtil.getHighlightTextColor()+"\">";
			}
			String s = mLines.get(i);
			if (s.length()==0) {
				s=" ";
			}
			text += s;
			if(i<mLines.size()-1){
				text+="<br>";
			}
			if(playState==PlayState.PLAYING&&readingHighlight &&
					paragraph!=null&&i==paragraph.getEndLine()){
				text+="</font>";
			}
		}
		return text;
	}

	public ModelBook getCurBook() {
		return mBook;
	}

	/**
	 * 保存阅读记录
	 */
	public void saveBookMark(int autoCreated){
		//保存当前位置
		if(mBook!=null&&mBufLen!=0&&mChapter!=null){
			// Saves only when a book, a chapter and a mapped chapter buffer are all present. The
			// mark stores the page start offset, the chapter sort order, the creation flag passed
			// in and the time.
			ModelBookMark bookMark=new ModelBookMark();
			bookMark.setStartPos(mBufBegin);
			bookMark.setBookId(mBook.getBookId());
			bookMark.setAutoCreate(autoCreated);
			bookMark.setTime(System.currentTimeMillis());
			bookMark.setLastReadChapter(mChapter.getSort());
			// Takes the first paragraph on the page whose trimmed text is not empty and keeps at
			// most 60 characters of it as the preview.
			String startContent="";
			for(int i=0;i<mParagraphList.size();i++){
				if(startContent.length()==0){
					startContent+=mParagraphList.get(i).trim();
				}else{
					break;
				}
			}
			if(startContent.length()>60){
				startContent=startContent.substring(0,60);
			}
			bookMark.setStartContent(startContent);
			// Progress within the chapter, to two decimals. Example: mBufBegin 1500 of 6000 bytes
			// gives "25.00%".
			bookMark.setPercent(String.format("%.2f",mBufBegin*(100.0/mBufLen))+"%");
			BookMarkDao.getInstance().insert(bookMark);
		}
	}
	/**
	 * Full reset for leaving the reader: drops book, chapter and chapter list, clears the
	 * paragraph lists, sets IDLE, then clears the paging state through reset.
	 */
	public void resetAllData(){
		mCurPlayParagraph=0;
		mBook =null;
		mChapter=null;
		mChapters=null;
		mParagraphPosList.clear();
		mParagraphList.clear();
		readState=ReadState.IDLE;
		reset();
	}
	/**
	 * Clears only the paging state and the mapped buffer. The book, chapter and paragraph lists
	 * are kept, which lets loadChapterContent call it between chapters of the same book.
	 */
	public void reset()
	{
		mIsFirstPage = false;
		mIsLastPage = false;
		mBookFile = null;
		mBufBegin = 0;
		mBufEnd = 0;
		mBufLen = 0;
		mLines.clear();
		// Buffer.clear only resets position and limit; releasing the mapping depends on dropping
		// the reference on the next line.
		if (mBuf != null)
			mBuf.clear();
		mBuf = null;
	}
	/**
	 * Maps the whole file read-only. The mapping stays valid after the RandomAccessFile is closed,
	 * so mBuf outlives raf.
	 */
	public void openbook(String strFilePath)
	{
		try
		{
			mBookFile = new File(strFilePath);
			// 获得文件大小
			long lLen = mBookFile.length();
			// File.length is 0 for a missing file and is set before the open can fail, so a failed
			// open leaves mBufLen 0 and loadCurPage lays out nothing.
			mBufLen = (int) lLen;
			RandomAccessFile raf = new RandomAccessFile(mBookFile, "r");
			try
			{
				mBuf = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, lLen);
			} finally
			{
				raf.close();
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads its sizes from the view, so it gives usable values only once the view has been laid
	 * out; any exception, including a zero line height, is printed and swallowed.
	 */
	public void setTextView(TextView tvContent)
	{
		try
		{
			mTvContent=tvContent;
			mPaint = mTvContent.getPaint();
			// The wrap width is the view width minus two density-scaled pixels.
			mTvWidth = (int) (mTvContent.getWidth() - (2 * MethodsUtil.getScreenDensity()));
			mTvHeight = mTvContent.getHeight();
			updateLineCount();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the larger of the line height stored under "calLineHeight" and the TextView's own line
	 * height. Example: a 1000 px view with 48 px lines gives 20 lines, since integer division
	 * drops the remainder. Called on its own, a zero line height throws ArithmeticException.
	 */
	public void updateLineCount(){
		//计算行高
		int height = PreferencesUtil.getInstance(MyApp.mInstance).getInt("calLineHeight");
		int tvHeight = mTvContent.getLineHeight();
		if (height>tvHeight) {
			mTvLineHeight=height;
		} else {
			mTvLineHeight=tvHeight;
		}
		mLineCount = mTvHeight / mTvLineHeight; // 可显示的行数
	}

	/**
	 * 读取上一段落
	 * 
	 * @param curEnd
	 *            当前页面的结束位置
	 * @return 上一段落的字节
	 */
	protected byte[] readParagraphBack(int curEnd)
	{
		// 加上一个段落做为临界点
		int i;
		// Scans backward from curEnd for the newline that ends the paragraph before the previous
		// one. A newline right at the end is skipped because it ends the paragraph being returned.
		// Example: bytes "ab\ncd\n" with curEnd 6 skip the newline at 5, find one at 2, and return
		// "cd\n".
		int begin=0;
		// In UTF-16 a newline is a two-byte unit, 0x0a 0x00 in little-endian and 0x00 0x0a in
		// big-endian, so these branches compare byte pairs.
		if(mCharsetName.equals("UTF-16LE")){
			for (i = curEnd - 2; i > 0; i--)
			{
				byte b0 = mBuf.get(i);
				byte b1 = mBuf.get(i + 1);
				if (b0 == 0x0a && b1 == 0x00 && i != curEnd - 2)
				{
					begin=i+2;
					break;
				}
			}
		}else if(mCharsetName.equals("UTF-16BE")){
			for (i = curEnd - 2; i > 0; i--)
			{
				byte b0 = mBuf.get(i);
				byte b1 = mBuf.get(i + 1);
				if (b0 == 0x00 && b1 == 0x0a && i != curEnd - 2)
				{
					begin=i+2;
					break;
				}
			}
		}else{
			// The scan stops before index 0, so when no earlier newline exists begin stays 0 and
			// everything from the file start up to curEnd is returned.
			for (i = curEnd-1; i > 0; i--)
			{
				byte b0 = mBuf.get(i);
				if (b0 == 0x0a && i != curEnd - 1)
				{
					begin=i+1;
					break;
				}
			}
		}
		
		if(begin<0){
			begin=0;
		}
		int size=curEnd-begin;
		byte[] buf=new byte[size];
		for (i = 0; i < size; i++)
		{
			buf[i] = mBuf.get(begin + i);
		}
		return buf;
	}

	/**
	 * 读取下一段落
	 * 
	 * @param curBegin
	 *            当前页面的开始位置
	 * @return 下一段落的字节
	 */
	protected byte[] readParagraphForward(int curBegin)
	{
		// Returns the bytes from curBegin up to and including the next newline, or up to the end
		// of the buffer. Example: "ab\ncd" read from 0 gives "ab\n", and read again from 3 gives
		// "cd". The UTF-16 branches step two bytes at a time and assume curBegin sits on a
		// character boundary.
		int i =curBegin;
		if (mCharsetName.equals("UTF-16LE"))
		{
			while(i < mBufLen-1){
				byte b0 = mBuf.get(i++);
				byte b1 = mBuf.get(i++);
				if(b0 == 0x0a && b1 == 0x00) {
					break;
				}
			}
		}
		else if (mCharsetName.equals("UTF-16BE"))
		{
			while(i < mBufLen-1){
				byte b0 = mBuf.get(i++);
				byte b1 = mBuf.get(i++);
				if(b0 == 0x00 && b1 == 0x0a) {
					break;
				}
			}
	
		}
		else{
			while (i < mBufLen)
			{
				byte b0 = mBuf.get(i++);
				if (b0 == 0x0a)
				{
					break;
				}
			}
		}
		int size = i - curBegin;
		byte[] buf = new byte[size];
		for (int j = 0; j < size; j++)
		{
			buf[j] = mBuf.get(curBegin + j);
		}
		return buf;
	}

	/**
	 * 读取当前页
	 */
	public void loadCurPage(){
		// Lays out one page forward from mBufEnd, which the caller has set to the page start.
		// Paragraphs are read, stripped of their terminator and wrapped with Paint.breakText until
		// mLineCount lines exist or the chapter ends. The new page replaces mLines and the
		// paragraph lists only at the end.
		List<ModelParagraph> posList=new ArrayList<>();
		List<String> curParagraphList=new ArrayList<>();
		// The page start, used below for the saved percent and the resume position.
		int oldEnd=mBufEnd;//记住之前的最后位置
		List<String> lines = new ArrayList<String>();// 存储整个页面每行字的变量
		String backgroundStr="";
		String paragraphStr="";
		while (lines.size() < mLineCount
				&& mBufEnd < mBufLen)
		{

			// mBufEnd first advances past the whole paragraph; if only part of it fits, it is
			// pulled back further down.
			byte[] paraBuf = readParagraphForward(mBufEnd);
			mBufEnd += paraBuf.length;
			try{
				paragraphStr = new String(paraBuf, mCharsetName);
			}catch (UnsupportedEncodingException e){
				e.printStackTrace();
			}
			String strReturn = "";
			// \r\n is checked before \n so that a CRLF ending is removed as one unit and its byte
			// length is known for the pull-back below.
			if (paragraphStr.indexOf("\r\n")!=-1) {
				strReturn = "\r\n";
				paragraphStr = paragraphStr.replaceAll("\r\n", "");
			}
			else if (paragraphStr.indexOf("\n")!=-1) {
				strReturn = "\n";
				paragraphStr = paragraphStr.replaceAll("\n", "");
			}
			ModelParagraph pos=new ModelParagraph();
			posList.add(pos);
			pos.setStartLine(lines.size());
			// A blank paragraph still takes one empty line, so blank lines keep their vertical
			// space and their paragraph range stays valid.
			if(paragraphStr.length()==0){
				lines.add(paragraphStr);
			}
			String remainStr = paragraphStr;
			while (remainStr.length() > 0)
			{
				// breakText returns how many leading characters fit in mTvWidth. The clamp keeps
				// substring inside the string.
				int nSize = mPaint.breakText(remainStr, true, mTvWidth, null);
				if(nSize>remainStr.length()){
					nSize=remainStr.length();
				}
				lines.add(remainStr.substring(0, nSize));
				remainStr = remainStr.substring(nSize);
				// Stops wrapping as soon as the page is full, leaving the rest of the paragraph in
				// remainStr.
				if (lines.size() >= mLineCount)
				{
					break;
				}
			}
			pos.setEndLine(lines.size()-1);
			int remainLen = remainStr.length();
			// 只记录本页显示出来的部分,未显示的部分留到下一页
			curParagraphList.add(paragraphStr.substring(0, paragraphStr.length() - remainLen));
			// Moves mBufEnd back by the encoded length of the unshown text plus its terminator, so
			// the next page starts mid-paragraph. Example: 30 Chinese characters left plus "\n"
			// are 61 GBK bytes.
			if (remainLen != 0)
			{
				try
				{
					mBufEnd -= (remainStr + strReturn)
							.getBytes(mCharsetName).length;
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			paragraphStr = remainStr;
		}

		// Preview text: the first non-blank visible paragraph, trimmed, capped at 60 characters.
		for(int i=0;i<curParagraphList.size();i++){
			if(backgroundStr.length()==0){
				backgroundStr+=curParagraphList.get(i).trim();
			}else{
				break;
			}
		}
		if(backgroundStr.length()>60){
			backgroundStr=backgroundStr.substring(0,60);
		}
		// Each page load with a chapter set writes the book's progress to BookDao and the
		// last-read history, which assumes mBook is also set.
		if(mChapter!=null){
			// Percent of the page start within the chapter. Example: oldEnd 300 of 1200 bytes
			// gives "25.00%".
			String percentStr=String.format("%.2f",oldEnd*(100.0/mBufLen))+"%";
			mBook.setPercent(percentStr);
			mBook.setStartContent(backgroundStr);
			mBook.setStartPos(oldEnd);
			mBook.setLastReadChapter(mChapter.getSort());
			mBook.setLastReadChapterName(mChapter.getChapter_name());
			mBook.setLastReadTime(System.currentTimeMillis());
			mBook.setPreFavorite(0);
			BookDao.getInstance().updateBook(mBook);
			BusinessUtil.saveLastReadHistory(1,mBook.getBookId(),mBook.getBookName(),mChapter.getNid());
		}
		
		// The page is swapped in only after it has been fully built, so readers of mLines see
		// either the old page or the new one.
		mLines.clear();
		mLines.addAll(lines);
		mParagraphPosList.clear();
		mParagraphPosList.addAll(posList);
		mParagraphList.clear();
		mParagraphList.addAll(curParagraphList);
	}

	/**
	 * A cached result and the time it was computed; checks less than 500 ms apart reuse the result
	 * without repeating the work below.
	 */
	private boolean lastCheckInVideoFreeTimeResult=false;//上次的结果
	private long lastcheckInVideoFreeTimeTime=0;//上次检测时间
	/**
	 * 检查是否在看视频赠送的时间内
	 * @return 是否在赠送时间内
	 */
	private boolean checkInVideoFreeTime(){
		//观看视频赠送的阅读时间
		long currentTime=System.currentTimeMillis();
		// A cached return also skips the HttpAddChapterAdShow report further down.
		if(currentTime-lastcheckInVideoFreeTimeTime<500){
			return lastCheckInVideoFreeTimeResult;
		}
		lastcheckInVideoFreeTimeTime=System.currentTimeMillis();
		// The stored value under "vrTime" is Base64-decoded as UTF-8 and passed through
		// BusinessUtil.encodeKey with 5. The result must split on ';' into exactly three fields,
		// or the check fails.
		String encodeBase64Str = PreferencesUtil.getInstance(MyApp.mInstance).getString("vrTime");
		if(encodeBase64Str.length()==0){
			lastCheckInVideoFreeTimeResult=false;
			return false;
		}
		String encodeStr="";
		try {
			encodeStr = new String(Base64.decode(encodeBase64Str, Base64.DEFAULT), "utf-8");
		} catch (UnsupportedEncodingException e) {
			lastCheckInVideoFreeTimeResult=false;
			return false;
		}
		String md5Str = BusinessUtil.encodeKey(encodeStr,5);
		// The first field only has to parse as an integer; the third is read as a millisecond
		// timestamp to compare with the current time.
		String []strAarray=md5Str.split(";");
		if(strAarray.length!=3){
			lastCheckInVideoFreeTimeResult=false;
			return false;
		}
		try
		{
			Integer.valueOf(strAarray[0]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			lastCheckInVideoFreeTimeResult=false;
			return false;
		}
		String encodeKey=strAarray[1];
		long chargeTime;
		try
		{
			chargeTime = Long.valueOf(strAarray[2]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			lastCheckInVideoFreeTimeResult=false;
			return false;
		}
		// The length of the free window, in minutes, comes from the online config key
		// "videoFreeMinute"; a missing or non-numeric value makes the check fail.
		String videoFreeMinuteStr = OnlineConfigManager.getConfigParams(MyApp.mInstance, "videoFreeMinute");
		int videoFreeMinute;
		try
		{
			videoFreeMinute = Integer.valueOf(videoFreeMinuteStr);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			lastCheckInVideoFreeTimeResult=false;
			return false;
		}
		Calendar calendar=Calendar.getInstance();
		long currentCalendar=calendar.getTimeInMillis();
		long timeDiff=currentCalendar-chargeTime;
		// True only when the stored time is not in the future and at most videoFreeMinute minutes
		// old. Example: 30 minutes allows a gap of up to 1,800,000 ms.
		if(timeDiff<0||timeDiff>videoFreeMinute*60*1000){
			lastCheckInVideoFreeTimeResult=false;
			return false;
		}else{
			// Each result computed as true, rather than cached, reports an ad show for the current
			// chapter.
			if(mChapter!=null){
				HttpAddChapterAdShow.runTask(mChapter.getNid(),null);
			}
			lastCheckInVideoFreeTimeResult=true;
			return true;
		}
	}
	/***
	 * 从当前页开始位置向前读取一页,定位新的开始位置
	 */
	protected void pageUp(){
		// Moves mBufBegin back one page: whole paragraphs are read backward and wrapped until at
		// least mLineCount lines exist or the file start is reached.
		if(mBufBegin<0){
			mBufBegin=0;
		}
		List<String> lines = new ArrayList<>();
		String str = "";
		// Each paragraph's wrapped lines are put in front of those already collected, so lines
		// stays in reading order.
		while(lines.size()<mLineCount&&mBufBegin>0){
			List<String> paraLines=new ArrayList<String>();
			byte[] paraBuf = readParagraphBack(mBufBegin);
			mBufBegin-=paraBuf.length;
			try{
				str=new String(paraBuf,mCharsetName);
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
			// The terminator is put back on the paragraph's last line so that the byte length
			// counted when dropping lines below includes it.
			String strReturn = str.contains("\r\n") ? "\r\n" : (str.contains("\n") ? "\n" : "");
			str = str.replaceAll("\r\n", "");
			str = str.replaceAll("\n", "");
			if(str.length()==0){
				paraLines.add(str);
			}
			while(str.length()>0){
				int nSize = mPaint.breakText(str,true,mTvWidth,null);
				if(nSize>str.length()){
					nSize=str.length();
				}
				paraLines.add(str.substring(0,nSize));
				str=str.substring(nSize);
			}
			// paraLines holds at least one entry here: one empty line for a blank paragraph,
			// otherwise the wrapped pieces.
			paraLines.set(paraLines.size()-1, paraLines.get(paraLines.size()-1)+strReturn);
			lines.addAll(0,paraLines);
		}
		// Drops surplus lines from the top, moving mBufBegin forward by each dropped line's
		// encoded length. Example: mLineCount 3 and a 5-line paragraph drop its first 2 lines.
		while(lines.size()>mLineCount){
			try{
				mBufBegin+=lines.get(0).getBytes(mCharsetName).length;
				lines.remove(0);
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
		}
		// Setting the end equal to the start is what loadCurPage expects, since it lays out
		// forward from mBufEnd.
		mBufEnd=mBufBegin;
		return;
	}


	/**
	 * 连续未显示广告的页数
	 */
	private int mNoAdPages=0;
	/***
	 * 上一页
	 * @param speakFlag 是否语音播放
	 * @param forceFlag 强制跳转即保存位置时其
	 */
	public void prePage(boolean speakFlag,boolean forceFlag)
	{
		// Ad gate: not in app audit, not forced, at least getPagesPerReaderAd pages turned since
		// the last ad, free mode, and the chapter id present in mChapterA. If the video free time
		// is not active, the page turn is replaced by SHOW_AD and the counter is reset, so the
		// next call turns the page.
		if(!GlobalManager.getInstance().isAppAudit()&&!forceFlag&&
		   mNoAdPages>=BusinessUtil.getPagesPerReaderAd()&&
		   BusinessUtil.isFreeMode()&&
		   mChapter!=null&&mChapter.getNid()!=null&&
		   mChapterA!=null&&mChapterA.contains(mChapter.getNid()))
		{
			if (!checkInVideoFreeTime())
			{
				readState=ReadState.SHOW_AD;
				mNoAdPages = 0;
				notifyReadStateChanged();
				return;
			}
		}
		// At the start of the chapter, steps to the previous chapter and sets
		// gotoChapterLastPageFlag so that it opens on its last page; in the first chapter a toast
		// is shown instead.
		if (mBufBegin <=0)
		{
			mBufBegin = 0;
			mIsFirstPage = true;
			if(mChapters!=null&&curChapterIndex>0){
				curChapterIndex--;
				mChapter=mChapters.get(curChapterIndex);
				gotoChapterLastPageFlag=true;
				loadChapterContent(null);
			}
			else
			{
				MethodsUtil.showToast("没有了");
			}
			return;
		} else
		{
			mIsFirstPage = false;
		}
		// pageUp finds the new start, and loadCurPage lays the page out forward from there and
		// saves progress.
		mLines.clear();
		pageUp();
		loadCurPage();
		// Counts pages turned without an ad, for the gate above.
		mNoAdPages++;
		if(speakFlag){
			startSpeakCurPage();
		}
		readState=ReadState.LOAD_CHAPTER_CONTENT_SUCCESS;
		notifyReadStateChanged();
	}

	public boolean showBottomAd()
	{
		// No bottom ad while the video free time is active; otherwise shown only when the current
		// book id is in mBookA. The free-time check can report an ad show as a side effect.
		if (checkInVideoFreeTime())
		{
			return false;
		}
		if (mBook != null && mBookA != null && mBookA.contains(mBook.getBookId() + ""))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/***
	 * 下一页
	 * @param speakFlag 是否语音播放
	 * @param forceFlag 强制跳转即保存位置时其
	 */
	public void nextPage(boolean speakFlag,boolean forceFlag)
	{
		// The same ad gate as in prePage, run before any page movement.
		if(!GlobalManager.getInstance().isAppAudit()&&!forceFlag&&
				mNoAdPages>=BusinessUtil.getPagesPerReaderAd()&&
				BusinessUtil.isFreeMode()&&
				mChapter!=null&&mChapter.getNid()!=null&&
        		mChapterA!=null&&mChapterA.contains(mChapter.getNid()))
		{
			if (!checkInVideoFreeTime())
			{
				readState = ReadState.SHOW_AD;
				mNoAdPages = 0;
				notifyReadStateChanged();
				return;
			}
		}
		// When the end of the chapter has been reached, loads the next chapter; after the last
		// chapter it releases background music and shows a toast.
		if (mBufEnd >= mBufLen)
		{
			mIsLastPage = true;
			// loadChapterContent resets paging and starts the new chapter at 0 unless it is the
			// book's last-read chapter with a saved position.
			if(mChapters!=null&&curChapterIndex<mChapters.size()-1){
				curChapterIndex++;
				mChapter=mChapters.get(curChapterIndex);
				loadChapterContent(null);
			}else{
				GlobalManager.getInstance().releaseBgMusic();
				MethodsUtil.showToast("没有了");
			}
			return;
		} else
		{
			mIsLastPage = false;
		}
		// The next page starts where the current one ended, including mid-paragraph after a
		// pull-back in loadCurPage.
		mBufBegin = mBufEnd;
		loadCurPage();
		mNoAdPages++;
		if (speakFlag)
		{
			startSpeakCurPage();
		}
        readState=ReadState.LOAD_CHAPTER_CONTENT_SUCCESS;
        notifyReadStateChanged();
	}

	public boolean isfirstPage()
	{
		return mIsFirstPage;
	}

	public void setIslastPage(boolean mIsLastPage)
	{
		// The qualified name is needed because the parameter has the same name as the field.
		OnlineReadContentManager.this.mIsLastPage = mIsLastPage;
	}

	public boolean islastPage()
	{
		return mIsLastPage;
	}

	/**
	 * Returns the end offset of the current page, which is the start of the next one.
	 */
	public int getCurPostion()
	{
		return mBufEnd;
	}
	public int getCurPostionBeg()
	{
		return mBufBegin;
	}

	/**
	 * Sets both offsets so that loadCurPage lays out a page starting exactly at pos.
	 */
	public void setBeginPos(int pos)
	{
		mBufEnd = pos;
		mBufBegin = pos;
	}

	public int getBufLen()
	{
		return mBufLen;
	}

	/**
	 * 从网络获取最新章节列表,并更新本地的
	 */
	public void updateChapterList()
	{
		// Refreshes the chapter list in the background. mChapters is replaced in place and the DAO
		// is rewritten on a new thread from a copy; failures are ignored. curChapterIndex is not
		// recomputed, and mBook and mChapters must already be set.
		HttpGetChapterList.runTask(mBook.getBookId(), true, new OnHttpRequestListener<List<ModelOnlineChapter>>()
		{
			@Override
			public void responseSuccess(List<ModelOnlineChapter> t, HttpRequestBaseTask<List<ModelOnlineChapter>> task)
			{
				HttpGetChapterList requestTask = (HttpGetChapterList) task;
				if (mBook == null || mBook.getBookId() != requestTask.getBookId())
				{
					return;
				}
				// The book id check above discards a response that arrives after another book has
				// been opened.
				mChapters.clear();
				mChapters.addAll(t);
				final List<ModelOnlineChapter> chapters = new ArrayList<>(mChapters);
				final OnlineBookChapterDao dao = mDao;
				new Thread(){
					@Override
					public void run() {
						dao.resetChapters(chapters);
					}
				}.start();

			}
			@Override
			public void responseSuccess(List<ModelOnlineChapter> t)
			{

			}

			@Override
			public void responseFailed(ModelHttpFailed failedResponse, Object httpRequestBaseTask)
			{

			}

			@Override
			public void responseException(Exception e, Object httpRequestBaseTask)
			{

			}
		});
	}
	
	/**
	 * Used when the DAO has no chapters: fetches the list and, on success, picks the chapter and
	 * loads it. Failures set GET_CHAPTER_LIST_FAILED with an error carrying the book id.
	 */
	private void requestChapterList(boolean isBackgroundRequest)
	{
		HttpGetChapterList.runTask(mBook.getBookId(), isBackgroundRequest, new OnHttpRequestListener<List<ModelOnlineChapter>>()
		{
			@Override
			public void responseSuccess(List<ModelOnlineChapter> t, HttpRequestBaseTask<List<ModelOnlineChapter>> task)
			{
				HttpGetChapterList requestTask = (HttpGetChapterList) task;
				if (mBook != null && mBook.getBookId() == requestTask.getBookId())
				{
					// An empty list is reported as a no-chapters error rather than loading
					// anything.
					if (t == null || t.size() == 0)
					{
						readState = ReadState.GET_CHAPTER_LIST_FAILED;
						chapterContentError = new ModelChapterContentError("本书没有章节");
						chapterContentError.setBookId(mBook.getBookId() + "");
						notifyReadStateChanged();
					}
					else
					{
						mChapters.clear();
						mChapters.addAll(t);
						// The chapter table is rewritten off the main thread. A copy of mChapters
						// is handed to that thread.
						final List<ModelOnlineChapter> chapters = new ArrayList<>(mChapters);
						final OnlineBookChapterDao dao = mDao;
						new Thread(){
							@Override
							public void run() {
								dao.resetChapters(chapters);
							}
						}.start();
						// Without a requested chapter, resumes at the chapter whose sort order
						// equals the book's last-read chapter, else at the first one.
						if (mChapter == null)
						{
							int chapterOrder = mBook.getLastReadChapter();
							for (ModelOnlineChapter item : mChapters)
							{
								if (item.getSort() == chapterOrder)
								{
									mChapter = item;
									break;
								}
							}
						}
						if (mChapter == null)
						{
							mChapter = mChapters.get(0);
						}
						// The index must match mChapter before loading, because page turns and
						// prefetching use curChapterIndex.
						checkCurChapterIndex();
						loadChapterContent(null);
					}
				}
			}
			@Override
			public void responseSuccess(List<ModelOnlineChapter> t)
			{

			}

			@Override
			public void responseFailed(ModelHttpFailed failedResponse, Object httpRequestBaseTask)
			{
				// Both failure paths apply the same book id check before changing the shared
				// state.
				HttpGetChapterList requestTask = (HttpGetChapterList) httpRequestBaseTask;
				if (mBook != null && mBook.getBookId() == requestTask.getBookId())
				{
					readState = ReadState.GET_CHAPTER_LIST_FAILED;
					chapterContentError = new ModelChapterContentError(failedResponse.getValue());
					chapterContentError.setBookId(requestTask.getBookId() + "");
					notifyReadStateChanged();
				}
			}
			@Override
			public void responseException(Exception exception, Object httpRequestBaseTask)
			{
				HttpGetChapterList requestTask = (HttpGetChapterList) httpRequestBaseTask;
				if (mBook != null && mBook.getBookId() == requestTask.getBookId())
				{
					readState = ReadState.GET_CHAPTER_LIST_FAILED;
					chapterContentError = new ModelChapterContentError(exception.getMessage());
					chapterContentError.setBookId(requestTask.getBookId() + "");
					notifyReadStateChanged();
				}
			}

		});
	}

	/**
	 * Chooses between a local load and a network request, then pages the text from a GBK temp
	 * file. Because && binds tighter than ||, the local path is taken when text is passed in, or
	 * when not in free mode and the chapter is cached or downloaded.
	 */
	private void loadChapterContent(final String chapterContent)
	{
		reset();
		// Example: free mode with a null argument always goes to requestChapterContent, even when
		// a cached file exists.
		if ((chapterContent != null && chapterContent.length() > 0) || !BusinessUtil.isFreeMode()
				&& (BusinessUtil.isChapterCached(mBook.getBookId(), mChapter.getNid(), mChapter.getUpdateTime()) || BusinessUtil.isChapterDownloaded(
																																					mBook.getBookId(), mChapter.getNid(),
																																					mChapter.getUpdateTime())))
		{
			// Books with getFrom() equal to 2 report a read count; a chapter id that is not an
			// integer is printed and ignored.
			if(mBook.getFrom()==2){
				try
				{
					HttpAddChapterReadCount.runTask(Integer.valueOf(mChapter.getNid()),null);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			readState = ReadState.LOAD_CHAPTER_CONTENT;
			notifyReadStateChanged();
			// Fallback order: the argument, then the cache file, then the download file, then a
			// fixed error text, so there is always something to page.
			String content = chapterContent;
			if (chapterContent == null || chapterContent.length() == 0)
			{
				content = FileUtil.readFile(BusinessUtil.getChapterCachePath(mBook.getBookId(), mChapter.getNid(), mChapter.getUpdateTime()), "GBK");
			}
			if (content == null || content.length() == 0)
			{
				content = FileUtil.readFile(BusinessUtil.getChapterDownloadPath(mBook.getBookId(), mChapter.getNid(), mChapter.getUpdateTime()), "GBK");
			}
			if (content == null || content.length() == 0)
			{
				content = "未知错误";
			}
			// Every chapter, whatever its source, is written to the same private temp.txt in GBK
			// and mapped from there, which is why offsets are GBK bytes.
			String tempPath = MyApp.mInstance.getDir("readingChapterContent", MyApp.MODE_PRIVATE).getAbsolutePath()
					+ File.separator + "temp.txt";
			try
			{
				FileUtil.writeToFile(tempPath, content, false, "GBK");
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				readState = ReadState.GET_CHAPTER_CONTENT_FAILED;
				chapterContentError = new ModelChapterContentError(e1.getMessage());
				chapterContentError.setBookId(mBook.getBookId() + "");
				notifyReadStateChanged();
				return;
			}
			// Starts at 0 unless this chapter is the book's last-read chapter, in which case the
			// saved offset is used once and then cleared.
			int start=0;
			openbook(tempPath);
			if(mBook.getLastReadChapter()==mChapter.getSort()){
				 start=mBook.getStartPos();
				mBook.setStartPos(0);
			}
			// A saved offset past the end of this chapter's text, for example after the text
			// changed, falls back to the chapter start.
			if(start>=mBufLen){
				start=0;
			}
			// curPage(start,false) lines up page breaks with backward paging for a non-zero start
			// and lays out directly from a zero start.
			curPage(start,false);
			// After prePage stepped back a chapter, jumps to its last page and clears the flag so
			// later loads start normally.
			if(gotoChapterLastPageFlag){
				gotoChapterLastPageFlag=false;
				gotoChapterLastPage();
			}
			// Outside free mode, prefetches the chapter after the current one.
			if(!BusinessUtil.isFreeMode()){
				cacheNext1Chapters(curChapterIndex+1);   
			}
		}
		else
		{
			requestChapterContent();
		}
	}

	private void gotoChapterLastPage(){
		// Lays out page after page until the end of the chapter; the last page laid out stays on
		// screen. Each pass also saves progress through loadCurPage.
		while(getCurPostion()<mBufLen){
			mBufBegin = mBufEnd;
			loadCurPage();
		}
		// readState is left as set by the earlier curPage call, LOAD_CHAPTER_CONTENT_SUCCESS.
		startSpeakCurPage();
		notifyReadStateChanged();
	}

	/**
	 * Fetches the current chapter with an ad token and parameter; on success the returned text
	 * goes to loadChapterContent, which takes the local path when it is not empty.
	 */
	public void requestChapterContentByAd(String adToken,String adParam){
		readState = ReadState.GET_CHAPTER_CONTENT;
		notifyReadStateChanged();
		
		// Failures use the error object from the task itself, tagged with the book id.
		HttpGetChapterContentByA.runTask(mBook, mChapter.getNid(), adToken, adParam, mChapter.getUpdateTime(), mChapter.getChapter_name(), new OnHttpRequestListener<String>()
		{
			@Override
			public void responseSuccess(String t, HttpRequestBaseTask<String> task)
			{
				HttpGetChapterContentByA requestTask = (HttpGetChapterContentByA) task;
				if (mBook != null && mBook.getBookId() == requestTask.getBook().getBookId())
				{
					loadChapterContent(t);
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed failedResponse, Object httpRequestBaseTask)
			{
				HttpGetChapterContentByA requestTask = (HttpGetChapterContentByA) httpRequestBaseTask;
				if (mBook != null && mBook.getBookId() == requestTask.getBook().getBookId())
				{
					readState = ReadState.GET_CHAPTER_CONTENT_FAILED;
					chapterContentError = requestTask.getError();
					chapterContentError.setBookId(requestTask.getBook().getBookId() + "");
					notifyReadStateChanged();
				}
			}

			@Override
			public void responseException(Exception exception, Object httpRequestBaseTask)
			{
				HttpGetChapterContentByA requestTask = (HttpGetChapterContentByA) httpRequestBaseTask;
				if (mBook != null && mBook.getBookId() == requestTask.getBook().getBookId())
				{
					readState = ReadState.GET_CHAPTER_CONTENT_FAILED;
					chapterContentError = new ModelChapterContentError(exception.getMessage());
					chapterContentError.setBookId(requestTask.getBook().getBookId() + "");
					notifyReadStateChanged();
				}
			}

			@Override
			public void responseSuccess(String t)
			{

			}
		});
	}

	private void requestChapterContent()
	{
		readState = ReadState.GET_CHAPTER_CONTENT;
		notifyReadStateChanged();

		// Free mode fetches a list of content items; otherwise the chapter is fetched as text with
		// its update time and name.
		if (BusinessUtil.isFreeMode())
		{
			// Only the first item is used: its title, a blank line, then its content. Its getA
			// flag adds or removes the chapter and book ids in mChapterA and mBookA, which
			// switches the ad gate and bottom ad for them.
			HttpGetChapterContentByFr.runTask(mBook.getBookId(), mChapter.getNid(),
					new OnHttpRequestListener<List<ModelChapterContent>>()
					{
						@Override
						public void responseSuccess(List<ModelChapterContent> t, HttpRequestBaseTask<
								List<ModelChapterContent>> task)
						{
							HttpGetChapterContentByFr requestTask = (HttpGetChapterContentByFr) task;
							if (mBook != null && mBook.getBookId() == requestTask.getBookId())
							{
								if(t.size()==0){
									readState = ReadState.GET_CHAPTER_CONTENT_FAILED;
									chapterContentError = new ModelChapterContentError("本章没有内容");
									chapterContentError.setBookId(mBook.getBookId() + "");
									notifyReadStateChanged();
									return;
								}
								String chapterContent="";
								if(t.size()>0){
									// Two "\n" make the title its own paragraph followed by a
									// blank line when the text is paged.
									chapterContent = t.get(0).getTitle() + "\n\n" + t.get(0).getContent();
									if (t.get(0).getA() == 1)
									{
										mChapterA.add(t.get(0).getChapterId() + "");
										mBookA.add(requestTask.getBookId() + "");
									} else
									{
										mChapterA.remove(t.get(0).getChapterId() + "");
										mBookA.remove(requestTask.getBookId() + "");
									}
								}
								loadChapterContent(chapterContent);
							}
						}

						@Override
						public void responseFailed(ModelHttpFailed failedResponse, Object httpRequestBaseTask)
						{
							HttpGetChapterContentByFr requestTask = (HttpGetChapterContentByFr) httpRequestBaseTask;
							if (mBook != null && mBook.getBookId() == requestTask.getBookId())
							{
								readState = ReadState.GET_CHAPTER_CONTENT_FAILED;
								chapterContentError = new ModelChapterContentError(failedResponse.getValue());
								chapterContentError.setBookId(mBook.getBookId() + "");
								notifyReadStateChanged();
							}
						}

						@Override
						public void responseException(Exception exception, Object httpRequestBaseTask)
						{
							HttpGetChapterContentByFr requestTask = (HttpGetChapterContentByFr) httpRequestBaseTask;
							if (mBook != null && mBook.getBookId() == requestTask.getBookId())
							{
								readState = ReadState.GET_CHAPTER_CONTENT_FAILED;
								chapterContentError = new ModelChapterContentError(exception.getMessage());
								chapterContentError.setBookId(mBook.getBookId() + "");
								notifyReadStateChanged();
							}
						}

						@Override
						public void responseSuccess(List<ModelChapterContent> t)
						{

						}
					});
		}
		else
		{
			// Passes false for the flag that cacheNext1Chapters passes as true.
			HttpGetChapterContent.runTask(mBook.getBookId(), mChapter.getNid(), mChapter.getUpdateTime(),
					mChapter.getChapter_name(), false, new OnHttpRequestListener<String>()
					{
						@Override
						public void responseSuccess(String t, HttpRequestBaseTask<String> task)
						{
							HttpGetChapterContent requestTask = (HttpGetChapterContent) task;
							if (mBook != null && mBook.getBookId() == requestTask.getBookId())
							{
								loadChapterContent(t);
							}
						}

						@Override
						public void responseFailed(ModelHttpFailed failedResponse, Object httpRequestBaseTask)
						{
							HttpGetChapterContent requestTask = (HttpGetChapterContent) httpRequestBaseTask;
							if (mBook != null && mBook.getBookId() == requestTask.getBookId())
							{
								// On failure the book is still saved as being at the start of this
								// chapter, so reopening it returns here.
								mBook.setPercent("0%");
								mBook.setStartContent("");
								mBook.setStartPos(0);
								mBook.setLastReadChapter(mChapter.getSort());
								mBook.setLastReadChapterName(mChapter.getChapter_name());
								mBook.setLastReadTime(System.currentTimeMillis());
								mBook.setPreFavorite(0);
								BookDao.getInstance().updateBook(mBook);
								readState = ReadState.GET_CHAPTER_CONTENT_FAILED;
								chapterContentError = requestTask.getError();
								chapterContentError.setBookId(requestTask.getBookId() + "");
								// If the error carries a remaining coin balance that parses as a
								// double, the signed-in user's coin value is updated; a parse
								// failure is printed and ignored.
								if(chapterContentError.getLeftCoin()!=null&&AccountManager.getInstance().getUserInfo()!=null){
									try
									{
										double value=Double.valueOf(chapterContentError.getLeftCoin());
										AccountManager.getInstance().getUserInfo().setCoin(value);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
								notifyReadStateChanged();
							}
						}

						@Override
						public void responseException(Exception exception, Object httpRequestBaseTask)
						{
							HttpGetChapterContent requestTask = (HttpGetChapterContent) httpRequestBaseTask;
							if (mBook != null && mBook.getBookId() == requestTask.getBookId())
							{
								readState = ReadState.GET_CHAPTER_CONTENT_FAILED;
								chapterContentError = new ModelChapterContentError(
										exception.getMessage());
								chapterContentError.setBookId(requestTask.getBookId() + "");
								notifyReadStateChanged();
							}
						}

						@Override
						public void responseSuccess(String t)
						{

						}
					});
		}

	}

	private void cacheNext1Chapters(final int nextIndex)
	{
		// Creates the cache directory first and gives up if it still does not exist.
		File file = new File(ConstantsUtil.CACHE_BOOK_DIR);
		file.mkdirs();
		if (!file.exists())
		{
			return;
		}
		// Allows at most one chapter ahead of curChapterIndex. Example: with index 4, a call for 5
		// may fetch; if 5 is already stored, the recursive call for 6 stops because 6 - 4 > 1, so
		// only the next chapter is ever prefetched.
		if (mBook == null || mChapters == null || nextIndex >= mChapters.size()
				|| nextIndex - curChapterIndex > 1)
		{
			return;
		}
		ModelOnlineChapter chapter = mChapters.get(nextIndex);
		// Already cached or downloaded chapters are skipped by moving on to the following index,
		// which the limit above then stops.
		if (BusinessUtil.isChapterCached(mBook.getBookId(), chapter.getNid(), chapter.getUpdateTime()))
		{
			cacheNext1Chapters(nextIndex + 1);
		}
		else if (BusinessUtil.isChapterDownloaded(mBook.getBookId(), chapter.getNid(), chapter.getUpdateTime()))
		{
			cacheNext1Chapters(nextIndex + 1);
		}
		else
		{
			HttpGetChapterContent.runTask(mBook.getBookId(), chapter.getNid(), chapter.getUpdateTime(),
					chapter.getChapter_name(), true, new OnHttpRequestListener<String>()
					{
						@Override
						public void responseSuccess(String t, HttpRequestBaseTask<String> task)
						{
							// After a successful fetch, tries the following index, which the same
							// limit stops unless curChapterIndex has moved on meanwhile.
							cacheNext1Chapters(nextIndex + 1);
						}

						@Override
						public void responseFailed(ModelHttpFailed failedResponse, Object httpRequestBaseTask)
						{

						}

						@Override
						public void responseException(Exception exception, Object httpRequestBaseTask)
						{

						}

						@Override
						public void responseSuccess(String t)
						{

						}
					});
		}

	}

	/**
	 * Jumps to the chapter with the given sort order, or to the first chapter if none matches.
	 * Example: changeChapter(12, 0) opens the chapter with sort 12 at its start.
	 */
	public void changeChapter(int chapterOrder,int pos)
	{
		if(mChapters==null){
			MethodsUtil.showToast("读取章节失败，请重试或重启应用。");
			return;
		}
		ModelOnlineChapter chapter=null;
		for (int i=0;i<mChapters.size();i++)
		{
			if (mChapters.get(i).getSort() == chapterOrder)
			{
				chapter = mChapters.get(i);
				curChapterIndex=i;
				break;
			}
		}
		if (chapter != null)
		{
			mChapter = chapter;
		}else{
			mChapter=mChapters.get(0);
			curChapterIndex=0;
		}
		// Writing pos and the chapter into the book is what makes loadChapterContent resume at
		// pos, since it uses the saved offset only for the last-read chapter.
		mBook.setStartPos(pos);
		mBook.setLastReadChapter(mChapter.getSort());
		loadChapterContent(null);
	}

	public void startReadBook(ModelBook book, ModelOnlineChapter chapter)
	{
		// A null book is rejected with a toast before any state is touched.
		if (book == null)
		{
			MethodsUtil.showToast("系统错误,请重启应用再试");
			return;
		}
		// When switching to a different book, the old book's position is saved as an automatic
		// bookmark before the state is reset.
		if (mBook!=null&&mBook.getBookId()!=book.getBookId())
		{
			saveBookMark(1);
		}

		// Clears paging before the new book and chapter are set.
		reset();
		mBook = book;
		mChapter = chapter;
		mDao = OnlineBookChapterManager.getInstance().getBookChapterDao(mBook.getBookId());
		// The previous book's chapter list object is cleared before the new DAO's list replaces
		// it.
		if (mChapters != null)
		{
			mChapters.clear();
		}
		mChapters = mDao.getBookChapters();
		// With no stored chapters, the list is fetched from the network and loading continues in
		// requestChapterList's callback.
		if (mChapters.size() == 0)
		{
			readState = ReadState.GET_CHAPTER_LIST;
			notifyReadStateChanged();
			requestChapterList(false);
		}
		else
		{
			if (mChapter == null)
			{
				int cptIndex = mBook.getLastReadChapter();
				for (ModelOnlineChapter item : mChapters)
				{
					if (item.getSort() == cptIndex)
					{
						mChapter = item;
						break;
					}
				}
			}
			if (mChapter == null)
			{
				mChapter = mChapters.get(0);
			}
			checkCurChapterIndex();
			loadChapterContent(null);
		}
	}

	/**
	 * Shows the page at begin and then always starts speaking it. A start at or before 0 lays out
	 * directly from there; otherwise forced page turns line up the break points with backward
	 * paging.
	 */
	public void curPage(int begin,boolean speakFlag)
	{
		// Offset 0 is a page start already, so it needs no alignment.
		if(begin<=0){
			speakFlag=true;
		}
		setBeginPos(begin);
		if(speakFlag){
			loadCurPage();
		}else{
			// Forced prePage skips the ad gate; it lays out the page that ends at begin, or loads
			// the previous chapter if begin is 0.
			prePage(false,true);
			// If the page laid out by prePage ends at or before begin, a forced nextPage moves
			// forward to the page starting at that end.
			if(begin>=getCurPostion()){
				nextPage(false,true);
			}
		}
		// Both forced turns also add to mNoAdPages.
		readState=ReadState.LOAD_CHAPTER_CONTENT_SUCCESS;
		startSpeakCurPage();
		notifyReadStateChanged();
	}
	
	/**
	 * Re-finds mChapter in mChapters by sort order; if nothing matches, curChapterIndex keeps its
	 * old value.
	 */
	private void checkCurChapterIndex(){
		if(mChapter==null||mChapters.size()==0){
			return;
		}
		for(int i=0;i<mChapters.size();i++){
			if(mChapter.getSort()==mChapters.get(i).getSort()){
				curChapterIndex=i;
				break;
			}
		}
	}

	public ModelOnlineChapter getCurChapter()
	{
		return mChapter;
	}
	public List<ModelOnlineChapter> getChapters()
	{
		return mChapters;
	}
	public List<OnReadStateListener> getListeners(){
		return mListeners;
	}

	public ReadState getReadState()
	{
		return readState;
	}

	/**
	 * Needs mChapters to be set. Example: index 2 of 10 chapters and begin 300 of 1200 bytes give
	 * "3/10章, 25%".
	 */
	public String getChapterPercent()
	{
		String percent="";
		if(mBufLen>0){
			percent=String.format("%.0f",(mBufBegin*(100.0/mBufLen)));
		}

		// With nothing mapped the percent is empty, giving "3/10章, %".
		return curChapterIndex + 1+"/"+mChapters.size()+"章, "+percent+"%";
	}

	public ModelChapterContentError getChapterContentError()
	{
		return chapterContentError;
	}
	
	/**
	 * Restarts speech from the first paragraph on the page; an empty page speaks an empty string.
	 */
	public void startSpeakCurPage(){
		mCurPlayParagraph=0;
		PlayerEngineManager.getInstance().setListener(this);
		String s="";
		if(mParagraphList.size()>0){
			s=mParagraphList.get(mCurPlayParagraph);
		}
		PlayerEngineManager.getInstance().speakPage(s);
	}

	public void resumeSpeak()
	{
		// Pauses the audio player first, then resumes speech at the current paragraph, going back
		// to the first one if the index has passed the end.
		AudioPlayerManager.getInstance().pause();
		PlayerEngineManager.getInstance().setListener(this);
		if(mCurPlayParagraph>=mParagraphList.size()){
			mCurPlayParagraph=0;
		}
		String s="";
		if(mCurPlayParagraph<mParagraphList.size()){
			s=mParagraphList.get(mCurPlayParagraph);
		}
		PlayerEngineManager.getInstance().speakPage(s);
	}

	private ModelChapterContentError chapterContentError;

	/**
	 * Listeners receive only the new state; error details are read through getChapterContentError.
	 * Null entries are skipped.
	 */
	private void notifyReadStateChanged()
	{
		for (OnReadStateListener listener : mListeners)
		{
			if(listener!=null){
				listener.readStateChanged(readState);
			}
		}
	}
	
	/**
	 * Every play state change also refreshes the foreground notification, so its play and pause
	 * buttons follow the engine.
	 */
	private void notifyPlayStateChanged(PlayState playState){
		showNotification();
		for (OnReadStateListener listener : mListeners)
		{
			if(listener!=null){
				listener.playStateChanged(playState);
			}
		}
	}

	/**
	 * Listeners are told about the new play state before speech moves on.
	 */
	@Override
	public void playStateChanged(PlayState playState) {
		notifyPlayStateChanged(playState);
		// When a paragraph finishes, the next one is spoken and listeners are notified so the
		// highlight moves.
		if (playState== PlayState.PLAY_OVER) {
			mCurPlayParagraph++;
			if(mCurPlayParagraph<mParagraphList.size()){
				PlayerEngineManager.getInstance().speakPage(mParagraphList.get(mCurPlayParagraph));
				notifyReadStateChanged();
			}else{
				// After the last paragraph, turns the page unforced, so the ad gate can stop
				// playback at SHOW_AD and the end of a chapter loads the next one.
				nextPage(true,false);
			}
		}
	}

	/**
	 * Does nothing without a book. The Notification is built once and reused; its click intent and
	 * custom view are set again on each call.
	 */
	public void showNotification(){
		if(mBook!=null){
			if(notification==null){
				Notification.Builder builder;
				// Android 8.0 and later need a channel id, here "txtControl".
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
					// Android 8.0 及以上需要指定通知渠道
					builder=new Notification.Builder(MyApp.mInstance,"txtControl");
				}else{
					builder=new Notification.Builder(MyApp.mInstance);
				}
				builder.setSmallIcon(R.drawable.logo_small);
				notification=builder.build();
			}
			// Clicking the notification brings the reader activity forward, clearing activities
			// above it.
			Intent intent=new Intent(MyApp.mInstance,ActivityOnlineBookReader.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent=PendingIntent.getActivity(MyApp.mInstance,R.string.app_name,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			notification.contentIntent=contentIntent;
			setNotificationSmall(notification);
			// Starts the play service when no instance exists or more than 5 seconds have passed
			// since the last start, which limits repeated starts during quick state changes.
			if(PlayService.mInstance==null||System.currentTimeMillis()-PlayService.lastStartTime>5000){
				PlayService.lastStartTime=System.currentTimeMillis();
				MethodsUtil.startPlayService();
			}
			// Foreground is requested only once the service instance exists, so the first call may
			// only start the service.
			if(PlayService.mInstance!=null){
				PlayService.mInstance.startForeground(START_PLAY_NOTIFICATION_ID,notification);
			}
		}
	}

	/**
	 * Builds a fresh RemoteViews each time, with the book name and play and pause buttons that
	 * broadcast to NotificationClickReceiver.
	 */
	private void setNotificationSmall(Notification notification){
		if(mBook==null){
			return;
		}
		String title="正在阅读:"+mBook.getBookName();
		contentView=new RemoteViews(MyApp.mInstance.getPackageName(),R.layout.yt_view_notification);
		Intent btnPauseIntent=new Intent(MyApp.mInstance, NotificationClickReceiver.class);
		btnPauseIntent.setAction("notificationClickPause");
		// Both broadcasts use request code 0 but have different actions, so they stay two separate
		// PendingIntents.
		PendingIntent pi=PendingIntent.getBroadcast(MyApp.mInstance,0,btnPauseIntent,PendingIntent.FLAG_IMMUTABLE);
		contentView.setOnClickPendingIntent(R.id.btnPause,pi);

		Intent btnPlayIntent=new Intent(MyApp.mInstance, NotificationClickReceiver.class);
		btnPlayIntent.setAction("notificationClickPlay");
		pi=PendingIntent.getBroadcast(MyApp.mInstance,0,btnPlayIntent,PendingIntent.FLAG_IMMUTABLE);
		contentView.setOnClickPendingIntent(R.id.btnPlay,pi);

		contentView.setTextViewText(R.id.text,title);
		contentView.setTextViewText(R.id.title,MyApp.mInstance.getString(R.string.app_name));
		contentView.setImageViewBitmap(R.id.ivImage, BitmapFactory.decodeResource(MyApp.mInstance.getResources(),R.drawable.logo_small));
		contentView.setImageViewResource(R.id.btnPlay,BusinessUtil.getPlayerPlayIcon());
		contentView.setImageViewResource(R.id.btnPause,BusinessUtil.getPlayerPauseIcon());
		// Only one of play and pause is shown, based on the engine state; for states other than
		// PLAYING and PAUSED both are hidden.
		if(PlayerEngineManager.getInstance().getPlayState()==PlayState.PLAYING){
			contentView.setViewVisibility(R.id.btnPlay,View.GONE);
			contentView.setViewVisibility(R.id.btnPause,View.VISIBLE);
		}else if(PlayerEngineManager.getInstance().getPlayState()==PlayState.PAUSED){
			contentView.setViewVisibility(R.id.btnPlay,View.VISIBLE);
			contentView.setViewVisibility(R.id.btnPause,View.GONE);
		}else{
			contentView.setViewVisibility(R.id.btnPlay,View.GONE);
			contentView.setViewVisibility(R.id.btnPause,View.GONE);
		}
		notification.contentView=contentView;
	}

	/**
	 * 根据当前字体大小设置总高度
	 * @return 总高度
	 */
	public int getTotalTextHeight(){
		// Height taken by the current page: the line count times the line height chosen in
		// updateLineCount.
		return mLines.size()*mTvLineHeight;
	}

	/**
	 * 获取文本框高度
	 * @return 文本框高度
	 */
	public int getTextViewHeight(){
		return mTvHeight;
	}
	
	/**
	 * Shows a buy prompt only for error codes "1" to "4" and only when a top activity exists; the
	 * code decides which buttons and dividers are hidden.
	 */
	private void showBuyChapterDialog(ModelHttpFailed failedResponse)
	{
		final ActivityFrame actvity = BusinessUtil.getTopActivity();
		if (actvity != null)
		{
			// A null error code ends here without a dialog.
			if (failedResponse.getErrorCode() == null)
			{
				return;
			}
			String errorCode = failedResponse.getErrorCode();
			if (errorCode.equals("1") || errorCode.equals("2") || errorCode.equals("3")
					|| errorCode.equals("4"))
			{
				final Dialog dialog = new Dialog(actvity, R.style.dialog_1);
				View contentView = LayoutInflater.from(actvity).inflate(
						R.layout.yt_view_dialog_buy_chapter_prompt, null);
				int screenWidth = MethodsUtil.getScreenWidth();
				int dialogWidth = screenWidth - (int) (MethodsUtil.getScreenDensity() * 40);
				dialog.addContentView(contentView, new LinearLayout.LayoutParams( dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
				dialog.setCanceledOnTouchOutside(false);
				TextView tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
				tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
				TextView tvMessage = (TextView) contentView.findViewById(R.id.tvMessage);
				final TextView tvAutoBuy = (TextView) contentView.findViewById(R.id.tvAutoBuy);
				tvAutoBuy.setText("自动购买后面付费章节,每千字"
						+ OnlineConfigManager.getConfigParams(MyApp.mInstance, "chapterPrice")
						+ "阅币");
				Button buttonOne = (Button) contentView.findViewById(R.id.buttonOne);
				buttonOne.setTextColor(BusinessUtil.getButtonTextColor());
				Button buttonTwo = (Button) contentView.findViewById(R.id.buttonTwo);
				Button buttonThree = (Button) contentView.findViewById(R.id.buttonThree);
				Button buttonFour = (Button) contentView.findViewById(R.id.buttonFour);
				ImageView ivLine2 = (ImageView) contentView.findViewById(R.id.ivLine2);
				ImageView ivLine3 = (ImageView) contentView.findViewById(R.id.ivLine3);
				tvMessage.setText(failedResponse.getValue());
				tvAutoBuy.setSelected(BusinessUtil.isAutoBuy(mBook.getBookId()));
				tvAutoBuy.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						tvAutoBuy.setSelected(!tvAutoBuy.isSelected());
						BusinessUtil.setAutoBuy(mBook,tvAutoBuy.isSelected());
						
					}
				});
				// Code "1" hides button two; "2" hides buttons two and three; "3" hides button
				// four and allows closing by touching outside; "4" hides button three.
				if (errorCode.equals("1"))
				{
					buttonTwo.setVisibility(View.GONE);
					ivLine2.setVisibility(View.GONE);
				} else if (errorCode.equals("2"))
				{
					buttonTwo.setVisibility(View.GONE);
					ivLine2.setVisibility(View.GONE);
					buttonThree.setVisibility(View.GONE);
					ivLine3.setVisibility(View.GONE);
				} else if (errorCode.equals("3"))
				{
					buttonFour.setVisibility(View.GONE);
					ivLine3.setVisibility(View.GONE);
					// Only code "3" can be closed by touching outside the dialog.
					dialog.setCanceledOnTouchOutside(true);
				} else if (errorCode.equals("4"))
				{
					buttonThree.setVisibility(View.GONE);
					ivLine3.setVisibility(View.GONE);
				}

				// Buttons one and two store a one-time purchase preference and then reopen the
				// current book and chapter, which requests the chapter again.
				buttonOne.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
						PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("buyChapterOnce", true);
						OnlineReadContentManager.this.startReadBook(mBook, mChapter);
					}
				});
				// Button two stores the preference key "buyWholeBookOnce" instead of
				// "buyChapterOnce".
				buttonTwo.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
						PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("buyWholeBookOnce", true);
						OnlineReadContentManager.this.startReadBook(mBook, mChapter);
					}
				});
				// Button three opens the coin dialog and leaves the prompt open.
				buttonThree.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						BusinessUtil.showBuyCoinDialog(actvity);
					}
				});
				buttonFour.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}

	public boolean canPageUp(){
		// True when there is an earlier chapter or the page does not start at the beginning of the
		// chapter.
		return 	curChapterIndex>0||mBufBegin>0;
	}
	public boolean canPageNext(){
		// True when there is a later chapter or the page is full. Example: in the last chapter, a
		// page shorter than mLineCount counts as the end.
		return curChapterIndex<mChapters.size()-1|| mLines.size()>=mLineCount;
	}
}

/*
 * Wraps one app-private SharedPreferences file in a lazily created, process-wide singleton and
 * publishes the key names the rest of the app passes to it. Callers get the instance through
 * getInstance, then read with typed getters that fall back to a fixed default or to one they
 * supply, and write with typed putters that each apply a single change. The string constants are
 * only keys: the class never records or checks which type sits under a key, so a key must always
 * be written and read with the same type. Changing any constant's string value leaves data saved
 * under the old string unreachable, because nothing here migrates entries.
 */
package com.soltenor.ytnovel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds no state beyond one SharedPreferences handle, so every instance method is a thin
 * pass-through and all persistence behaviour comes from the platform store.
 */
public class PreferencesUtil {
    /**
     * Name of the backing preferences file; PreferencesUtilAudioPromptFavorite opens a differently
     * named file, so the same key used in both classes refers to two independent entries.
     */
    private static final String PREFERENCES_NAME = "ytnovel";
    /**
     * Each public constant from here on is a key handed to the getters and putters below; the
     * value's type is fixed by whichever put method a caller uses, not by the constant.
     */
    public static final String CITY = "city";
    public static final String PROVINCE = "province";
    public static final String LAST_UPDATE_CITY = "lastUpdateCity";
    public static final String SERVER = "Server";
    public static final String SINA_ID = "sinaId";
    public static final String QQ_ID = "qqId";
    public static final String WEIXIN_ID = "weiXinId";
    public static final String NB_PHONE = "nBPhone";
    public static final String PASSWORD = "password";
    public static final String NICK_NAME = "nickName";
    public static final String USER_ID = "userId";
    public static final String OPEN_ID = "openId";
    public static final String PROMPT_VIDEO_REWARD = "promptVideoReward";
    public static final String PROMPT_PERMISSION_TIME = "promptPermissionTime";
    public static final String LAST_KP_SHOW_TIME = "lastKpShowTime";


    public static final String READ_FONT_SIZE = "readFontSize";
    public static final String SKIN_BG_IMAGE_PATH = "SkinBgImagePath";
    public static final String SKIN = "Skin";
    public static final String SKIN_BG = "SkinBg";
    public static final String READER_BG_IMAGE_PATH = "readerBgImagePath";



    public static final String TIMER_CLOSE_TIME_ARRAY = "TIMER_CLOSE_TIME_ARRAY";


    public static final String WRITE_NOVEL_LANDSCAPE = "writeNovelLandscape";
    public static final String NOVEL_OP_PROMPT_TIME_FREE = "novelOpPromptTimeFree";
    public static final String NOVEL_OP_PROMPT_PUBLISH = "novelOpPromptPublish";
    public static final String NOVEL_OP_PROMPT_WRITE_MORE = "novelOpPromptWriteMore";
    public static final String NOVEL_OP_PROMPT_URL = "novelOpPromptUrl";
    public static final String NOVEL_OP_PROMPT_COURSE = "novelOpPromptCourse";
    public static final String NOVEL_OP_PROMPT_SHARE = "novelOpPromptShare";
    public static final String NOVEL_OP_PROMPT_ADD = "novelOpPromptAdd";
    public static final String NOVEL_OP_PROMPT_SIGN = "novelOpPromptSign";
    public static final String NOVEL_OP_PROMPT_PREVIEW = "novelOpPromptPreview";

    public static final String SHOW_WRITE_NOVEL_MORE_OP_PROMPT = "showWriteNovelMoreOpPrompt";


    public static final String NOVEL_OP_PROMPT_POP_RECOMMEND = "novelOpPromptPopRecommend";

    public static final String LAST_POP_RECOMMEND_DATE = "lastPopRecommendDate";

    public static final String USE_TIME = "useTime";


    public static final String COMP_CODE_VOICE = "compCodeVoice";
    public static final String COMP_CODE_STATE = "compCodeState";


    public static final String BG_MUSIC_PATH = "bgMusicPath";
    public static final String BG_MUSIC_VOLUME = "bgMusicVolume";






    public static final String DEVICE_ID = "deviceID";
    public static final String DEVICE_ID_TYPE = "deviceIDType";

    public static final String PAGE_ANIMATION = "pageAnimation";
    public static final String PAGE_ANIMATION_TOP = "pageAnimationTop";



    public static final String CHECK_HAS_PUBLISHED_NOVEL = "checkHasPublishedNovel";



    public static final String IMPORT_PDF = "importPdf";
    public static final String IMPORT_TXT = "importTxt";
    public static final String IMPORT_DOC = "importDoc";


    public static final String NOT_PROMPT_BACKUP_DATE = "notPromptBackUpDate";

    public static final String PROMPT_BACKUP_TO_SERVER = "promptBackUpToServer";


    public static final String SHOW_DELETE_MSG_PROMPT_COUNT = "showDeleteMsgPromptCount";




    public static final String FIRST_CHANNEL = "firstChannel";


    public static final String SHOW_USE_PROMPT = "showUsePrompt";


    public static final String PROMPT_BG_MUSIC = "promptBgMusic";


    public static final String PLAY_BG_MUSIC = "playBgMusic";





    public static final String EDITING_BOOKLIST_TITLE = "editingBookListTitle";
    public static final String EDITING_BOOKLIST_DESCP = "editingBookListDescp";
    public static final String EDITING_BOOKLIST_KEYWORD = "editingBookListKeyword";





    public static final String LAST_FETCH_REMARK_USER_TIME = "lastFetchRemarkUserTime";






    public static final String NOT_MUST_PAY_PROMPT_WAY = "NotMustPayPromptWay";




    public static final String LAST_ROOM_ID = "lastRoomId";



    public static final String BUY_CHAPTER_ONCE = "buyChapterOnce";
    public static final String BUY_AUDIO_CHAPTER_ONCE = "buyAudioChapterOnce";
    public static final String BUY_WHOLE_BOOK_ONCE = "buyWholeBookOnce";




    public static final String PAY_USUALLY_NOTE = "PayUsuallyNote";
    public static final String INCOME_USUALLY_NOTE = "IncomeUsuallyNote";

    public static final String APP_STATUS = "appStatus";




    public static final String ALI_TTS_BUY_INFO = "aliTtsBuyInfo";
    public static final String VR_TIME = "vrTime";
    public static final String ALI_TTS_SPEAKER = "AliTtsSpeaker";

    public static final String PAGE_MODE = "pageMode";


    public static final String PLAYER_BG_IMAGE_PATH = "playerBgImagePath";





    public static final String IS_AUTO_READ = "isAutoRead";








    public static final String PRIVACY_PROMPT = "privacyPrompt";


    public static final String IS_VIP = "isVip";
    public static final String PROMPT_BUY_VIP_COUNT = "promptBuyVipCount";


    public static final String RECOMMEND_NOT_UPLOAD_DATA = "recommendNotUploadData";


    public static final String LIKE_FEMALE = "likeFemale";
    public static final String LIKE_BL = "likeBL";
    public static final String SEX_WORDS = "sexWords";
    public static final String LAST_GET_SEX_WORDS_TIME = "lastGetSexWordsTime";
    public static final String NOT_HIDE_OP = "notHideOp";


    public static final String NOT_FIRST_START_APP = "NotFirstStartApp";



    public static final String WRITE_MODE = "writeMode";



    public static final String SEX = "sex";



    public static final String WRITE_FONT_SIZE = "writeFontSize";


    public static final String VOLUME_PAGE = "volumePage";




    public static final String ALWAYS_BRIGHT = "alwaysBright";



    public static final String MAY_SEND_IMAGE_PATH = "maySendImagePath";




    public static final String CHAPTER_LIST_STYLE = "chapterListStyle";


    public static final String IMMSG_NOTIFY = "imMsgNotify";



    public static final String MOVE_BOOK_SHELF_OVER = "moveBookShelfOver";
    public static final String MOVE_TEMP_NOVEL_CONTENT_OVER = "moveTempNovelContentOver";




    /**
     * Each custom colour is kept as three separate keys, one per channel, so a full colour takes
     * three reads and three writes; because every put applies on its own, a reader can briefly see
     * a mix of old and new channels.
     */
    public static final String SELF_COLOR_R = "selfColorR";
    public static final String SELF_COLOR_G = "selfColorG";
    public static final String SELF_COLOR_B = "selfColorB";

    public static final String SELF_COLOR_BG_R = "selfColorBgR";
    public static final String SELF_COLOR_BG_G = "selfColorBgG";
    public static final String SELF_COLOR_BG_B = "selfColorBgB";

    public static final String SELF_COLOR_READ_BG_R = "selfColorReadBgR";
    public static final String SELF_COLOR_READ_BG_G = "selfColorReadBgG";
    public static final String SELF_COLOR_READ_BG_B = "selfColorReadBgB";

    public static final String SELF_COLOR_READ_TEXT_R = "selfColorReadTextR";
    public static final String SELF_COLOR_READ_TEXT_G = "selfColorReadTextG";
    public static final String SELF_COLOR_READ_TEXT_B = "selfColorReadTextB";

    public static final String SELF_COLOR_HIGHLIGHT_R = "selfColorHighlightR";
    public static final String SELF_COLOR_HIGHLIGHT_G = "selfColorHighlightG";
    public static final String SELF_COLOR_HIGHLIGHT_B = "selfColorHighlightB";

    public static final String IS_READING_HIGHLIGHT = "isReadingHighlight";





    public static final String SPEAK_SPEED_NEW = "speakSpeedNew";




    public static final String REPLY_SORT = "ReplySort";



    public static final String MIIT_OAID = "miitOaid";



    public static final String LINE_SPACING = "LineSpacing";

    public static final String SHELF_MODE = "shelfMode";
    public static final String TOPIC_STYLE = "topicStyle";




    public static final String LOAD_SKIN_BG_STATE = "loadSkinBgState";

    /**
     * The stored key string differs from the constant's name; only the string matters on disk, so
     * renaming the constant is harmless but editing the string orphans existing values.
     */
    public static final String TTS_TYPE = "ttsType1";

    public static final String IS_FULL_SCREEN = "isFullScreen";

    public static final String IS_NIGHT_MODE = "isNightMode";

    public static final String FREE_MODE = "freeMode";

    public static final String INSTALL_TIME = "installTime";

    public static final String INSTALL_DATE = "installDate";

    public static final String INSTALL_VERSION = "installVersion";

    public static final String CLOSE_TOPIC = "closeTopic";

    public static final String FORCE_BOOK = "forceBook";

    public static final String FIRST_GET_RECOMMEND_BOOK = "firstGetRecommendBook";

    public static final String REPORT_RIGHT = "reportRight";

    public static final String FOLLOW_SINA_WEIBO = "followSinaWeiBo";


    public static final String QINIU_UPLOAD_IMAGE_TOKEN = "qiniuUploadImageToken";

    public static final String QINIU_UPLOAD_NCTIMAGE_TOKEN = "qiniuUploadNctImageToken";

    public static final String QINIU_UPLOAD_NIMIMAGE_TOKEN = "qiniuUploadNimImageToken";

    public static final String QINIU_UPLOAD_NTIMAGE_TOKEN = "qiniuUploadNtImageToken";


    public static final String APK_LOCAL_PATH = "apkLocalPath";

    public static final String SAVE_TEMP_CHAPTER_MINUTE = "saveTempChapterMinute";

    public static final String SYSTEM_TTS_ENGINE = "systemTtsEngine";

    public static final String FLOAT_CHECKIN = "floatCheckIn";

    public static final String ONLY_WIFI_DOWNLOAD_AUDIO = "onlyWifiDownloadAudio";

    public static final String CAL_LINE_HEIGHT = "calLineHeight";


    public static final String LAST_READ_HISTORY = "lastReadHistory";

    public static final String READ_MODE_BG = "ReadModeBg";

    public static final String READ_MODE_BG_USE_IMAGE = "ReadModeBgUseImage";


    /**
     * volatile is what makes the double-checked locking in getInstance sound: without it another
     * thread could see a non-null reference before construction has finished.
     */
    private static volatile PreferencesUtil mInstance;

    /**
     * The only per-instance state; every getter and putter goes straight through this handle.
     */
    private SharedPreferences mPreferences;

    /**
     * Keeps just the SharedPreferences handle, not the Context itself; MODE_PRIVATE limits the
     * file to this app.
     */
    private PreferencesUtil(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's Context creates the single instance and every later argument is ignored,
     * so a call passing a different Context still returns the store opened by the first call.
     */
    public static PreferencesUtil getInstance(Context appContext) {
        // Fast path: once the instance exists, callers return without taking the class lock.
        if (mInstance == null) {
            synchronized (PreferencesUtil.class) {
                // Re-checked under the lock because two threads can both pass the outer check;
                // without this second test each would construct its own instance and one would be
                // overwritten.
                if (mInstance == null) {
                    mInstance = new PreferencesUtil(appContext);
                }
            }
        }
        return mInstance;
    }


    /**
     * A missing key yields "", which is indistinguishable from a stored empty string; use
     * containKey when the difference matters.
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }




    /**
     * Missing keys read as false, so a flag that should start enabled needs the two-argument
     * overload with true.
     */
    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }


    /**
     * Unlike the other single-argument getters, which fall back to zero or false, a missing key
     * here reads as 0.6f: for a never-written key, getFloat returns 0.6f while getInt returns 0.
     */
    public float getFloat(String key) {
        return mPreferences.getFloat(key, 0.6f);
    }

    /**
     * The two-argument float read is named getFload, so code calling getFloat(key, default) will
     * not compile against this class.
     */
    public float getFload(String key, float defaultValue) {
        return mPreferences.getFloat(key, defaultValue);
    }

    /**
     * Missing keys read as 0.
     */
    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }



    /**
     * Missing keys read as 0L; as with every getter, reading a key that was stored with another
     * type, for example one written by putInt, throws ClassCastException instead of returning the
     * default.
     */
    public long getLong(String key) {
        return mPreferences.getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }



    /**
     * Each putter opens its own editor and calls apply, so the in-memory value changes at once
     * while the disk write happens in the background; two consecutive puts are two separate
     * commits, not one atomic update.
     */
    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }


    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void putFloat(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }



    /**
     * After removal every getter returns its default for this key and containKey reports false.
     */
    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }


    /**
     * Tells a stored value apart from a default: a key holding 0 or "" still returns true here.
     */
    public boolean containKey(String key) {
        return mPreferences.contains(key);
    }
}

/*
 * Holds app-wide settings as static fields: debug switches, the request base addresses with a
 * runtime fallback, ad application and placement IDs grouped by network label, and storage
 * directory paths. Most values are compile-time constants. URL_BASE, URL_BASE_TEMP and most of the
 * directory paths are mutable statics shared by the whole process. useBackUpServer rewrites
 * URL_BASE in place, so after its first switch every caller reading URL_BASE gets the backup
 * address. The directory fields are built during class initialisation from MyApp.mInstance, so
 * that instance must be set before any non-constant member here is first touched.
 */
package com.soltenor.ytnovel.util;

import android.os.Environment;

import com.soltenor.ytnovel.app.MyApp;

/**
 * Describe:常量工具
 */
public class ConstantsUtil {

    //是否是调试模式
    public static final boolean DEBUG_MODE = false;
    //是否启用捕获异常
    public static final boolean UPLOAD_CRASH_LOG = !DEBUG_MODE;
    //是否是广告调试模式
    public static final boolean DEBUG_AD = false;

    //-----------------------------------YT--------------------------------------------------

    //网络基本地址
    public static String URL_BASE = "http://api.primary.example";
    //备用地址
    public static String URL_BASE_BACK_UP = "http://api.backup.example";
    //替换使用临时的地址
    public static String URL_BASE_TEMP;

    //Http请求重试次数
    public static final int HTTP_REQUEST_COUNT = 20;
    //启动页广告的应用Id
    public static final String YT_APPId = "YOUR_YT_APP_ID";
    //开屏广告位Id
    public static final String YT_SplashPosId = "110002700";
    //插屏广告位Id
    public static final String YT_InterteristalPosId = "150003767";
    //流式阅读页广告位Id
    public static final String YT_NativePosIdFlowPop = "130003249";

    //-----------------------------------CSJ--------------------------------------------------

    //启动页广告的应用Id（正式）
    public static final String TT_APPId = "YOUR_TT_APP_ID";

    //开屏广告位Id
    public static final String TT_SplashPosIdTP = "102678624";

    //开屏广告位Id
    public static final String TT_SplashPosIdTPH = "102677640";

    //开屏广告位Id
    public static final String TT_SplashPosIdTPL = "102677149";

    //流式广告位Id
    public static final String TT_NativePosIdFlowTP = "102676570";

    //流式广告位Id
    public static final String TT_NativePosIdFlowTPH = "102678627";

    //流式广告位Id
    public static final String TT_NativePosIdFlowTPL = "102678481";

    //流式广告位Id
    public static final String TT_NativePosIdFlowNP = "102676663";

    //阅读页广告位Id
    public static final String TT_NativePosIdFlowReaderTP = "102678482";

    //阅读页广告位Id
    public static final String TT_NativePosIdFlowReaderTPL = "102676571";

    //阅读页广告位Id
    public static final String TT_NativePosIdFlowReaderTPH = "102676756";

    //阅读页广告位Id
    public static final String TT_NativePosIdFlowReaderNP = "102676757";

    //插屏广告位Id
    public static final String TT_InterteristalPosIdTP = "102676662";

    //插屏广告位Id
    public static final String TT_InterteristalPosIdTPH = "102678625";

    //插屏广告位Id
    public static final String TT_InterteristalPosIdTPL = "102678626";

    //激励视频广告位Id
    public static final String TT_VideoRewardPosIdTP = "102679009";

    //激励视频广告位Id
    public static final String TT_VideoRewardPosIdTPH = "102679112";

    //激励视频广告位Id
    public static final String TT_VideoRewardPosIdTPL = "102677056";

    //激励视频  每页 到底部
    public static final String TT_VideoRewardChapterVideoTP = "103783634";

    /**
     * TPH form of the chapter-end reward video placement above.
     */
    public static final String TT_VideoRewardChapterVideoTPH = "103782670";

    /**
     * TPL form of the same chapter-end reward placement.
     */
    public static final String TT_VideoRewardChapterVideoTPL = "103784010";


    //----------------------------------------WDT-----------------------------

    //启动页广告的应用Id  qidian
    public static final String QD_APPId = "YOUR_QD_APP_ID";

    //开屏广告位Id qidian
    public static final String QD_SplashPosId = "537FCE8667C4DD68778AE894744D039D";

    //流式广告位Id qidian
    public static final String QD_NativePosIdFlow = "21DC328793C833793A6DE4D7FFBCD227";

    //阅读页广告位Id qidian
    public static final String QD_NativePosIdFlowReader = "21DC328793C833793A6DE4D7FFBCD227";

    //流式广告位Id qidian
    public static final String QD_NativePosIdFlowPop = "21DC328793C833793A6DE4D7FFBCD227";

    //视频广告位Id qidian
    public static final String QD_VideoRewardChapterVideo = "BEFEE26D0F24812F2FBBDDEA21321CD7";

    //插屏广告位Id qidian
    public static final String QD_InterteristalPosId = "A435FC3574369DEA840E9FDCA5E71B63";

    //-----------------------------------KS--------------------------------------------------

    //启动页广告的应用Id  KS
    public static final String KS_APPId = "YOUR_KS_APP_ID";

    //开屏广告位Id
    public static final Long KS_SplashPosId = 15262000006L;

    /**
     * KS splash placements follow in TPH, TP and TPL forms. Every KS placement is a boxed Long,
     * while every other network here uses Strings.
     */
    public static final Long KS_SplashPosIdTPH = 15262000047L;

    public static final Long KS_SplashPosIdTP = 15262000012L;

    public static final Long KS_SplashPosIdTPL = 15262000048L;


    //流式广告位Id
    public static final Long KS_NativePosIdFlow = 15262000007L;

    /**
     * KS feed placements come in TPH, TP, TPL and NP forms.
     */
    public static final Long KS_NativePosIdFlowTPH = 15262000053L;

    public static final Long KS_NativePosIdFlowTP = 15262000054L;

    public static final Long KS_NativePosIdFlowTPL = 15262000055L;

    public static final Long KS_NativePosIdFlowNP = 15262000056L;

    //阅读页广告位Id
    public static final Long KS_NativePosIdFlowReader = 15262000008L;

    /**
     * KS reader-page placements come in TPH, TP, TPL and NP forms, matching the feed group.
     */
    public static final Long KS_NativePosIdFlowReaderTPH = 15262000049L;

    public static final Long KS_NativePosIdFlowReaderTP = 15262000050L;

    public static final Long KS_NativePosIdFlowReaderTPL = 15262000051L;

    public static final Long KS_NativePosIdFlowReaderNP = 15262000052L;

    //视频广告位Id
    public static final Long KS_VideoRewardPosId = 15262000010L;

    /**
     * KS reward video placements: this group has TPH, TP and TPL forms but no NP form.
     */
    public static final Long KS_VideoRewardPosIdTPH = 15262000060L;

    public static final Long KS_VideoRewardPosIdTP = 15262000062L;

    public static final Long KS_VideoRewardPosIdTPL = 15262000064L;

    //插屏广告位Id
    public static final Long KS_InterteristalPosId = 15262000009L;

    /**
     * KS interstitial placements come in TPH, TP and TPL forms.
     */
    public static final Long KS_InterteristalPosIdTPH = 15262000057L;

    public static final Long KS_InterteristalPosIdTP = 15262000058L;

    public static final Long KS_InterteristalPosIdTPL = 15262000059L;

    //-----------------------------------OA--------------------------------------------------

    //启动页广告的应用Id
    public static final String OA_APPId = "YOUR_OA_APP_ID";
    //开屏广告位Id
    public static final String OA_SplashPosId = "2324705";
    //流式广告位Id
    public static final String OA_NativePosIdFlowPop = "2324706";
    //插屏广告位Id
    public static final String OA_InterteristalPosId = "2324707";

    //-----------------------------------TM--------------------------------------------------

    //启动页广告的应用Id
    public static final String TM_APPId = "YOUR_TM_APP_ID";
    //开屏广告位Id
    public static final String TM_SplashPosId = "b9dfec316740";
    //流式广告位Id
    public static final String TM_NativePosIdFlow = "0c71f42de3b8";
    //阅读页广告位Id
    public static final String TM_NativePosIdFlowReader = "0c71f42de3b8";
    //插屏广告位Id
    public static final String TM_InterteristalPosId = "4d591762ecaf";

    //-----------------------------------BD--------------------------------------------------

    //启动页广告的应用Id
    public static final String BD_APPId = "YOUR_BD_APP_ID";

    /**
     * BD splash placement. Its TPH, TP and TPL forms follow, each a distinct ID.
     */
    public static final String BD_SplashPosId = "18265679";

    public static final String BD_SplashPosIdTPH = "18265680";

    public static final String BD_SplashPosIdTP = "18265681";

    public static final String BD_SplashPosIdTPL = "18265682";


    //流式广告位Id
    public static final String BD_NativePosIdFlow = "11588648";
    //阅读页广告位Id
    public static final String BD_NativePosIdFlowReader = "11589462";
    //视频广告位Id
    public static final String BD_VideoRewardPosId = "11582447";
    //章节视频广告位Id
    public static final String BD_VideoRewardChapterVideo = "18844925";

    //首页banner阅读用的id
    public static final String BD_NativePosIdFlowOReaderB = "11605452";

    //首页banner阅读用的id
    public static final String BD_NativePosIdFlowOReaderC = "11608321";

    //-----------------------------------AV--------------------------------------------------

    //启动页广告的应用Id
    public static final String AV_APPId = "YOUR_AV_APP_ID";

    /**
     * AV splash placement. AV defines only splash, reader and interstitial slots.
     */
    public static final String AV_SplashPosId = "10649348";

    public static final String AV_NativePosIdFlowReader = "20685110";

    public static final String AV_InterteristalPosId = "30668257";

    //-----------------------------------ADG--------------------------------------------------

    //启动页广告的应用Id
    public static final String ADG_APPId = "YOUR_ADG_APP_ID";

    /**
     * ADG splash placement.
     */
    public static final String ADG_SplashPosId = "11001847";

    /**
     * Same value as ADG_NativePosIdFlow below, so reader-page and feed requests share one
     * placement.
     */
    public static final String ADG_NativePosIdFlowReader = "11001848";

    public static final String ADG_NativePosIdFlow = "11001848";

    /**
     * ADG interstitial placement, distinct from the shared native one.
     */
    public static final String ADG_InterteristalPosId = "11001849";

    //-----------------------------------BZ--------------------------------------------------

    //启动页广告的应用Id
    public static final String BZ_APPId = "YOUR_BZ_APP_ID";

    /**
     * BZ splash placement.
     */
    public static final String BZ_SplashPosId = "107263";

    /**
     * Shares its value with BZ_NativePosIdFlow, so reader and feed use one placement.
     */
    public static final String BZ_NativePosIdFlowReader = "115764";

    public static final String BZ_NativePosIdFlow = "115764";

    /**
     * BZ interstitial placement, distinct from the shared native one.
     */
    public static final String BZ_InterteristalPosId = "115763";

    //-----------------------------------MM--------------------------------------------------
    //启动页广告的应用Id
    public static final String MM_APPId = "YOUR_MM_APP_ID";

    /**
     * MM splash placement. MM has no reader-page ID.
     */
    public static final String MM_SplashPosId = "8911140";

    //流式广告位Id
    public static final String MM_NativePosIdFlow = "5911135";

    /**
     * MM interstitial placement.
     */
    public static final String MM_InterteristalPosId = "5711141";

    //-----------------------------------LT--------------------------------------------------
    //启动页广告的应用Id
    public static final String LT_APPId = "YOUR_LT_APP_ID";

    /**
     * LT splash placement. LT defines only splash, reader and interstitial slots.
     */
    public static final String LT_SplashPosId = "94536728602";

    //阅读页广告位Id
    public static final String LT_NativePosIdFlowReader = "99456096603";

    /**
     * LT interstitial placement.
     */
    public static final String LT_InterteristalPosId = "91099343405";

    //-----------------------------------GDT--------------------------------------------------

    //启动页广告的应用Id
    public static final String APPId = "YOUR_GDT_APP_ID";
    //启动页广告位Id
    public static final String SplashPosId = "9066418610180601";

    /**
     * The names in this block carry no network prefix. This line and the next two are the TPH, TP
     * and TPL splash forms.
     */
    public static final String SplashPosIdTPH = "8036116640787815";

    public static final String SplashPosIdTP = "5086010640184628";

    public static final String SplashPosIdTPL = "3096611660881625";

    //流式广告位Id
    public static final String NativePosIdFlow = "2036114621241981";

    /**
     * TPH, TP and TPL forms of the feed placement above.
     */
    public static final String NativePosIdFlowTPH = "9006715601157244";

    public static final String NativePosIdFlowTP = "4036710691357171";

    public static final String NativePosIdFlowTPL = "1076413641350003";


    //阅读页广告位Id
    public static final String NativePosIdFlowReader = "2046215681254946";

    //阅读页广告位Id
    public static final String NativePosIdFlowReaderTPH = "4056018601964074";

    /**
     * TP form of the reader placement. TPL follows, and TPH sits above.
     */
    public static final String NativePosIdFlowReaderTP = "3096918641261092";

    public static final String NativePosIdFlowReaderTPL = "1086015651154949";

    //流式广告位Id
    public static final String NativePosIdFlowNP = "2018466433554985";

    //阅读页广告位Id
    public static final String NativePosIdFlowReaderNP = "3078666423954922";


    //视频广告位Id
    public static final String VideoRewardPosId = "1036610621039438";

    /**
     * TPH, TP and TPL forms of the reward video placement.
     */
    public static final String VideoRewardPosIdTPH = "8036015651337509";

    public static final String VideoRewardPosIdTP = "5086411681630567";

    public static final String VideoRewardPosIdTPL = "8086815681032512";

    //章节视频广告位Id
    public static final String VideoRewardChapterVideo = "9264960960137791";

    /**
     * TPH, TP and TPL forms of the chapter video placement.
     */
    public static final String VideoRewardChapterVideoTPH = "9274766930130824";

    public static final String VideoRewardChapterVideoTP = "1214367900848203";

    public static final String VideoRewardChapterVideoTPL = "5224963900947392";

    //首页banner阅读用的id
    public static final String NativePosIdFlowOReaderB = "4096714614234109";

    //首页banner阅读用的id
    public static final String NativePosIdFlowOReaderCTPH = "5086319624554339";

    /**
     * Base C banner ID, placed between its TPH and TP forms.
     */
    public static final String NativePosIdFlowOReaderC = "9036816674956183";

    public static final String NativePosIdFlowOReaderCTP = "3096717634852354";

    public static final String NativePosIdFlowOReaderCTPL = "7056715624256361";

    //首页banner阅读用的id
    public static final String NativePosIdFlowOReaderBTPH = "1006210604330795";

    /**
     * TP and TPL forms complete the B banner group started by its TPH form above.
     */
    public static final String NativePosIdFlowOReaderBTP = "2076616604738762";

    public static final String NativePosIdFlowOReaderBTPL = "5066717674733666";

    //插屏的id
    public static final String InterteristalPosId = "4066912651527059";
    /**
     * TPH, TP and TPL forms of the interstitial placement follow the base ID.
     */
    public static final String InterteristalPosIdTPH = "2066612641624184";
    public static final String InterteristalPosIdTP = "8006713611521132";
    public static final String InterteristalPosIdTPL = "9026019641520181";

    //-----------------------------------HY--------------------------------------------------

    //启动页广告的应用Id
    public static final String HY_APPId = "YOUR_HY_APP_ID";
    //启动页广告位Id
    public static final String HY_SplashPosId = "1043937";

    //流式广告位Id
    public static final String HY_NativePosIdFlow = "1043939";

    //阅读页广告位Id
    public static final String HY_NativePosIdFlowReader = "1043941";

    //---------------------------------------------------------------------------------------------

    //临时小说内容存储目录
    public static final String TEMP_NOVEL_CONTENT_DIR = Environment.getExternalStorageDirectory() + "/" + MyApp.mInstance.getPackageName() + "/TempNovelContent/";

    //日志目录
    public static String LOG_DIR = MyApp.mInstance.getExternalFilesDir(null).toString() + "/Logs/";
    //图片缓存目录
    public static String IMAGE_CACHE_DIR = MyApp.mInstance.getExternalFilesDir(null).toString()  + "/Images/";
    //下载书籍存储目录
    public static String DOWNLOAD_BOOK_DIR = MyApp.mInstance.getExternalFilesDir(null).toString()  + "/DownloadBook/";
    //缓存书籍目录
    public static String CACHE_BOOK_DIR = MyApp.mInstance.getExternalFilesDir(null).toString()  + "/CACHE_BOOK_DIR/";
    //临时apk存放目录
    public static String APK_DIR = MyApp.mInstance.getExternalFilesDir(null).toString()  + "/Apk/";
    //临时小说内容存储目录
    public static String TEMP_NOVEL_CONTENT_NEW_DIR = MyApp.mInstance.getExternalFilesDir(null).toString()  + "/TempNovelContent/";

    /**
     * 切换到备用地址
     *
     * @param url 原请求地址
     * @return 替换为备用地址后的请求地址；已是备用地址时返回 null
     */
    public static String useBackUpServer(String url) {
        // url must not be null, because contains is called on it. A url already on the backup base
        // returns null, which tells the caller no further fallback exists. The check is a plain
        // substring match.
        if (url.contains(URL_BASE_BACK_UP)) return null;
        // The swap happens only once. After the first call URL_BASE equals the backup, so later
        // calls skip this block and URL_BASE_TEMP keeps the original primary base.
        if (!URL_BASE.equals(URL_BASE_BACK_UP)) {
            // The old base is saved so URLs built before the switch can still be rewritten below.
            URL_BASE_TEMP = URL_BASE;
            // URL_BASE is a process-wide static, so every request built from it afterwards goes to
            // the backup. Nothing in this class switches back.
            URL_BASE = URL_BASE_BACK_UP;
        }
        // With URL_BASE_TEMP null, url comes back unchanged. Otherwise replaceFirst reads the old
        // base as a regular expression and replaces its first match. For example, a url starting
        // with the primary base keeps its path and gains the backup base as its prefix.
        if (URL_BASE_TEMP != null) url = url.replaceFirst(URL_BASE_TEMP, URL_BASE);
        return url;
    }
}

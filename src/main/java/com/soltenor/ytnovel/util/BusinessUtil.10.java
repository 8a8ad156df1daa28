package com.soltenor.ytnovel.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Xml;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityLocalBookReader;
import com.soltenor.ytnovel.activity.ActivityOnlineBookReader;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelLastReadHistory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.xmlpull.v1.XmlPullParser;

// Static helpers for opening history entries, moving stored files and preferences, importing text,
// Word and PDF documents, reading price rates and install settings, and opening an app store page.
public class BusinessUtil {
    /**
     * The book must still exist in the book table; otherwise a toast says it is not on the shelf.
     * Audio books are checked before the local or online split.
     */
    public static void jumpToLastReadHistory(ActivityFrame activity, ModelLastReadHistory history){
        ModelBook book = BookDao.getInstance().getBook(history.getBookId());
        if(book == null){
            MethodsUtil.showToast("此书没有添加到书架上");
            return;
        }
        if(book.getIsAudioBook() == 1){
            playAudioBook(book.toAudioBook(), activity);
        }else{
            if(book.isLocalBook()){
                Intent intent = new Intent(activity, ActivityLocalBookReader.class);
                intent.putExtra("book", book);
                activity.startActivity(intent);
            }else{
                Intent intent = new Intent(activity, ActivityOnlineBookReader.class);
                intent.putExtra("book", book);
                // Only the online reader is told it was opened from the shelf.
                intent.putExtra("fromBookShelf", true);
                activity.startActivity(intent);
            }
        }
    }

    //将临时文件目录下的所有文件全部复制到新的目录下
    public static void moveTempNovelContent(){
        Thread t = new Thread(){
            public void run(){
                super.run();
                // Runs on its own thread; the preference flag makes the copy happen only once.
                if(PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("moveTempNovelContentOver")){
                    return;
                }
                try {
                    FileUtil.copyDir(ConstantsUtil.TEMP_NOVEL_CONTENT_DIR, ConstantsUtil.TEMP_NOVEL_CONTENT_NEW_DIR);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The flag is set even when the copy throws, so the copy is attempted only until
                // one run finishes.
                PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("moveTempNovelContentOver", true);
            }
        };
        t.start();
    }

    //将书架上未下载到新导入目录的书移到该目录下
    public static void moveBookShelf(){
        Thread t = new Thread(){
            public void run(){
                if(PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("moveBookShelfOver")){
                    return;
                }
                List<ModelBook> list = BookDao.getInstance().getBookshelfBooks();
                List<ModelBook> list2 = new ArrayList<>();
                list2.addAll(list);
                for(ModelBook book : list2){
                    if(!book.isLocalBook()){
                        continue;
                    }
                    String downloadPath = book.getDownloadPath();
                    if(downloadPath == null || downloadPath.length() == 0){
                        continue;
                    }
                    // Books already inside the target directory are skipped, so a second pass
                    // leaves them untouched.
                    if(downloadPath.startsWith(ConstantsUtil.DOWNLOAD_BOOK_DIR)){
                        continue;
                    }
                    String fileName = new File(downloadPath).getName();
                    String newPath = ConstantsUtil.DOWNLOAD_BOOK_DIR + fileName;
                    // If the name is already taken, "(1)" is prefixed, e.g. "a.txt" becomes
                    // "(1)a.txt".
                    if((new File(newPath)).exists()){
                        newPath = ConstantsUtil.DOWNLOAD_BOOK_DIR + "(1)" + fileName;
                    }
                    try {
                        // The stored path changes only after the copy succeeds; the source file is
                        // copied, not deleted.
                        FileUtil.copyFile(downloadPath, newPath);
                        book.setDownloadPath(newPath);
                        BookDao.getInstance().updateBook(book);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The done flag is set after the loop even if some books failed, so this runs at
                // most once per install.
                PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("moveBookShelfOver", true);
            }
        };
        t.start();
    }

    public static void listDownloadDir(){
        File file = new File(ConstantsUtil.DOWNLOAD_BOOK_DIR);
        File[] regulerlist = file.listFiles();
        // listFiles returns null when the path is not a readable directory; nothing is logged
        // then.
        if(regulerlist == null){
            return;
        }
        for (int i = 0; i < regulerlist.length; i++) {
            File fl = regulerlist[i];
            LogUtil.writeLog("GdtUtil", "listDownloadDir path="+fl.getAbsolutePath());
        }
    }

    public static void listDir(String path){
        LogUtil.writeLog("GdtUtil", "begin listDir path=");
        File file = new File(path);
        File[] regulerlist = file.listFiles();
        if(regulerlist == null){
            return;
        }
        for (int i = 0; i < regulerlist.length; i++) {
            File fl = regulerlist[i];
            if(fl.isDirectory()){
                LogUtil.writeLog("GdtUtil", "listDir path="+fl.getAbsolutePath() + " directory");
                // Recurses into subdirectories, logging every file and directory under the path.
                listDir(fl.getAbsolutePath());
            }else{
                LogUtil.writeLog("GdtUtil", "listDir path="+fl.getAbsolutePath());
            }
        }
    }

    public static float getYJPriceRate(){
        // The remote value is parsed as a float; a missing or unparsable value falls back to 0.85.
        String result = OnlineConfigManager.getConfigParams(MyApp.mInstance, "yjPriceRate");
        try{
            return Float.valueOf(result).floatValue();
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0.85f;
    }

    public static float getMTPriceRate(){
        // A missing or unparsable remote value falls back to 0.90.
        String result = OnlineConfigManager.getConfigParams(MyApp.mInstance, "mtPriceRate");
        try{
            return Float.valueOf(result).floatValue();
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0.90f;
    }

    /**
     * Import options for txt, doc and pdf all default to enabled until set.
     */
    public static boolean importTxt(){
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("importTxt", true);
    }

    public static void setImportTxt(boolean value){
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("importTxt", value);
    }

    public static boolean importDoc(){
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("importDoc", true);
    }

    public static void setImportDoc(boolean value){
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("importDoc", value);
    }

    public static boolean importPdf(){
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("importPdf", true);
    }

    public static void setImportPdf(boolean value){
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("importPdf", value);
    }

    /**
     * Converts a .docx, .doc or .pdf file into a text file in DOWNLOAD_BOOK_DIR, named after the
     * lowercased source with its extension swapped, e.g. "My.DOCX" becomes "my.txt". Returns that
     * path, or null on any error, when the .docx has no main body part, or for other extensions.
     * Activity may be null.
     */
    public static String readDoc(File file, final Activity activity) {
        String fileName = file.getAbsolutePath();
        String newFileName = null;
        if (fileName.toLowerCase().endsWith(".docx")) {
            ZipFile docxFile = null;
            InputStream is = null;
            BufferedWriter bufw = null;
            FileOutputStream out = null;
            OutputStreamWriter bfw = null;
            try {
                docxFile = new ZipFile(fileName);
                Enumeration enumeration = docxFile.getEntries();
                ZipEntry zipEntry = null;
                while (enumeration.hasMoreElements()) {
                    zipEntry = (ZipEntry) enumeration.nextElement();
                    // Only the main body part is read; headers, footers and notes are not
                    // converted.
                    if (zipEntry.getName().equals("word/document.xml")) {
                        is = docxFile.getInputStream(zipEntry);
                        break;
                    }
                }
                //没有正文内容
                if (is == null) {
                    return null;
                }
                XmlPullParser pullParser = Xml.newPullParser();
                // Namespace processing is off so element names keep their "w:" prefix, which every
                // name comparison below depends on.
                pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                pullParser.setInput(is, null);
                // Moves the parser onto the root element before the event loop starts.
                pullParser.nextTag();
                newFileName = ConstantsUtil.DOWNLOAD_BOOK_DIR + file.getName().toLowerCase().replace(".docx", ".txt");
                // Any earlier output of the same name is removed and the file is opened without
                // append, so a re-import replaces it.
                FileUtil.deleteFile(newFileName);
                out = new FileOutputStream(newFileName, false);
                bfw = new OutputStreamWriter(out, "utf-8");
                bufw = new BufferedWriter(bfw);
                String nodeName = "";
                boolean hasText = false;
                while (pullParser.next() != XmlPullParser.END_DOCUMENT) {
                    if (pullParser.getEventType() == XmlPullParser.START_TAG) {
                        // nodeName keeps the most recent start tag, so text is written only when
                        // the latest opening tag was w:t; text after a nested tag inside w:t is
                        // skipped.
                        nodeName = pullParser.getName();
                        if (nodeName.equals("w:p")) {
                            hasText = false;
                        }
                    }
                    if (pullParser.getEventType() == XmlPullParser.TEXT) {
                        if (nodeName.equals("w:t")) {
                            String lineText = pullParser.getText();
                            if (lineText != null) {
                                // Each w:t run becomes its own line, so a paragraph split into
                                // several runs is written across several lines.
                                bufw.write(lineText + "\n");
                            }
                            hasText = true;
                        }
                    }
                    if (pullParser.getEventType() == XmlPullParser.END_TAG) {
                        if (pullParser.getName().equals("w:p")) {
                            if (!hasText) {
                                // A paragraph with no text run still yields one blank line, so
                                // empty paragraphs keep their spacing.
                                bufw.write("\n");
                            }
                        }
                    }
                }
            } catch (final Exception e) {
                newFileName = null;
                e.printStackTrace();
                // The error toast is posted to the UI thread, and only while the activity is still
                // alive.
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            MethodsUtil.showToast(e.getMessage() + "");
                        }
                    });
                }
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (docxFile != null) {
                    try {
                        docxFile.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (bufw != null) {
                    try {
                        bufw.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (bfw != null) {
                    try {
                        bfw.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else if (fileName.toLowerCase().endsWith(".doc")) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = new FileInputStream(fileName);
                HWPFDocument doc = new HWPFDocument(in);
                // Word stores paragraph ends as \r; turning them into \n makes each paragraph a
                // line in the text file.
                String text = doc.getText().toString().replace("\r", "\n");
                newFileName = ConstantsUtil.DOWNLOAD_BOOK_DIR + file.getName().toLowerCase().replace(".doc", ".txt");
                FileUtil.deleteFile(newFileName);
                out = new FileOutputStream(newFileName, false);
                // getBytes uses the platform default charset, UTF-8 on Android.
                out.write(text.getBytes());
            } catch (final Exception e) {
                newFileName = null;
                e.printStackTrace();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            MethodsUtil.showToast(e.getMessage() + "");
                        }
                    });
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }else if (fileName.toLowerCase().endsWith(".pdf")) {
            PdfReader reader = null;
            FileOutputStream out = null;
            try {
                newFileName = ConstantsUtil.DOWNLOAD_BOOK_DIR + file.getName().toLowerCase().replace(".pdf", ".txt");
                FileUtil.deleteFile(newFileName);
                out = new FileOutputStream(newFileName, false);
                reader = new PdfReader(file.getAbsolutePath());// 读取pdf文件
                int number = reader.getNumberOfPages();
                // PDF page numbers start at 1, so page i+1 is read; each page is trimmed and ended
                // with a single newline.
                for(int i=0;i<number;i++){
                    int num = i + 1;
                    String text = PdfTextExtractor.getTextFromPage(reader, num).trim() + "\n";
                    out.write(text.getBytes());
                }
            } catch (final Exception e) {
                newFileName = null;
                e.printStackTrace();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            MethodsUtil.showToast(e.getMessage() + "");
                        }
                    });
                }
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if(reader != null){
                    reader.close();
                }
            }
        }
        return newFileName;
    }

    public static void jumpToAppStore(Activity activity, String packageName){
        try{
            boolean isXM = false;
            String brand = Build.MANUFACTURER;
            // On Xiaomi devices other apps open on the Mi store web page; this app's own package
            // still uses the generic market URI.
            if(brand != null && brand.toLowerCase().contains("xiaomi")){
                isXM = true;
            }
            if(isXM){
                if(packageName.equals(PackageUtil.getPackageName(MyApp.mInstance))){
                    isXM = false;
                }
            }
            if(isXM){//小米手机
                Intent intent = new Intent(Intent.ACTION_VIEW);//动作，查看
                intent.setData(Uri.parse("https://app.mi.com/details?id="+packageName));
                activity.startActivity(intent);
            }else{
                Intent intent = new Intent(Intent.ACTION_VIEW);//动作，查看
                intent.setData(Uri.parse("market://details?id="+packageName));
                activity.startActivity(intent);
            }
        }catch (Exception e){
            MethodsUtil.showToast("手机上没有应用商店");
        }
    }

    public static float getYTPriceRate(){
        // A missing or unparsable remote value falls back to 1.0.
        String result = OnlineConfigManager.getConfigParams(MyApp.mInstance, "ytPriceRate");
        try{
            return Float.valueOf(result).floatValue();
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1.0f;
    }

    public static float getOAPriceRate(){
        // A missing or unparsable remote value falls back to 1.0.
        String result = OnlineConfigManager.getConfigParams(MyApp.mInstance, "oaPriceRate");
        try{
            return Float.valueOf(result).floatValue();
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1.0f;
    }

    public static int getInstallVersion(){
        // Returns 0 when no install version was ever stored.
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("installVersion", 0);
    }

    public static void setInstallVersion(int installVersion){
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("installVersion", installVersion);
    }

    public static void setScreenBrightness(Activity activity){
    }

    public static boolean supportArm64(){
        String[] arch = Build.SUPPORTED_ABIS;
        boolean supportArm64 = false;
        // True if any supported ABI is arm64-v8a, not only the primary one.
        for(String s: arch){
            if(s.equals("arm64-v8a")){
                supportArm64 = true;
                break;
            }
        }
        return supportArm64;
    }

    public static int getDefaultSkin(){
        return 0;
    }

    public static int getLoadingIcon(){
        return R.drawable.icon_loading;
    }
}

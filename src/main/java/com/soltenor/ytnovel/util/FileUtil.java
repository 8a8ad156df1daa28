package com.soltenor.ytnovel.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.soltenor.ytnovel.app.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;

/**
 * File helpers: text read and write in a given charset, copies, deletes, sizes, and copies into
 * the public folders.
 */
public class FileUtil {

    /**
     * Reads a whole text file as UTF-8. Returns "" when the file cannot be read.
     */
    public static String readFile(String path) {
        return readFile(path, "utf-8");
    }

    /**
     * Reads a whole text file in the given charset. Returns "" when the file cannot be read.
     */
    public static String readFile(String path, String charset) {
        if (path == null) {
            return "";
        }
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return new String(readAll(in), charset);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
        return "";
    }

    /**
     * Writes text as UTF-8, creating the parent folder; append adds to the end of the file.
     */
    public static void writeToFile(String path, String content, boolean append) {
        writeToFile(path, content, append, "utf-8");
    }

    /**
     * Writes text in the given charset, creating the parent folder; append adds to the end of the
     * file.
     */
    public static void writeToFile(String path, String content, boolean append, String charset) {
        if (path == null || content == null) {
            return;
        }
        File file = new File(path);
        makeParent(file);
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), charset);
            writer.write(content);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(writer);
        }
    }

    /**
     * True when the path is a folder or a file with content.
     */
    public static boolean isFileExist(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.isDirectory() || (file.isFile() && file.length() > 0);
    }

    /**
     * Deletes one file; a missing file is ignored.
     */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Deletes a file or a whole folder tree with "rm -rf", falling back to a recursive delete
     * when the command cannot run.
     */
    public static void delFileByRuntime(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"rm", "-rf", path});
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = new File(path);
        if (file.exists()) {
            deleteTree(file);
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * Copies one file, creating the target's folder. Returns false when the copy fails.
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        File dst = new File(dstPath);
        makeParent(dst);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
        }
        return false;
    }

    /**
     * Copies a folder tree into another folder; files already there are overwritten.
     */
    public static void copyDir(String srcDir, String dstDir) throws IOException {
        File src = new File(srcDir);
        File[] children = src.listFiles();
        if (children == null) {
            return;
        }
        new File(dstDir).mkdirs();
        for (File child : children) {
            File target = new File(dstDir, child.getName());
            if (child.isDirectory()) {
                copyDir(child.getAbsolutePath(), target.getAbsolutePath());
            } else {
                copyFile(child.getAbsolutePath(), target.getAbsolutePath());
            }
        }
    }

    /**
     * Size of a file in bytes, 0 when it does not exist.
     */
    public static int getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? (int) file.length() : 0;
    }

    /**
     * MD5 of a file's bytes as 32 lower-case hex digits, or null when it cannot be read.
     */
    public static String getFileMd5(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
        return null;
    }

    /**
     * Reads a text file from the app's assets as UTF-8; "" when it is missing.
     */
    public static String readAssestFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            return new String(readAll(in), "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
        return "";
    }

    /**
     * Copies a raw resource to a file, creating its folder.
     */
    public static void writeRawFileToSdcard(Context context, int rawId, String dstPath) {
        File dst = new File(dstPath);
        makeParent(dst);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(rawId);
            out = new FileOutputStream(dst);
            copy(in, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Copies what a content or file Uri points at into a file of the app, creating its folder.
     */
    public static void writeUriToPrivateFile(Uri uri, String dstPath) {
        if (uri == null || dstPath == null) {
            return;
        }
        File dst = new File(dstPath);
        makeParent(dst);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = MyApp.mInstance.getContentResolver().openInputStream(uri);
            if (in == null) {
                return;
            }
            out = new FileOutputStream(dst);
            copy(in, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Copies a text file into the public Download folder and returns where it now is, or null
     * when the copy fails.
     */
    public static String writeTxtToPublicDir(String path) {
        File src = new File(path);
        String name = src.getName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
            Uri uri = MyApp.mInstance.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (uri == null || !copyToUri(src, uri)) {
                return null;
            }
            Cursor cursor = MyApp.mInstance.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + name;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String dstPath = new File(dir, name).getAbsolutePath();
        return copyFile(path, dstPath) ? dstPath : null;
    }

    /**
     * Copies an image file into the public Pictures folder (the gallery) and tells the user.
     */
    public static void writeImageToPublicDir(Context context, String path) {
        File src = new File(path);
        String name = System.currentTimeMillis() + "_" + src.getName();
        String mime = BitmapUtil.getPicType(path).equals("png") ? "image/png" : "image/jpeg";
        boolean ok;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            ok = uri != null && copyToUri(src, uri);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            ok = copyFile(path, new File(dir, name).getAbsolutePath());
        }
        MethodsUtil.showToast(ok ? "图片已保存到相册" : "保存失败");
    }

    private static boolean copyToUri(File src, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = MyApp.mInstance.getContentResolver().openOutputStream(uri);
            if (out == null) {
                return false;
            }
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
        }
        return false;
    }

    private static void makeParent(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

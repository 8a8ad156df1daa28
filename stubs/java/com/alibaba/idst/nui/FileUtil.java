/*
 * Plain stand-in for the Alibaba NUI speech SDK (com.alibaba.idst.nui.FileUtil): the file checks the
 * voice picker makes on the engine's folder.
 */
package com.alibaba.idst.nui;

import java.io.File;

public final class FileUtil {

    private FileUtil() {
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}

package com.km.twincamera.stitch.photoblenderui.media;

import java.io.File;

public class FileUtils {
    /**
     * Remove directory and its content
     *
     * @param dirPath     directory to remove
     * @return true if the content and the directory were removed, otherwise false
     */
    public static boolean deleteDirectory(String dirPath) {
        // The directory itself is removed only after every entry inside it was deleted.
        return clearDirectory(dirPath) && new File(dirPath).delete();
    }

    /**
     * Delete this file
     *
     * @param filePath file to remove
     * @return true if the path was an existing file, otherwise false
     */
    public static boolean deleteFile(String filePath) {
        boolean flag = false;
        File file = new File(filePath);
        // path是否为存在文件
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;
    }

    /**
     * Clear all the files and directory in dirPath
     *
     * @param dirPath directory that needs to clear
     * @return true if all files and directory deleted successfully, otherwise false
     */
    public static boolean clearDirectory(String dirPath) {
        boolean flag = false;

        // A trailing separator is added before the path is used.
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }

        File dirFile = new File(dirPath);

        // directory does not existed or not directory, return
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return flag;
        }

        flag = true;

        // get all files under this directory
        File[] files = dirFile.listFiles();

        // The loop stops at the first entry that cannot be removed, so later entries stay and
        // false is returned. An empty directory returns true.
        for (int i = 0; i < files.length; ++i) {
            // if its file, delete directly
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else {// if its directory, recursively delete
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        return flag;
    }
}

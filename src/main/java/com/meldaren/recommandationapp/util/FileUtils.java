package com.meldaren.recommandationapp.util;

import java.io.File;

/**
 * File size helpers.
 */
public class FileUtils {

    /** Size in bytes. */
    public static final int SIZETYPE_B = 1;
    /** Size in KB. */
    public static final int SIZETYPE_KB = 2;
    /** Size in MB. */
    public static final int SIZETYPE_MB = 3;
    /** Size in GB. */
    public static final int SIZETYPE_GB = 4;

    /**
     * Size of a file, or of everything under a directory, in the unit sizeType picks, rounded to
     * two decimals. For example a 1536-byte file with SIZETYPE_KB gives 1.5. A missing path gives
     * 0.
     */
    public static double getFileOrFilesSize(String path, int sizeType) {
        File file = new File(path);
        long blockSize = file.isDirectory() ? getFilesSize(file) : file.length();
        return formatFileSize(blockSize, sizeType);
    }

    private static long getFilesSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            size += f.isDirectory() ? getFilesSize(f) : f.length();
        }
        return size;
    }

    private static double formatFileSize(long fileSize, int sizeType) {
        double size;
        switch (sizeType) {
            case SIZETYPE_B:
                size = fileSize;
                break;
            case SIZETYPE_KB:
                size = fileSize / 1024.0;
                break;
            case SIZETYPE_MB:
                size = fileSize / 1048576.0;
                break;
            case SIZETYPE_GB:
                size = fileSize / 1073741824.0;
                break;
            default:
                size = 0;
                break;
        }
        return Math.round(size * 100) / 100.0;
    }
}

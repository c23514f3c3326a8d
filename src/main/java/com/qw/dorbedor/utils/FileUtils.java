/*
 * Guesses a MIME type from a path's extension using the platform MimeTypeMap.
 */
package com.qw.dorbedor.utils;

import android.webkit.MimeTypeMap;

public class FileUtils {

    /**
     * 按文件后缀取 MIME 类型，未知后缀为 null
     */
    public static String getMimeType(String filePath) {
        if (filePath == null) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        if (extension == null || extension.isEmpty()) {
            // Fallback for names that getFileExtensionFromUrl rejects, such as names with spaces:
            // "my clip.MP4" gives mp4 after lowercasing.
            int dot = filePath.lastIndexOf('.');
            extension = dot < 0 ? "" : filePath.substring(dot + 1);
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}

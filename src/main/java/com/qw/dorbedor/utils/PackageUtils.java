/*
 * Reads the current process name from /proc, and this app's version name and code from
 * PackageManager. Both version getters go through getPackageInfo, which turns a missing package
 * into null, so they fall back to "" and 0.
 */
package com.qw.dorbedor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class PackageUtils {

    /**
     * 进程名，读取失败时为 null
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            // cmdline holds the arguments separated and ended by NUL bytes. trim drops leading and
            // trailing characters up to space, NUL included, and replace then removes any NULs
            // between arguments, which joins them into one string.
            return processName == null ? null : processName.trim().replace("\0", "");
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException ignore) {
            }
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Flag 0 requests only the basic fields, which is enough for versionName and versionCode.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

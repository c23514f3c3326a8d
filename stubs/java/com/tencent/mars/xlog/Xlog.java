// Stand-in for Tencent Mars xlog (not served): a plain-text file log, one file a day
// (<logDir>/<prefix>_yyyyMMdd.xlog), also to logcat when console log is on. Not encrypted.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog implements Log.LogImp {
    public static final int LEVEL_ALL = 0;
    public static final int AppednerModeAsync = 0;
    private static final String LEVELS = "VDIWE";
    private static final int[] PRIORITIES = {android.util.Log.VERBOSE, android.util.Log.DEBUG,
            android.util.Log.INFO, android.util.Log.WARN, android.util.Log.ERROR};

    private static Writer writer;
    private static int minLevel;
    private static volatile boolean consoleLogOpen;

    /**
     * The mode, cacheDir, cacheDays and pubkey arguments are ignored: each line is written and
     * flushed at once as plain text, with no cache file and no removal of old logs.
     */
    public static synchronized void appenderOpen(int level, int mode, String cacheDir, String logDir,
                                                 String nameprefix, int cacheDays, String pubkey) {
        closeWriter();
        minLevel = level;
        File dir = new File(logDir);
        dir.mkdirs();
        // The day is fixed when the appender opens, so later lines stay in that file past midnight
        // until appenderOpen runs again, whereas Mars xlog moves to a new file each day.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, nameprefix + "_" + day + ".xlog"), true),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            android.util.Log.e("Xlog", "appenderOpen " + logDir, e);
        }
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        consoleLogOpen = isOpen;
    }

    @Override
    public void log(int level, String tag, String msg) {
        if (level < minLevel) {
            return;
        }
        if (consoleLogOpen) {
            android.util.Log.println(PRIORITIES[level], tag, msg);
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (Xlog.class) {
            if (writer != null) {
                try {
                    writer.write("[" + LEVELS.charAt(level) + "][" + time + "][" + Thread.currentThread().getId()
                            + "][" + tag + "] " + msg + "\n");
                    writer.flush();
                } catch (IOException e) {
                    android.util.Log.e("Xlog", "write", e);
                }
            }
        }
    }

    @Override
    public void appenderFlush(boolean isSync) {
        synchronized (Xlog.class) {
            if (writer != null) {
                try {
                    writer.flush();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void appenderClose() {
        synchronized (Xlog.class) {
            closeWriter();
        }
    }

    private static void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }
}

/*
 * Wraps the Mars xlog library in a single shared logger. init loads the native libraries, opens an
 * async appender that writes to storage, and routes Mars Log calls to Xlog. printLog adds an IM or
 * business prefix to the tag and sends the text through XXLog at the chosen level. When console
 * output is on, long messages are first cut into chunks. appenderFlush and onDestroy write out
 * buffered entries, and onDestroy also closes the appender. The shared isInit flag makes every
 * call a no-op before init succeeds and again after onDestroy.
 */
package com.dorbedor.xlog;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

public class XLogWrapper {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final XLogWrapper ourInstance = new XLogWrapper();
    private static final String LOG_NAME_PREFIX = "dorbedor";
    /**
     * Passed as the last argument to Xlog.appenderOpen.
     */
    private static final String LOG_PUB_KEY = "0f8f3869f18feb304a98b5048273f2d20e707ca85438ea4311a8aa6f5e3117154fb692eaf370382ed1e04aab3735a244f7405ab5659b3155d95402c345520451";


    public static final String IM_LOG_TAG = "xlog_mars::app_im: ";
    public static final String BIZ_LOG_TAG = "xlog_mars_biz: ";

    private boolean isInit = false;
    private boolean isConsoleLogOpen = false;
    /**
     * Chunk size in characters. It is used only when console output is on.
     */
    private static final int MAX_LENGTH = 700;


    public static XLogWrapper getInstance() {
        return ourInstance;
    }

    private XLogWrapper() {
    }


    /**
     * Only the first successful call has any effect. If a step throws, isInit stays false and a
     * later call tries again.
     */
    public synchronized void init(Context context, boolean aConsoleLogOpen) {
        if (!isInit) {
            isConsoleLogOpen = aConsoleLogOpen;
            try {

                // The native libraries must be loaded before any Xlog method is called.
                System.loadLibrary("c++_shared");
                System.loadLibrary("marsxlog");

                final String logPath = getLogPath(context, aConsoleLogOpen);
                final String cachePath = getCachePath(context, aConsoleLogOpen);


                Xlog.appenderOpen(Xlog.LEVEL_ALL, Xlog.AppednerModeAsync, cachePath, logPath, LOG_NAME_PREFIX,
                        0, LOG_PUB_KEY);
                Xlog.setConsoleLogOpen(aConsoleLogOpen);

                Log.setLogImp(new Xlog());

                // Set only after the appender is open and Log is routed, so printLog never writes
                // to an appender that is not ready.
                isInit = true;
                XXLog.i("XLogWrapper","xlog init finish");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 记录日志
     *
     * @param aIsIMLog 是否 Im module
     */
    public void printLog(boolean aIsIMLog, String aLevel, String aTag, String aMsg) {
        // Messages sent before init, or after onDestroy, are dropped without notice.
        if (!isInit || aMsg == null) return;
        String newTag = (aIsIMLog ? IM_LOG_TAG : BIZ_LOG_TAG) + aTag;
        if (!isConsoleLogOpen) {
            log(aLevel, newTag, aMsg);
        } else {
            // A 1500-character message is logged as the pieces 0-700 and 700-1400 by the loop, and
            // then as 1400-1500 after it.
            if (aMsg.length() <= MAX_LENGTH) {
                /** 少于1条*/
                log(aLevel, newTag, aMsg);
            } else {
                int start = 0;
                int end = MAX_LENGTH;
                try {
                    while (aMsg.length() > end) {
                        log(aLevel, newTag, aMsg.substring(start, end));
                        start = end;
                        end = end + MAX_LENGTH;
                    }
                    log(aLevel, newTag, aMsg.substring(start, aMsg.length()));
                } catch (Exception e) {
                    XXLog.e("XXXXLog", e.getMessage());
                }
            }
        }
    }

    /**
     * 根据 level 记录日志
     */
    private void log(String aLevel, String aTag, String aMsg) {
        // Levels match without regard to case. A null level or any unknown level is logged at
        // debug.
        if ("e".equalsIgnoreCase(aLevel)) { // error
            XXLog.e(aTag, aMsg);
        } else if ("w".equalsIgnoreCase(aLevel)) {
            XXLog.w(aTag, aMsg);
        } else if ("i".equalsIgnoreCase(aLevel)) {
            XXLog.i(aTag, aMsg);
        } else if ("v".equalsIgnoreCase(aLevel)) {
            XXLog.v(aTag, aMsg);
        } else {
            XXLog.d(aTag, aMsg);
        }
    }

    public synchronized void appenderFlush() {
        if (isInit) {
            Log.appenderFlush(false);
        }
    }

    /**
     * Flushes before closing so buffered entries are written. Clearing isInit lets init open the
     * appender again.
     */
    public synchronized void onDestroy() {
        if (isInit) {
            Log.appenderFlush(false);
            Log.appenderClose();
            isInit = false;
        }
    }

    /**
     * The flag chooses the debug or release folder. Logs go to external storage when it is
     * mounted, and otherwise to the app's internal files directory.
     */
    private static String getLogPath(Context context, boolean aIsDebug) {
        // use for judge debug and release
        String logPath = "";
        String filePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        if (TextUtils.isEmpty(filePath)) {
            filePath = context.getFilesDir().getAbsolutePath();
        }

        if (aIsDebug) {
            logPath = filePath + "/dorbedor_app/xlog/debug";
        } else {
            logPath = filePath + "/dorbedor_app/xlog/release";
        }
        return logPath;
    }

    /**
     * Gives the cache folder for the Xlog appender, inside the app's cache directory, split into
     * debug and release the same way as the log path.
     */
    private static String getCachePath(Context context, boolean aIsDebug) {
        if (aIsDebug) {
            return context.getCacheDir() + "/xlog/debug";
        } else {
            return context.getCacheDir() + "/xlog/release";
        }
    }


}

/*
 * Connects the Flutter channel "com.qw.flutter.plugins/bugly" to the Bugly SDK. registerWith
 * installs the handler and then initializes Bugly with the application context. onMethodCall
 * routes setUserId, postCatchedException and checkUpgrade to CrashReport and Beta, matching method
 * names without regard to case. Every call, known or unknown, is answered with null after its
 * work, so Dart learns nothing about the outcome.
 */
package com.qw.dorbedor.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.qw.dorbedor.R;
import com.qw.dorbedor.utils.LogUtils;
import com.qw.dorbedor.utils.PackageUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class FlutterBuglyPlugins implements MethodChannel.MethodCallHandler {

    private static final String TAG = "FlutterBuglyPlugins";

    /**
     * 错误上报信息的message
     */
    private static final String FIELD_CRASH_MESSAGE = "crash_message";
    /**
     * 错误上报信息的detail
     */
    private static final String FIELD_CRASH_DETAIL = "crash_detail";
    /**
     * 错误上报的参数{key:value}
     */
    private static final String FIELD_CRASH_DATA = "crash_data";


    /**
     * 手动检查更新
     */
    private static final String FIELD_IS_MANUAL = "isManual";
    /**
     * 设置userId的key
     */
    private static final String FIELD_USER_ID = "userId";

    private static final String CHANNEL_NAME = "com.qw.flutter.plugins/bugly";
    /**
     * Bugly的APPID
     */
    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    /**
     * 检查更新
     */
    private static final String CHECK_UPGRADE = "checkUpgrade";

    /**
     * 设置userId方法
     */
    private static final String SET_USER_ID = "setUserId";
    /**
     * 异常上报
     */
    private static final String POST_CATCHED_EXCEPTION = "postCatchedException";

    /**
     * Each call creates a new channel and runs initBugly again; the application context is used so
     * that no Activity is held.
     */
    public static void registerWith(BinaryMessenger messenger, Context context) {
        MethodChannel channel = new MethodChannel(messenger, CHANNEL_NAME);
        channel.setMethodCallHandler(new FlutterBuglyPlugins());
        //bugly初始化
        initBugly(context.getApplicationContext());
    }



    @Override
    public void onMethodCall(MethodCall methodCall, final MethodChannel.Result result) {
        LogUtils.d(TAG, "onMethodCall:" + methodCall.method);

        // Case-insensitive, so "setuserid" also matches.
        if (SET_USER_ID.equalsIgnoreCase(methodCall.method)) {
            if (methodCall.hasArgument(FIELD_USER_ID)) {
                String userId = methodCall.argument(FIELD_USER_ID);
                setUserId(userId);
            }
        } else if (POST_CATCHED_EXCEPTION.equalsIgnoreCase(methodCall.method)) {
            postException(methodCall);
        } else if (CHECK_UPGRADE.equalsIgnoreCase(methodCall.method)){
            boolean isManual = false;
            if (methodCall.hasArgument(FIELD_IS_MANUAL)) {
                // Unboxed to a boolean, so the argument must be a bool; the default false means an
                // automatic check.
                isManual = methodCall.argument(FIELD_IS_MANUAL);
            }
            checkUpgrade(isManual);
        }
        // Reached for every method, including names that match no branch.
        result.success(null);
    }


    /**
     * 初始化Bugly
     */
    private static void initBugly(Context context) {
        //获取当前包名
        String packageName = context.getPackageName();
        //获取当前进程名
        String processName = PackageUtils.getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Only the main process, whose name equals the package name, uploads reports; a process
        // name that cannot be read is also treated as the upload process.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setAppVersion(getAppVersion(context));
        // 初始化Bugly
        //自动初始化升级模块
        Beta.autoInit = true;
        //启动时自动检查更新
        Beta.autoCheckUpgrade = true;
        // 设置自动检查更新的间隔周期，单位毫秒
        Beta.upgradeCheckPeriod = 20 * 1000;
        //设置初始化延迟时间，单位毫秒
        Beta.initDelay = 3000;
        //设置升级提示图标
        Beta.largeIconId = R.mipmap.ic_launcher;
        Beta.smallIconId = R.mipmap.ic_launcher;
        //显示被中断的升级弹窗
        Beta.showInterruptedStrategy = true;
        //关闭热修复
        Beta.enableHotfix = false;
        // The static Beta settings above are assigned before this call so that initialization sees
        // them: automatic upgrade checks every 20 * 1000 = 20000 ms after a 3000 ms start delay,
        // with hotfix disabled. The third argument is Bugly's debug flag, here false.
        Bugly.init(context, BUGLY_APP_ID, false, strategy);
        LogUtils.d(TAG, "bugly初始化完成");
    }

    /**
     * 执行检查更新
     * @param isManual 手动/自动
     */
    private void checkUpgrade(boolean isManual) {
        LogUtils.d(TAG, "checkUpgrade:" + isManual);
        // The second flag is always passed as false; only isManual varies between calls.
        boolean disableCheckSuccess = false;
        Beta.checkUpgrade(isManual, disableCheckSuccess);
    }


    /**
     * 获取更新信息
     */
    private UpgradeInfo getUpgradeInfo() {
        LogUtils.d(TAG, "getUpgradeInfo");
        // Returns Beta's current upgrade info directly, without triggering a check.
        return Beta.getUpgradeInfo();
    }

    /**
     * 设置userId
     */
    private void setUserId(String userId) {
        // Null or empty ids are ignored, so an earlier user id stays in place.
        if (!TextUtils.isEmpty(userId)) {
            LogUtils.d(TAG, "setUserId:" + userId);
            CrashReport.setUserId(userId);
        }
    }

    /**
     * 异常上报
     */
    private void postException(MethodCall methodCall){
        // crashMessage defaults to "" while crashDetail defaults to null; a missing or empty
        // detail ends the method without reporting anything.
        String crashMessage = "";
        if (methodCall.hasArgument(FIELD_CRASH_MESSAGE)) {
            crashMessage = methodCall.argument(FIELD_CRASH_MESSAGE);
        }
        String crashDetail = null;
        if (methodCall.hasArgument(FIELD_CRASH_DETAIL)) {
            crashDetail = methodCall.argument(FIELD_CRASH_DETAIL);
        }
        if (TextUtils.isEmpty(crashDetail)) {
            return;
        }
        Map<String, String> crashData = null;
        if (methodCall.hasArgument(FIELD_CRASH_DATA)) {
            // Optional key/value map attached to the report; null when absent.
            crashData = methodCall.argument(FIELD_CRASH_DATA);
        }
        // Reports with category 8 under the name "Flutter Exception", using the message, detail
        // and optional data map from Dart.
        CrashReport.postException(8,"Flutter Exception", crashMessage,
                crashDetail, crashData);
        LogUtils.d(TAG, "postException()");
    }

    /**
     * 获取当前版本号
     */
    private static String getAppVersion(Context context) {
        return "V" + PackageUtils.getVersionName(context) + "." + PackageUtils.getVersionCode(context);
    }
}

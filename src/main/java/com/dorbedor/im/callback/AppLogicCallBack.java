/*
 * Answers the Mars AppLogic layer's queries for account, device, file path and client version,
 * logging each query through IMLog. The account and device objects are built once in the
 * constructor, and the same instances are returned on every call.
 */
package com.dorbedor.im.callback;

import android.os.Build;

import com.dorbedor.im.IMClient;
import com.dorbedor.im.util.IMLog;
import com.dorbedor.im.util.MsgUtils;
import com.tencent.mars.app.AppLogic;

public class AppLogicCallBack implements AppLogic.ICallBack {
    private final String TAG = getClass().getSimpleName();
    /**
     * Manufacturer and model joined by a dash; the device type below is, for example, "android-30"
     * on SDK 30.
     */
    private static final String DEVICE_NAME = Build.MANUFACTURER+"-"+Build.MODEL;
    private static String DEVICE_TYPE = "android-"+ Build.VERSION.SDK_INT;
    private AppLogic.AccountInfo accountInfo;
    private AppLogic.DeviceInfo info;
    public AppLogicCallBack() {
        // Fixed account id 888888 and name "app-user", independent of any login data.
        accountInfo = new AppLogic.AccountInfo(888888L, "app-user");
        info = new AppLogic.DeviceInfo(DEVICE_NAME, DEVICE_TYPE);
    }

    @Override
    public String getAppFilePath() {

        // Recomputed from IMClient's context on each call rather than cached.
        String file = MsgUtils.getLogPath(IMClient.getInstance().getContext());
        IMLog.d(TAG, "getAppFilePath:" + file);

        return file;
    }

    @Override
    public AppLogic.AccountInfo getAccountInfo() {
        IMLog.d(TAG, "getAccountInfo");

        return accountInfo;
    }

    @Override
    public int getClientVersion() {
        IMLog.d(TAG, "getClientVersion");
        // Always reports version 0.
        return 0;
    }

    @Override
    public AppLogic.DeviceInfo getDeviceType() {
        IMLog.d(TAG, "getDeviceType");
        return info;
    }
}

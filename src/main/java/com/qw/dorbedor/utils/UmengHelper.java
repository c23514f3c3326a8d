/*
 * Registers the push agent with the given key and secret and keeps the deviceToken it returns in a
 * static field. Registration is asynchronous, so sDeviceToken stays null until onSuccess runs and
 * is never set by a failure.
 */
package com.qw.dorbedor.utils;

import android.content.Context;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * 友盟推送初始化：注册成功后保存 deviceToken，供 Flutter 通过 umeng_device_token 读取。
 */
public class UmengHelper {
    private static final String TAG = "UmengHelper";
    public static String umengAppKey = "YOUR_UMENG_RELEASE_APP_KEY";
    public static String umengAppSecret = "YOUR_UMENG_MESSAGE_SECRET";
    /*推送注册成功后的 deviceToken，注册前为 null*/
    public static String sDeviceToken;

    public static void init(Context context, String appKey, String appSecret) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setAppKeyAndSecret(appKey, appSecret);
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                LogUtils.i(TAG, "push register success, deviceToken = " + deviceToken);
                // Each successful registration overwrites the previously stored token.
                sDeviceToken = deviceToken;
            }

            @Override
            public void onFailure(String s, String s1) {
                // A failure only logs the two strings, and sDeviceToken keeps whatever it held
                // before.
                LogUtils.e(TAG, "push register failure: " + s + " " + s1);
            }
        });
    }
}

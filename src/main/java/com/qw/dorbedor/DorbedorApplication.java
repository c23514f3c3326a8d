/*
 * Application entry point. It keeps itself in a static field as the app-wide context, then starts
 * the analytics helper with its app key and secret.
 */
package com.qw.dorbedor;

import android.app.Application;
import android.os.Handler;

import com.qw.dorbedor.utils.UmengHelper;

import io.flutter.app.FlutterApplication;

import java.util.Map;

public class DorbedorApplication extends FlutterApplication {

    public static Map<String, String> initChannelMap = null;
    /*全局上下文*/
    public static Application sContext;
    /*渠道号通信*/
    public static Handler sChannelHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before UmengHelper.init runs, so code that starts from there can already read
        // sContext.
        sContext = this;

        UmengHelper.init(this,UmengHelper.umengAppKey, UmengHelper.umengAppSecret);
    }
}

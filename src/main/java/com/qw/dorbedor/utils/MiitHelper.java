/*
 * Asks the device identifier SDK for the OAID and passes it to an AppIdsUpdater. getId only starts
 * the SDK; any result arrives later in OnSupport, not as a return value.
 */
package com.qw.dorbedor.utils;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * 通过移动安全联盟的设备服务获取 OAID。不支持的设备不会回调。
 */
public class MiitHelper {
    private static final String TAG = "MiitHelper";

    public interface AppIdsUpdater {
        void onResult(String oaid);
    }

    /**
     * updater may be null, in which case the SDK is still initialised but the OAID is dropped.
     */
    public static void getId(Context context, final AppIdsUpdater updater) {
        int code = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                if (!isSupport || supplier == null) {
                    LogUtils.w(TAG, "OAID not supported");
                    return;
                }
                if (updater != null) {
                    updater.onResult(supplier.getOAID());
                }
            }
        });
        // The init code is only logged, so callers learn of a result solely through updater.
        LogUtils.d(TAG, "InitSdk code = " + code);
    }
}

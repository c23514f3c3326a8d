/*
 * Exposes the TXCloudVideoView created by the factory to Flutter as a platform view. It holds the
 * matching method call handler alongside that view.
 */
package com.dorbedor.pai.record.view;

import android.content.Context;
import android.view.View;

import com.dorbedor.pai.handler.RecordMethodCallHandlerImpl;
import com.dorbedor.pai.util.TLog;
import com.tencent.rtmp.ui.TXCloudVideoView;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class VideoRecordPreview implements PlatformView {
    private final String TAG = "VideoRecordPreview";
    private final TXCloudVideoView mLayoutVideoView;
    private final RecordMethodCallHandlerImpl methodCallHandler;

    public VideoRecordPreview(Context context, RecordMethodCallHandlerImpl methodCallHandler, TXCloudVideoView mTXCloudVideoView, Map<String, Object> map) {
        this.mLayoutVideoView = mTXCloudVideoView;
        this.methodCallHandler = methodCallHandler;
        TLog.i(TAG, "VideoRecordPreview 构造");
    }


    @Override
    public View getView() {
        TLog.i(TAG, "VideoRecordPreview getView");
        // This is the same instance the handler was built with, so frames drawn by the handler
        // appear here.
        return mLayoutVideoView;
    }

    @Override
    public void dispose() {
        // Only logs.
        TLog.e(TAG, "VideoRecordPreview dispose");
    }
}

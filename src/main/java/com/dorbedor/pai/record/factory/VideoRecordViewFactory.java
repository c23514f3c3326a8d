/*
 * Builds the native camera preview for each Flutter platform view. For each view id it creates one
 * TXCloudVideoView, wires a RecordMethodCallHandlerImpl to a channel named after that id, and
 * wraps the same view in a VideoRecordPreview that Flutter displays.
 */
package com.dorbedor.pai.record.factory;

import android.content.Context;

import com.dorbedor.pai.handler.RecordMethodCallHandlerImpl;
import com.dorbedor.pai.record.view.VideoRecordPreview;
import com.dorbedor.pai.util.TLog;
import com.tencent.rtmp.ui.TXCloudVideoView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class VideoRecordViewFactory extends PlatformViewFactory {
    private static final String CHANNEL_NAME_PREFIX = "plugins.dorbedor.paipai/video_record_viewId_";

    private final BinaryMessenger messenger;


    public VideoRecordViewFactory(BinaryMessenger messenger) {
        // Creation params from Dart are decoded with StandardMessageCodec, which is why a Dart map
        // reaches create as a java.util.Map.
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object params) {
        // View id 3 gives "plugins.dorbedor.paipai/video_record_viewId_3". The Dart side must open
        // exactly this name to reach the handler.
        String channelName = CHANNEL_NAME_PREFIX + viewId;
        TLog.e("VideoRecordViewFactory", "channelName:" + channelName);
        // This one view instance goes to both the handler and the preview, so whatever the handler
        // renders into it is what Flutter shows.
        TXCloudVideoView mTXCloudVideoView = new TXCloudVideoView(context);
        Map<String, Object> map = (Map<String, Object>) params;
        RecordMethodCallHandlerImpl methodCallHandler = new RecordMethodCallHandlerImpl(context, messenger, channelName, mTXCloudVideoView, map);
        return new VideoRecordPreview(context, methodCallHandler, mTXCloudVideoView, map);
    }
}

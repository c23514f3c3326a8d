/*
 * Builds the native view behind each Flutter video-editor widget. For every view id it creates a
 * VideoEditPreview from the creation arguments and attaches an EditMethodCallHandlerImpl to a
 * channel named for that id, so Dart calls on that channel drive that one preview. The messenger
 * is fixed at construction, while the activity can be swapped through setActivity.
 */
package com.dorbedor.pai.edit.factory;

import android.app.Activity;
import android.content.Context;

import com.dorbedor.pai.edit.view.VideoEditPreview;
import com.dorbedor.pai.handler.EditMethodCallHandlerImpl;
import com.dorbedor.pai.util.TLog;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class VideoEditViewFactory extends PlatformViewFactory {

    private static final String CHANNEL_NAME_PREFIX = "plugins.dorbedor.paipai/video_edit_viewId_";

    private final BinaryMessenger messenger;
    private Activity activity;

    public VideoEditViewFactory(BinaryMessenger messenger, Activity activity) {
        // StandardMessageCodec decodes the creation arguments sent from Dart, and create casts
        // them to a String-keyed map.
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.activity = activity;
    }

    /**
     * The stored activity is used only in the log line in create, so replacing it does not change
     * views that were already built.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // Each platform view gets its own channel, named by prefix plus viewId. For example,
        // viewId 3 gives "plugins.dorbedor.paipai/video_edit_viewId_3", so the Dart side must build
        // the same name.
        String channelName = CHANNEL_NAME_PREFIX + viewId;
        TLog.e("VideoEditFactory", "channelName:" + channelName + "   context" + context + "  activity:" + activity);
        Map<String, Object> params = (Map<String, Object>) args;
        VideoEditPreview videoEditPreview = new VideoEditPreview(context, params);
        // The handler is not kept in a field: its constructor registers it on the channel, and
        // that registration is how it receives calls for this view.
        new EditMethodCallHandlerImpl(context, messenger, channelName, videoEditPreview, params);
        return videoEditPreview;
    }
}

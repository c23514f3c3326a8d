/*
 * Serves as the Flutter platform view for the editor. Its view is a FrameLayout that stacks an
 * empty video container under a floating-layer group. The edit SDK gets the two children through
 * the getters and renders into them.
 */
package com.dorbedor.pai.edit.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dorbedor.pai.component.floatlayer.FloatLayerViewGroup;
import com.dorbedor.pai.util.TLog;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class VideoEditPreview implements PlatformView {

    private final String TAG = "VideoEditPreview";

    private FrameLayout mLayoutVideoView;
    private FloatLayerViewGroup floatLayerViewGroup;
    private FrameLayout viewParent;

    public VideoEditPreview(Context context, Map<String, Object> params) {
        viewParent = new FrameLayout(context);
        floatLayerViewGroup = new FloatLayerViewGroup(context);
        mLayoutVideoView = new FrameLayout(context);
        // FrameLayout draws children in the order they are added, so the video layout sits at the
        // bottom and the float layer is drawn over it.
        viewParent.addView(mLayoutVideoView);
        viewParent.addView(floatLayerViewGroup);
        TLog.i(TAG, "VideoEditPreview 构造");
    }

    public FrameLayout getLayoutVideoView() {
        return mLayoutVideoView;
    }

    public FloatLayerViewGroup getFloatLayerViewGroup() {
        return floatLayerViewGroup;
    }

    @Override
    public View getView() {
        TLog.i(TAG, "VideoEditPreview getView");
        // Flutter embeds this outer container, not either child, so both layers stay together.
        return viewParent;
    }

    @Override
    public void dispose() {
        // Nothing is released here. This method only logs.
        TLog.e(TAG, "VideoEditPreview dispose");
    }


}

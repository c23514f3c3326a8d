// Stand-in for Tencent LiteAV's TXCloudVideoView (not served): the view the SDK renders the
// camera preview into; here a plain FrameLayout with nothing drawn.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }
}

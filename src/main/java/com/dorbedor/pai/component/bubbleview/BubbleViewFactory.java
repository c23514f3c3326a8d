/*
 * Returns a new BubbleView for the given context on every call; nothing is cached.
 */
package com.dorbedor.pai.component.bubbleview;

import android.content.Context;

/**
 * 创建气泡字幕 View
 */
public class BubbleViewFactory {

    public static BubbleView newOperationView(Context context) {
        return new BubbleView(context);
    }
}

/*
 * Mutable holder passed to BubbleView.setBubbleParams. createDefaultParams fills in only the text
 * and leaves the bubble image and material null, so BubbleView draws plain text.
 */
package com.dorbedor.pai.component.bubbleview;

import android.graphics.Bitmap;

import com.dorbedor.pai.component.bean.TCSubtitleInfo;

/**
 * 气泡字幕 View 的参数：文字、气泡图片、所用素材
 */
public class BubbleViewParams {
    public String text;
    public Bitmap bubbleBitmap;
    public TCSubtitleInfo wordParamsInfo;

    public static BubbleViewParams createDefaultParams(String text) {
        BubbleViewParams params = new BubbleViewParams();
        params.text = text;
        return params;
    }
}

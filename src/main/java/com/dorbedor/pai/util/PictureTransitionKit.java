/*
 * Wraps the TXVideoEditer picture-slideshow calls, fixing the frame rate for picture lists and
 * mapping unknown transition codes to the default.
 */
package com.dorbedor.pai.util;

import android.graphics.Bitmap;

import com.tencent.ugc.TXVideoEditer;

import java.util.List;

/**
 * 图片转场
 */
public class PictureTransitionKit {
    /*转场类型 1:左右滑动 2:上下滑动 3:放大 4:缩小 5:旋转缩放 6:淡入淡出*/
    private static final int TRANSITION_MIN = 1;
    private static final int TRANSITION_MAX = 6;
    public static final int TRANSITION_DEFAULT = 6;
    /**
     * Frame rate passed with every picture list; callers cannot choose it.
     */
    private static final int PICTURE_FPS = 20;

    /**
     * 不认识的转场按淡入淡出
     */
    public static int checkTransition(int transitionType) {
        // Example: 0 or 7 become 6, while 3 passes through unchanged.
        return transitionType >= TRANSITION_MIN && transitionType <= TRANSITION_MAX ? transitionType : TRANSITION_DEFAULT;
    }

    /**
     * @return 0 成功，-1 图片不可用
     */
    public static int setPictureList(TXVideoEditer editer, List<Bitmap> bitmaps) {
        return editer.setPictureList(bitmaps, PICTURE_FPS);
    }

    /**
     * @return 设置转场后的视频时长(毫秒)
     */
    public static long pictureTransition(TXVideoEditer editer, int transitionType) {
        return editer.setPictureTransition(transitionType);
    }
}

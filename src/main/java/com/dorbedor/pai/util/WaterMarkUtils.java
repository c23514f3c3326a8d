/*
 * Computes where a watermark goes on an edited video, as fractions of the frame size so the
 * placement does not depend on pixel size. A resolution code is turned into a width and height,
 * and the watermark's size and margin in dp are turned into pixels for the target screen. The x
 * and y values place the watermark's top-left corner so that the mark ends one padding away from
 * the right and bottom edges.
 */
package com.dorbedor.pai.util;

import com.tencent.ugc.TXVideoEditConstants;

import java.util.ArrayList;
import java.util.List;

public class WaterMarkUtils {

    private static final float GLOBAL_WIDTH_HEIGHT_RATIO = 1.47f; //全局水印宽度除高度的比值

    /**
     * 获取相对于右下角的水印 TextRect
     */
    public static TXVideoEditConstants.TXRect getWaterGlobalMarkTXRect(int videoResolution) {
        // Unknown resolutions fall back to 540x960, so any int is accepted.
        List<Integer> wh = getVideoResolution(videoResolution);
        int videoWidth = wh.get(0);
        int videoHeight = wh.get(1);

        float padding = DisplayUtils.dpToPx(9f);
        float waterMarkWidth = DisplayUtils.dpToPx(26f);
        float waterMarkHeight = DisplayUtils.dpToPx(18f);

        TLog.i("WaterMarkUtils", "waterMarkWidth:" + waterMarkWidth + "  waterMarkHeight:" + waterMarkHeight);

        TXVideoEditConstants.TXRect imageRect = new TXVideoEditConstants.TXRect();
        // Each value is a share of the frame size. With 540x960, a 78px mark and 27px padding,
        // width is 78/540 ≈ 0.144 and x is (540-78-27)/540 ≈ 0.806.
        imageRect.width = waterMarkWidth / videoWidth;
        imageRect.x = (videoWidth - waterMarkWidth - padding) / videoWidth; // 左上角 x 坐标
        imageRect.y = (videoHeight - waterMarkHeight - padding) / videoHeight; // 左上角 y 坐标

        TLog.i("WaterMarkUtils", "getWaterGlobalMarkTXRect  waterMarkWidth:" + waterMarkWidth +
                "   waterMarkHeight:" + waterMarkHeight + "   width:" + imageRect.width + "   x:" + imageRect.x + "  y:" + imageRect.y);
        return imageRect;
    }


    /**
     * Returns the pair as width first and height second, because the caller reads them by index 0
     * and 1. Code 0 maps to 360x640, code 1 to 480x854 and code 3 to 720x1280.
     */
    private static List<Integer> getVideoResolution(int videoResolution) {
        List<Integer> wh = new ArrayList<>();
        switch (videoResolution) {
            case 0:
                wh.add(360);
                wh.add(640);
                break;
            case 1:
                wh.add(480);
                wh.add(854);
                break;
            case 3:
                wh.add(720);
                wh.add(1280);
                break;
            default:
                wh.add(540);
                wh.add(960);
        }
        return wh;
    }
}

// Stand-in for Tencent ttpic's VideoFilterUtil (not served).
package com.tencent.ttpic.openapi.util;

public class VideoFilterUtil {
    /** 角度取最近的 0 / 90 / 180 / 270 */
    public static int get4DirectionAngle(double angle) {
        int a = (int) Math.round(angle) % 360;
        if (a < 0) {
            a += 360;
        }
        return ((a + 45) / 90 * 90) % 360;
    }
}

/*
 * Maps a static filter type to its lookup-table image and decodes the drawable again on every call
 * through the application context.
 */
package com.dorbedor.pai.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorbedor.pai.R;

/**
 * 静态滤镜：滤镜类型对应的颜色查找表图片
 */
public class StaticFilterUtils {
    public static final int STATIC_FILTER_TYPE_NONE = 0;

    /*类型 1..n 的查找表*/
    private static final int[] FILTER_LUT_RES = {
            R.drawable.filter_lut_1, R.drawable.filter_lut_2, R.drawable.filter_lut_3
    };

    /**
     * 无滤镜或未知类型返回 null
     */
    public static Bitmap getStaticFilterBitmapForType(int filterType) {
        // Type n uses entry n-1, so with three tables only types 1 to 3 decode; 0, negative values
        // and 4 or more give null.
        if (filterType <= STATIC_FILTER_TYPE_NONE || filterType > FILTER_LUT_RES.length) {
            return null;
        }
        return BitmapFactory.decodeResource(UGCKit.getAppContext().getResources(), FILTER_LUT_RES[filterType - 1]);
    }
}

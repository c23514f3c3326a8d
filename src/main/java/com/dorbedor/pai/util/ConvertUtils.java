package com.dorbedor.pai.util;

import com.alibaba.fastjson.JSON;
import com.dorbedor.pai.record.param.RecordParams;

/**
 * Flutter 参数转换
 */
public class ConvertUtils {
    private static final String TAG = "ConvertUtils";

    /**
     * null 视为 false
     */
    public static boolean toBoolValue(Boolean value) {
        return value != null && value;
    }

    /**
     * null 视为 0
     */
    public static int numberToIntValue(Number value) {
        return value == null ? 0 : value.intValue();
    }

    public static float numberToFloatValue(Number value) {
        return value == null ? 0f : value.floatValue();
    }

    /**
     * 解析失败返回 null
     */
    private static <T> T parseObject(String text, Class<T> clazz) {
        try {
            return JSON.parseObject(text, clazz);
        } catch (Exception e) {
            TLog.e(TAG, "parseObject:" + e.getMessage());
        }
        return null;
    }

    public static RecordParams parseToRecordConfig(String json) {
        return parseObject(json, RecordParams.class);
    }
}

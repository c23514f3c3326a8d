/*
 * Turns loosely typed values and JSON strings into Java primitives and parameter beans. The
 * primitive helpers map null to a fixed default instead of unboxing it. The parse helpers use
 * fastjson and log and return null when parsing throws, so callers check for null rather than
 * catching.
 */
package com.dorbedor.pai.util;

import com.alibaba.fastjson.JSON;
import com.dorbedor.pai.bean.VideoBean;
import com.dorbedor.pai.component.bean.TCBubbleInfo;
import com.dorbedor.pai.edit.param.ImageParams;
import com.dorbedor.pai.edit.param.VideoParams;
import com.dorbedor.pai.record.param.RecordParams;

import java.util.List;

/**
 * Flutter 参数转换
 */
public class ConvertUtils {
    private static final String TAG = "ConvertUtils";

    /**
     * null 视为 false
     */
    public static boolean toBoolValue(Boolean value) {
        // Short-circuits before unboxing, so a null Boolean never throws.
        return value != null && value;
    }

    /**
     * null 视为 defaultValue
     */
    public static boolean toBoolValue(Boolean value, boolean defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * null 或不是整数视为 0
     */
    public static int numberToIntValue(String value) {
        try {
            // Integer.parseInt throws NumberFormatException for null as well, so null, "12.5" and
            // " 3" all give 0.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * null 视为 0
     */
    public static int numberToIntValue(Number value) {
        // Fractions are truncated toward zero, so 2.9 gives 2 and -2.9 gives -2; a Long outside
        // int range wraps.
        return value == null ? 0 : value.intValue();
    }

    public static float numberToFloatValue(Number value) {
        // A Double is narrowed to the nearest float.
        return value == null ? 0f : value.floatValue();
    }

    /**
     * null 视为 defaultValue
     */
    public static float numberToFloatValue(Number value, float defaultValue) {
        return value == null ? defaultValue : value.floatValue();
    }

    /**
     * 解析失败返回 null
     */
    private static <T> T parseObject(String text, Class<T> clazz) {
        // Catches any exception fastjson raises, so a malformed string reaches the caller as null.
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

    public static VideoParams parseToVideoParams(String json) {
        return parseObject(json, VideoParams.class);
    }

    public static ImageParams parseToImageParams(String json) {
        return parseObject(json, ImageParams.class);
    }

    public static TCBubbleInfo parseToBubbleInfo(String json) {
        return parseObject(json, TCBubbleInfo.class);
    }

    /**
     * VideoBean 的 JSON 数组，解析失败返回 null
     */
    public static List<VideoBean> parseJoinVideoBeans(String json) {
        try {
            // Follows the same null-on-failure rule as parseObject, but needs parseArray because
            // the input is a JSON array.
            return JSON.parseArray(json, VideoBean.class);
        } catch (Exception e) {
            TLog.e(TAG, "parseJoinVideoBeans:" + e.getMessage());
        }
        return null;
    }
}

/*
 * Helpers for the messaging layer: finding the log directory, testing for the Android main thread,
 * turning server JSON into beans with fastjson, making compact UUIDs and turning nullable boxed
 * values into primitives. The parsing helpers swallow exceptions and return null, so callers must
 * check the result.
 */
package com.dorbedor.im.util;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dorbedor.im.bean.RespBean;
import com.dorbedor.im.bean.RoomID;
import com.dorbedor.im.bean.SendMsgBean;

import java.io.File;
import java.util.UUID;

public class MsgUtils {

    /**
     * Shared cache for getLogPath; it stays null until the first call.
     */
    private static String LOG_PATH;

    /**
     * Cached after the first call, so context is used only once. Example result: "<external
     * root>/dorbedor_app/xlog".
     */
    public static String getLogPath(Context context) {
        if (TextUtils.isEmpty(LOG_PATH)) {
            String path = null;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            // When external storage is not mounted, path stays null and the app's internal files
            // directory is used instead.
            LOG_PATH = (TextUtils.isEmpty(path) ? context.getFilesDir().getAbsolutePath() : path) + File.separator + "dorbedor_app/xlog";
        }
        return LOG_PATH;
    }


    /**
     * 判断当前线程是否为主线程
     *
     * @return 是否是主线程
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Any exception thrown by fastjson is printed and mapped to null.
     */
    private static <T> T parseObject(String text, Class<T> clazz) {
        try {
            return JSON.parseObject(text, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SendMsgBean parseToMsgSendBean(String text) {
        return parseObject(text, SendMsgBean.class);
    }


    /**
     * 解析服务器响应到RespBean对象中
     *
     * @param text 能被解析成RespBean对象的json字符串
     * @return RespBean 响应内容对象，解析失败时为null
     */
    public static RespBean parseToMsgRespBean(String text) {
        return parseObject(text, RespBean.class);
    }

    /**
     * Null when parsing fails; otherwise whatever getMsgId returns, which may itself be null.
     */
    public static String getRespMsgUUid(String text) {
        RespBean bean = parseToMsgRespBean(text);
        if (bean != null) {
            return bean.getMsgId();
        }
        return null;
    }

    /**
     * 生成去掉连字符的随机UUID
     *
     * @return 唯一标识
     */
    public static String getUUID() {
        // Removing the four hyphens leaves 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * The parsed bean is checked for null before its room id is read, and the result is null on
     * any failure.
     */
    public static String parseToRoomId(String text) {
        String roomId = null;
        try {
            RoomID bean = JSON.parseObject(text, RoomID.class);
            if (bean != null) {
                roomId = bean.getRoomId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return roomId;
    }


    /**
     * Null maps to false, and the number helpers below map null to zero, so missing JSON fields
     * read as default values.
     */
    public static boolean toBoolValue(Boolean value) {
        return value != null ? value : false;
    }

    public static int numberToIntValue(Number value) {
        return value != null ? value.intValue() : 0;
    }

    public static long numberToLongValue(Number value) {
        return value != null ? value.longValue() : 0L;
    }

    public static float numberToFloatValue(Number value) {
        return value != null ? value.floatValue() : 0f;
    }
}

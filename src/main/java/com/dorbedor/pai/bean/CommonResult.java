/*
 * Map-shaped reply built only through the static factories, because the constructor is private. A
 * code of 0 marks success, and the fail variants also add a message. The instance setters put one
 * entry and return this, so calls can be chained.
 */
package com.dorbedor.pai.bean;

import java.util.HashMap;

public class CommonResult extends HashMap<String, Object> {

    private CommonResult() {
    }

    public static CommonResult success() {
        CommonResult result = new CommonResult();
        result.put("code", 0);
        return result;
    }

    /**
     * Returns the same map as success, with code 0.
     */
    public static CommonResult notImplemented() {
        return success();
    }

    public static CommonResult fail(int code) {
        CommonResult result = new CommonResult();
        result.put("code", code);
        result.put("message", "失败");
        return result;
    }

    public static CommonResult fail(int code, String message) {
        CommonResult result = new CommonResult();
        result.put("code", code);
        result.put("message", message);
        return result;
    }

    /**
     * Starts empty, with no code entry at all.
     */
    public static CommonResult obtain() {
        return new CommonResult();
    }

    public static CommonResult obtain(String key, Object value) {
        CommonResult result = new CommonResult();
        result.put(key, value);
        return result;
    }

    public CommonResult data(String key, Object value) {
        put(key, value);
        return this;
    }

    public CommonResult message(String msg) {
        put("message", msg);
        return this;
    }

    public CommonResult setPlayStatus(Object playStatus) {
        put("isPlaying", playStatus);
        return this;
    }

    public CommonResult setRecordStatus(Object status) {
        put("recordStatus", status);
        return this;
    }
}

/*
 * Holds a bubble material's id and the path of its bubble image. checkData reports whether both
 * are set, and because it uses TextUtils.isEmpty, a null and an empty string both count as
 * missing.
 */
package com.dorbedor.pai.component.bean;

import android.text.TextUtils;

/**
 * 气泡字幕素材：id 和已下载的气泡图片路径
 */
public class TCBubbleInfo {
    private String id;
    private String bubblePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBubblePath() {
        return bubblePath;
    }

    public void setBubblePath(String bubblePath) {
        this.bubblePath = bubblePath;
    }

    /**
     * id 和气泡图片路径都不能为空
     */
    public boolean checkData() {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(bubblePath);
    }
}

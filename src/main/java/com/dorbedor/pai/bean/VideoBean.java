/*
 * A plain record of one video clip; toString prints the path, uri and duration on one line.
 */
package com.dorbedor.pai.bean;

/**
 * 视频片段：文件路径、Android Q 及以上使用的 uri、时长(毫秒)
 */
public class VideoBean {
    public String path;
    public String uri;
    public long duration;

    @Override
    public String toString() {
        return "VideoBean{path='" + path + "', uri='" + uri + "', duration=" + duration + '}';
    }
}

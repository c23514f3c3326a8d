/*
 * Mutable holder for the outcome of a composed video: a success flag that starts true, the
 * duration, the frame size and the output video and cover paths, with a toString that lists every
 * field.
 */
package com.dorbedor.pai.bean;

public final class VideoInfo {
    public boolean isSuccess = true;
    public long duration;
    public int width;
    public int height;
    public String videoPath;
    public String coverPath;

    @Override
    public String toString() {
        return "合成后的视频详情信息{" +
                "isSuccess=" + isSuccess +
                ", duration=" + duration +
                ", width=" + width +
                ", height=" + height +
                ", videoPath='" + videoPath + '\'' +
                ", coverPath='" + coverPath + '\'' +
                '}';
    }
}

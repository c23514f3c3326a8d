/*
 * Plain holder for a background music track's path, name, time range, duration and volume.
 */
package com.dorbedor.pai.record.param;

public class MusicInfo {
    public String path;
    public String name;
    public long startTime = 0;
    public long endTime;
    public long duration;
    public float bgmVolume = 1;  // bgm音量
}

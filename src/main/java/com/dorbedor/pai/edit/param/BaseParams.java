/*
 * Holds the composition settings shared by image and video editing: background music path, effect,
 * static filter and the two volume levels. Subclasses add their media source and decide through
 * checkParams whether the set is usable. Sentinel defaults mark "not chosen": an effectType of -1,
 * or a filterType equal to the no-filter constant, and hasEffect and hasStaticFilterEffect test
 * against those sentinels.
 */
package com.dorbedor.pai.edit.param;

import com.dorbedor.pai.util.StaticFilterUtils;

/**
 * 合成参数
 */
public abstract class BaseParams {
    /**
     * BGM路径
     */
    public String bgmPath;
    /**
     * 效果参数
     */
    public int effectType = -1;
    /**
     * 静态滤镜
     */
    public int filterType = StaticFilterUtils.STATIC_FILTER_TYPE_NONE;
    /**
     * BGMVolume
     */
    public float volume = 0.5f;
    /**
     * Mic Volume
     */
    public float micVolume = 0.5f;

    /**
     * Each subclass returns whether its media input is complete enough to compose, for example a
     * minimum number of images or a video with a positive duration.
     */
    public abstract boolean checkParams();

    public String getBgmPath() {
        return bgmPath;
    }

    public void setBgmPath(String bgmPath) {
        this.bgmPath = bgmPath;
    }

    public int getEffectType() {
        return effectType;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getMicVolume() {
        return micVolume;
    }

    public void setMicVolume(float micVolume) {
        this.micVolume = micVolume;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    /**
     * Only the exact value -1 counts as "no effect". Any other number, including another negative
     * value such as -2, is treated as an effect.
     */
    public boolean hasEffect() {
        return effectType != -1;
    }

    /**
     * This compares against the same no-filter constant used as the field default, so a freshly
     * built params object reports no filter.
     */
    public boolean hasStaticFilterEffect(){
        return filterType != StaticFilterUtils.STATIC_FILTER_TYPE_NONE;
    }

    @Override
    public String toString() {
        // The output includes all five base fields, so it can be used to log the settings of
        // either subclass.
        return "BaseParams{" +
                "bgmPath='" + bgmPath + '\'' +
                ", effectType=" + effectType +
                ", filterType=" + filterType +
                ", volume=" + volume +
                ", micVolume=" + micVolume +
                '}';
    }
}

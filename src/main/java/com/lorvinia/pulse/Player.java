package com.lorvinia.pulse;

/**
 * 播放器的 Java 端对象, nativeHandle 指向 native 播放器
 */
public class Player {
    protected long nativeHandle;

    public Player() {
    }

    /**
     * 关闭播放器, 默认即释放
     */
    public void close() {
        release();
    }

    /**
     * 释放后句柄不再使用
     */
    public void release() {
        nativeHandle = 0;
    }
}

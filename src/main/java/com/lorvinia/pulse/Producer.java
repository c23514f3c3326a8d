package com.lorvinia.pulse;

/**
 * 导出器的 Java 端对象, nativeHandle 指向 native 导出器
 */
public class Producer {
    protected long nativeHandle;

    public Producer() {
    }

    /**
     * 关闭导出器, 默认即释放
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

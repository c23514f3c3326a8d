package com.example.bylink_statistics_plugin.sdk

/**
 * Callbacks for SDK errors and logging. The method errer keeps its declared spelling, and
 * implementers must override it under that name.
 */
interface QAHandler {
    /**
     * 报错信息
     *
     * @param error 错误信息
     */
    fun errer(error: QAError?)

    /**
     * 请求日志等级
     *
     * @return 日志等级
     */
    fun wantLogLevel(): QALogLevel

    /**
     * 输出日志
     *
     * @param logLevel 日志等级
     * @param tag 日志标签
     * @param message 日志信息
     */
    fun log(logLevel: QALogLevel, tag: String, message: String)
}

package com.example.bylink_statistics_plugin.sdk

/**
 * Declared from most to least verbose. NOLOG, last, turns output off.
 */
enum class QALogLevel {
    VERBOSE, // 冗长
    DEBUG, // 调试
    INFO, // 提示
    WARN, // 警告
    ERROR, // 错误
    NOLOG, // 不输出日志
}

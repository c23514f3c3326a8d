/*
 * Defines the SDK's error codes, each with a numeric code and a display message. Codes 1 to 3
 * cover key and initialisation state, 10 and 11 reject event and property names outside letters,
 * digits and inner underscores, and 50 marks a failed report upload. The numbers are not
 * contiguous, so code values must not be treated as ordinals. QAError carries one of these
 * together with optional extra text.
 */
package com.example.bylink_statistics_plugin.sdk

enum class QAErrorCode private constructor(val code: Int, val message: String) {
    /**
     * 签名错误。可能是 token 错误或超时
     */
    TokenInvalid(1, "签名错误。可能是Token错误或超时，需要重新设置正确的SecretKey和AccessKey"),
    /**
     * 还未调用 startWithConfigOptions 方法初始化 SDK
     */
    InitedInvalid(2, "请先调用QuwanAnalyticsAPI.startWithConfigOptions()方法初始化SDK"),
    /**
     * SDK 已经初始化，请勿重复调用 QuwanAnalyticsAPI.startWithConfigOptions() 方法
     */
    HasBeenInited(3, "SDK已经初始化，请勿重复调用QuwanAnalyticsAPI.startWithConfigOptions()方法"),
    /**
     * 事件名不符合要求。只能由大小字母，数字，下划线组成，下划线不能作为开始或者结尾字符，不得有其它符号
     */
    EventNameInvalid(10, "事件名不符合要求：只能由大小字母，数字，下划线组成，下划线不能作为开始或者结尾字符，不得有其它符号"),
    /**
     * 属性名不符合要求。只能由大小字母，数字，下划线组成，下划线不能作为开始或者结尾字符，不得有其它符号
     */
    PropertyNameInvalid(11, "属性名不符合要求：只能由大小字母，数字，下划线组成，下划线不能作为开始或者结尾字符，不得有其它符号"),
    /**
     * HTTP 上报异常
     */
    HttpInvalid(50, "上报数据异常"),
}

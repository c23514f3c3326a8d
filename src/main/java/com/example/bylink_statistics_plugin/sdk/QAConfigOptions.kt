/*
 * Holds the SDK start settings; the plugin fills version data and elementIdPrefix and leaves
 * compress at ZLIB and encode at BASE64.
 */
package com.example.bylink_statistics_plugin.sdk

data class QAConfigOptions(
    val appVersion: String,
    val appBuildNumber: Number,
    val compress: QACompressType = QACompressType.ZLIB,
    val encode: QAEncodeType = QAEncodeType.BASE64,
    val elementIdPrefix: String = "",
)

/*
 * Lists the compression modes for reported data; QAConfigOptions defaults to ZLIB.
 */
package com.example.bylink_statistics_plugin.sdk

enum class QACompressType {
    NONE,
    ZLIB,
    GZIP,
}

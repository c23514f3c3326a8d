/*
 * Lists the encodings for reported data; QAConfigOptions defaults to BASE64.
 */
package com.example.bylink_statistics_plugin.sdk

enum class QAEncodeType {
    NONE,
    BASE64,
}

/*
 * Pairs an error code with optional extra text, the value QAHandler.errer receives.
 */
package com.example.bylink_statistics_plugin.sdk

data class QAError(val code: QAErrorCode, val extendMessage: String? = null)

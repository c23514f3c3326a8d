/*
 * A process-wide relay between the SDK's internal code and one registered QAHandler.
 */
package com.example.bylink_statistics_plugin.sdk.inner

import android.util.Log
import com.example.bylink_statistics_plugin.sdk.QAError
import com.example.bylink_statistics_plugin.sdk.QAErrorCode
import com.example.bylink_statistics_plugin.sdk.QAHandler
import com.example.bylink_statistics_plugin.sdk.QALogLevel

/**
 * 把错误和日志转给注册的 QAHandler; 没有 handler 时日志输出到 logcat
 */
object RedirectHandler {
    @Volatile
    private var handler: QAHandler? = null

    fun registerHandler(handler: QAHandler) {
        this.handler = handler
    }

    fun unregisterHandler() {
        handler = null
    }

    /**
     * With no handler, errors are dropped, whereas log falls back to logcat.
     */
    fun error(code: QAErrorCode, extendMessage: String? = null) {
        handler?.errer(QAError(code, extendMessage))
    }

    fun log(logLevel: QALogLevel, tag: String, message: String) {
        if (logLevel == QALogLevel.NOLOG) {
            return
        }
        // Read once into a local so a concurrent unregister cannot null it between the check and
        // the call.
        val h = handler
        if (h == null) {
            // VERBOSE..ERROR 对应 Log.VERBOSE(2)..Log.ERROR(6)
            Log.println(Log.VERBOSE + logLevel.ordinal, tag, message)
        } else if (logLevel.ordinal >= h.wantLogLevel().ordinal) {
            // Filtering relies on QALogLevel's declaration order: levels at or after the handler's
            // wanted level pass.
            h.log(logLevel, tag, message)
        }
    }
}

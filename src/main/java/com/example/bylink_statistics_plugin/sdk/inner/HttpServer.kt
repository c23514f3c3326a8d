/*
 * Each call sends one POST on a new thread and invokes the callback on that worker thread, not on
 * the caller's thread.
 */
package com.example.bylink_statistics_plugin.sdk.inner

import com.example.bylink_statistics_plugin.sdk.QAErrorCode
import com.example.bylink_statistics_plugin.sdk.QALogLevel
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import kotlin.concurrent.thread

/**
 * 上报请求: 在后台线程 POST, 结束时回调一次, HTTP 200 为成功;
 * 失败时报错给 RedirectHandler: 401 为 TokenInvalid, 其它应答或异常为 HttpInvalid
 */
object HttpServer {
    private const val TAG = "HttpServer"

    fun post(url: String, body: String, callback: (Boolean) -> Unit) {
        thread {
            val ret = try {
                // 发送时对 query 做百分号编码 (空格、中文等), 签名仍按未编码的 query 计算
                val u = URL(url)
                // The five-argument URI constructor quotes illegal characters in the path and
                // query, and toASCIIString percent-encodes non-ASCII ones; a space becomes %20.
                val conn = URL(URI(u.protocol, u.authority, u.path, u.query, null).toASCIIString())
                    .openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.doOutput = true
                // Ten seconds each for connecting and for reading the response.
                conn.connectTimeout = 10000
                conn.readTimeout = 10000
                conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8")
                // use closes the stream after writing the body; responseCode then waits for the
                // server's answer.
                conn.outputStream.use { it.write(body.toByteArray()) }
                val code = conn.responseCode
                conn.disconnect()
                if (code == HttpURLConnection.HTTP_OK) {
                    RedirectHandler.log(QALogLevel.DEBUG, TAG, "post $url code:$code")
                } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    error(QAErrorCode.TokenInvalid, "post $url code:$code")
                } else {
                    error(QAErrorCode.HttpInvalid, "post $url code:$code")
                }
                // Only exactly 200 counts; other 2xx codes such as 204 are reported as HttpInvalid
                // and give false.
                code == HttpURLConnection.HTTP_OK
            } catch (e: Exception) {
                error(QAErrorCode.HttpInvalid, "post $url error:$e")
                false
            }
            // Reached on both the success and the exception path.
            callback(ret)
        }
    }

    /**
     * Reports to the registered handler first and then logs at ERROR, so a failure still reaches
     * logcat when no handler is registered.
     */
    private fun error(code: QAErrorCode, message: String) {
        RedirectHandler.error(code, message)
        RedirectHandler.log(QALogLevel.ERROR, TAG, "${code.name} $message")
    }
}

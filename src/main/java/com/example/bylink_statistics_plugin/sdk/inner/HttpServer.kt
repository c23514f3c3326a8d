package com.example.bylink_statistics_plugin.sdk.inner

import com.example.bylink_statistics_plugin.sdk.QALogLevel
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * 上报请求: 在后台线程 POST, 结束时回调一次, HTTP 200 为成功
 */
object HttpServer {
    private const val TAG = "HttpServer"

    fun post(url: String, body: String, callback: (Boolean) -> Unit) {
        thread {
            val ret = try {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.connectTimeout = 10000
                conn.readTimeout = 10000
                conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8")
                conn.outputStream.use { it.write(body.toByteArray()) }
                val code = conn.responseCode
                conn.disconnect()
                RedirectHandler.log(QALogLevel.DEBUG, TAG, "post $url code:$code")
                code == HttpURLConnection.HTTP_OK
            } catch (e: Exception) {
                RedirectHandler.log(QALogLevel.WARN, TAG, "post $url error:$e")
                false
            }
            callback(ret)
        }
    }
}

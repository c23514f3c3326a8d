/*
 * Compresses a string's UTF-8 bytes into a complete gzip stream held in memory.
 */
package com.example.bylink_statistics_plugin.sdk.inner

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/**
 * gzip 压缩
 */
object GzipUtils {
    fun zip(data: String): ByteArray {
        val out = ByteArrayOutputStream()
        // use closes the gzip stream before toByteArray, which writes the trailer.
        GZIPOutputStream(out).use { it.write(data.toByteArray()) }
        return out.toByteArray()
    }
}

/*
 * Compresses a string's UTF-8 bytes into a zlib-wrapped deflate stream held in memory.
 */
package com.example.bylink_statistics_plugin.sdk.inner

import java.io.ByteArrayOutputStream
import java.util.zip.DeflaterOutputStream

/**
 * zlib 压缩
 */
object ZlibUtils {
    fun compress(data: String): ByteArray {
        val out = ByteArrayOutputStream()
        // A default Deflater writes the zlib header and checksum rather than raw deflate.
        DeflaterOutputStream(out).use { it.write(data.toByteArray()) }
        return out.toByteArray()
    }
}

/*
 * Computes HMAC-SHA256 over a string with a raw byte key and renders the result as lowercase hex.
 */
package com.example.bylink_statistics_plugin.sdk.inner

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * 请求签名: HmacSHA256 及其小写十六进制形式
 */
object AwsHmacSha256 {
    fun hmacSHA256(key: ByteArray, data: String): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key, "HmacSHA256"))
        // Kotlin's toByteArray encodes as UTF-8, so non-ASCII data is signed by its UTF-8 bytes.
        return mac.doFinal(data.toByteArray())
    }

    fun hex(bytes: ByteArray): String {
        // Each byte becomes two hex digits, so 32 bytes give 64 characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}

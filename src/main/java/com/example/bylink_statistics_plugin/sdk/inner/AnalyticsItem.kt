/*
 * Assembles one event as a JSON string with fixed top-level keys, nesting properties and lib as
 * objects.
 */
package com.example.bylink_statistics_plugin.sdk.inner

import org.json.JSONObject

/**
 * 一条事件的 JSON
 */
object AnalyticsItem {
    fun analyticsItemJson(
        typeStr: String,
        eventStr: String,
        distinctID: String,
        time: Long,
        appName: String,
        properties: Map<String, Any?>,
        libInfo: Map<String, String>,
        originID: String?,
    ): String {
        val json = JSONObject()
        json.put("type", typeStr)
        json.put("event", eventStr)
        json.put("distinct_id", distinctID)
        json.put("time", time)
        json.put("app_name", appName)
        json.put("properties", JSONObject(properties))
        json.put("lib", JSONObject(libInfo))
        // When originID is null, origin_id is left out entirely instead of being written as JSON
        // null.
        originID?.let { json.put("origin_id", it) }
        return json.toString()
    }
}

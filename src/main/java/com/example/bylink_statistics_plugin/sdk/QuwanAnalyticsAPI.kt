/*
 * Queues analytics events as JSON strings in a named MMKV store and uploads them in signed,
 * compressed batches to a configured HTTP endpoint. Public tracking calls hand their arguments to
 * track(), which validates names and builds the event on a background coroutine, then appends it
 * through saveItemJSONString under the next sequential index. A ticker coroutine, and explicit
 * flush() calls, run sendData(), which reads a window of indexes, posts it through httpPost() and
 * deletes the sent keys only when the upload succeeds. The queue state is startIndex, endIndex,
 * sendingIndex and resetCount, plus their persisted copies in MMKV. startWithConfigOptions must
 * run first; until then most public methods report InitedInvalid and return without doing
 * anything.
 */
package com.example.bylink_statistics_plugin.sdk

import android.app.Application
import android.os.Build
import android.os.Process
import android.util.Base64
import android.util.Log
import com.example.bylink_statistics_plugin.sdk.inner.AnalyticsItem
import com.example.bylink_statistics_plugin.sdk.inner.AwsHmacSha256
import com.example.bylink_statistics_plugin.sdk.inner.GzipUtils
import com.example.bylink_statistics_plugin.sdk.inner.HttpServer
import com.example.bylink_statistics_plugin.sdk.inner.RedirectHandler
import com.example.bylink_statistics_plugin.sdk.inner.ZlibUtils
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker

/**
 * A singleton object, so every caller in the process shares one event queue, one upload timer and
 * one set of super properties.
 */
object QuwanAnalyticsAPI {

    /**
     * Letters, digits and underscores, at least two characters; an underscore neither starts nor
     * ends a name, so single-character names never match.
     */
    internal val KeyNameRegex = "^[a-zA-Z0-9]\\w*[a-zA-Z0-9]$".toRegex()

    /**
     * The ID of a separate MMKV instance, so the queue keys do not mix with other data in the
     * default store.
     */
    private const val MMKVID = "QuwanAnalyticsAPI"
    /**
     * Holds the last request sequence number that was acknowledged, and survives restarts.
     */
    private const val HttpSeqKey = "HttpSeqKey"
    /**
     * This key and the two after it persist the queue bounds and the time of the newest event (in
     * seconds) across restarts.
     */
    private const val StartIndexKey = "StartIndexKey"
    private const val EndIndexKey = "EndIndexKey"
    private const val LastDataTimeKey = "LastDataTimeKey"
    /**
     * Sequence numbers wrap modulo this value, so they stay in 0..65535.
     */
    private const val HttpSeqMaxValue = 65536
    /**
     * Each event is stored as "event_" plus its index, for example "event_7".
     */
    private const val TrackItemSaveKeyPrefix = "event_"
    /**
     * Keys built from this prefix and the next one record, per user, whether an event name has
     * been seen and the day of the first event.
     */
    private const val FirstTimeKeyPrefix = "FirstTime_"
    private const val FirstDayKeyPrefix = "FirstDate_"
    /**
     * Sent as the "version" query parameter, which is covered by the signature.
     */
    private const val ProxyVersion = 0
    private const val LibVersion = "0.0.1"
    /**
     * The upload interval in seconds that the first alias() call switches to, replacing the
     * 2-second interval set at startup.
     */
    private const val DefaultFlushIntervalTime = 15

    private const val TAG = "QuwanAnalyticsAPI"

    /**
     * Assigned in startWithConfigOptions; if it is read before that, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mmkv: MMKV

    /**
     * 0 means no user is bound, and the distinct ID then falls back to deviceId.
     */
    internal var uid: Int = 0

    private var sdkInited = false

    private var serverURL: String = ""
    private var serverPath: String = ""
    /**
     * Both keys are read on every upload to sign the query string.
     */
    private lateinit var accessKey: String
    private lateinit var secretKey: String
    internal var appName: String = ""
    private var deviceId: String = ""
    internal lateinit var configOptions: QAConfigOptions

    /**
     * 待发送第一条数据的编号, 初始值=1
     */
    internal var startIndex: Int = 1

    /**
     * 当前发送的最后一条数据编号
     */
    internal var sendingIndex: Int = -1

    /**
     * 最后一条数据索引编号
     */
    private var endIndex: Int = 0

    /**
     * 单次发送最大条数
     */
    private var maxEventSize = 20

    /**
     * 本地数据缓存最大条数
     */
    private var maxCacheSize = 200

    /**
     * 本地数据缓存最大时长(秒)
     */
    private var maxCacheDuration = 3600 * 24 * 2

    /**
     * 清除缓存的次数, 上传回调据此判断发送期间缓存是否已被清除
     */
    private var resetCount = 0


    /**
     * Copied into every event item as library metadata.
     */
    internal val libInfo = ConcurrentHashMap<String, String>()
    /**
     * Merged into each event's properties before the caller's own properties, so a caller key with
     * the same name replaces the super value.
     */
    internal val superProperties = ConcurrentHashMap<String, Any>()

    /**
     * Nothing in this object clears the flag, including unBindAlias and stopSdkAndClearAllData, so
     * only the first alias in the process switches to the default interval.
     */
    private var isResetDefFlushIntervalTime = false
    internal var tickerChannel: ReceiveChannel<Unit>? = null
    /**
     * Maps an element ID to its start time in milliseconds; trackTimerEnd reads the entry but does
     * not remove it.
     */
    private val trackTimeMap = ConcurrentHashMap<String, Long>()

    /**
     * The ID of the last page that was recorded; it is sent as prePageName on later page events.
     */
    private var prePageName = ""


    /**
     * sdk初始化
     * @param secretKey String 私钥
     * @param accessKey String 公钥
     * @param serverURL String 服务器地址
     * @param serverPath String 上传服务路径
     * @param appName String 应用名称
     * @param configOptions QAConfigOptions 配置选项
     */
    fun startWithConfigOptions(application: Application,
                               secretKey: String, accessKey: String,
                               serverURL: String, serverPath: String,
                               appName: String, configOptions: QAConfigOptions) {
        // A second call leaves the existing configuration untouched and only reports
        // HasBeenInited.
        if (sdkInited) {
            RedirectHandler.error(QAErrorCode.HasBeenInited)
            RedirectHandler.log(QALogLevel.ERROR, TAG, QAErrorCode.HasBeenInited.name)
            return
        }
        QuwanAnalyticsAPI.serverURL = serverURL
        QuwanAnalyticsAPI.serverPath = serverPath
        QuwanAnalyticsAPI.appName = appName
        QuwanAnalyticsAPI.secretKey = secretKey
        QuwanAnalyticsAPI.accessKey = accessKey
        this.configOptions = configOptions

        //init libInfo
        this.libInfo.putAll(
            mapOf(
                "\$lib" to "Android",
                "\$lib_version" to LibVersion,
                "\$lib_method" to "",
                "\$lib_detail" to "",
                "\$app_version" to configOptions.appVersion
            )
        )
        //init superProperties
        this.superProperties.putAll(
            mapOf(
                "\$is_login_id" to false,
                "\$os" to "Android",
                "\$os_version" to Build.VERSION.SDK_INT.toString(),
                "os_platform" to 3,
                "client_version" to configOptions.appVersion,
                "build_times" to configOptions.appBuildNumber,
                "\$device_id" to "",
                "\$model" to Build.MODEL,
                "\$manufacturer" to Build.BRAND,
            )
        )

        // The store must be initialized before mmkvWithID can be used; everything below depends on
        // mmkv.
        MMKV.initialize(application)
        this.mmkv = MMKV.mmkvWithID(MMKVID)
        // Restores the queue bounds from the last run; the defaults 1 and 0 give an empty queue.
        startIndex = mmkv.getInt(StartIndexKey, 1)
        endIndex = mmkv.getInt(EndIndexKey, 0)
        // An endIndex of 0 means nothing was ever stored. If startIndex > endIndex, the stored
        // range is empty and resetAllCache removes only the index and time keys. For example,
        // start 21 and end 20 is reset to 1 and 0.
        if (endIndex != 0) {
            if (startIndex > endIndex) {
                resetAllCache()
            } else if (endIndex != 0) {
                // lastDataTime is the save time of the newest event in seconds; if it is at least
                // 172800 seconds old, the whole queue is dropped.
                val lastDataTime = mmkv.getInt(LastDataTimeKey, 0)
                if (lastDataTime != 0 &&
                    (System.currentTimeMillis() / 1000).toInt() - lastDataTime >= maxCacheDuration
                ) {
                    resetAllCache()
                }
            }
        }
        // Starts the upload loop with a 2-second interval; alias() and setFlushInterval change it
        // later.
        resetTickerChannel(2)
        sdkInited = true
    }

    /**
     * sdk是否初始化成功
     * @return Boolean
     */
    fun isSdkInited(): Boolean {
        return sdkInited
    }

    /**
     * 停止sdk并清除所有数据
     *
     */
    fun stopSdkAndClearAllData() {
        if (!sdkInited) {
            return
        }
        // Cancelling the channel makes the pending receive in handleTickerChannel throw, which
        // ends that loop.
        cancelTickerChannel()
        resetAllCache()
        sdkInited = false
    }

    /**
     * 更新key对
     * @param secretKey String
     * @param accessKey String
     */
    fun updatePairKey(secretKey: String, accessKey: String) {
        if (!checkSDKInited()) {
            return
        }
        // The new keys take effect with the next httpPost, which signs each request with the
        // current values.
        QuwanAnalyticsAPI.secretKey = secretKey
        QuwanAnalyticsAPI.accessKey = accessKey
    }

    /**
     * 更新服务器地址
     * @param serverURL String
     */
    fun updateServerURL(serverURL: String, serverPath: String) {
        if (!checkSDKInited()) {
            return
        }
        // httpPost joins URL and path to form the endpoint, and the path is also part of the
        // signed content.
        QuwanAnalyticsAPI.serverURL = serverURL
        QuwanAnalyticsAPI.serverPath = serverPath
    }

    /**
     * 更新应用名
     * @param appName String
     */
    fun updateAppName(appName: String) {
        if (!checkSDKInited()) {
            return
        }
        QuwanAnalyticsAPI.appName = appName
    }


    /**
     * 加入点击行为事件
     * @param elementId String 页面元素id
     * @param properties Map<String, *>? 事件属性
     */
    fun trackClick(elementId: String, properties: Map<String, Any?>? = null) {
        if (!checkSDKInited()) {
            return
        }
        track(
            typeStr = "track", eventStr = "\$AppClick",
            elementId = elementId, properties = properties
        )
    }

    /**
     * The optional page fields are stored by track() as $title, $screen_name, $element_name and
     * $element_content, and only when they are non-null.
     */
    fun trackPageClick(
        elementId: String,
        title: String? = null,
        screenName: String? = null,
        elementName: String? = null,
        elementContent: String? = null,
        properties: Map<String, Any?>? = null,
    ) {
        track(
            typeStr = "track", eventStr = "\$AppClick",
            elementId = elementId, title = title, screenName = screenName,
            elementName = elementName, elementContent = elementContent,
            properties = properties
        )
    }


    /**
     * 开始计时
     * @param elementId String 页面元素id
     */
    fun trackTimerStart(elementId: String) {
        if (!checkSDKInited()) {
            return
        }
        Log.i(
            TAG,
            "trackTimerStart:$elementId time: ${System.currentTimeMillis()}"
        )
        // A second start for the same ID overwrites the first, so the duration is measured from
        // the latest start.
        trackTimeMap[elementId] = System.currentTimeMillis()
    }

    /**
     * 结束计时(事件结束时需要调用)
     * @param elementId String 页面元素id
     * @param properties Map<String, *>? 事件属性
     * @param isPage Boolean
     */
    fun trackTimerEnd(
        elementId: String,
        properties: Map<String, Any?>? = null,
        isPage: Boolean = false,
    ) {
        if (!checkSDKInited()) {
            return
        }
        // If no start was recorded for this ID, no event is produced.
        trackTimeMap[elementId]?.let { startTime ->
            val timeInterval = System.currentTimeMillis() - startTime
            // A zero or negative interval, for example after the system clock moves back, drops
            // the event.
            if (timeInterval <= 0) return
            val eventProperties = mutableMapOf<String, Any?>().apply {
                if (properties != null) {
                    putAll(properties)
                }
                // Written after the caller's properties, so it replaces any caller value under the
                // same key. For example, start 1000 and end 4500 give stay_time 3500, and the
                // event time is the start time, 1000.
                put("stay_time", timeInterval)
                if (isPage) {
                    put("prePageName", prePageName)
                }
            }
            track(
                typeStr = "track", eventStr = "\$page_stay",
                elementId = elementId, properties = eventProperties, time = startTime
            )
            // Only page timers update prePageName, and only after the event has captured the
            // previous value.
            if (isPage && elementId != prePageName) {
                prePageName = elementId
            }
            Log.i(TAG, "trackTimerEnd:$elementId time: $timeInterval")
        }
    }

    /**
     * 界面跳转
     * @param elementId String 页面元素id
     * @param properties Map<String, *>? 事件属性
     */
    fun trackPage(elementId: String, properties: Map<String, Any?>? = null) {
        if (!checkSDKInited()) {
            return
        }
        val eventProperties =
            mutableMapOf<String, Any?>().apply {
                if (properties != null) {
                    putAll(properties)
                }
                // prePageName is read before the update below, so the event carries the page that
                // was visited before this one.
                put("prePageName", prePageName)
            }
        track(typeStr = "track", eventStr = "\$page_start", elementId = elementId, properties = eventProperties)
        // With no bound user, each page start also asks for an immediate upload.
        if (uid == 0) {
            flush()
        }
        if (elementId != prePageName) {
            prePageName = elementId
        }
    }

    /**
     * 自定义事件
     * @param event String 事件名
     * @param elementId String 页面元素id
     * @param properties Map<String, *>? 事件属性
     */
    fun customEvent(event: String, elementId: String, properties: Map<String, Any?>? = null) {
        if (!checkSDKInited()) {
            return
        }
        val eventProperties = mutableMapOf<String, Any?>().apply {
            if (properties != null) {
                putAll(properties)
            }
        }
        track(typeStr = "track", eventStr = event, elementId = elementId, properties = eventProperties)
    }

    /**
     * 数据采集与存储
     * @param typeStr String 事件类型
     * @param eventStr String 事件名
     * @param elementId String 页面元素id
     * @param properties Map<String, *>? 事件属性
     * @param originId String 进行初始化参数设置登陆以前的访客id
     * @param time Long 给包含_timer时使用的首次时间参数
     * @param title String? 页面标题
     * @param screenName String? 页面标识,该字段需要开发手动埋点，用以标识不同页面
     * @param elementName String? 页面元素名称
     * @param elementContent String? 页面元素内容
     */
    private fun track(
        typeStr: String,
        eventStr: String,
        elementId: String?,
        properties: Map<String, Any?>? = null,
        originId: String? = null,
        title: String? = null,
        screenName: String? = null,
        elementName: String? = null,
        elementContent: String? = null,
        time: Long = 0,
    ) {
        // Validation, property building and storage run on Dispatchers.Default, off the caller's
        // thread.
        GlobalScope.launch(Dispatchers.Default) {
            Log.v(
                TAG,
                "track run in thread:${Thread.currentThread().name}"
            )
            // With uid 0 and an empty or "0" deviceId there is no usable distinct ID, so the event
            // is discarded and never stored.
            if (!isValidData()) {
                Log.e(TAG, "isValidData return false")
                return@launch
            }
            // LinkedHashMap keeps the super properties first, and the caller's entries then
            // replace any keys that match.
            val eventProperties = LinkedHashMap<String, Any?>().apply {
                putAll(superProperties)
                properties?.let {
                    for (key in it.keys)
                        // One invalid key discards the whole event. Because keys must match
                        // KeyNameRegex, callers cannot pass "$"-prefixed keys.
                        if (!KeyNameRegex.matches(key)) {
                            RedirectHandler.error(QAErrorCode.PropertyNameInvalid, key)
                            RedirectHandler.log(
                                QALogLevel.ERROR, TAG,
                                "属性名$key" + "不符合要求:只能由大小字母，数字，下划线组成，下划线不能作为开始或者结尾字符，不得有其它符号"
                            )

                            return@launch
                        }
                    putAll(it)
                }
            }
            elementId?.let {
                // The configured prefix is applied before validation, so the prefix and the ID
                // together must match KeyNameRegex.
                val fullElementId =
                    if (configOptions.elementIdPrefix.isEmpty()) elementId else "${configOptions.elementIdPrefix}$elementId"
                if (!KeyNameRegex.matches(fullElementId)) {
                    RedirectHandler.error(QAErrorCode.EventNameInvalid, fullElementId)
                    RedirectHandler.log(
                        QALogLevel.ERROR, TAG,
                        "元素id($fullElementId)不符合要求:只能由大小字母，数字，下划线组成，下划线不能作为开始或者结尾字符，不得有其它符号"
                    )
                    return@launch
                }
                eventProperties["\$element_id"] = fullElementId
            }

            title?.let { eventProperties["\$title"] = it }
            screenName?.let { eventProperties["\$screen_name"] = it }
            elementName?.let { eventProperties["\$element_name"] = it }
            elementContent?.let { eventProperties["\$element_content"] = it }
            // Without a bound user there is no per-user record, so both flags are always reported
            // as true.
            if (uid == 0) {
                eventProperties["\$is_first_time"] = true
                eventProperties["\$is_first_day"] = true
            } else {
                // Each flag is read before it is updated, so only the first event of a given name
                // for a user reports $is_first_time as true.
                val isFirstTime = isFirstTime(eventStr, uid)
                val isFirstDay = isFirstDate(uid)
                if (isFirstTime) {
                    setNotFirstTime(eventStr, uid)
                }
                // A null result means no first date is stored; today's date is saved and the event
                // counts as the first day. Later events that day get true, and events on other
                // days get false.
                if (isFirstDay == null) {
                    setFirstDate(uid)
                }
                eventProperties["\$is_first_time"] = isFirstTime
                if (isFirstDay == null) {
                    eventProperties["\$is_first_day"] = true
                } else {
                    eventProperties["\$is_first_day"] = isFirstDay
                }
            }
            // trackTimerEnd passes the start time; every other caller passes 0, which means now.
            val iTime = if (time > 0) time else System.currentTimeMillis()
            val distinctId = getDistinctId()
            val item =
                AnalyticsItem.analyticsItemJson(
                    typeStr = typeStr,
                    eventStr = eventStr,
                    distinctID = distinctId,
                    time = iTime,
                    appName = appName,
                    properties = eventProperties,
                    libInfo = libInfo,
                    originID = originId
                )
            Log.i(TAG, "item json:$item")
            RedirectHandler.log(QALogLevel.VERBOSE, TAG, "item data:$item")
            // Storage is synchronized with sendData, so an event is never half-written while a
            // batch is being read.
            saveItemJSONString(item, iTime)
        }

    }

    /**
     * 立即上传数据
     */
    fun flush() {
        if (!checkSDKInited()) {
            return
        }
        // Goes straight to sendData, which returns early if a request is already in flight or the
        // queue is empty.
        sendData()
    }


    /**
     * 绑定用户id
     * @param aliasId Int
     */
    fun alias(aliasId: Int) {
        if (!checkSDKInited()) {
            return
        }
        // An alias of 0 acts as an unbind instead of binding a user.
        if (aliasId == 0) {
            unBindAlias()
            return
        }
        uid = aliasId
        superProperties["\$is_login_id"] = true
        if (!isResetDefFlushIntervalTime) {
            isResetDefFlushIntervalTime = true
            resetTickerChannel(flushIntervalTime = DefaultFlushIntervalTime)
        }
        // The sign-up event carries the device ID as originId. Its elementId is null, so no
        // element ID validation or $element_id property applies.
        track(typeStr = "track_signup", eventStr = "\$SignUp", elementId = null, originId = deviceId)
        flush()
    }

    /**
     * 解绑用户id
     */
    fun unBindAlias() {
        if (!checkSDKInited()) {
            return
        }
        // Later events fall back to deviceId as their distinct ID and skip the per-user first-time
        // records.
        uid = 0
        superProperties["\$is_login_id"] = false
    }

    /**
     * 设置设备id
     * @param deviceId String
     */
    fun deviceId(deviceId: String) {
        if (!checkSDKInited()) {
            return
        }
        QuwanAnalyticsAPI.deviceId = deviceId
        // This both becomes the distinct ID while uid is 0 and is sent in every event as
        // $device_id.
        superProperties["\$device_id"] = deviceId
    }

    /**
     * 获取当前distinctId
     */
    internal fun getDistinctId(): String {
        // A bound user ID takes precedence over the device ID.
        return if (uid == 0) {
            deviceId
        } else uid.toString()
    }

    /**
     * 设置公共属性
     * @param properties Map<String, Any>
     */
    fun registerSuperProperties(properties: Map<String, Any>) {
        if (!checkSDKInited()) {
            return
        }
        // Keys that already exist, including defaults such as $os, are overwritten.
        this.superProperties.putAll(properties)
    }

    /**
     * 清除公共属性
     * @param key String property name
     */
    fun unregisterSuperProperty(key: String) {
        if (!checkSDKInited()) {
            return
        }
        this.superProperties.remove(key)
    }

    /**
     * 注册回调
     * @param handler QAHandler
     */
    fun registerRedirectHandler(handler: QAHandler) {
        if (!checkSDKInited()) {
            return
        }
        RedirectHandler.registerHandler(handler)
    }

    /**
     * 清除回调
     */
    fun unregisterRedirectHandler() {
        if (!checkSDKInited()) {
            return
        }
        RedirectHandler.unregisterHandler()
    }


    /**
     * 删除所有本地数据
     */
    fun deleteAll() {
        if (!checkSDKInited()) {
            return
        }
        // Also increments resetCount, so an upload already in flight will not delete keys or move
        // startIndex when it succeeds.
        resetAllCache()
    }


    /**
     * 设置上传数据间隔
     * @param flushIntervalTime 间隔时间(秒), 范围为10-120
     */
    fun setFlushInterval(flushIntervalTime: Int) {
        if (!checkSDKInited()) {
            return
        }
        // The interval is clamped to 10..120 seconds, so 5 becomes 10 and 300 becomes 120.
        var value = flushIntervalTime
        if (value < 10) value = 10
        if (value > 120) value = 120
        resetTickerChannel(value)
    }

    /**
     * 设置上传数据间隔
     * @param flushIntervalTime 间隔时间(秒)
     */
    private fun resetTickerChannel(flushIntervalTime: Int) {
        // The old ticker is cancelled first so its loop ends; otherwise two loops would run side
        // by side.
        tickerChannel?.cancel()
        // ticker is the kotlinx.coroutines channel ticker; by default its first tick comes one
        // full interval after creation.
        tickerChannel = ticker(flushIntervalTime * 1000L)
        handleTickerChannel()
    }

    /**
     * 关闭定时器
     */
    private fun cancelTickerChannel() {
        tickerChannel?.cancel()
    }

    /**
     * 处理定时器
     */
    private fun handleTickerChannel() {
        GlobalScope.launch(Dispatchers.Default) {
            // Int.MAX_VALUE repetitions make the loop effectively endless, so it stops only
            // through channel cancellation.
            repeat(Int.MAX_VALUE) {
                tickerChannel?.receive()
                sendData()
            }
        }
    }

    /**
     * 保存事件数据
     * @param data String json
     * @param time Long 时间戳毫秒
     */
    @Synchronized
    internal fun saveItemJSONString(data: String, time: Long) {
        // Pre-increment gives the first event after a reset index 1, matching startIndex.
        val key = dataItemKey(++endIndex)
        mmkv.apply {
            putString(key, data)
            putInt(EndIndexKey, endIndex)
            // Stored in seconds; startWithConfigOptions compares it against maxCacheDuration to
            // expire the whole queue.
            putInt(LastDataTimeKey, (time / 1000).toInt())
        }
    }

    /**
     * 发送数据到服务端
     */
    @Synchronized
    internal fun sendData() {
        // With no server URL, nothing is sent and events keep accumulating until the size trim on
        // a later send.
        if (serverURL.isEmpty()) {
            return
        }
        if (sendingIndex > 0) {
            return
        }
        if (startIndex > endIndex) {
            return
        }
        var startCleanIndex = 0
        var endCleanIndex = 0
        // When more than maxCacheSize events are queued, the oldest are dropped. With startIndex
        // 1, endIndex 250 and maxCacheSize 200, indexes 1..50 are removed and startIndex becomes
        // 51, so 200 events remain.
        if (endIndex - startIndex >= maxCacheSize) {
            startCleanIndex = startIndex
            startIndex = endIndex - maxCacheSize + 1
            endCleanIndex = startIndex - 1
        }
        // The range is inclusive at both ends. With startIndex 51 and endIndex 250, sendingIndex
        // becomes 70, so indexes 51..70 (20 events) go in one request. A positive sendingIndex
        // marks a request in flight until the callback resets it to -1.
        sendingIndex = if (endIndex - startIndex >= maxEventSize) {
            startIndex + maxEventSize - 1
        } else {
            endIndex
        }
        // Trimmed keys are removed only when the size limit was exceeded above; the new startIndex
        // is persisted so the trim survives a restart.
        if (startCleanIndex != 0 && endCleanIndex != 0) {
            val keysToRemove = ArrayList<String>()
            if (startCleanIndex <= endCleanIndex) {
                for (i in startCleanIndex..endCleanIndex) {
                    keysToRemove.add(dataItemKey(i))
                }
            }

            mmkv.removeValuesForKeys(keysToRemove.toTypedArray())
            mmkv.putInt(StartIndexKey, startIndex)
        }
        val startSendIndex = startIndex
        val endSendIndex = sendingIndex
        val eventList = ArrayList<String>()
        val eventKeyList = ArrayList<String>()

        if (startSendIndex <= endSendIndex) {
            for (i in startSendIndex..endSendIndex) {
                val key = dataItemKey(i)
                mmkv.getString(key, null)?.let {
                    eventList.add(it)
                    eventKeyList.add(key)
                }
            }
        }
        // If no stored string exists in the window, for example after its keys were removed, no
        // request is made and the in-flight mark is cleared.
        if (eventKeyList.isEmpty()) {
            startIndex = sendingIndex
            mmkv.putInt(StartIndexKey, startIndex)
            sendingIndex = -1
            return
        }

        // The sent keys are deleted only on success, and only if no reset cleared the store while
        // the request was in flight. On failure they stay in storage, and the same range is read
        // again on the next tick.
        val sendResetCount = resetCount
        httpPost(eventList,) { ret ->
            if (ret && sendResetCount == resetCount) {
                RedirectHandler.log(
                    QALogLevel.INFO, TAG,
                    "success send data from index:${startSendIndex} to index:${endSendIndex}}"
                )
                mmkv.removeValuesForKeys(eventKeyList.toTypedArray())
                startIndex = endSendIndex + 1
                mmkv.putInt(StartIndexKey, startIndex)
                sendingIndex = -1
            } else {
                sendingIndex = -1
            }
        }
    }

    /**
     * http request
     * @param eventList ArrayList<String>
     * @param callback [@kotlin.ParameterName] Function1<Boolean, Unit>
     */
    private fun httpPost(
        eventList: ArrayList<String>,
        callback: (Boolean) -> Unit,
    ) {
        lateinit var req: String
        lateinit var url: String

        // serverURL and serverPath are joined without any separator, so one of them must supply
        // the slash.
        url = serverURL + serverPath

        val compress = configOptions.compress
        val encode = configOptions.encode
        val timestamp = System.currentTimeMillis()

        // The parameters are in alphabetical order, and compress and encode are sent as enum
        // ordinals.
        val reqStr = "access_key=$accessKey&app_name=$appName&compress=${compress.ordinal}&encode=${encode.ordinal}" +
                "&tonce=$timestamp&version=${ProxyVersion}"
        // The signed content is the method, the path and the query string, separated by "|"; the
        // signature itself is appended afterwards and is not signed.
        val content = "POST|$serverPath|$reqStr"
        val mac = AwsHmacSha256.hmacSHA256(secretKey.toByteArray(), content)
        val sig = AwsHmacSha256.hex(mac)

        req = "$reqStr&signature=$sig"

        //seq
        val seq = (mmkv.getInt(HttpSeqKey, 0) + 1) % HttpSeqMaxValue

        //eventList
        val events = buildString {
            // The stored event strings are already JSON objects, so joining them with commas
            // inside brackets forms a JSON array.
            for ((index, item) in eventList.withIndex()) {
                if (index > 0) {
                    append(",")
                }
                append(item)
            }
        }
        val data = "{\"seq\":$seq, \"pid\":${Process.myPid()}, \"data\":[${events}]}"

        // 压缩data
        val dataCompressed = compressString(
            inputString = data,
            compressType = compress,
            encodeType = encode
        )

        // The body is logged before compression, in readable form.
        RedirectHandler.log(QALogLevel.VERBOSE, TAG, "http post body: $data")

        // The signed query string goes in the URL, and the compressed and encoded body is the
        // payload.
        HttpServer.post(url + "?" + req, dataCompressed) { ret ->
            if (ret) {
                mmkv.putInt(HttpSeqKey, seq)
            }
            callback(ret)
        }
    }

    private fun compressString(
        inputString: String,
        compressType: QACompressType,
        encodeType: QAEncodeType
    ): String {
        // NONE sends the raw bytes of the string, still passed through the encoding step below.
        val byteArray = when (compressType) {
            QACompressType.ZLIB -> ZlibUtils.compress(inputString)
            QACompressType.GZIP -> GzipUtils.zip(inputString)
            QACompressType.NONE -> inputString.toByteArray()
        }
        // Any encode type other than BASE64 produces lowercase-free-of-assumptions hex through the
        // same helper used for the signature; Android's Base64.DEFAULT wraps the output with line
        // breaks.
        return byteArray?.let {
            if (encodeType == QAEncodeType.BASE64) {
                String(Base64.encode(it, Base64.DEFAULT))
            } else {
                AwsHmacSha256.hex(it)
            }
        } ?: ""
    }

    /**
     * 生成事件缓存key
     * @param value Int 缓存编号
     * @return String
     */
    private fun dataItemKey(value: Int): String {
        return "${TrackItemSaveKeyPrefix}${value}"
    }

    private fun firstTimeKey(eventName: String, uid: Int): String {
        // For example, ("$AppClick", 42) gives "FirstTime_$AppClick_42".
        return "$FirstTimeKeyPrefix$eventName" + "_" + uid
    }

    private fun firstDateKey(uid: Int): String {
        return "$FirstDayKeyPrefix$uid"
    }

    /**
     * 事件是否是首次发送
     * @param eventName String
     * @param uid Int
     * @return Boolean
     */
    internal fun isFirstTime(eventName: String, uid: Int): Boolean {
        // Without a name or a user, nothing is recorded, and the event is reported as not first. A
        // missing key defaults to true.
        if (eventName.isEmpty() || uid == 0) {
            return false
        }
        return mmkv.getBoolean(firstTimeKey(eventName, uid), true)
    }

    /**
     * 设置事件非首次
     * @param eventName String
     * @param uid Int
     */
    internal fun setNotFirstTime(eventName: String, uid: Int) {
        if (eventName.isEmpty() || uid == 0) {
            return
        }
        mmkv.putBoolean(firstTimeKey(eventName, uid), false)
    }

    /**
     * 首发记录时间是否是当天
     * @param uid Int
     * @return Boolean
     */
    internal fun isFirstDate(uid: Int): Boolean? {
        // Returns one of three states: null when no first date is stored, true when the stored
        // date is today, and false otherwise.
        if (uid == 0) {
            return false
        }
        val key = firstDateKey(uid)
        val date = mmkv.getString(key, null)
        date?.let {
            // The day is computed in the Asia/Shanghai zone whatever the device zone is, with the
            // month unpadded and the day padded to two digits, and it must match the format used
            // by setFirstDate exactly.
            return date == SimpleDateFormat("yyyy/M/dd").apply {
                timeZone = TimeZone.getTimeZone("Asia/Shanghai")
            }.format(Date())
        }
        return null

    }

    /**
     * 设置首次发送记录时的时间
     * @param uid Int
     */
    internal fun setFirstDate(uid: Int) {
        if (uid == 0) {
            return
        }
        val key = firstDateKey(uid)
        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe.
        val today = SimpleDateFormat("yyyy/M/dd").apply {
            timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        }.format(Date())
        mmkv.putString(key, today)
    }

    /**
     * 清除所有缓存
     */
    private fun resetAllCache() {
        val keysToRemove = ArrayList<String>()
        // Only event keys between the current bounds are removed; if startIndex > endIndex the
        // loop adds none.
        for (i in startIndex..endIndex) {
            keysToRemove.add(dataItemKey(i))
        }
        keysToRemove.add(StartIndexKey)
        keysToRemove.add(EndIndexKey)
        keysToRemove.add(LastDataTimeKey)
        // Removing the sequence key restarts request numbering at 1.
        keysToRemove.add(HttpSeqKey)
        mmkv.removeValuesForKeys(keysToRemove.toTypedArray())
        startIndex = 1
        endIndex = 0
        // Bumping the counter tells any in-flight upload callback that the store was cleared while
        // it ran.
        resetCount++
    }


    /**
     * 检测是否初始化sdk
     * @return Boolean 是否初始化
     */
    private fun checkSDKInited(): Boolean {
        // Reports the problem through RedirectHandler on every call made before initialization.
        if (!sdkInited) {
            RedirectHandler.error(QAErrorCode.InitedInvalid)
            RedirectHandler.log(QALogLevel.ERROR, TAG, QAErrorCode.InitedInvalid.name)
        }
        return sdkInited
    }

    /**
     * 检测当前id是否合法
     * @return Boolean
     */
    internal fun isValidData() = with(getDistinctId()) {
        // A distinct ID of "0" is treated as invalid, for example a device ID set to "0".
        isNotEmpty() && !equals("0")
    }

}

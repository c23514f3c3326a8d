/*
 * Bridges the Flutter method channel "bylinkflutterplugin" to the QuwanAnalyticsAPI analytics SDK.
 * onAttachedToEngine or registerWith installs this instance as the handler. onMethodCall then
 * sends each method name to a private handler that reads the arguments, substitutes defaults for
 * missing ones, calls the SDK and replies once through result. The activity callbacks keep
 * mActivity current, and startWithConfigOptions needs it to reach the Application, so it answers
 * false until an activity is attached. An exception from any handler is caught and answered as an
 * error whose code is the method name.
 */
package com.example.bylink_statistics_plugin

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Build

import com.example.bylink_statistics_plugin.sdk.QAConfigOptions
import com.example.bylink_statistics_plugin.sdk.QuwanAnalyticsAPI
import com.example.bylink_statistics_plugin.util.LogUtils

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class BylinkStatisticsPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  /**
   * Set by onAttachedToActivity and onReattachedToActivityForConfigChanges and cleared on both
   * detach paths; only startWithConfigOptions reads it, to get the Application.
   */
  private var mActivity: Activity? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The Dart side must open a channel with this exact name; registerWith uses the same string.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "bylinkflutterplugin")
    channel.setMethodCallHandler(this)
  }

  /**
   * Every handler replies through result as its last step, so an exception thrown before that
   * leaves the catch block to send the only reply; unknown names get notImplemented.
   */
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    try {
      when (call.method) {
        "getPlatformVersion" -> {
          result.success("Android ${android.os.Build.VERSION.RELEASE}")
        }
        "startWithConfigOptions" -> {
          startWithConfigOptions(call, result);
        }
        "trackPage" -> {
          trackPage(call, result);
        }
        "trackClick" -> {
          trackClick(call, result);
        }
        "trackCustom" -> {
          trackCustom(call, result);
        }
        "bindAlias" -> {
          bindAlias(call, result);
        }
        "unBindAlias" -> {
          unBindAlias(call, result);
        }
        "flush" -> {
          flush(call, result);
        }
        "registerSuperProperties" -> {
          registerSuperProperties(call, result);
        }
        "updateServerURL" -> {
          updateServerURL(call, result);
        }
        "updateAppName" -> {
          updateAppName(call, result);
        }
        "updatePairKey" -> {
          updatePairKey(call, result);
        }
        "deviceId" -> {
          deviceId(call, result);
        }
        else -> {
          result.notImplemented()
        }
      }
    } catch (e: Exception) {
      // Any exception thrown by a handler, such as from a non-numeric aliasId, is logged here and
      // answered to Dart as an error, not rethrown.
      LogUtils.w(TAG, "onMethodCall:${call.method}, error = $e")
      result.error(call.method, e.toString(), null)
    }
  }


  private fun trackPage(call: MethodCall, result: MethodChannel.Result) {
    // A missing elementId becomes an empty string, while properties may stay null and reaches the
    // SDK as null.
    val elementId = call.argument<String>("elementId") ?: ""
    val properties = call.argument<Map<String, Any>>("properties")
    QuwanAnalyticsAPI.trackPage(elementId, properties)
    result.success(null)
  }

  private fun trackClick(call: MethodCall, result: MethodChannel.Result) {
    val elementId = call.argument<String>("elementId") ?: ""
    val properties = call.argument<Map<String, Any>>("properties")
    QuwanAnalyticsAPI.trackClick(elementId, properties)
    result.success(null)
  }

  private fun trackCustom(call: MethodCall, result: MethodChannel.Result) {
    val elementId = call.argument<String>("elementId") ?: ""
    val properties = call.argument<Map<String, Any>>("properties")
    // When "event" is absent the elementId doubles as the event name, e.g. elementId "buy_btn"
    // with no event sends event "buy_btn".
    val event = call.argument<String>("event") ?: elementId
    QuwanAnalyticsAPI.customEvent(event, elementId, properties)
    result.success(null)
  }

  /**
   * longVersionCode exists only from API 28 (P); older devices have just the int versionCode,
   * which is widened to Long here.
   */
  private fun getLongVersionCode(info: PackageInfo): Long {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      info.longVersionCode
    } else {
      info.versionCode.toLong()
    }
  }

  /**
   * Answers false when no activity is attached and true once the SDK has been handed its settings;
   * every missing string argument becomes an empty string.
   */
  private fun startWithConfigOptions(call: MethodCall, result: MethodChannel.Result) {
    val application = this.mActivity?.application
    if (application == null) {
      LogUtils.w(TAG, "startWithConfigOptions fail, application is null.")
      result.success(false)
      return
    }

    val secretKey = call.argument<String>("secretKey") ?: ""
    val accessKey = call.argument<String>("accessKey") ?: ""
    val serverURL = call.argument<String>("serverURL") ?: ""
    val serverPath = call.argument<String>("serverPath") ?: ""
    val appName = call.argument<String>("appName") ?: ""
    val elementIdPrefix = call.argument<String>("elementIdPrefix") ?: ""
    val packageManager = application.getPackageManager();
    // Flags 0 requests only the basic package info, which is enough for versionName and the
    // version code.
    val packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
    val appVersion = packageInfo.versionName ?: "";
    val appBuildNumber = this.getLongVersionCode(packageInfo);
    LogUtils.i(TAG, "startWithConfigOptions:appName:${appName},elementIdPrefix:${elementIdPrefix},version:${appVersion},versionCode:${appBuildNumber}")
    // Only the version data and elementIdPrefix are set, so compress and encode keep their
    // defaults, ZLIB and BASE64.
    val configOptions = QAConfigOptions(
      appVersion, appBuildNumber, elementIdPrefix = elementIdPrefix,
    )
    QuwanAnalyticsAPI.startWithConfigOptions(
      application,
      secretKey,
      accessKey,
      serverURL,
      serverPath,
      appName,
      configOptions)
    result.success(true)
  }

  private fun deviceId(call: MethodCall, result: MethodChannel.Result) {
    LogUtils.i(TAG, "deviceId call")
    // A missing deviceId is sent to the SDK as an empty string rather than skipped.
    val deviceId = call.argument<String>("deviceId") ?: ""
    QuwanAnalyticsAPI.deviceId(deviceId)
    result.success(null)
  }

  private fun bindAlias(call: MethodCall, result: MethodChannel.Result) {
    // Unlike the other handlers, a missing aliasId is not defaulted; the handler answers false
    // without calling the SDK.
    val aliasId = call.argument<String>("aliasId")
    if (aliasId == null) {
      LogUtils.w(TAG, "the aliasId is null.")
      result.success(false)
      return
    }
    // The alias arrives as a string and is parsed to Int, e.g. "42" becomes 42. A non-numeric
    // value throws and is answered as an error in onMethodCall.
    QuwanAnalyticsAPI.alias(aliasId.toInt())
    result.success(true)
  }

  private fun unBindAlias(call: MethodCall, result: MethodChannel.Result) {
    QuwanAnalyticsAPI.unBindAlias()
    result.success(null)
  }

  private fun flush(call: MethodCall, result: MethodChannel.Result) {
    LogUtils.i(TAG, "flush")
    QuwanAnalyticsAPI.flush()
    result.success(null)
  }

  private fun registerSuperProperties(call: MethodCall, result: MethodChannel.Result) {
    // Missing properties become an empty map, so the SDK always receives a non-null map.
    val superProperties = call.argument<Map<String, Any>>("properties") ?: hashMapOf()
    QuwanAnalyticsAPI.registerSuperProperties(superProperties)
    result.success(null)
  }

  private fun updateServerURL(call: MethodCall, result: MethodChannel.Result) {
    val serverURL = call.argument<String>("serverURL") ?: ""
    val serverPath = call.argument<String>("serverPath") ?: ""
    LogUtils.i(TAG, "updateServerURL serverURL:${serverURL}, serverPath:${serverPath}")
    QuwanAnalyticsAPI.updateServerURL(serverURL, serverPath)
    result.success(null)
  }

  private fun updateAppName(call: MethodCall, result: MethodChannel.Result) {
    val appName = call.argument<String>("appName") ?: ""
    LogUtils.i(TAG, "updateAppName appName:${appName}")
    QuwanAnalyticsAPI.updateAppName(appName)
    result.success(null)
  }

  private fun updatePairKey(call: MethodCall, result: MethodChannel.Result) {
    val secretKey = call.argument<String>("secretKey") ?: ""
    val accessKey = call.argument<String>("accessKey") ?: ""
    // The secret key is masked so it never reaches the log
    LogUtils.i(TAG, "updatePairKey secretKey:***, accessKey:${accessKey}")
    QuwanAnalyticsAPI.updatePairKey(secretKey, accessKey)
    result.success(null)
  }

  /**
   * Shared by the activity callbacks and registerWith, which passes the registrar's activity.
   */
  private fun setActivity(activity: Activity?) {
    mActivity = activity
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Stops further calls from reaching this instance; mActivity is left to the activity
    // callbacks.
    channel.setMethodCallHandler(null)
  }

  override fun onDetachedFromActivity() {
    // Clearing here makes a later startWithConfigOptions answer false instead of reaching a
    // detached activity.
    this.mActivity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    setActivity(binding.activity)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    setActivity(binding.activity)
  }

  override fun onDetachedFromActivityForConfigChanges() {
    // The activity is cleared during a configuration change too, and
    // onReattachedToActivityForConfigChanges sets the new one.
    this.mActivity = null
  }

  companion object {
    const val TAG: String = "BylinkStatisticsPlugin"

    @JvmStatic
    fun registerWith(registrar: PluginRegistry.Registrar) {
      // Wires the plugin through a PluginRegistry.Registrar instead of the FlutterPlugin
      // callbacks, using the same channel name and taking the activity straight from the
      // registrar.
      val channel = MethodChannel(registrar.messenger(), "bylinkflutterplugin")
      val instance = BylinkStatisticsPlugin()
      channel.setMethodCallHandler(instance)
      instance.setActivity(registrar.activity())
    }
  }
}

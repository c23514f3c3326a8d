/*
 * Hosts the Flutter UI, binds the app's platform-channel plugins to the engine, and forwards
 * navigation targets from launching intents to Dart as "handlerJumpUrl" calls. FlutterActivity
 * runs configureFlutterEngine inside super.onCreate, so sChannelHandler is assigned before
 * onCreate calls handleIntent. On a cold start the jump is posted after 4000 ms. An intent that
 * reaches the already running activity is sent at once.
 */
package com.qw.dorbedor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.qw.dorbedor.plugin.FlutterBizPlugins
import com.qw.dorbedor.plugin.FlutterBuglyPlugins
import com.qw.dorbedor.plugin.FlutterEncPlugins
import com.qw.dorbedor.plugin.FlutterLogPlugins
import com.qw.dorbedor.plugin.FlutterTrackingIOPlugins
import com.qw.dorbedor.plugin.FlutterUmengPlugins
import com.qw.dorbedor.plugin.FlutterUploadPlugins
import com.qw.dorbedor.plugin.FlutterWxVoicePlugins
import com.qw.dorbedor.utils.LogUtils
import com.umeng.message.PushAgent
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Umeng push start-up call, made before the launching intent is routed.
        PushAgent.getInstance(context).onAppStart()
        // isNew = true sends this cold-start jump through the 4000 ms delayed post.
        handleIntent(intent, true)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Generated plugin registrations come first, then the app's own plugins are bound to the
        // same binary messenger.
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        val context: Context = this
        FlutterUmengPlugins.registerWith(flutterEngine.dartExecutor.binaryMessenger, context)
        FlutterBuglyPlugins.registerWith(flutterEngine.dartExecutor.binaryMessenger, context)
        FlutterLogPlugins.registerWith(flutterEngine.dartExecutor.binaryMessenger)
        FlutterBizPlugins.registerWith(flutterEngine.dartExecutor.binaryMessenger, context)
        FlutterEncPlugins.registerWith(flutterEngine.dartExecutor.binaryMessenger, context)
        FlutterWxVoicePlugins.registerWith(flutterEngine.dartExecutor.binaryMessenger,context)
        FlutterUploadPlugins.registerWith(flutterEngine.dartExecutor.binaryMessenger,context)
        // Unlike the other plugins, this one receives the application-wide sContext, not the
        // activity.
        FlutterTrackingIOPlugins.registerWith(flutterEngine.dartExecutor.binaryMessenger, DorbedorApplication.sContext)
        // A Handler built without a looper binds to the calling thread's looper. handleIntent
        // needs this field to be set here first.
        DorbedorApplication.sChannelHandler = Handler()
        // A stored launch map, if any, is replayed to Dart as a jump after 4000 ms.
        if (DorbedorApplication.initChannelMap != null) {
            DorbedorApplication.sChannelHandler.postDelayed({
                FlutterBizPlugins.invokeMethod("handlerJumpUrl", DorbedorApplication.initChannelMap)
            }, 4000)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent, isNew: Boolean = false) {
        var url: String? = null
        // The extra takes priority over the data URI's query parameter of the same name. For
        // example, a link ending in ?target_navigation_uri=x gives url = x only when no such extra
        // is set.
        if (intent.getStringExtra("target_navigation_uri") != null) {
            url = intent.getStringExtra("target_navigation_uri")
        } else {
            val uri = intent.data
            if (uri != null) {
                url = uri.getQueryParameter("target_navigation_uri")
            }
        }
        // Null, empty or whitespace-only targets send nothing.
        if (url != null && !url.isBlank()) {
            LogUtils.d("MainActivity", "handle external intent = $intent, intent url = $url")
            val arguments: MutableMap<String, String> = HashMap()
            arguments["url"] = url
            if (isNew) {
                DorbedorApplication.sChannelHandler.postDelayed({
                    FlutterBizPlugins.invokeMethod("handlerJumpUrl", arguments)
                }, 4000)
            } else {
                // Arrived through onNewIntent, so the jump is sent without delay.
                FlutterBizPlugins.invokeMethod("handlerJumpUrl", arguments)
            }
        }
    }

}

/*
 * Connects the paipai native features to Flutter through both the old registrar API and the newer
 * embedding. Attaching to the engine only stores the binding. Activity attach, reattach and the
 * old registerWith all go through maybeStartListening, which builds the two method-call handlers
 * and registers the edit and record platform views. Activity detach, also used for configuration
 * changes, stops both handlers and clears the edit factory's activity, while engine detach drops
 * the binding and the factory.
 */
package com.dorbedor.pai;

import android.app.Activity;

import com.dorbedor.pai.edit.factory.VideoEditViewFactory;
import com.dorbedor.pai.handler.JoinMethodCallHandlerImpl;
import com.dorbedor.pai.handler.PaiMethodCallHandlerImpl;
import com.dorbedor.pai.record.factory.VideoRecordViewFactory;
import com.dorbedor.pai.util.TLog;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

public class PaiPaiPlugin implements FlutterPlugin, ActivityAware {

    private static final String TAG = "PaiPaiPlugin";

    /**
     * Rebuilt on every activity attach and cleared on every activity detach.
     */
    private PaiMethodCallHandlerImpl paiMethodCallHandler;
    private JoinMethodCallHandlerImpl joinMethodCallHandler;
    /**
     * Kept across activity detach so the registered factory can be handed the next activity.
     */
    private VideoEditViewFactory videoEditViewFactory;

    private FlutterPluginBinding flutterPluginBinding;

    /**
     * Entry point for the old embedding, where the registrar's view serves as the texture
     * registry.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        TLog.e(TAG, "registerWith");
        new PaiPaiPlugin().maybeStartListening(
                registrar.activity(),
                registrar.messenger(),
                registrar.platformViewRegistry(),
                registrar.view()
        );
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        TLog.e(TAG, "onAttachedToEngine");
        this.flutterPluginBinding = flutterPluginBinding;
    }


    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        TLog.e(TAG, "onDetachedFromEngine");
        flutterPluginBinding = null;
        // With the factory cleared, a later activity attach creates and registers a new one.
        videoEditViewFactory = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        TLog.e(TAG, "onAttachedToActivity");
        // Depends on onAttachedToEngine having stored flutterPluginBinding before any activity
        // attach.
        maybeStartListening(
                binding.getActivity(),
                flutterPluginBinding.getBinaryMessenger(),
                flutterPluginBinding.getPlatformViewRegistry(),
                flutterPluginBinding.getTextureRegistry());
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        TLog.e(TAG, "onDetachedFromActivityForConfigChanges");
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        TLog.e(TAG, "onReattachedToActivityForConfigChanges");
        // Reuses the full attach logic, so the handlers are created again for the new activity.
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        TLog.e(TAG, "onDetachedFromActivity");
        if (joinMethodCallHandler != null) {
            joinMethodCallHandler.stopListening();
            joinMethodCallHandler = null;
        }

        if (paiMethodCallHandler != null) {
            paiMethodCallHandler.stopListening();
            paiMethodCallHandler = null;
        }
        if (videoEditViewFactory != null) {
            // Clearing the activity removes the factory's reference to the detached activity while
            // the factory stays registered.
            videoEditViewFactory.setActivity(null);
        }

    }

    /**
     * Every call creates fresh handlers bound to this activity. Flutter looks up the platform
     * views by these view type strings; an engine registers each type once, so a reattach hands
     * the registered edit factory the new activity.
     */
    private void maybeStartListening(Activity activity, BinaryMessenger messenger, PlatformViewRegistry platformViewRegistry, TextureRegistry textureRegistry) {
        TLog.i(TAG, "maybeStartListening()");
        paiMethodCallHandler = new PaiMethodCallHandlerImpl(activity, messenger);
        joinMethodCallHandler = new JoinMethodCallHandlerImpl(activity, messenger);
        // The record factory is only created on the first pass, so it keeps the messenger it was
        // first built with.
        if (videoEditViewFactory != null) {
            videoEditViewFactory.setActivity(activity);
            return;
        }
        videoEditViewFactory = new VideoEditViewFactory(messenger, activity);
        platformViewRegistry.registerViewFactory("plugins.dorbedor.paipai/video_edit_type", videoEditViewFactory);
        platformViewRegistry.registerViewFactory("plugins.dorbedor.paipai/video_record_type", new VideoRecordViewFactory(messenger));
    }


}

// Stand-in for the Flutter embedding: gives v1 plug-ins a Registrar on a v2 engine. The registrar
// answers the activity once the engine is attached to one, and null before.
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

public class ShimPluginRegistry implements PluginRegistry, FlutterPlugin, ActivityAware {
    private FlutterPluginBinding pluginBinding;
    private Activity activity;

    public ShimPluginRegistry(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(this);
    }

    /**
     * Flutter throws IllegalStateException when a plug-in key is already in use; here any key,
     * repeated or not, gets a fresh registrar.
     */
    @Override
    public Registrar registrarFor(String pluginKey) {
        return new Registrar() {
            @Override
            public Activity activity() {
                return activity;
            }

            @Override
            public Context context() {
                return pluginBinding.getApplicationContext();
            }

            @Override
            public BinaryMessenger messenger() {
                return pluginBinding.getBinaryMessenger();
            }

            @Override
            public PlatformViewRegistry platformViewRegistry() {
                return pluginBinding.getPlatformViewRegistry();
            }

            @Override
            public TextureRegistry textures() {
                return pluginBinding.getTextureRegistry();
            }

            // Flutter's registrar throws UnsupportedOperationException from view() on the new
            // embedding; here it answers the texture registry.
            @Override
            public TextureRegistry view() {
                return pluginBinding.getTextureRegistry();
            }
        };
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        pluginBinding = binding;
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        pluginBinding = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }
}

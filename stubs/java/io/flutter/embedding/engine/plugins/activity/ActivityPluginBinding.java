// Stand-in for the Flutter embedding: what an ActivityAware plug-in is handed.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}

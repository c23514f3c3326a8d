// Stand-in for the Flutter embedding (the host, not served by any registry): the application class.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}

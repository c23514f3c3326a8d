/*
 * Declares a Flutter host activity that keeps FlutterActivity's default behaviour unchanged.
 */
package com.example.dorbedor_client_flutter

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {
}

/*
 * Android entry activity that hosts Flutter content and adds nothing to FlutterActivity.
 */
package com.brarato.c.change;

import io.flutter.embedding.android.FlutterActivity;

public final class MainActivity extends FlutterActivity {
}

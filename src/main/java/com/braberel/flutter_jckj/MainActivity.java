/*
 * Flutter host activity; all behavior comes from FlutterActivity.
 */
package com.braberel.flutter_jckj;

import io.flutter.embedding.android.FlutterActivity;

public class MainActivity extends FlutterActivity {

}

package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Generated file. Flutter's tool writes it in a real build; it registers the app's plugins with the engine.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(FlutterEngine flutterEngine) {
    // Each plugin is added inside its own try, so a plugin whose constructor or registration
    // throws is logged and the engine still starts.
    try {
      flutterEngine.getPlugins().add(new com.braberel.sjd.sjd_plugin.SjdPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin sjd_plugin, com.braberel.sjd.sjd_plugin.SjdPlugin", e);
    }
  }
}

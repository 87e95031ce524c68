// Stand-in for Flutter's FlutterActivity (no Flutter engine is served here): creates the engine,
// registers the app's plugins through GeneratedPluginRegistrant by reflection, as Flutter does, and
// attaches itself as the plugins' Activity until it is destroyed. No Flutter UI is drawn.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
	private FlutterEngine flutterEngine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows an empty FrameLayout, unlike Flutter's FlutterActivity, which shows a FlutterView.
		setContentView(new FrameLayout(this));
		flutterEngine = new FlutterEngine(this);
		try {
			Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
					.getMethod("registerWith", FlutterEngine.class).invoke(null, flutterEngine);
		} catch (Exception e) {
			Log.w("FlutterActivity", "Plugins were not registered", e);
		}
		flutterEngine.attachToActivity(this);
	}

	@Override
	protected void onDestroy() {
		flutterEngine.detachFromActivity();
		flutterEngine.destroy();
		super.onDestroy();
	}

	public FlutterEngine getFlutterEngine() {
		return flutterEngine;
	}
}

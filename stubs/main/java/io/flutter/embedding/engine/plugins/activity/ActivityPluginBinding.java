// Stand-in for Flutter's ActivityPluginBinding (no Flutter engine is served here).
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
	/**
	 * Only getActivity; Flutter's binding also takes result and permission listeners.
	 */
	Activity getActivity();
}

// Stand-in for Flutter's v1 PluginRegistry (no Flutter engine is served here): only the Registrar
// members that plugins call.
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {

	interface Registrar {
		BinaryMessenger messenger();

		Context context();
	}
}

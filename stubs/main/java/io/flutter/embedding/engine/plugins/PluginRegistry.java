// Stand-in for the Flutter engine's plugin registry (no Flutter engine is served here).
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
	/**
	 * Only add is kept of Flutter's registry, which also has has, get and remove.
	 */
	void add(FlutterPlugin plugin);
}

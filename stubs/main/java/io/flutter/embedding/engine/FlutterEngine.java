// Stand-in for the Flutter engine (no Flutter engine is served here): holds the plugins, attaches
// them to the engine and to the host Activity, and gives the Dart side its messenger.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class FlutterEngine {
	private final DartExecutor dartExecutor = new DartExecutor();
	private final List<FlutterPlugin> plugins = new ArrayList<>();
	private final FlutterPlugin.FlutterPluginBinding pluginBinding;
	private ActivityPluginBinding activityBinding;

	private final PluginRegistry registry = new PluginRegistry() {
		@Override
		public void add(FlutterPlugin plugin) {
			// A plugin added twice is stored and attached twice in this stub, unlike Flutter,
			// whose registry logs and skips a plugin whose class is already registered.
			plugins.add(plugin);
			plugin.onAttachedToEngine(pluginBinding);
			if (activityBinding != null && plugin instanceof ActivityAware) {
				((ActivityAware) plugin).onAttachedToActivity(activityBinding);
			}
		}
	};

	public FlutterEngine(Context context) {
		pluginBinding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor);
	}

	public DartExecutor getDartExecutor() {
		return dartExecutor;
	}

	public PluginRegistry getPlugins() {
		return registry;
	}

	public void attachToActivity(final Activity activity) {
		activityBinding = new ActivityPluginBinding() {
			@Override
			public Activity getActivity() {
				return activity;
			}
		};
		for (FlutterPlugin plugin : plugins) {
			if (plugin instanceof ActivityAware) {
				((ActivityAware) plugin).onAttachedToActivity(activityBinding);
			}
		}
	}

	public void detachFromActivity() {
		activityBinding = null;
		for (FlutterPlugin plugin : plugins) {
			if (plugin instanceof ActivityAware) {
				((ActivityAware) plugin).onDetachedFromActivity();
			}
		}
	}

	public void destroy() {
		for (FlutterPlugin plugin : plugins) {
			plugin.onDetachedFromEngine(pluginBinding);
		}
		plugins.clear();
	}
}

// Stand-in for the Flutter engine's DartExecutor (no Flutter engine or Dart VM is served here): the
// messenger between the Dart side (played by the start example and the tests) and the Java handlers.
// A message is handed to the channel's handler on the calling thread.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
	private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();

	@Override
	public void send(String channel, Object message, BinaryReply callback) {
		BinaryMessageHandler handler = handlers.get(channel);
		if (handler == null) {
			if (callback != null) {
				callback.reply(null);
			}
			return;
		}
		handler.onMessage(message, callback);
	}

	@Override
	public void setMessageHandler(String channel, BinaryMessageHandler handler) {
		if (handler == null) {
			handlers.remove(channel);
		} else {
			handlers.put(channel, handler);
		}
	}
}

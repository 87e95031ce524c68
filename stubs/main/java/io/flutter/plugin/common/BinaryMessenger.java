// Stand-in for the Flutter engine's BinaryMessenger (no Flutter engine is served here): carries a
// channel's messages between the Dart side (played by the start example and the tests) and Java.
// Messages are MethodCall objects and replies plain objects; no byte codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {

	interface BinaryMessageHandler {
		void onMessage(Object message, BinaryReply reply);
	}

	interface BinaryReply {
		void reply(Object reply);
	}

	void send(String channel, Object message, BinaryReply callback);

	void setMessageHandler(String channel, BinaryMessageHandler handler);
}

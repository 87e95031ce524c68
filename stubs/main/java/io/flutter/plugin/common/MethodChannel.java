// Stand-in for Flutter's MethodChannel (no Flutter engine is served here). A reply reaches the Dart
// side as Flutter's envelope does: a one-item list [result] on success, [code, message, details] on
// error, and null for a method that is not implemented.
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;

public class MethodChannel {
	private final BinaryMessenger messenger;
	private final String name;

	public interface Result {
		void success(Object result);

		void error(String errorCode, String errorMessage, Object errorDetails);

		void notImplemented();
	}

	public interface MethodCallHandler {
		void onMethodCall(MethodCall call, Result result);
	}

	public MethodChannel(BinaryMessenger messenger, String name) {
		this.messenger = messenger;
		this.name = name;
	}

	public void setMethodCallHandler(final MethodCallHandler handler) {
		if (handler == null) {
			messenger.setMessageHandler(name, null);
			return;
		}
		messenger.setMessageHandler(name, new BinaryMessenger.BinaryMessageHandler() {
			@Override
			public void onMessage(Object message, final BinaryMessenger.BinaryReply reply) {
				// A handler's exception reaches the sender here; Flutter's channel answers it with
				// an "error" envelope.
				handler.onMethodCall((MethodCall) message, new Result() {
					@Override
					public void success(Object result) {
						reply.reply(Collections.singletonList(result));
					}

					@Override
					public void error(String errorCode, String errorMessage, Object errorDetails) {
						reply.reply(Arrays.asList(errorCode, errorMessage, errorDetails));
					}

					@Override
					public void notImplemented() {
						reply.reply(null);
					}
				});
			}
		});
	}
}

/*
 * Turns an uncaught exception into a text report of its message, its stack frames and one level of
 * cause. The report goes to Logger.errorWithTag, which prints it and appends it to the file at
 * logFilePath.
 */
package cn.veltanix.sign.android.api.util;

import android.os.Environment;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录错误日志.
 * 
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	@SuppressWarnings("unused")
	private Listener getListener() {
		return listener;
	}

	private Listener listener;

	public interface Listener {
		String getMessage();

		void onStart();

		void onError();

		void onStop();
	}

	@SuppressWarnings("unused")
	private void setListener(Listener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("unused")
	private static String cachedText;

	/**
	 * Shared with Logger.writeToFile as the log location. The path is read from external storage
	 * once, when this class is initialized.
	 */
	public static final String logFilePath = Environment.getExternalStorageDirectory() + "/Trust/log.txt";

	@Override
	public final void uncaughtException(Thread thread, Throwable exception) {
		String report = "" + exception.getMessage();
		StackTraceElement[] stes = exception.getStackTrace();
		for (StackTraceElement s : stes) {
			report += "at:" + s.getClassName() + "." + s.getMethodName() + "(" + s.getFileName() + ":" + s.getLineNumber() + ")" + "\n";
		}
		report += "Caused by:";
		// Only the direct cause is reported and deeper causes are dropped. An exception with no
		// cause gets a fixed text after "Caused by:".
		if (exception.getCause() != null) {
			report += exception.getCause().getMessage() + "\n";
			stes = exception.getCause().getStackTrace();
			for (StackTraceElement s : stes)
				report += "at:" + s.getClassName() + "." + s.getMethodName() + "(" + s.getFileName() + ":" + s.getLineNumber() + ")" + "\n";
		} else
			report += "null pointer exception";

		Logger.errorWithTag("TrustSign", report);
	}
}

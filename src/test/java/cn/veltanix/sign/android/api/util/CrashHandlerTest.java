/*
 * Hands CrashHandler an exception with a cause and reads back the file at logFilePath. It expects
 * the message, this method's frame written as at:class.method, and the cause's message after
 * Caused by:.
 */
package cn.veltanix.sign.android.api.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void uncaughtExceptionIsWrittenWithItsCause() throws Exception {
		// Called directly, so no thread ends; the frame exists because the exception is created
		// inside this method.
		new CrashHandler().uncaughtException(Thread.currentThread(),
				new RuntimeException("board failed", new IllegalStateException("no canvas")));
		String log = new String(Files.readAllBytes(new File(CrashHandler.logFilePath).toPath()), "UTF-8");
		assertTrue(log, log.contains("board failed"));
		assertTrue(log, log.contains("at:" + getClass().getName() + ".uncaughtExceptionIsWrittenWithItsCause"));
		assertTrue(log, log.contains("Caused by:no canvas"));
	}
}

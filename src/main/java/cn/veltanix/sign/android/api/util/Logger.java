/*
 * Writes log lines to Android's Log and appends the same text to the file at
 * CrashHandler.logFilePath. Each log method looks up its caller's stack frame, builds a header
 * naming the thread, file, class, method and line, and sends header plus message to both places.
 * When the tag is empty, the file name without its extension serves as the tag. Only warnWithTag,
 * errorWithTag and writeToFile are public.
 */
package cn.veltanix.sign.android.api.util;

import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public final class Logger {
    private static int levelVerbose = 1;
    private static int levelDebug = 2;
    private static int levelInfo = 3;
    private static int levelWarn = 4;
    private static int levelError = 5;
    private static int levelOff = 6;
    private static int defaultLevel = 1;
    private static String separator = ",";

    /**
     * Keeps the text before the first dot, so "SignRule.java" gives "SignRule". A frame without a
     * file name makes getFileName return null, and split then throws.
     */
    private static String getFileBaseName(StackTraceElement ste) {
        String[] names = ste.getFileName().split("\\.");
        return names[0];
    }

    private static void logMemoryUsage() {
        // Shifting right by 10 turns bytes into KB, so 3145728 bytes print as 3072 KB.
        Log.i("TrustSign", String.format(Locale.CHINA, "Memory usage java : vm heap size: %d KB, allocated: %d KB, limit: %d KB", MemoryMonitor.totalMemory() >> 10, MemoryMonitor.usedMemory() >> 10, MemoryMonitor.maxMemory() >> 10));
        Log.i("TrustSign", String.format(Locale.CHINA, "Memory usage native : native heap allocated: %d KB, free: %d KB", Debug.getNativeHeapAllocatedSize() >> 10, Debug.getNativeHeapFreeSize() >> 10));
    }

    private static String buildLogHeader(StackTraceElement ste) {
        String threadName = Thread.currentThread().getName();
        long threadId = Thread.currentThread().getId();
        String fileName = ste.getFileName();
        String className = ste.getClassName();
        String methodName = ste.getMethodName();
        int lineNumber = ste.getLineNumber();
        String sep = separator;
        // Example header: "[
        // threadID=1,threadName=main,fileName=Foo.java,className=x.Foo,methodName=run,lineNumber=42
        // ] " followed by a line break, then the message.
        String log = "[ " + ("threadID=" + threadId) + sep + ("threadName=" + threadName) + sep + ("fileName=" + fileName) + sep + ("className=" + className) + sep + ("methodName=" + methodName) + sep + ("lineNumber=" + lineNumber) + " ] \n";
        return log;
    }

    private static void verbose(String msg) {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
        Log.v(getFileBaseName(ste), buildLogHeader(ste) + msg);
        writeToFile(buildLogHeader(ste) + msg, true);
    }

    private static void verboseWithTag(String tag, String msg) {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
        Log.v(TextUtils.isEmpty(tag) ? getFileBaseName(ste) : tag, buildLogHeader(ste) + msg);
        writeToFile(buildLogHeader(ste) + msg, true);
    }

    private static void debug(String msg) {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
        Log.d(getFileBaseName(ste), buildLogHeader(ste) + msg);
        writeToFile(buildLogHeader(ste) + msg, true);
    }

    private static void debugWithTag(String tag, String msg) {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
        Log.d(TextUtils.isEmpty(tag) ? getFileBaseName(ste) : tag, buildLogHeader(ste) + msg);
        writeToFile(buildLogHeader(ste) + msg, true);
    }

    private static void info(String msg) {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
        Log.i(getFileBaseName(ste), buildLogHeader(ste) + msg);
        writeToFile(buildLogHeader(ste) + msg, true);
    }

    private static void infoWithTag(String tag, String msg) {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
        Log.i(TextUtils.isEmpty(tag) ? getFileBaseName(ste) : tag, buildLogHeader(ste) + msg);
        writeToFile(buildLogHeader(ste) + msg, true);
    }

    private static void warn(String msg) {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
        Log.w(getFileBaseName(ste), buildLogHeader(ste) + msg);
        writeToFile(buildLogHeader(ste) + msg, true);
    }

    public static void warnWithTag(String tag, String msg) {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
        Log.w(TextUtils.isEmpty(tag) ? getFileBaseName(ste) : tag, buildLogHeader(ste) + msg);
        writeToFile(buildLogHeader(ste) + msg, true);
    }

    public static void errorWithTag(String tag, String msg) {
        // Index 3 is taken as the frame of the method that called errorWithTag. Wrapping this call
        // in another helper would shift the stack by one and report the helper instead.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
        Log.e(TextUtils.isEmpty(tag) ? getFileBaseName(ste) : tag, buildLogHeader(ste) + msg);
        writeToFile(buildLogHeader(ste) + msg, true);
    }

    /**
     * 10485760 bytes is 10 MiB (10 * 1024 * 1024). A file larger than this is deleted and started
     * fresh before the next write.
     */
    private static final long maxLogFileSize = 10485760;
    private static String logTag = "TrustSign";

    /**
     * Returns true only when an existing file over the limit was deleted and then created again; a
     * first-time creation and a plain append both return false. Any exception from the file work
     * is caught and printed, so it never propagates to the caller.
     */
    private static boolean writeFile(byte[] bytes, String fileFullPath, boolean append) {
        boolean isCreated = false;
        try {
            File file = new File(fileFullPath);
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                file.createNewFile();
            } else {
                if (file.length() > maxLogFileSize) {
                    file.delete();
                }
                isCreated = file.createNewFile();
            }
            // Opened after the size check, in append mode when append is true, so a rotated file
            // starts with this write.
            FileOutputStream fos = new FileOutputStream(file, append);
            try {
                fos.write(bytes);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCreated;
    }

    public static final void writeToFile(String msg, boolean withNewLine) {
        // Encodes with the platform default charset, and the boolean result of writeFile is
        // discarded.
        writeFile((withNewLine ? msg + "\n" : msg).getBytes(), CrashHandler.logFilePath, true);
    }
}

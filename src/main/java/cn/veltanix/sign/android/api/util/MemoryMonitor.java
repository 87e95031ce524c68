/*
 * Reports JVM heap sizes through a softly held Runtime, fetching it again from Runtime.getRuntime
 * whenever the reference is absent or cleared. Native heap sizes come straight from Debug, and all
 * values are in bytes.
 */
package cn.veltanix.sign.android.api.util;

import android.os.Debug;

import java.lang.ref.SoftReference;

public final class MemoryMonitor {
    private static SoftReference<Runtime> runtimeRef;

    private static void ensureRuntime() {
        if (runtimeRef == null || runtimeRef.get() == null) {
            runtimeRef = new SoftReference<>(Runtime.getRuntime());
        }
    }

    public static final long totalMemory() {
        ensureRuntime();
        return runtimeRef.get().totalMemory();
    }

    public static final long usedMemory() {
        ensureRuntime();
        Runtime runtime = runtimeRef.get();
        // Reads the runtime once so that both figures come from the same object. Used memory is
        // total minus free, so 64 MB total with 20 MB free gives 44 MB.
        return runtime.totalMemory() - runtime.freeMemory();
    }

    public static final long maxMemory() {
        ensureRuntime();
        return runtimeRef.get().maxMemory();
    }

    public static final long nativeAllocated() {
        return Debug.getNativeHeapAllocatedSize();
    }

    public static final long nativeFree() {
        return Debug.getNativeHeapFreeSize();
    }
}

/*
 * Wraps the system fingerprint service: the constructor fetches FingerprintManager, checkSupport
 * and checkAvailability turn hardware and enrollment state into small int codes, authenticate
 * starts a scan bound to a caller-supplied CryptoObject, and cancel stops it. Each scan event from
 * the system is forwarded to the matching method of the FingerprintCallback set through
 * setFingerprintCallback. That callback is read at every event, so it may be set or swapped after
 * authenticate, and events are dropped while it is null. The CancellationSignal from the latest
 * authenticate is the only state that authenticate and cancel share.
 */
package cn.veltanix.mobile.key.api.keymgr;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * 指纹辅助类，封装 FingerprintManager
 */
public class FingerprintHelper {

    /**
     * 指纹结果回调
     */
    public interface FingerprintCallback {
        void onFingerprintError(int code, String message);

        void onFingerprintHelp(int code, String message);

        void onFingerprintFailed();

        void onFingerprintSucceeded(FingerprintManager.AuthenticationResult result);
    }

    /**
     * May be null when the context offers no fingerprint service; checkSupport then reports 1, so
     * check it before calling authenticate.
     */
    private FingerprintManager manager;
    private CancellationSignal cancellationSignal;
    private FingerprintCallback fingerprintCallback;

    public FingerprintHelper(Context context) {
        manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public void setFingerprintCallback(FingerprintCallback fingerprintCallback) {
        this.fingerprintCallback = fingerprintCallback;
    }

    /**
     * 是否有指纹硬件
     *
     * @return 0 支持；1 不支持
     */
    public int checkSupport() {
        try {
            return manager != null && manager.isHardwareDetected() ? 0 : 1;
        } catch (SecurityException e) {
            e.printStackTrace();
            // A SecurityException, as thrown when the fingerprint permission is not granted, is
            // reported the same way as missing hardware.
            return 1;
        }
    }

    /**
     * 指纹当前是否可用
     *
     * @return 0 可用；1 无硬件；2 未录入指纹
     */
    public int checkAvailability() {
        // Code 1 is passed straight through, so 2 is reached only when the hardware exists but no
        // fingerprint is enrolled.
        int support = checkSupport();
        if (support != 0) {
            return support;
        }
        return manager.hasEnrolledFingerprints() ? 0 : 2;
    }

    /**
     * 是否支持指纹强验证。密钥未绑定到系统密钥库，不支持。
     */
    public boolean isStrictSupported() {
        return false;
    }

    public void authenticate(FingerprintManager.CryptoObject cryptoObject) {
        // Each call replaces the signal, so cancel only stops the most recent scan.
        cancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (fingerprintCallback != null) {
                    // String.valueOf turns a null message into the text "null" instead of passing
                    // null on.
                    fingerprintCallback.onFingerprintError(errorCode, String.valueOf(errString));
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                if (fingerprintCallback != null) {
                    fingerprintCallback.onFingerprintHelp(helpCode, String.valueOf(helpString));
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (fingerprintCallback != null) {
                    fingerprintCallback.onFingerprintFailed();
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (fingerprintCallback != null) {
                    fingerprintCallback.onFingerprintSucceeded(result);
                }
            }
        }, null);
    }

    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // Cleared so that a second cancel, or a cancel before any authenticate, does nothing.
            cancellationSignal = null;
        }
    }
}

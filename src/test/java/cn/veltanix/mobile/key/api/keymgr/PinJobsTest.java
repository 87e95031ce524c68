/*
 * Drives key operations end to end through DartSide, always for one fresh random keyId per test.
 * Each test starts with activate, since the later login and modifyPin calls act on the key it
 * creates. Inputs are queued with pins, one channel call is sent, and the test asserts the reply's
 * code; after a wrong PIN it also reads the popup's tip text. The last test skips the channel,
 * calls PinController directly and collects the sign and decrypt codes through a KeyCallback.
 */
package cn.veltanix.mobile.key.api.keymgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braberel.sjd.sjd_plugin.DartSide;

import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import cn.veltanix.mobile.key.api.callback.KeyCallback;
import cn.veltanix.mobile.key.sdk.R;

/** PIN rules of the key: set twice, wrong PIN and lock, modify, fingerprint and its fallback. */
@RunWith(RobolectricTestRunner.class)
public class PinJobsTest {
  static final String PIN = "135790";
  static final String WRONG = "000000";
  final DartSide dart = new DartSide();
  final String keyId = UUID.randomUUID().toString().replace("-", "");

  /**
   * Inputs are queued before the call. Only login gets a signValue: a QR text created on
   * dart.server for this keyId, with type 2 and an expiry 600000 ms (ten minutes) ahead. Every
   * other method sends null, and a reply without a code would fail when unboxed.
   */
  int call(String method, String... pins) {
    dart.pins(pins);
    String qr = method.equals("login")
        ? dart.server.createEvent(keyId, 2, "login", "show", System.currentTimeMillis() + 600000, null) : null;
    Map<String, Object> reply = dart.call(method, "keyId", keyId, "signValue", qr);
    return (Integer) reply.get("code");
  }

  /**
   * Reads the tip line of the most recently shown popup, so it must run right after the call whose
   * keyboard is being checked.
   */
  static String tip() {
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    return ((TextView) popup.getContentView().findViewById(R.id.key_enter_textView_tipMsg)).getText().toString();
  }

  @Test
  public void generationAsksAgainWhenTheTwoPinsDiffer() {
    // The second entry differs from the first, yet the call still ends with code 0 after two more
    // matching entries; the login with PIN then confirms which value was kept.
    assertEquals(0, call("activate", PIN, "111111", PIN, PIN));
    assertEquals(0, call("login", PIN));
  }

  @Test
  public void wrongPinShowsTheServersRemainingTriesThenLocks() {
    assertEquals(0, call("activate", PIN, PIN));
    // One wrong PIN and a cancel give 160226 with 4 tries left (再输错4次). Three more wrong entries
    // leave 1. The fifth wrong PIN overall gets 811030, and from then on even the right PIN gets
    // 811030.
    assertEquals(160226, call("login", WRONG, DartSide.CANCEL));
    assertTrue(tip(), tip().contains("再输错4次"));
    assertEquals(160226, call("login", WRONG, WRONG, WRONG, DartSide.CANCEL));
    assertTrue(tip(), tip().contains("再输错1次"));
    assertEquals(811030, call("login", WRONG));
    assertEquals(811030, call("login", PIN));
  }

  @Test
  public void modifyPinRetiresTheOldPin() {
    assertEquals(0, call("activate", PIN, PIN));
    // a new PIN equal to the old one is refused and asked again
    assertEquals(0, call("modifyPin", PIN, PIN, "246801", "246801"));
    // The old PIN now fails with a remaining-tries tip, while the new one logs in with 0.
    assertEquals(160226, call("login", PIN, DartSide.CANCEL));
    assertTrue(tip(), tip().contains("再输错"));
    assertEquals(0, call("login", "246801"));
  }

  void activateWithAnEnrolledFinger() {
    // The shadowed sensor must report hardware and one enrolled finger before activate runs.
    ShadowFingerprintManager sensor = Shadow.extract(dart.activity.getSystemService(FingerprintManager.class));
    sensor.setIsHardwareDetected(true);
    sensor.setDefaultFingerprints(1);
    assertEquals(0, call("activate", PIN, PIN));
  }

  @Test
  public void fingerprintSignsWithoutPinAndFallsBackToTheKeyboard() {
    activateWithAnEnrolledFinger();
    // DartSide.FINGER alone gets 0 with no PIN; the next login enters the PIN twice and also gets
    // 0.
    assertEquals(0, call("login", DartSide.FINGER));
    assertEquals(0, call("login", PIN, PIN));
  }

  @Test
  public void strictFingerprintErrorEndsTheOperationAndDecryptShowsNoEarlierInfo() {
    activateWithAnEnrolledFinger();
    String keyName = Build.SERIAL + keyId;
    // A value of -1 means not yet called back; index 0 takes the sign code and index 1 the decrypt
    // code.
    final int[] codes = {-1, -1};
    PinController controller = new PinController(dart.activity, new KeyServerSettings());
    controller.setResultListener(new KeyCallback() {
      public void onGenerateResult(int errorCode) {}
      public void onSignResult(int errorCode, byte[] signData) { codes[0] = errorCode; }
      public void onModifyResult(int errorCode) {}
      public void onDecryptResult(int errorCode, byte[] data) { codes[1] = errorCode; }
      public void onDeleteResult(int errorCode) {}
    });
    // saveFingerprintMode must succeed before the sign starts. The lockout error then ends the
    // sign with 135502. Decrypt opens a fresh popup whose info view stays GONE, and its timeout
    // error gives 135602.
    assertTrue(controller.saveFingerprintMode(keyName, 0));
    controller.startSign(keyName, "pay".getBytes(), "pay 100".getBytes());
    controller.onFingerprintError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked out");
    controller.startDecrypt(keyName, new byte[256]);
    View info = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
        .findViewById(R.id.key_print_txtView_showInfo);
    assertEquals(View.GONE, info.getVisibility());
    controller.onFingerprintError(FingerprintManager.FINGERPRINT_ERROR_TIMEOUT, "timeout");
    assertArrayEquals(new int[] {135502, 135602}, codes);
  }
}

/*
 * Runs each key job from the Dart side and checks the reply's code and data. The helpers are
 * shared: activate queues PIN twice and expects code 0, qr asks the key server for an event of a
 * given type with a ten-minute expiry, and scan queues the given PINs and sends that QR as
 * signValue. Many tests follow a job with a login to show which PIN the key now takes. PIN and
 * code are also used by KeyErrorsTest.
 */
package com.braberel.sjd.sjd_plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.veltanix.mobile.key.utils.Base64Utils;
import cn.veltanix.mobile.key.utils.CryptoUtils;

/** Every key job through the channel, MainActivity, the plugin, KeyApiClient and the key server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KeyJobsTest {
  static final String PIN = "135790";
  final DartSide dart = new DartSide();
  final String keyId = UUID.randomUUID().toString().replace("-", "");

  static int code(Map<String, Object> reply) {
    // Unboxes the reply's "code"; a reply without one throws NullPointerException.
    return (Integer) reply.get("code");
  }

  void activate() {
    dart.pins(PIN, PIN);
    assertEquals(0, code(dart.call("activate", "keyId", keyId)));
  }

  String qr(int type, String content) {
    // The shown text is "show " plus the content, and the QR expires ten minutes from now.
    return dart.server.createEvent(keyId, type, content, "show " + content, System.currentTimeMillis() + 600000, null);
  }

  Map<String, Object> scan(String method, int type, String content, String... pins) {
    dart.pins(pins);
    return dart.call(method, "keyId", keyId, "signValue", qr(type, content));
  }

  @Test
  public void activateThenKeyState() {
    // Before activation, keyState gives the same 160105 that KeyErrorsTest gets from a login.
    assertEquals(160105, code(dart.call("keyState", "keyId", keyId)));
    activate();
    assertEquals(0, code(dart.call("keyState", "keyId", keyId)));
    // the request's loading dialog is gone, and its circles do not restart each other
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
  }

  @Test
  public void activateByCode() {
    // An empty company code is refused with 160224 and a closed keyboard with 160226; the third
    // call queues both PINs.
    assertEquals(160224, code(dart.call("activateByCode", "keyId", keyId, "companyCode", "")));
    dart.pins(DartSide.CANCEL);
    assertEquals(160226, code(dart.call("activateByCode", "keyId", keyId, "companyCode", "C-2026")));
    dart.pins(PIN, PIN);
    assertEquals(0, code(dart.call("activateByCode", "keyId", keyId, "companyCode", "C-2026")));
    assertEquals("C-2026", dart.server.companyCode(keyId));
    assertEquals(0, code(dart.call("keyState", "keyId", keyId)));
  }

  @Test
  public void deviceId() {
    Map<String, Object> reply = dart.call("deviceId");
    assertEquals(0, code(reply));
    // The expected id is the MD5 of these Build fields joined in this order.
    assertEquals(CryptoUtils.md5(Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.HARDWARE
        + Build.MANUFACTURER + Build.PRODUCT + Build.SERIAL), reply.get("data"));
  }

  @Test
  public void modifyPinThenSignWithTheNewPin() {
    activate();
    // The first entry is the current PIN and the next two are the new one; the login then takes
    // only the new PIN.
    dart.pins(PIN, "246801", "246801");
    assertEquals(0, code(dart.call("modifyPin", "keyId", keyId)));
    assertEquals(0, code(scan("login", 2, "after modify", "246801")));
  }

  @Test
  public void setStampThenGetStamp() {
    activate();
    Map<String, Object> set = dart.call("setStamp", "keyId", keyId);
    assertEquals(0, code(set));
    byte[] png = (byte[]) set.get("data");
    // setStamp returns PNG bytes that decode to a bitmap, and getStamp must return the same bytes.
    assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
    Map<String, Object> got = dart.call("getStamp", "keyId", keyId);
    assertEquals(0, code(got));
    assertArrayEquals(png, (byte[]) got.get("data"));
  }

  @Test
  public void loginReturnsTheServersToken() {
    activate();
    Map<String, Object> reply = scan("login", 2, "login to portal", PIN);
    assertEquals(0, code(reply));
    assertTrue(((String) reply.get("data")).length() > 0);
  }

  @Test
  public void signThenSignInfo() throws Exception {
    activate();
    Map<String, Object> reply = scan("sign", 3, "contract 42", PIN);
    assertEquals(0, code(reply));
    String stampResult = (String) reply.get("data");
    // The result is Base64 of a JSON object whose "signValues" array holds JSON strings; signInfo
    // must pull out the same originalData and first signValue.
    JSONObject result = new JSONObject(new String(Base64Utils.decode(stampResult)));
    assertEquals(result.getString("originalData"), info("TYPE_ORIGINAL", stampResult));
    String signValue = info("TYPE_SIGNVALUE", stampResult);
    assertEquals(new JSONObject(result.getJSONArray("signValues").getString(0)).getString("signValue"), signValue);
    assertNotNull(info("TYPE_CERT", stampResult));
  }

  String info(String type, String stampResult) {
    return (String) dart.call("signInfo", "infoType", type, "signResult", stampResult).get("data");
  }

  @Test
  public void stampWithStoredImageAndWithNone() {
    activate();
    assertEquals(0, code(scan("stamp", 5, "stamp without image", PIN)));
    Map<String, Object> stored = dart.call("getStamp", "keyId", keyId);
    assertEquals(0, code(stored));
    // The second stamp runs after getStamp has answered code 0.
    assertEquals(0, code(scan("stamp", 5, "stamp with image", PIN)));
  }

  @Test
  public void comment() {
    activate();
    assertEquals(0, code(scan("comment", 6, "comment on file", PIN)));
  }

  @Test
  public void pdfStamp() {
    activate();
    // Its reply is not checked; it only stores an image before the PDF stamp.
    dart.call("setStamp", "keyId", keyId);
    assertEquals(0, code(scan("pdfStamp", 8, "pdf 7", PIN)));
  }

  @Test
  public void resetAndFastResetMakeNewKeys() {
    activate();
    // Reset (type 4) and fast reset (type 10) each take a new PIN twice, and each following login
    // works only with that newest PIN.
    assertEquals(0, code(scan("reset", 4, "reset key", "111222", "111222")));
    assertEquals(0, code(scan("login", 2, "after reset", "111222")));
    assertEquals(0, code(scan("fastReset", 10, "fast reset", "333444", "333444")));
    assertEquals(0, code(scan("login", 2, "after fast reset", "333444")));
  }

  @Test
  public void update() {
    activate();
    // Update (type 9) takes the current PIN, and the key still logs in with it afterwards.
    assertEquals(0, code(scan("update", 9, "update key", PIN)));
    assertEquals(0, code(scan("login", 2, "after update", PIN)));
  }

  @Test
  public void changeImageThenChangeOnAFreshInstall() throws Exception {
    activate();
    Map<String, Object> reply = scan("changeImage", 7, "change phone", PIN);
    assertEquals(0, code(reply));
    // The reply's data is a PNG, and the QR text read from it is what the new phone scans.
    String changeQr = DartSide.readQr((byte[]) reply.get("data"));

    DartSide.Install old = DartSide.Install.save(dart.activity);
    // Both DartSides share one application's files directory, so after the wipe, newPhone starts
    // like a fresh install, and its construction clears the SDK singletons again.
    DartSide.Install.wipe(dart.activity);
    DartSide newPhone = new DartSide();
    newPhone.pins("975310", "975310");
    assertEquals(0, code(newPhone.call("change", "keyId", keyId, "signValue", changeQr)));
    newPhone.pins("975310");
    assertEquals(0, code(newPhone.call("login", "keyId", keyId, "signValue", qr(2, "on the new phone"))));
    old.restore(dart.activity);
    // With the old files back, the old key must fail; the test asserts only that the code is not
    // 0.
    assertTrue(code(scan("login", 2, "on the old phone", PIN)) != 0);
  }

  @Test
  public void corpLogin() {
    activate();
    Map<String, Object> reply = scan("corpLogin", 21, "company portal", PIN);
    assertEquals(0, code(reply));
    assertNotNull(reply.get("data"));
  }

  @Test
  public void corpSignStampAndPdfStampAskTheCompanyPin() {
    activate();
    String[] methods = {"corpSign", "corpStamp", "corpPdfStamp"};
    for (int i = 0; i < methods.length; i++) {
      // Types 22, 23 and 24 go with corpSign, corpStamp and corpPdfStamp, and each event carries
      // the company PIN "864200"; every call takes the user's PIN first, then the company PIN.
      String qr = dart.server.createEvent(keyId, 22 + i, "company " + i, "show", System.currentTimeMillis() + 600000, "864200");
      dart.pins(PIN, "864200");
      Map<String, Object> reply = dart.call(methods[i], "keyId", keyId, "signValue", qr);
      assertEquals(methods[i], 0, code(reply));
      assertNotNull(reply.get("data"));
    }
    String qr = dart.server.createEvent(keyId, 22, "company wrong", "show", System.currentTimeMillis() + 600000, "864200");
    // A company PIN off by one digit gets 811021.
    dart.pins(PIN, "864201");
    assertEquals(811021, code(dart.call("corpSign", "keyId", keyId, "signValue", qr)));
  }
}

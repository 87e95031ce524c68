/*
 * Each test gets its own DartSide and a random 32-hex-digit key id, and asserts the numeric code a
 * channel call returns. The refusals come from bad arguments, the key's state, a cancelled
 * keyboard, tampered store entries, a missing network and a root path that is not https. The last
 * test calls KeyApiClient directly instead of going through the channel.
 */
package com.braberel.sjd.sjd_plugin;

import static com.braberel.sjd.sjd_plugin.KeyJobsTest.PIN;
import static com.braberel.sjd.sjd_plugin.KeyJobsTest.code;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.security.KeyPairGenerator;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.veltanix.mobile.key.sdk.api.Interface;
import cn.veltanix.mobile.key.sdk.api.KeyApiClient;
import cn.veltanix.mobile.key.sdk.entity.Configs;
import cn.veltanix.mobile.key.utils.Base64Utils;
import cn.veltanix.mobile.key.utils.SecureFileStore;

/** The error paths that KeyApiClient checks, and the key server's refusals, through the channel. */
@RunWith(RobolectricTestRunner.class)
public class KeyErrorsTest {
  final DartSide dart = new DartSide();
  final String keyId = UUID.randomUUID().toString().replace("-", "");

  /**
   * The event's text is "content " plus the type; the returned string is what a scan would pass as
   * signValue.
   */
  String qr(int type, long expiry) {
    return dart.server.createEvent(keyId, type, "content " + type, "show", expiry, null);
  }

  int login(String signValue, String... pins) {
    dart.pins(pins);
    return code(dart.call("login", "keyId", keyId, "signValue", signValue));
  }

  @Test
  public void checksBeforeTheKeyIsUsed() {
    // Ten minutes ahead, so only the test that passes an expiry one second in the past sees an
    // expired QR.
    long later = System.currentTimeMillis() + 600000;
    assertEquals(160103, code(dart.call("activate", "keyId", "")));
    assertEquals(160105, login(qr(2, later)));
    // Closing the keyboard cancels activation; the next activate then runs with both PINs and
    // succeeds, after which a second activate is refused.
    dart.pins(DartSide.CANCEL);
    assertEquals(160226, code(dart.call("activate", "keyId", keyId)));
    dart.pins(PIN, PIN);
    assertEquals(0, code(dart.call("activate", "keyId", keyId)));
    assertEquals(160106, code(dart.call("activate", "keyId", keyId)));
    // These checks run against an activated key: an empty signValue, a type 3 QR given to login,
    // and an expired QR each get their own code.
    assertEquals(160104, login(""));
    assertEquals(160108, login(qr(3, later)));
    assertEquals(160112, login(qr(2, System.currentTimeMillis() - 1000)));
    // a QR that carries no change request
    assertEquals(160111, code(dart.call("change", "keyId", keyId, "signValue", qr(2, later))));
    ConnectivityManager cm = (ConnectivityManager) dart.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network, the same valid login QR gets 160101.
    shadowOf(cm).setActiveNetworkInfo(null);
    assertEquals(160101, login(qr(2, later)));
  }

  @Test
  public void contentWhoseServerSignatureFailsIsRefused() throws Exception {
    dart.pins(PIN, PIN);
    assertEquals(0, code(dart.call("activate", "keyId", keyId)));
    byte[] otherKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
    // The stored server public key is replaced with an unrelated RSA key, so the QR's server
    // signature no longer verifies.
    SecureFileStore.getInstance(dart.activity).put("STORE_KEY_SERVER_PUBKEY", Base64Utils.encode(otherKey));
    assertEquals(160114, login(qr(2, System.currentTimeMillis() + 600000)));
  }

  @Test
  public void serverRefusesAChangedKpOrSignature() {
    dart.pins(PIN, PIN);
    assertEquals(0, code(dart.call("activate", "keyId", keyId)));
    SecureFileStore store = SecureFileStore.getInstance(dart.activity);
    // Store entries for a key are named by a prefix, then Build.SERIAL, then the key id.
    String keyName = android.os.Build.SERIAL + keyId;
    String kp = store.get("STORE_KEY_PWD1" + keyName);
    // Prefixing "x" alters the stored value; it is put back before the second case, so that case
    // changes only the private key.
    store.put("STORE_KEY_PWD1" + keyName, "x" + kp);
    assertEquals(811029, login(qr(2, System.currentTimeMillis() + 600000), PIN));
    store.put("STORE_KEY_PWD1" + keyName, kp);
    String otherId = UUID.randomUUID().toString().replace("-", "");
    dart.pins(PIN, PIN);
    assertEquals(0, code(dart.call("activate", "keyId", otherId)));
    // The first key's entry is overwritten with the second key's private key, so the first key
    // signs with the second key's material.
    store.put("PIN_STORE_PRI" + keyName, store.get("PIN_STORE_PRI" + android.os.Build.SERIAL + otherId));
    assertEquals(811027, login(qr(2, System.currentTimeMillis() + 600000), PIN));
  }

  @Test
  public void rootPathMustBeHttps() {
    Configs configs = new Configs();
    configs.setRootPath("http://localhost:1");
    final int[] result = new int[1];
    // The result is read right after activate returns, without idling the looper, so the code is
    // expected to be reported synchronously.
    new KeyApiClient(dart.activity, configs).activate(keyId, new Interface.OnResult() {
      @Override
      public void onActivateResult(int errorCode) {
        result[0] = errorCode;
      }
    });
    assertEquals(160225, result[0]);
  }
}

package com.braberel.sjd.sjd_plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: starts the key server stand-in, launches MainActivity (which registers the
 * plugin) and, as the Dart side, sends the channel calls named in -Dcalls, printing each reply.
 * Where a call opens the PIN keyboard it enters -Dpin; on the signature pad it draws a stroke.
 * Run: mvn -q test -Dtest=AppExample -Dcalls=deviceId,activate,keyState -Dpin=135790
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

  @Test
  public void run() {
    String keyId = System.getProperty("keyId", "0123456789abcdef0123456789abcdef");
    String pin = System.getProperty("pin", "135790");
    DartSide dart = new DartSide();
    for (String method : System.getProperty("calls", "deviceId").split(",")) {
      dart.pins(pin, pin, pin);
      System.out.println(method + " -> " + dart.call(method, "keyId", keyId,
          "signValue", System.getProperty("signValue"), "companyCode", System.getProperty("companyCode")));
    }
  }
}

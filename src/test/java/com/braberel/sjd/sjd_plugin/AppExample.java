package com.braberel.sjd.sjd_plugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: starts the key server stand-in, launches MainActivity (which registers the
 * plugin) and, as the Dart side, sends the channel calls named in -Dcalls, printing each reply.
 * Where a call opens the PIN keyboard it enters -Dpin; on the signature pad it draws a stroke.
 * A scanning call without -DsignValue gets its QR text from the stand-in's createEvent, carrying
 * -Dcontent (and -DcompanyPin for corpSign, corpStamp and corpPdfStamp). modifyPin moves to
 * -DnewPin; change reads the QR of the last changeImage on a fresh install; signInfo reads
 * -DsignResult or the last stampResult, as -DinfoType asks.
 * Run: mvn -q test -Dtest=AppExample -Dcalls=deviceId,activate,keyState -Dpin=135790
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
  private static final Map<String, Integer> QR_TYPES = new HashMap<>();
  private static final List<String> STAMP_RESULTS = Arrays.asList("sign", "stamp", "comment", "corpSign",
      "corpStamp");

  static {
    // Method names and QR types are parallel arrays, so they must keep the same length and order.
    String[] methods = {"login", "sign", "reset", "stamp", "comment", "changeImage", "pdfStamp", "update",
        "fastReset", "corpLogin", "corpSign", "corpStamp", "corpPdfStamp"};
    int[] types = {2, 3, 4, 5, 6, 7, 8, 9, 10, 21, 22, 23, 24};
    for (int i = 0; i < methods.length; i++) {
      QR_TYPES.put(methods[i], types[i]);
    }
  }

  @Test
  public void run() throws Exception {
    String keyId = System.getProperty("keyId", "0123456789abcdef0123456789abcdef");
    String pin = System.getProperty("pin", "135790");
    String newPin = System.getProperty("newPin", "246801");
    String content = System.getProperty("content", "example content");
    String companyPin = System.getProperty("companyPin", "864200");
    String signResult = System.getProperty("signResult");
    String changeQr = null;
    DartSide dart = new DartSide();
    for (String method : System.getProperty("calls", "deviceId").split(",")) {
      // When -DsignValue is set, it is used for every call instead of a new event.
      String signValue = System.getProperty("signValue");
      Integer type = QR_TYPES.get(method);
      // Types 22 and up are corpSign, corpStamp and corpPdfStamp. These carry the company PIN;
      // corpLogin (21) does not.
      boolean corp = type != null && type >= 22;
      if (signValue == null && type != null) {
        // The event is valid for ten minutes.
        signValue = dart.server.createEvent(keyId, type, content, "show " + content,
            System.currentTimeMillis() + 600000, corp ? companyPin : null);
      }
      // change reads the QR of the last changeImage, then wipes the install and starts a new
      // DartSide, so it runs as a fresh install.
      if ("change".equals(method) && changeQr != null) {
        signValue = changeQr;
        DartSide.Install.wipe(dart.activity);
        dart = new DartSide();
      }
      if ("modifyPin".equals(method)) {
        // modifyPin takes the old PIN, then the new one twice; later calls use the new PIN.
        dart.pins(pin, newPin, newPin);
        pin = newPin;
      } else {
        // On corp calls, the second keyboard entry is the company PIN.
        dart.pins(pin, corp ? companyPin : pin, pin);
      }
      Map<String, Object> reply = dart.call(method, "keyId", keyId, "signValue", signValue,
          "companyCode", System.getProperty("companyCode"),
          "infoType", System.getProperty("infoType", "TYPE_ORIGINAL"), "signResult", signResult);
      // Keeps the last stamp result so a later signInfo can read it.
      if (STAMP_RESULTS.contains(method) && reply.get("data") != null) {
        signResult = (String) reply.get("data");
      }
      if ("changeImage".equals(method) && reply.get("data") != null) {
        changeQr = DartSide.readQr((byte[]) reply.get("data"));
      }
      System.out.println(method + " -> " + reply);
    }
  }
}

/*
 * Drives a launched MainActivity through the "sjd_plugin" channel and acts as the phone's user
 * until each reply arrives. Construction starts a key server, clears the SDK's static singletons,
 * and then builds the activity, in that textual order. call sends a MethodCall, then loops: it
 * runs the main looper's queued tasks, lets playUser answer whatever keyboard, fingerprint prompt
 * or signature pad has opened, and sleeps briefly. The pins queue is shared by pins, call,
 * playUser and type: each keyboard or fingerprint prompt takes one entry, in the order they open,
 * and the queue is emptied after every reply. Install snapshots and restores the app's files
 * directory.
 */
package com.braberel.sjd.sjd_plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.braberel.flutter_jckj.MainActivity;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import cn.veltanix.mobile.key.sdk.R;
import cn.veltanix.mobile.key.sdk.activity.CollectionSignActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import keyserver.KeyServer;

/**
 * Plays the Dart side of the "sjd_plugin" channel against a launched MainActivity, and the phone's
 * user: enters the queued PINs on each PIN keyboard that opens and draws on the signature pad.
 */
public class DartSide {
  /**
   * Queued in place of a PIN, this makes type click the keyboard's close button instead of typing
   * digits.
   */
  public static final String CANCEL = "cancel";
  /** On the fingerprint prompt: the enrolled finger touches the sensor (any PIN there picks the keyboard). */
  public static final String FINGER = "finger";
  public final KeyServer server = KeyServer.start();
  { newProcess(); }
  /**
   * Field initializers and the initializer block above run in textual order, so the singletons are
   * already cleared when MainActivity's setup runs.
   */
  public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  /**
   * A FIFO queue, so entries are used in the order the keyboards open; for example, activation
   * takes PIN twice.
   */
  private final ArrayDeque<String> pins = new ArrayDeque<>();
  /**
   * getLatestPopupWindow keeps returning the same popup while it shows, so remembering it stops
   * playUser from entering a second PIN on one keyboard.
   */
  private PopupWindow handled;
  /** What the user does on the signature pad: draw and confirm, or cancel. */
  public boolean drawOnPad = true;

  /** Each test is a new app process: the SDK's singletons must not keep an earlier test's context. */
  static void newProcess() {
    // Animations never end on Robolectric's paused clock; run them at zero duration as a device with animations off does.
    android.animation.ValueAnimator.setDurationScale(0f);
    // Each listed class gets the named static field set to null. A renamed class or field fails
    // the test at construction with an AssertionError.
    try {
      for (String[] field : new String[][] {{"cn.veltanix.mobile.key.utils.SecureFileStore", "sSecureFileStore"},
          {"cn.veltanix.mobile.key.config.DeviceInfoHelper", "instance"}}) {
        java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
        f.setAccessible(true);
        f.set(null, null);
      }
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  public DartSide pins(String... entries) {
    // Appends to whatever is still queued and returns this, so calls can be chained.
    pins.addAll(Arrays.asList(entries));
    return this;
  }

  /** Sends a channel call with key/value arguments and plays the user until the reply comes. */
  @SuppressWarnings("unchecked")
  public Map<String, Object> call(String method, Object... keyValues) {
    Map<String, Object> args = new HashMap<>();
    // Arguments alternate key and value, so call("login", "keyId", k, "signValue", v) gives
    // {keyId=k, signValue=v}. call("deviceId") sends an empty map, and an odd count throws at
    // keyValues[i + 1].
    for (int i = 0; i < keyValues.length; i += 2) {
      args.put((String) keyValues[i], keyValues[i + 1]);
    }
    // These are one-element holders because the anonymous callback cannot assign local variables;
    // the loop below polls done[0].
    final Object[] reply = new Object[1];
    final boolean[] done = new boolean[1];
    activity.getFlutterEngine().getDartExecutor().send("sjd_plugin", new MethodCall(method, args),
        new BinaryMessenger.BinaryReply() {
          @Override
          public void reply(Object r) {
            reply[0] = r;
            done[0] = true;
          }
        });
    // The deadline uses wall-clock time, and every pass sleeps for real, so work on other threads
    // has up to 30 seconds to answer.
    long end = System.currentTimeMillis() + 30000;
    while (!done[0]) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("no reply to " + method);
      }
      // Callbacks posted to the main looper, such as the HTTP results that BaseRequest posts
      // through a main-looper Handler, run only here.
      shadowOf(Looper.getMainLooper()).idle();
      playUser();
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    // Entries left over, for example when a job opened fewer keyboards than were queued, must not
    // feed the next call.
    pins.clear();
    List<Object> envelope = (List<Object>) reply[0];
    // A reply is a one-element list holding the result map, which has "code" and sometimes "data".
    // A null reply or any other size fails and names the method.
    if (envelope == null || envelope.size() != 1) {
      throw new AssertionError(method + " answered " + envelope);
    }
    return (Map<String, Object>) envelope.get(0);
  }

  private void playUser() {
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    // The popup is left alone when nothing is queued, so a test that queues no PIN never has a
    // keyboard answered.
    if (popup != null && popup.isShowing() && popup != handled && !pins.isEmpty()) {
      View keyboard = popup.getContentView();
      View usePin = keyboard.findViewById(R.id.key_print_btn_enterPwd);
      // A view with this button marks the fingerprint prompt. FINGER is consumed and makes the
      // fingerprint shadow report success. Any other entry is not consumed; the button switches to
      // PIN entry, and the same entry then goes to the keyboard that opens next.
      if (usePin != null) {
        handled = popup;
        if (FINGER.equals(pins.peek())) {
          pins.poll();
          ((ShadowFingerprintManager) Shadow.extract(activity.getSystemService(FingerprintManager.class)))
              .authenticationSucceeds();
        } else {
          usePin.performClick();
        }
      } else if (keyboard.findViewById(R.id.key_enter_btn_num0) != null) {
        handled = popup;
        type(keyboard, pins.poll());
      }
    }
    // Robolectric removes the intent it returns here, so each start is seen once; intents for
    // other activities are dropped.
    Intent started = shadowOf(activity).getNextStartedActivity();
    if (started != null && started.getComponent() != null
        && started.getComponent().getClassName().equals(CollectionSignActivity.class.getName())) {
      usePad(started);
    }
  }

  private void type(View keyboard, String pin) {
    if (CANCEL.equals(pin)) {
      keyboard.findViewById(R.id.key_enter_imageView_close).performClick();
      return;
    }
    int[] keys = {R.id.key_enter_btn_num0, R.id.key_enter_btn_num1, R.id.key_enter_btn_num2,
        R.id.key_enter_btn_num3, R.id.key_enter_btn_num4, R.id.key_enter_btn_num5,
        R.id.key_enter_btn_num6, R.id.key_enter_btn_num7, R.id.key_enter_btn_num8,
        R.id.key_enter_btn_num9};
    // Each digit is matched against the text on the keys rather than the key ids, so "135790"
    // clicks the keys labelled 1, 3, 5, 7, 9 and 0 whatever their positions. A digit that no key
    // shows is skipped.
    for (char digit : pin.toCharArray()) {
      for (int id : keys) {
        Button key = keyboard.findViewById(id);
        if (key.getText().toString().equals(String.valueOf(digit))) {
          key.performClick();
          break;
        }
      }
    }
  }

  private void usePad(Intent intent) {
    // Robolectric only records a started activity, so the pad is built here from the captured
    // intent.
    CollectionSignActivity pad = Robolectric.buildActivity(CollectionSignActivity.class, intent).setup().get();
    if (drawOnPad) {
      View view = pad.findViewById(R.id.sll_view);
      // One stroke goes down at (10,10), moves to (60,40) and lifts at (120,80), with events 10 ms
      // apart, before OK is pressed.
      long t = SystemClock.uptimeMillis();
      view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 80, 0));
      pad.findViewById(R.id.trust_sign_btn_ok).performClick();
    } else {
      pad.findViewById(R.id.trust_sign_btn_cancel).performClick();
    }
  }

  /** Reads the QR text out of a PNG, as the new phone's camera would. */
  static String readQr(byte[] png) throws Exception {
    // decodeByteArray gives null for bytes that are not an image, which then throws at getWidth.
    android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    // ZXing reads the ARGB pixels as luminance through a HybridBinarizer; it throws when no QR
    // code is found.
    return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
        new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
        bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
  }

  /** The app's files, as a phone keeps them between runs: saved, wiped for a fresh install, restored. */
  static class Install {
    /**
     * Holds file name and content for the direct entries of the files directory.
     */
    private final Map<String, byte[]> files = new HashMap<>();

    static Install save(android.content.Context context) throws java.io.IOException {
      Install install = new Install();
      for (java.io.File f : context.getFilesDir().listFiles()) {
        install.files.put(f.getName(), java.nio.file.Files.readAllBytes(f.toPath()));
      }
      return install;
    }

    static void wipe(android.content.Context context) {
      for (java.io.File f : context.getFilesDir().listFiles()) {
        f.delete();
      }
    }

    void restore(android.content.Context context) throws java.io.IOException {
      // The directory is wiped first, so files created since save, such as another install's, do
      // not survive the restore.
      wipe(context);
      for (Map.Entry<String, byte[]> e : files.entrySet()) {
        java.nio.file.Files.write(new java.io.File(context.getFilesDir(), e.getKey()).toPath(), e.getValue());
      }
    }
  }
}

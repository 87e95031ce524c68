/*
 * Walks the TrustSignAPI calls in the order an app makes them and prints each return value rather
 * than asserting it. The order is listener, business key, server public key, PDF original, one
 * signature config, then the board. After idling the main looper, it draws one stroke on the
 * board's first child and presses the third button. It then prints isReadyToGen and the start of
 * the genTEncData packet before finalizeTAPI releases the API.
 */
package cn.veltanix.sign.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;

import cn.veltanix.sign.android.api.Interface.OnTrustSignResultListener;
import cn.veltanix.sign.android.api.domain.OriginalType;
import cn.veltanix.sign.android.api.domain.SignCardType;
import cn.veltanix.sign.android.api.domain.SignResult;
import cn.veltanix.sign.android.api.domain.SignatureType;
import cn.veltanix.sign.android.api.sign.OriginalConfig;
import cn.veltanix.sign.android.api.sign.SignRule;
import cn.veltanix.sign.android.api.sign.Signer;
import cn.veltanix.sign.android.api.sign.TrustSignAPI;
import cn.veltanix.sign.android.api.sign.UserSignConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPairGenerator;

/**
 * The handwriting-sign library as an app uses it: TrustSignAPI on an Activity, the sign board
 * drawn on and confirmed, the result and the encrypted packet printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignExample {

	@Test
	public void signAndPack() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TrustSignAPI api = new TrustSignAPI(activity);
		System.out.println("version: " + api.getVersion());
		// The listener is set before any board opens, so the confirm press below reaches
		// onSignResult.
		api.setOnTrustSignResultListener(new OnTrustSignResultListener() {
			@Override
			public void onSignResult(SignResult result) {
				System.out.println("signed: index " + result.getSignIndex() + ", code " + result.getResultCode()
						+ ", PNG " + result.getSignPic().length + " bytes, points " + result.getPointStack());
			}

			@Override
			public void onCancel(int signIndex, SignatureType signType) {
				System.out.println("cancelled: index " + signIndex);
			}
		});
		// the business server's key pair; the app only gets the public key
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// Only the X.509-encoded public half of this 2048-bit RSA pair is passed on, as Base64
		// without line breaks.
		generator.initialize(2048);
		String serverCert = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
		// The key is 16 characters, the length SignApiTest accepts with 0.
		System.out.println("setTBusiness: " + api.setTBusiness("ABCDEF0123456789"));
		System.out.println("setTServerCert: " + api.setTServerCert(serverCert));
		System.out.println("setTOriginal: " + api.setTOriginal(new OriginalConfig(OriginalType.ORIGINAL_TYPE_PDF, "%PDF-1.4 contract".getBytes())));
		Signer signer = new Signer("王五", "110101199001011234", SignCardType.TYPE_IDENTITY_CARD);
		// The config uses index 1 and a rule 200 wide and 100 high, within the 25 to 350 sides
		// SignRuleTest probes, with a 300 by 150 image. showTSignBoard must name the same index.
		UserSignConfig config = new UserSignConfig(1, SignatureType.SIGN_TYPE_SIGN, signer,
				new SignRule.XYZRule(100, 500, 300, 400, 1), 300, 150);
		System.out.println("addTUserSign: " + api.addTUserSign(config));
		System.out.println("showTSignBoard: " + api.showTSignBoard(1));

		// the user draws a stroke on the board and presses 确定
		shadowOf(Looper.getMainLooper()).idle();
		// The board is the content's first child. Its child 0 takes touches, and child 1 holds the
		// buttons, where index 2 is 确定 (confirm).
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		ViewGroup board = (ViewGroup) content.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// One stroke is made of three events sharing downTime t, 15 ms apart, from (30,40) through
		// (150,120) to (260,70).
		board.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 40, 0));
		board.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 15, MotionEvent.ACTION_MOVE, 150, 120, 0));
		board.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 260, 70, 0));
		((ViewGroup) board.getChildAt(1)).getChildAt(2).performClick();

		// SignApiTest expects 0 here once a signature has been confirmed.
		System.out.println("isReadyToGen: " + api.isReadyToGen());
		String packet = (String) api.genTEncData();
		// Only the first 160 characters are printed, or fewer when the packet is shorter.
		System.out.println("genTEncData (" + packet.length() + " chars): " + packet.substring(0, Math.min(160, packet.length())) + "...");
		// After this, SignApiTest shows that further calls return 120101.
		api.finalizeTAPI();
	}
}

/*
 * Checks TrustSignAPI and DataSignApiImpl against the same flow and error codes. setUp gives each
 * test a fresh Activity and RSA key pair, and the shared listener collects sign results and cancel
 * indexes into lists the tests read back. The two capture tests draw on the real board and then
 * open the packet the way the server would. RSA unwraps a Triple DES session key, CRC32 checks the
 * request text, and Triple DES decrypts it. assertSigned then compares the resulting JSON with the
 * listener's PNG.
 */
package cn.veltanix.sign.android.api.sign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Size;
import android.view.MotionEvent;
import android.view.ViewGroup;

import cn.veltanix.sign.android.api.Interface.OnTrustSignResultListener;
import cn.veltanix.sign.android.api.domain.EvidenceType;
import cn.veltanix.sign.android.api.domain.OriginalType;
import cn.veltanix.sign.android.api.domain.SignCardType;
import cn.veltanix.sign.android.api.domain.SignResult;
import cn.veltanix.sign.android.api.domain.SignatureType;
import cn.veltanix.sign.android.api.sign.capture.task.SignStepListener;
import cn.veltanix.sign.android.api.sign.capture.task.SignTask;
import cn.veltanix.sign.android.api.sign.capture.view.HandwritingView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignApiTest {
	/**
	 * The key is exactly 16 characters; setTBusiness rejects 10 and 17 characters with 120201.
	 */
	static final String BUSINESS = "0123456789ABCDEF";
	private Activity activity;
	private KeyPair serverKeys;
	private String serverCert;
	/**
	 * Results are filled in call order, so get(0) is a test's first confirmed signature and get(i)
	 * the one from loop pass i.
	 */
	private final List<SignResult> results = new ArrayList<SignResult>();
	private final List<Integer> cancels = new ArrayList<Integer>();
	private final OnTrustSignResultListener listener = new OnTrustSignResultListener() {
		@Override
		public void onSignResult(SignResult result) {
			results.add(result);
		}

		@Override
		public void onCancel(int signIndex, SignatureType signType) {
			cancels.add(signIndex);
		}
	};

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		serverKeys = generator.generateKeyPair();
		// The public key goes to setTServerCert as unwrapped Base64, and the private key stays
		// here for open.
		serverCert = Base64.encodeToString(serverKeys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	/**
	 * Only index and type vary; the 300 by 150 image size is what assertSigned measures.
	 */
	static UserSignConfig config(int index, SignatureType type) {
		return new UserSignConfig(index, type, new Signer("张三", "110101199001011234",
				SignCardType.TYPE_IDENTITY_CARD), new SignRule.XYZRule(100, 500, 300, 400, 1), 300, 150);
	}

	/** The open board: its HandwritingView, then the 清除/取消/确定 buttons. */
	static ViewGroup board() {
		// Runs pending main-looper work so the dialog from showTSignBoard is shown before
		// getLatestDialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		return (ViewGroup) content.getChildAt(0);
	}

	/** Draws a stroke as a finger would and presses 确定 (confirm). */
	static void drawAndConfirm() {
		ViewGroup board = board();
		HandwritingView view = (HandwritingView) board.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// Three points, 10 ms apart, form one DOWN, MOVE, UP stroke; assertSigned needs more than
		// 100 inked pixels from it.
		float[][] points = {{20, 30}, {120, 90}, {220, 60}};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], points[i][0], points[i][1], 0));
		}
		((ViewGroup) board.getChildAt(1)).getChildAt(2).performClick();
	}

	/** Opens genTEncData's packet with the server's private key and checks its CRC32. */
	private JsonObject open(Object packet) throws Exception {
		JsonObject trust = JsonParser.parseString((String) packet).getAsJsonObject();
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, serverKeys.getPrivate());
		byte[] sessionKey = rsa.doFinal(Base64.decode(trust.get("SessionKey").getAsString(), Base64.DEFAULT));
		// 24 bytes is a three-key Triple DES key, the size DESede needs below.
		assertEquals(24, sessionKey.length);
		String signReq = trust.get("SignReq").getAsString();
		CRC32 crc = new CRC32();
		// The CRC is taken over the Base64 text of SignReq as sent, not the decrypted JSON. It is
		// compared as 8 lowercase hex digits, so 0x1a2b is written 00001a2b.
		crc.update(signReq.getBytes());
		JsonObject digest = trust.getAsJsonObject("SignReqDig");
		assertEquals("CRC32", digest.get("Alg").getAsString());
		assertEquals(String.format("%08x", crc.getValue()), digest.get("Value").getAsString());
		Cipher des = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "DESede"));
		// Mode and padding must match the packing side for the JSON to come out.
		byte[] json = des.doFinal(Base64.decode(signReq, Base64.DEFAULT));
		return JsonParser.parseString(new String(json, "UTF-8")).getAsJsonObject();
	}

	/** The listener's PNG is drawn at the config's size; the request carries it with its evidence. */
	private void assertSigned(JsonObject request, SignatureType type) throws Exception {
		// This checks the first signature confirmed in the test.
		SignResult result = results.get(0);
		assertEquals(0, result.getResultCode());
		assertEquals(type, result.getSignType());
		assertNotNull(result.getPointStack());
		byte[] png = result.getSignPic();
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(300, bitmap.getWidth());
		assertEquals(150, bitmap.getHeight());
		int[] pixels = new int[300 * 150];
		bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 150);
		// Counts pixels with any alpha; more than 100 of the 45000 shows a stroke rather than a
		// blank canvas.
		int ink = 0;
		for (int pixel : pixels) {
			ink += Color.alpha(pixel) > 0 ? 1 : 0;
		}
		assertTrue("stroke drawn", ink > 100);
		assertEquals(BUSINESS, request.get("Channel").getAsString());
		JsonObject sign = request.getAsJsonArray("UserSign").get(0).getAsJsonObject();
		assertEquals("张三", sign.getAsJsonObject("Signer").get("UName").getAsString());
		// Image must hold the exact PNG bytes the listener received.
		assertArrayEquals(png, Base64.decode(sign.get("Image").getAsString(), Base64.DEFAULT));
		JsonObject evidence = sign.getAsJsonObject("Snapshot").getAsJsonArray("Behavior").get(0).getAsJsonObject();
		// Behavior's first entry must be type 4 and carry the SHA-256 of that PNG, as Base64
		// without line breaks.
		assertEquals(4, evidence.get("type").getAsInt());
		assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(png), Base64.NO_WRAP),
				evidence.get("HashValue").getAsString());
	}

	@Test
	public void trustSignApiCapturesAndPacksSignature() throws Exception {
		TrustSignAPI api = new TrustSignAPI(activity);
		api.setOnTrustSignResultListener(listener);
		assertEquals(0, api.setTBusiness(BUSINESS));
		assertEquals(0, api.setTServerCert(serverCert));
		assertEquals(0, api.setTOriginal(new OriginalConfig(OriginalType.ORIGINAL_TYPE_PDF, "%PDF-1.4".getBytes())));
		assertEquals(0, api.addTUserSign(config(1, SignatureType.SIGN_TYPE_SIGN)));
		assertEquals(0, api.showTSignBoard(1));
		drawAndConfirm();
		assertEquals(0, api.isReadyToGen());
		JsonObject request = open(api.genTEncData());
		assertSigned(request, SignatureType.SIGN_TYPE_SIGN);
		// ORIGINAL_TYPE_PDF is packed as originalType 2.
		assertEquals(2, request.getAsJsonObject("OriginalData").get("originalType").getAsInt());
	}

	@Test
	public void dataSignApiCapturesAndPacksSignature() throws Exception {
		DataSignApiImpl api = new DataSignApiImpl(activity);
		api.setOnTrustSignResultListener(listener);
		assertEquals(0, api.setTBusiness(BUSINESS));
		assertEquals(0, api.setTServerCert(serverCert));
		assertEquals(0, api.setTOriginal("order 42".getBytes()));
		// Index 2 is used here, so showTSignBoard must also name 2.
		assertEquals(0, api.addTUserSign(config(2, SignatureType.SIGN_TYPE_DATASIGN)));
		assertEquals(0, api.showTSignBoard(2));
		drawAndConfirm();
		JsonObject request = open(api.genTEncData());
		assertSigned(request, SignatureType.SIGN_TYPE_DATASIGN);
		// The raw original bytes travel Base64-encoded under OriginalData.Data.
		assertEquals(Base64.encodeToString("order 42".getBytes(), Base64.NO_WRAP),
				request.getAsJsonObject("OriginalData").get("Data").getAsString());
	}

	@Test
	public void businessKeyAndServerCertCodes() {
		TrustSignAPI trust = new TrustSignAPI(activity);
		DataSignApiImpl data = new DataSignApiImpl(activity);
		// An empty or null key gives 120202, and a wrong length gives 120201. A null or empty cert
		// gives 120901, while text that is not Base64, or Base64 of other bytes, gives 120902.
		assertEquals(120202, trust.setTBusiness(""));
		assertEquals(120202, data.setTBusiness(null));
		assertEquals(120201, trust.setTBusiness("0123456789"));
		assertEquals(120201, data.setTBusiness(BUSINESS + "0"));
		assertEquals(120901, trust.setTServerCert(null));
		assertEquals(120901, data.setTServerCert(""));
		assertEquals(120902, trust.setTServerCert("not a key!"));
		assertEquals(120902, data.setTServerCert(Base64.encodeToString("no key".getBytes(), Base64.NO_WRAP)));
	}

	@Test
	public void signConfigBoardAndEvidenceCodes() {
		TrustSignAPI trust = new TrustSignAPI(activity);
		DataSignApiImpl data = new DataSignApiImpl(activity);
		trust.setOnTrustSignResultListener(listener);
		SignRule rule = new SignRule.XYZRule(100, 500, 300, 400, 1);
		Signer signer = new Signer("李四", "1", SignCardType.TYPE_PASSPORT);
		// A null signer gives 120401 and a null rule 120402. With no config added, both
		// showTSignBoard and addTEvidence give 120406, as does index 2 after only index 1 is
		// added.
		assertEquals(120401, trust.addTUserSign(new UserSignConfig(1, SignatureType.SIGN_TYPE_SIGN, null, rule, 300, 150)));
		assertEquals(120401, data.addTUserSign(new UserSignConfig(1, SignatureType.SIGN_TYPE_DATASIGN, null, rule, 300, 150)));
		assertEquals(120402, trust.addTUserSign(new UserSignConfig(1, SignatureType.SIGN_TYPE_SIGN, signer, null, 300, 150)));
		assertEquals(120406, trust.showTSignBoard(1));
		assertEquals(120406, data.addTEvidence(1, "x".getBytes(), EvidenceType.TYPE_PHOTO));
		trust.addTUserSign(config(1, SignatureType.SIGN_TYPE_SIGN));
		data.addTUserSign(config(1, SignatureType.SIGN_TYPE_DATASIGN));
		assertEquals(120406, trust.showTSignBoard(2));
		assertEquals(120406, data.showTSignBoard(2));
		// Empty or null evidence gives 120502, and null or empty identification data gives 120407,
		// even for an index that exists.
		assertEquals(120502, trust.addTEvidence(1, new byte[0], EvidenceType.TYPE_PHOTO));
		assertEquals(120502, data.addTEvidence(1, null, EvidenceType.TYPE_AUDIO));
		assertEquals(120407, trust.addTIdentificationMethod(1, 1, null));
		assertEquals(120407, data.addTIdentificationMethod(1, 1, new byte[0]));
		// A second show while index 1 is open gives 120403. trust's board opens last, so it is the
		// latest dialog the cancel below finds.
		assertEquals(0, data.showTSignBoard(1));
		assertEquals(120403, data.showTSignBoard(1));
		assertEquals(0, trust.showTSignBoard(1));
		assertEquals(120403, trust.showTSignBoard(1));
		// 取消 (cancel) closes the board, tells the listener, and the board may open again
		((ViewGroup) board().getChildAt(1)).getChildAt(1).performClick();
		assertEquals(1, cancels.size());
		assertEquals(0, trust.showTSignBoard(1));
	}

	/** A caller's own board: its first show fails (as with a missing plugin), and it gives no image. */
	static class FailingTask implements SignTask {
		/**
		 * Counting the show calls lets only the first one throw; the listener is kept so the test
		 * can finish the step by hand.
		 */
		int shows;
		SignStepListener listener;

		@Override
		public void show() {
			if (shows++ == 0) {
				throw new IllegalStateException("no plugin");
			}
		}

		@Override
		public Bitmap getSignatureBitmap(Size size) {
			return null;
		}

		@Override
		public void setStepListener(SignStepListener listener) {
			this.listener = listener;
		}
	}

	@Test
	public void failedBoardReportsAndFreesSession() {
		TrustSignAPI trust = new TrustSignAPI(activity);
		DataSignApiImpl data = new DataSignApiImpl(activity);
		trust.setOnTrustSignResultListener(listener);
		data.setOnTrustSignResultListener(listener);
		// Pass 0 uses TrustSignAPI with the sign type and pass 1 uses DataSignApiImpl with the
		// data-sign type. They share one listener, so the pass 1 result is results.get(1).
		for (int i = 0; i < 2; i++) {
			UserSignConfig config = config(1, i == 0 ? SignatureType.SIGN_TYPE_SIGN : SignatureType.SIGN_TYPE_DATASIGN);
			FailingTask task = new FailingTask();
			config.setSignTask(task);
			assertEquals(0, i == 0 ? trust.addTUserSign(config) : data.addTUserSign(config));
			// The throwing first show gives 120404 and the retry gives 0. onFinish with no image
			// reports 120404 to the listener, and the index can then be shown again.
			assertEquals(120404, i == 0 ? trust.showTSignBoard(1) : data.showTSignBoard(1));
			assertEquals(0, i == 0 ? trust.showTSignBoard(1) : data.showTSignBoard(1));
			task.listener.onFinish();
			assertEquals(120404, results.get(i).getResultCode());
			assertEquals(0, i == 0 ? trust.showTSignBoard(1) : data.showTSignBoard(1));
		}
	}

	@Test
	public void notReadyAndReleasedCodes() {
		TrustSignAPI trust = new TrustSignAPI(activity);
		DataSignApiImpl data = new DataSignApiImpl(activity);
		for (int i = 0; i < 2; i++) {
			assertEquals(0, i == 0 ? trust.setTBusiness(BUSINESS) : data.setTBusiness(BUSINESS));
			assertEquals(0, i == 0 ? trust.setTServerCert(serverCert) : data.setTServerCert(serverCert));
		}
		trust.addTUserSign(config(1, SignatureType.SIGN_TYPE_SIGN));
		// With no signature confirmed, both APIs give 120602, even trust, which has a config, and
		// genTEncData returns null.
		assertEquals(120602, trust.isReadyToGen());
		assertEquals(120602, data.isReadyToGen());
		assertNull(trust.genTEncData());
		assertNull(data.genTEncData());
		trust.finalizeTAPI();
		data.finalizeTAPI();
		// After finalizeTAPI, each call checked here gives 120101.
		assertEquals(120101, trust.setTBusiness(BUSINESS));
		assertEquals(120101, data.setTBusiness(BUSINESS));
		assertEquals(120101, trust.showTSignBoard(1));
		assertEquals(120101, data.showTSignBoard(1));
		assertEquals(120101, trust.isReadyToGen());
		assertEquals(120101, data.isReadyToGen());
	}
}

/*
 * Stand-in for the mobile-key server (the /sdk/... endpoints that KeyApiClient and PinController
 * call), which cannot be had here. HTTPS on localhost (stubs/server/tls.p12, the asset's httpsCert),
 * envelope {"code":810000,"data":{...}} or {"code":8110xx}. It keeps accounts and events, checks
 * what the phone proves and answers only from what it stored and computed.
 *
 * Content answers: `sign` is Base64 of SHA256withRSA (key in stubs/server/sign.p12, the asset's
 * serverCert) over (eventId + type + expDate + signContent + showContent).getBytes(), which is
 * what QRCodeContentRes.getSignData() returns.
 */
package keyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class KeyServer {
	// Robolectric loads this class once per sandbox: the running server and its state are kept
	// under this System property, in JDK types only, so every copy of the class shares them.
	private static final String RUNNING = "keyserver.KeyServer.running";
	private static final char[] PASSWORD = "keyserver".toCharArray();
	private static final int OK = 810000, SYSTEM = 811011, EMPTY = 811014, NO_ACCOUNT = 811015,
			ACTIVE = 811016, NO_EVENT = 811018, NO_IMAGE = 811019, COMPANY_PIN = 811021,
			CERT = 811026, CLIENT_SIGN = 811027, USER_SIGN = 811028, DEVICE = 811029,
			LOCKED = 811030, BAD_EVENT = 811033, IDENTITY = 811036;
	private static final int TRIES = 5;
	// the phone may wrap its Base64; the MIME decoder skips line breaks
	private static final Base64.Decoder B64 = Base64.getMimeDecoder();

	private final Map<String, Map<String, String>> accounts;
	private final Map<String, Map<String, String>> events;
	private final String scanSecret;
	private final PrivateKey signKey;
	private final X509Certificate signCert;

	private static class Refusal extends RuntimeException {
		final int code;

		Refusal(int code) {
			this.code = code;
		}
	}

	@SuppressWarnings("unchecked")
	private KeyServer(Object[] shared) throws Exception {
		accounts = (Map<String, Map<String, String>>) shared[1];
		events = (Map<String, Map<String, String>>) shared[2];
		scanSecret = config().getProperty("scanSecret");
		KeyStore ks = keyStore("stubs/server/sign.p12");
		signKey = (PrivateKey) ks.getKey("sign", PASSWORD);
		signCert = (X509Certificate) ks.getCertificate("sign");
	}

	/**
	 * Starts the server on the port of the asset's rootPath (localhost only), or returns the one
	 * already running in this JVM.
	 */
	public static KeyServer start() {
		Properties sys = System.getProperties();
		synchronized (sys) {
			try {
				Object[] shared = (Object[]) sys.get(RUNNING);
				if (shared != null) {
					return new KeyServer(shared);
				}
				int port = URI.create(config().getProperty("rootPath")).getPort();
				HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keyStore("stubs/server/tls.p12"), PASSWORD);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				shared = new Object[] {https, new HashMap<String, Map<String, String>>(),
						new HashMap<String, Map<String, String>>()};
				final KeyServer server = new KeyServer(shared);
				https.createContext("/sdk/", new HttpHandler() {
					@Override
					public void handle(HttpExchange ex) {
						server.exchange(ex);
					}
				});
				https.start();
				sys.put(RUNNING, shared);
				return server;
			} catch (Exception e) {
				throw new IllegalStateException("key server did not start", e);
			}
		}
	}

	/** Stops the running server; its accounts and events go with it. */
	public void stop() {
		Object[] shared = (Object[]) System.getProperties().remove(RUNNING);
		if (shared != null) {
			((HttpsServer) shared[0]).stop(0);
		}
	}

	/**
	 * Creates an event for keyId and returns its QR text: Base64 of DESede/ECB/PKCS5Padding of the
	 * eventId under the asset's scanSecret. showContent must not be null (the phone shows it);
	 * companyPin is the six-digit company PIN of types 22-24, null otherwise.
	 */
	public String createEvent(String keyId, int type, String signContent, String showContent,
			long expDateMillis, String companyPin) {
		String eventId = UUID.randomUUID().toString().replace("-", "");
		Map<String, String> ev = new HashMap<String, String>();
		ev.put("keyId", keyId);
		ev.put("type", String.valueOf(type));
		ev.put("signContent", signContent);
		ev.put("showContent", showContent);
		ev.put("expDate", String.valueOf(expDateMillis));
		ev.put("companyPin", companyPin);
		synchronized (events) {
			events.put(eventId, ev);
		}
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede")
					.generateSecret(new DESedeKeySpec(scanSecret.getBytes())));
			return Base64.getEncoder().encodeToString(cipher.doFinal(eventId.getBytes()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activation code that keyId's account was activated with, or null. */
	public String companyCode(String keyId) {
		synchronized (events) {
			Map<String, String> acc = accounts.get(keyId);
			return acc == null ? null : acc.get("companyCode");
		}
	}

	private void exchange(HttpExchange ex) {
		JsonObject out = new JsonObject();
		try {
			JsonObject q = new JsonObject();
			if ("POST".equals(ex.getRequestMethod())) {
				q = JsonParser.parseString(new String(read(ex.getRequestBody()), "UTF-8")).getAsJsonObject();
			}
			JsonObject data;
			synchronized (events) {
				data = answer(ex.getRequestURI().getPath(), q);
			}
			out.addProperty("code", OK);
			out.add("data", data);
		} catch (Refusal r) {
			out.addProperty("code", r.code);
		} catch (Exception e) {
			e.printStackTrace();
			out.addProperty("code", SYSTEM);
		}
		try {
			byte[] body = out.toString().getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ex.close();
	}

	private JsonObject answer(String path, JsonObject q) throws Exception {
		String keyId = str(q, "keyId");
		if (path.startsWith("/sdk/user/image/")) {
			Map<String, String> acc = account(path.substring("/sdk/user/image/".length()));
			check(acc.get("signImg") != null, NO_IMAGE);
			JsonObject data = new JsonObject();
			data.addProperty("signImg", acc.get("signImg"));
			data.addProperty("signImgHash", acc.get("signImgHash"));
			return data;
		}
		if ("/sdk/key/activation".equals(path)) {
			check(!empty(keyId), EMPTY);
			check(!accounts.containsKey(keyId), ACTIVE);
			Map<String, String> acc = new HashMap<String, String>();
			JsonObject info = newKey(keyId, acc, q);
			acc.put("companyCode", str(q, "companyCode"));
			accounts.put(keyId, acc);
			return info;
		}
		Map<String, String> acc = account(keyId);
		if ("/sdk/key/lock".equals(path)) {
			int type = q.get("type").getAsInt();
			int tries = Integer.parseInt(acc.get("tries"));
			if (type == 2) {
				tries = Math.max(0, tries - 1);
			} else if (type == 3) {
				check(md5(keyId + type + scanSecret).equalsIgnoreCase(str(q, "signDigest")), IDENTITY);
				tries = TRIES;
			} else {
				check(type == 1, EMPTY);
			}
			acc.put("tries", String.valueOf(tries));
			JsonObject data = new JsonObject();
			data.addProperty("lockState", tries == 0 ? "1" : "0");
			data.addProperty("remainTime", String.valueOf(tries));
			return data;
		}
		if ("/sdk/user/image".equals(path)) {
			String img = str(q, "signImg");
			check(!empty(img), EMPTY);
			check(imageHash(img).equalsIgnoreCase(str(q, "signImgHash")), USER_SIGN);
			acc.put("signImg", img);
			acc.put("signImgHash", str(q, "signImgHash"));
			return new JsonObject();
		}
		Map<String, String> ev = events.get(str(q, "eventId"));
		check(ev != null && ev.get("used") == null && keyId.equals(ev.get("keyId")), NO_EVENT);
		int type = Integer.parseInt(ev.get("type"));
		String content = ev.get("signContent");
		if ("/sdk/user/content".equals(path)) {
			// the phone checks the expiry it reads here; the server checks it when the event is used
			String signData = str(q, "eventId") + type + ev.get("expDate") + content + ev.get("showContent");
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initSign(signKey);
			s.update(signData.getBytes());
			JsonObject data = new JsonObject();
			data.addProperty("eventId", str(q, "eventId"));
			data.addProperty("type", type);
			data.addProperty("expDate", ev.get("expDate"));
			data.addProperty("signContent", content);
			data.addProperty("showContent", ev.get("showContent"));
			data.addProperty("sign", Base64.getEncoder().encodeToString(s.sign()));
			return data;
		}
		check(Long.parseLong(ev.get("expDate")) > System.currentTimeMillis(), NO_EVENT);
		if ("/sdk/user/sign".equals(path)) {
			check(type >= 2 && type <= 9 && type != 4, BAD_EVENT);
			check(Integer.parseInt(acc.get("tries")) > 0, LOCKED);
			check(acc.get("kp").equals(str(q, "kp")), DEVICE);
			check(acc.get("rsaPri").equals(str(q, "rsaPri")), IDENTITY);
			String img = null;
			if (type == 5 || type == 8) {
				img = acc.get("signImg");
				check(img != null, NO_IMAGE);
			} else if (type == 6) {
				img = str(q, "signImg");
				check(!empty(img), NO_IMAGE);
			}
			byte[] signed = content.getBytes();
			if (img != null) {
				check(imageHash(img).equalsIgnoreCase(str(q, "signImgHash")), USER_SIGN);
				byte[] image = B64.decode(img);
				byte[] merged = new byte[signed.length + image.length];
				System.arraycopy(signed, 0, merged, 0, signed.length);
				System.arraycopy(image, 0, merged, signed.length, image.length);
				signed = merged;
			}
			check(verify(acc.get("phonePubKey"), signed, str(q, "signValue")), CLIENT_SIGN);
			if (type != 7 && type != 9) {
				// change (7) and update (9) are used up by /sdk/key/change and /sdk/key/update
				ev.put("used", "1");
			}
			return signResult(acc, content, str(q, "signValue"), img);
		}
		if ("/sdk/company/sign".equals(path)) {
			check(type >= 21 && type <= 24, BAD_EVENT);
			check(Integer.parseInt(acc.get("tries")) > 0, LOCKED);
			check(verify(acc.get("phonePubKey"), content.getBytes(), str(q, "signValue")), CLIENT_SIGN);
			check(type == 21 || ev.get("companyPin") != null
					&& md5(ev.get("companyPin")).equalsIgnoreCase(str(q, "comKP")), COMPANY_PIN);
			ev.put("used", "1");
			return signResult(acc, content, str(q, "signValue"), null);
		}
		if ("/sdk/key/reset".equals(path) || "/sdk/key/fast/reset".equals(path)) {
			check(type == (path.contains("fast") ? 10 : 4), BAD_EVENT);
		} else if ("/sdk/key/change".equals(path)) {
			// the old key's signature over the change event, made in /sdk/user/sign
			check(type == 7, BAD_EVENT);
			check(verify(acc.get("phonePubKey"), content.getBytes(), str(q, "signValueChange")), USER_SIGN);
		} else if ("/sdk/key/update".equals(path)) {
			check(type == 9, BAD_EVENT);
			check(verify(acc.get("phonePubKey"), content.getBytes(), str(q, "signValueUpdate")), USER_SIGN);
		} else {
			throw new Refusal(BAD_EVENT);
		}
		ev.put("used", "1");
		return newKey(keyId, acc, q);
	}

	/** Takes the phone's new key and kp, issues a certificate and a co-sign token: the key info. */
	private JsonObject newKey(String keyId, Map<String, String> acc, JsonObject q) {
		String pub = str(q, "phonePubKey");
		check(!empty(pub) && !empty(str(q, "kp")), EMPTY);
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(B64.decode(pub)));
			long now = System.currentTimeMillis();
			JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(signCert,
					BigInteger.valueOf(now), new Date(now), new Date(now + 3650L * 86400000L),
					new X500Name("CN=" + keyId), key);
			acc.put("cert", Base64.getEncoder().encodeToString(
					builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signKey)).getEncoded()));
		} catch (Exception e) {
			throw new Refusal(CERT);
		}
		byte[] token = new byte[32];
		new SecureRandom().nextBytes(token);
		acc.put("phonePubKey", pub);
		acc.put("kp", str(q, "kp"));
		acc.put("rsaPri", Base64.getEncoder().encodeToString(token));
		acc.put("tries", String.valueOf(TRIES));
		JsonObject info = new JsonObject();
		info.addProperty("keyId", keyId);
		info.addProperty("rsaPri", acc.get("rsaPri"));
		return info;
	}

	/** stampResult: Base64 of {originalData, signValue, signValues: ["{signValue, signImage, cert}"]}. */
	private JsonObject signResult(Map<String, String> acc, String content, String signValue, String img) {
		JsonObject one = new JsonObject();
		one.addProperty("signValue", signValue);
		one.addProperty("signImage", img == null ? "" : img);
		one.addProperty("cert", acc.get("cert"));
		JsonArray all = new JsonArray();
		all.add(one.toString());
		JsonObject result = new JsonObject();
		result.addProperty("originalData", content);
		result.addProperty("signValue", signValue);
		result.add("signValues", all);
		JsonObject data = new JsonObject();
		data.addProperty("accToken", UUID.randomUUID().toString().replace("-", ""));
		data.addProperty("stampResult", Base64.getEncoder().encodeToString(result.toString().getBytes()));
		return data;
	}

	private Map<String, String> account(String keyId) {
		Map<String, String> acc = keyId == null ? null : accounts.get(keyId);
		check(acc != null, NO_ACCOUNT);
		return acc;
	}

	private static void check(boolean ok, int code) {
		if (!ok) {
			throw new Refusal(code);
		}
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static String str(JsonObject q, String name) {
		return q.has(name) && !q.get(name).isJsonNull() ? q.get(name).getAsString() : null;
	}

	private static boolean verify(String publicKey, byte[] data, String signValue) {
		try {
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(B64.decode(publicKey))));
			s.update(data);
			return s.verify(B64.decode(signValue));
		} catch (Exception e) {
			return false;
		}
	}

	/** The phone's image hash: sha256 hex of the image bytes read as a platform String. */
	private static String imageHash(String imageBase64) throws Exception {
		return hex("SHA-256", new String(B64.decode(imageBase64)));
	}

	private static String md5(String s) throws Exception {
		return hex("MD5", s);
	}

	private static String hex(String algorithm, String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes())) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** The app's mokeyConfigs asset (rootPath, scanSecret, ...), read from the project folder. */
	private static Properties config() throws Exception {
		Properties conf = new Properties();
		InputStream in = new FileInputStream("src/main/assets/mokeyConfigs");
		try {
			conf.load(in);
		} finally {
			in.close();
		}
		return conf;
	}

	private static KeyStore keyStore(String file) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(file);
		try {
			ks.load(in, PASSWORD);
		} finally {
			in.close();
		}
		return ks;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}

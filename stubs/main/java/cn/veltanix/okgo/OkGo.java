// Stand-in for the OkGo HTTP library (not served here), written from its callers: global settings
// on one OkHttp 3 client, which does the work; trust limited to the given certificates when set.
package cn.veltanix.okgo;

import android.app.Application;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import cn.veltanix.okgo.cache.CacheMode;
import cn.veltanix.okgo.model.HttpHeaders;
import cn.veltanix.okgo.model.HttpParams;
import cn.veltanix.okgo.request.GetRequest;
import cn.veltanix.okgo.request.PostRequest;
import okhttp3.OkHttpClient;

public class OkGo {
	private static OkGo instance;

	private OkHttpClient.Builder builder = new OkHttpClient.Builder();
	private OkHttpClient client;
	private final HttpHeaders commonHeaders = new HttpHeaders();
	private final HttpParams commonParams = new HttpParams();

	/**
	 * The OkHttp client needs no application context.
	 */
	public static void init(Application app) {
	}

	public static synchronized OkGo getInstance() {
		if (instance == null) {
			instance = new OkGo();
		}
		return instance;
	}

	public static PostRequest post(String url) {
		return new PostRequest(url);
	}

	public static GetRequest get(String url) {
		return new GetRequest(url);
	}

	public synchronized OkHttpClient getOkHttpClient() {
		if (client == null) {
			client = builder.build();
		}
		return client;
	}

	public HttpHeaders getCommonHeaders() {
		return commonHeaders;
	}

	public HttpParams getCommonParams() {
		return commonParams;
	}

	private synchronized OkGo rebuild() {
		client = null;
		return this;
	}

	public OkGo setConnectTimeout(long millis) {
		builder.connectTimeout(millis, TimeUnit.MILLISECONDS);
		return rebuild();
	}

	public OkGo setReadTimeOut(long millis) {
		builder.readTimeout(millis, TimeUnit.MILLISECONDS);
		return rebuild();
	}

	public OkGo setWriteTimeOut(long millis) {
		builder.writeTimeout(millis, TimeUnit.MILLISECONDS);
		return rebuild();
	}

	public OkGo setRetryCount(int retryCount) {
		// The count only turns OkHttp's retry on connection failure on or off, unlike OkGo, which
		// retries a request up to the given number of times.
		builder.retryOnConnectionFailure(retryCount > 0);
		return rebuild();
	}

	/**
	 * Nothing is cached: NO_CACHE is the only mode.
	 */
	public OkGo setCacheMode(CacheMode cacheMode) {
		return this;
	}

	public OkGo addCommonHeaders(HttpHeaders headers) {
		commonHeaders.headersMap.putAll(headers.headersMap);
		return this;
	}

	public OkGo addCommonParams(HttpParams params) {
		commonParams.urlParamsMap.putAll(params.urlParamsMap);
		return this;
	}

	/**
	 * Trusts only the given X.509 certificates; host names are still verified.
	 */
	public OkGo setCertificates(InputStream... certificates) {
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null);
			int index = 0;
			for (InputStream in : certificates) {
				Certificate cert = factory.generateCertificate(in);
				keyStore.setCertificateEntry("cert" + index++, cert);
				in.close();
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);
			TrustManager[] managers = tmf.getTrustManagers();
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, managers, null);
			builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) managers[0]);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return rebuild();
	}
}

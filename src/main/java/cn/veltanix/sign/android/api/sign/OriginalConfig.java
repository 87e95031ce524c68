/*
 * Wraps a signing original. The constructors check the input bytes, store a digest from CryptoUtil
 * and keep the bytes Base64-encoded without line breaks, in the one field that fits the content
 * kind, with a numeric type code beside it. Fields marked @Expose are the ones Gson writes when it
 * is set to honour that annotation; the digest field carries no such mark.
 */
package cn.veltanix.sign.android.api.sign;

import android.util.Base64;

import com.google.gson.annotations.Expose;
import cn.veltanix.sign.android.api.domain.OriginalType;
import cn.veltanix.sign.android.api.sign.crypto.util.CryptoUtil;
import cn.veltanix.sign.android.api.sign.crypto.util.SignCodec;

import java.io.Serializable;
import java.util.regex.Pattern;

public class OriginalConfig {

	@Expose
	private int originalType;

	private String originalHash;

	@Expose
	private String PDFData;

	@Expose
	private String HtmlData;

	@Expose
	private String Data;

	@Expose
	private XmlNode XMLNode;

	final class XmlNode implements Serializable {
		private static final long serialVersionUID = -1031136544507814433L;
		private OriginalConfig owner;
		@Expose
		private String title;
		@Expose
		private String content;

		private XmlNode(String title, String content) {
		}
	}

	/**
	 * Raw-data form: the type code is fixed at 4 and the bytes go to Data. Null or empty input is
	 * rejected before any hashing.
	 */
	protected OriginalConfig(byte[] data) {
		if (data == null || data.length == 0)
			throw new IllegalArgumentException("OriginalConfig constructor parameter invalid");
		originalType = 4;
		CryptoUtil.init();
		originalHash = CryptoUtil.digestEvidence(data);
		Data = Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * CryptoUtil.init runs before digestEvidence, as in the other constructor. HTML bytes are
	 * decoded with the platform default charset and must pass matchesHtml, or construction fails.
	 * A type other than HTML or PDF leaves only the digest set.
	 */
	public OriginalConfig(OriginalType originalType, byte[] data) {
		if (data == null || data.length == 0)
			throw new IllegalArgumentException("OriginalConfig constructor parameter invalid");
		CryptoUtil.init();
		originalHash = CryptoUtil.digestEvidence(data);
		if (originalType == OriginalType.ORIGINAL_TYPE_HTML) {
			String html = new String(data);
			if (!matchesHtml(html))
				throw new IllegalArgumentException("OriginalConfig constructor parameter invalid");
			this.originalType = originalType.getOriginalType();
			HtmlData = Base64.encodeToString(data, Base64.NO_WRAP);
		} else if (originalType == OriginalType.ORIGINAL_TYPE_PDF) {
			this.originalType = originalType.getOriginalType();
			PDFData = Base64.encodeToString(data, Base64.NO_WRAP);
		}
	}

	@SuppressWarnings("unused")
	private String getOriginalHash() {
		return originalHash;
	}

	private boolean matchesHtml(String html) {
		String regEx_script = new String(
				SignCodec.decode("PC8/XHcrKChccytcdysoXHMqPVxzKig/OiIuKj8ifCcuKj8nfFtcXiciPlxzXSspKT8pK1xzKnxccyopLz8+"));

		return matches(regEx_script, html);
	}

	private static boolean matches(String patt, String src) {
		// find() accepts a match anywhere in the text, not only a
		// match of the whole text.
		return Pattern.compile(patt, Pattern.CASE_INSENSITIVE).matcher(src).find();
	}
}

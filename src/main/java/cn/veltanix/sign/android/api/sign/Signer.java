/*
 * Holds one signer's name and credential. The constructor requires a name of 1 to 511 characters
 * and a non-empty number, and it stores the type's toString, so a null type throws
 * NullPointerException.
 */
package cn.veltanix.sign.android.api.sign;

import com.google.gson.annotations.Expose;
import cn.veltanix.sign.android.api.domain.SignCardType;

public class Signer {

	@Expose
	protected String UName;

	@Expose
	protected String CredType = "1";

	@Expose
	protected String CredNumber;

	public Signer(String signerName, String certNumber, SignCardType certType) {
		if ((signerName == null) || (signerName.length() == 0) || (signerName.length() >= 512) || (certNumber == null) || (certNumber.length() == 0))
			throw new IllegalArgumentException("Signer constructor parameter invalid");
		UName = signerName;
		CredNumber = certNumber;
		CredType = certType.toString();
	}
}

package cn.veltanix.sign.android.api.domain;

/**
 * SIGN_TYPE_SIGN for TrustSignAPI signatures, SIGN_TYPE_DATASIGN for DataSignApiImpl ones.
 */
public enum SignatureType {
	/**
	 * UserSignConfig turns SIGN_TYPE_DATASIGN into sign type 3 and anything else into 1.
	 */
	SIGN_TYPE_SIGN, SIGN_TYPE_DATASIGN
}

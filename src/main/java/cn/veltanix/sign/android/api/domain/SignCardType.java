package cn.veltanix.sign.android.api.domain;

/**
 * Credential type of a signer; toString gives its CredType code.
 */
public enum SignCardType {
	TYPE_IDENTITY_CARD("1"), TYPE_PASSPORT("2"), TYPE_OTHER("100");

	private final String code;

	SignCardType(String code) {
		this.code = code;
	}

	/**
	 * Gives the code rather than the constant name, e.g. TYPE_PASSPORT prints "2".
	 */
	@Override
	public String toString() {
		return code;
	}
}

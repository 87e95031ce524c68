/*
 * Enum that maps each original format to a fixed integer code, HTML 1 and PDF 2, read through
 * getOriginalType.
 */
package cn.veltanix.sign.android.api.domain;

public enum OriginalType {
	ORIGINAL_TYPE_HTML(1), ORIGINAL_TYPE_PDF(2);

	private final int originalType;

	OriginalType(int originalType) {
		this.originalType = originalType;
	}

	public int getOriginalType() {
		return originalType;
	}
}

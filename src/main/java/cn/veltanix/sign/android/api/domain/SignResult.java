package cn.veltanix.sign.android.api.domain;

/**
 * Outcome of one sign board: code 0 with the PNG of the signature, or an error code.
 */
public class SignResult {
	/**
	 * A plain holder; every field keeps its default (0 or null) until it is set.
	 */
	private int signIndex;
	private SignatureType signType;
	private int resultCode;
	private byte[] signPic;
	private String pointStack;
	private byte[] eviPic;

	public int getSignIndex() {
		return signIndex;
	}

	public void setSignIndex(int signIndex) {
		this.signIndex = signIndex;
	}

	public SignatureType getSignType() {
		return signType;
	}

	public void setSignType(SignatureType signType) {
		this.signType = signType;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * Returns the stored array itself, not a copy; getEviPic does the same.
	 */
	public byte[] getSignPic() {
		return signPic;
	}

	/**
	 * Stores the given array without copying it, so later changes by the caller show here.
	 */
	public void setSignPic(byte[] signPic) {
		this.signPic = signPic;
	}

	/**
	 * Stroke points as "x,y,time" separated by ';'.
	 */
	public String getPointStack() {
		return pointStack;
	}

	public void setPointStack(String pointStack) {
		this.pointStack = pointStack;
	}

	public byte[] getEviPic() {
		return eviPic;
	}

	public void setEviPic(byte[] eviPic) {
		this.eviPic = eviPic;
	}
}

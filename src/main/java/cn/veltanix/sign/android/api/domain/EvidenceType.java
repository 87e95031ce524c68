package cn.veltanix.sign.android.api.domain;

/**
 * Kind of an evidence added to a signature.
 */
public enum EvidenceType {
	/**
	 * TYPE_OTHER covers evidence that fits none of the other kinds.
	 */
	TYPE_PHOTO, TYPE_AUDIO, TYPE_VIDEO, TYPE_HANDWRITE, TYPE_MESSAGE, TYPE_OTHER
}

package cn.veltanix.sign.android.api.sign.capture.task;

/**
 * Steps a SignTask reports: onStart resets the signing state, onPicture hands an evidence photo,
 * onFinish means the user confirmed the signature, onCancel that the user left the board.
 */
public interface SignStepListener {
	/**
	 * DefaultSignTask reports only onFinish and onCancel.
	 */
	void onStart();

	void onPicture(byte[] picture);

	void onFinish();

	void onCancel();
}

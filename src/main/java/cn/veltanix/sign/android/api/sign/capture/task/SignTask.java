package cn.veltanix.sign.android.api.sign.capture.task;

import android.graphics.Bitmap;
import android.util.Size;

/**
 * A sign board: show opens it, and after onFinish getSignatureBitmap gives the drawn signature at
 * the requested size.
 */
public interface SignTask {
	void show();

	/**
	 * May return null; the default board does so when nothing is drawn.
	 */
	Bitmap getSignatureBitmap(Size size);

	void setStepListener(SignStepListener listener);
}

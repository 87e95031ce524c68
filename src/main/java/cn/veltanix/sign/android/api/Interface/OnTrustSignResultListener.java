/*
 * Receives either a completed SignResult, or a cancellation that names the sign index and
 * signature type.
 */
package cn.veltanix.sign.android.api.Interface;

import cn.veltanix.sign.android.api.domain.SignResult;
import cn.veltanix.sign.android.api.domain.SignatureType;

public interface OnTrustSignResultListener {
	void onSignResult(SignResult result);

	void onCancel(int signIndex, SignatureType signType);
}

package cn.veltanix.sign.android.api.sign;

import android.util.Size;

import cn.veltanix.sign.android.api.domain.SignatureType;
import cn.veltanix.sign.android.api.sign.capture.task.SignTask;

/**
 * One handwritten signature: its index, signer, placement rule and image size. TrustSignAPI takes
 * SIGN_TYPE_SIGN configs (sign type 1), DataSignApiImpl SIGN_TYPE_DATASIGN ones (sign type 3).
 */
public class UserSignConfig extends SignRecord {
	private final float signWidth;
	private final float signHeight;
	private SignTask signTask;

	/**
	 * A null signer or rule is kept, and adding the config then answers 120401 or 120402.
	 */
	public UserSignConfig(int signIndex, SignatureType signType, Signer signer, SignRule signRule, float signWidth, float signHeight) {
		setSignIndex(signIndex);
		// Any type other than SIGN_TYPE_DATASIGN, null included, becomes 1.
		setSignType(signType == SignatureType.SIGN_TYPE_DATASIGN ? 3 : 1);
		setSigner(signer);
		if (signRule != null) {
			setSignRule(signRule);
		}
		this.signWidth = signWidth;
		this.signHeight = signHeight;
	}

	/**
	 * A task of the caller's own replaces the default sign board.
	 */
	public void setSignTask(SignTask signTask) {
		this.signTask = signTask;
	}

	protected final SignTask getSignTask() {
		return signTask;
	}

	protected final float getSignWidth() {
		return signWidth;
	}

	protected final float getSignHeight() {
		return signHeight;
	}

	/**
	 * Size of the signature image the board gives.
	 */
	protected final Size getCaptureConfig() {
		// The casts truncate, e.g. 300.7 by 150.2 gives 300 by 150.
		return new Size((int) signWidth, (int) signHeight);
	}

	/**
	 * The board's stroke points go to the result when the board recorded them.
	 */
	protected final boolean isPointStackEnabled() {
		// Depends only on the track data, which DefaultSignTask sets to null on show and on clear.
		return getTrackData() != null;
	}
}

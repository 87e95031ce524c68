/*
 * Groups result callbacks as nested classes: OnResult gives every result method an empty body, and
 * each OnXxxResult subclass re-declares one of them abstract. An implementer must write that one
 * method and inherits no-ops for the rest. Because every callback type is still an OnResult, code
 * holding one can call any method on it, and a call that does not match the subclass lands on an
 * empty body and is dropped.
 */
package cn.veltanix.mobile.key.sdk.api;

/**
 * 结果回调：OnResult 带全部回调方法（空实现），各 OnXxxResult 只需实现自己的方法
 */
public class Interface {

	/**
	 * Abstract but with no abstract methods, so it is used through a subclass, for example an
	 * anonymous one overriding only the methods of interest.
	 */
	public abstract static class OnResult {
		public void onActivateResult(int errorCode) {
		}

		public void onUserLoginResult(int errorCode, String accToken) {
		}

		public void onUserSignResult(int errorCode, String signResult) {
		}

		public void onUserStampResult(int errorCode, String signResult) {
		}

		public void onUserCommentResult(int errorCode, String signResult) {
		}

		public void onGenChangeImgResult(int errorCode, byte[] image) {
		}

		public void onUserChangeResult(int errorCode) {
		}

		public void onUserResetResult(int errorCode) {
		}

		public void onSetStampImgResult(int errorCode, byte[] image) {
		}

		public void onModifyResult(int errorCode) {
		}

		public void onGetStampImgResult(int errorCode, byte[] image) {
		}

		public void onUserPDFStampResult(int errorCode, String accToken) {
		}

		public void onUserUpdateResult(int errorCode) {
		}

		public void onUserFastResetResult(int errorCode) {
		}

		public void onCompanyLoginResult(int errorCode, String accToken) {
		}

		public void onCompanySignResult(int errorCode, String signResult) {
		}

		public void onCompanyStampResult(int errorCode, String signResult) {
		}

		public void onCompanyPDFStampResult(int errorCode, String accToken) {
		}

		public void onGetDeviceIDResult(int errorCode, String deviceId) {
		}

		public void onGetKeyStateResult(int errorCode) {
		}
	}

	/**
	 * Java lets an abstract method override a concrete one, which is what turns the inherited
	 * empty body back into a required method here.
	 */
	public abstract static class OnUserLoginResult extends OnResult {
		@Override
		public abstract void onUserLoginResult(int errorCode, String accToken);
	}

	public abstract static class OnUserSignResult extends OnResult {
		@Override
		public abstract void onUserSignResult(int errorCode, String signResult);
	}

	public abstract static class OnUserStampResult extends OnResult {
		@Override
		public abstract void onUserStampResult(int errorCode, String signResult);
	}

	public abstract static class OnUserCommentResult extends OnResult {
		@Override
		public abstract void onUserCommentResult(int errorCode, String signResult);
	}

	/**
	 * This class, OnSetStampImgResult and OnGetStampImgResult deliver a byte array image; the
	 * others deliver a String or only the code.
	 */
	public abstract static class OnGenChangeImgResult extends OnResult {
		@Override
		public abstract void onGenChangeImgResult(int errorCode, byte[] image);
	}

	/**
	 * OnUserChangeResult, OnUserResetResult, OnModifyResult, OnUserUpdateResult,
	 * OnUserFastResetResult and OnGetKeyStateResult carry nothing but the int code.
	 */
	public abstract static class OnUserChangeResult extends OnResult {
		@Override
		public abstract void onUserChangeResult(int errorCode);
	}

	public abstract static class OnUserResetResult extends OnResult {
		@Override
		public abstract void onUserResetResult(int errorCode);
	}

	public abstract static class OnSetStampImgResult extends OnResult {
		@Override
		public abstract void onSetStampImgResult(int errorCode, byte[] image);
	}

	public abstract static class OnModifyResult extends OnResult {
		@Override
		public abstract void onModifyResult(int errorCode);
	}

	public abstract static class OnGetStampImgResult extends OnResult {
		@Override
		public abstract void onGetStampImgResult(int errorCode, byte[] image);
	}

	/**
	 * Its second parameter is named accToken, as in the login results, while the sign and stamp
	 * results name it signResult.
	 */
	public abstract static class OnUserPDFStampResult extends OnResult {
		@Override
		public abstract void onUserPDFStampResult(int errorCode, String accToken);
	}

	public abstract static class OnUserUpdateResult extends OnResult {
		@Override
		public abstract void onUserUpdateResult(int errorCode);
	}

	public abstract static class OnUserFastResetResult extends OnResult {
		@Override
		public abstract void onUserFastResetResult(int errorCode);
	}

	public abstract static class OnCompanyLoginResult extends OnResult {
		@Override
		public abstract void onCompanyLoginResult(int errorCode, String accToken);
	}

	public abstract static class OnCompanySignResult extends OnResult {
		@Override
		public abstract void onCompanySignResult(int errorCode, String signResult);
	}

	public abstract static class OnCompanyStampResult extends OnResult {
		@Override
		public abstract void onCompanyStampResult(int errorCode, String signResult);
	}

	public abstract static class OnCompanyPDFStampResult extends OnResult {
		@Override
		public abstract void onCompanyPDFStampResult(int errorCode, String accToken);
	}

	public abstract static class OnGetDeviceIDResult extends OnResult {
		@Override
		public abstract void onGetDeviceIDResult(int errorCode, String deviceId);
	}

	public abstract static class OnGetKeyStateResult extends OnResult {
		@Override
		public abstract void onGetKeyStateResult(int errorCode);
	}
}

/*
 * Defines the key-service API as protected abstract operations and exposes each one through a
 * public method with a different name. That method passes its arguments through unchanged and adds
 * no checks, threading or error handling of its own. Results come back only through the callback
 * argument, whose type names the one method a caller must implement. Subclasses supply all
 * behavior, so any required call order is set by the subclass.
 */
package cn.veltanix.mobile.key.sdk.api;

import cn.veltanix.mobile.key.sdk.api.Interface.OnCompanyLoginResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnCompanyPDFStampResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnCompanySignResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnCompanyStampResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnGenChangeImgResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnGetDeviceIDResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnGetKeyStateResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnGetStampImgResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnModifyResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnSetStampImgResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnUserChangeResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnUserCommentResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnUserFastResetResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnUserLoginResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnUserPDFStampResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnUserResetResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnUserSignResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnUserStampResult;
import cn.veltanix.mobile.key.sdk.api.Interface.OnUserUpdateResult;

/**
 * 手机盾接口：每个公开方法调用对应的受保护操作
 */
public abstract class BaseKeyApi {

	/**
	 * Takes the base OnResult, whose methods are all empty defaults, so nothing forces the caller
	 * to override onActivateResult.
	 */
	protected abstract void activateKey(String keyId, OnResult onResult);
	/**
	 * Same as activateKey plus a company code, and likewise typed with plain OnResult.
	 */
	protected abstract void activateWithCompany(String keyId, String companyCode, OnResult onResult);
	/**
	 * OnGetKeyStateResult delivers only an int, so that code is the whole answer.
	 */
	protected abstract void getKeyState(String keyId, OnGetKeyStateResult onResult);
	protected abstract void getDeviceId(OnGetDeviceIDResult onResult);
	protected abstract void modifyKey(String keyId, OnModifyResult onResult);
	protected abstract void setStampImage(String keyId, OnSetStampImgResult onResult);
	protected abstract void getStampImage(String keyId, OnGetStampImgResult onResult);
	/**
	 * From here through companyPdfStamp, each operation also takes a signValue string and a
	 * callback type of its own.
	 */
	protected abstract void userLogin(String keyId, String signValue, OnUserLoginResult onResult);
	protected abstract void userSign(String keyId, String signValue, OnUserSignResult onResult);
	protected abstract void userStamp(String keyId, String signValue, OnUserStampResult onResult);
	protected abstract void userComment(String keyId, String signValue, OnUserCommentResult onResult);
	protected abstract void userPdfStamp(String keyId, String signValue, OnUserPDFStampResult onResult);
	protected abstract void userReset(String keyId, String signValue, OnUserResetResult onResult);
	protected abstract void userFastReset(String keyId, String signValue, OnUserFastResetResult onResult);
	protected abstract void genChangeImage(String keyId, String signValue, OnGenChangeImgResult onResult);
	protected abstract void userChange(String keyId, String signValue, OnUserChangeResult onResult);
	protected abstract void userUpdate(String keyId, String signValue, OnUserUpdateResult onResult);
	/**
	 * The company operations mirror the user login, sign, stamp and PDF-stamp ones, each with its
	 * own callback type.
	 */
	protected abstract void companyLogin(String keyId, String signValue, OnCompanyLoginResult onResult);
	protected abstract void companySign(String keyId, String signValue, OnCompanySignResult onResult);
	protected abstract void companyStamp(String keyId, String signValue, OnCompanyStampResult onResult);
	protected abstract void companyPdfStamp(String keyId, String signValue, OnCompanyPDFStampResult onResult);
	/**
	 * This and getErrorMessage are the only operations that return a String directly instead of
	 * using a callback.
	 */
	protected abstract String parseSignInfo(InfoType infoType, String signResult);
	protected abstract String getErrorMessage(int errorCode);
	/**
	 * Reached through close; the base class itself holds no state to release.
	 */
	protected abstract void release();

	/**
	 * Each public method below calls exactly one abstract method, so renaming a public method
	 * leaves subclasses untouched, but changing an abstract signature does not.
	 */
	public void activate(String keyId, OnResult onResult) {
		activateKey(keyId, onResult);
	}

	public void activateByCode(String keyId, String companyCode, OnResult onResult) {
		activateWithCompany(keyId, companyCode, onResult);
	}

	public void keyState(String keyId, OnGetKeyStateResult onResult) {
		getKeyState(keyId, onResult);
	}

	/**
	 * Takes no key id; only the callback is passed on.
	 */
	public void deviceId(OnGetDeviceIDResult onResult) {
		getDeviceId(onResult);
	}

	/**
	 * Named modifyPin here but routed to modifyKey; the pairing comes from this body, not from the
	 * names.
	 */
	public void modifyPin(String keyId, OnModifyResult onResult) {
		modifyKey(keyId, onResult);
	}

	public void setStamp(String keyId, OnSetStampImgResult onResult) {
		setStampImage(keyId, onResult);
	}

	public void getStamp(String keyId, OnGetStampImgResult onResult) {
		getStampImage(keyId, onResult);
	}

	public void login(String keyId, String signValue, OnUserLoginResult onResult) {
		userLogin(keyId, signValue, onResult);
	}

	/**
	 * Goes to userSign, not companySign; the corp methods further down cover the company side.
	 */
	public void sign(String keyId, String signValue, OnUserSignResult onResult) {
		userSign(keyId, signValue, onResult);
	}

	public void stamp(String keyId, String signValue, OnUserStampResult onResult) {
		userStamp(keyId, signValue, onResult);
	}

	public void comment(String keyId, String signValue, OnUserCommentResult onResult) {
		userComment(keyId, signValue, onResult);
	}

	public void pdfStamp(String keyId, String signValue, OnUserPDFStampResult onResult) {
		userPdfStamp(keyId, signValue, onResult);
	}

	public void reset(String keyId, String signValue, OnUserResetResult onResult) {
		userReset(keyId, signValue, onResult);
	}

	public void fastReset(String keyId, String signValue, OnUserFastResetResult onResult) {
		userFastReset(keyId, signValue, onResult);
	}

	public void changeImage(String keyId, String signValue, OnGenChangeImgResult onResult) {
		genChangeImage(keyId, signValue, onResult);
	}

	public void change(String keyId, String signValue, OnUserChangeResult onResult) {
		userChange(keyId, signValue, onResult);
	}

	public void update(String keyId, String signValue, OnUserUpdateResult onResult) {
		userUpdate(keyId, signValue, onResult);
	}

	public void corpLogin(String keyId, String signValue, OnCompanyLoginResult onResult) {
		companyLogin(keyId, signValue, onResult);
	}

	public void corpSign(String keyId, String signValue, OnCompanySignResult onResult) {
		companySign(keyId, signValue, onResult);
	}

	public void corpStamp(String keyId, String signValue, OnCompanyStampResult onResult) {
		companyStamp(keyId, signValue, onResult);
	}

	public void corpPdfStamp(String keyId, String signValue, OnCompanyPDFStampResult onResult) {
		companyPdfStamp(keyId, signValue, onResult);
	}

	public String signInfo(InfoType infoType, String signResult) {
		return parseSignInfo(infoType, signResult);
	}

	public String errorMessage(int errorCode) {
		return getErrorMessage(errorCode);
	}

	public void close() {
		release();
	}
}

/*
 * Implements ITrustSignAPI by forwarding each call, with its arguments unchanged, to one
 * SignSession built in the constructor, and returns whatever that session returns. The int
 * constants are the result codes those calls report, with SUCCESS being 0. Every other code has
 * six digits starting with 120, and related names share the next two digits, such as 120301 and
 * 120302 for the original content. Only getVersion answers without the session.
 */
package cn.veltanix.sign.android.api.sign;

import android.content.Context;

import cn.veltanix.sign.android.api.Interface.ITrustSignAPI;
import cn.veltanix.sign.android.api.Interface.OnTrustSignResultListener;
import cn.veltanix.sign.android.api.domain.EvidenceType;

public class TrustSignAPI implements ITrustSignAPI {
	public static final int SUCCESS = 0;
	public static final int ERROR_API_NOT_INITED = 120101;
	public static final int ERROR_ILLEGAL_BUSINESS = 120201;
	public static final int ERROR_NULL_BUSINESS = 120202;
	public static final int ERROR_NULL_ORIGINAL_CONTENT = 120301;
	public static final int ERROR_ORIGINAL_ALREADY_SET = 120302;
	public static final int ERROR_SIGNATURE_CONFIG_NULL_SIGNER = 120401;
	public static final int ERROR_SIGNATURE_CONFIG_NULL_SIGNRULE = 120402;
	public static final int ERROR_DIALOG_IS_REPEAT_CALL = 120403;
	public static final int ERROR_OUT_OF_MEMORY = 120404;
	public static final int ERROR_SIGNATURE_CONFIG_WRONG_INDEX = 120405;
	public static final int ERROR_WRONG_SIGNINDEX = 120406;
	public static final int ERROR_ADD_IDENTIFICATION_NULL_CONTENT = 120407;
	public static final int ERROR_CAMERA_PERMISSIONDENIED = 120408;
	public static final int ERROR_SIGNATURE_HAVE_CONTENT = 120501;
	public static final int ERROR_ADD_EVIDENCE_NULL_CONTENT = 120502;
	public static final int ERROR_ADD_EVIDENCE_WRONG_TYPE = 120503;
	public static final int ERROR_GENREQUEST_NULL_SIGN = 120602;
	public static final int ERROR_ILLEGAL_CACHET = 120701;
	public static final int ERROR_WRONG_SERVERCERT = 120902;
	public static final int ERROR_ADDPHOTO_WRONG_INDEX = 120801;
	public static final int ERROR_NULL_SERVERCERT = 120901;
	/**
	 * The only state. It is created once per instance and never reassigned in this class, so every
	 * call, including calls after finalizeTAPI, goes to this same object.
	 */
	private SignSession service;

	/**
	 * The context goes straight into the session; setContext can replace it there later.
	 */
	public TrustSignAPI(Context context) {
		service = new SignSession(context);
	}

	@Override
	public int addTEvidence(int signIndex, byte[] content,
			EvidenceType evidenceType) {
		return service.addEvidence(signIndex, content, evidenceType);
	}

	@Override
	public int addTIdentificationMethod(int signIndex, int identificationIndex,
			byte[] configData) {
		return service
				.addIdentification(signIndex, identificationIndex, configData);
	}

	@Override
	public int addTUnitSign(UnitSignConfig unitSignConfig) {
		return service.addUnitConfig(unitSignConfig);
	}

	@Override
	public int addTUserSign(UserSignConfig userSignConfig) {
		return service.setUserConfig(userSignConfig);
	}

	/**
	 * Releases the session. No new one is created afterwards.
	 */
	@Override
	public void finalizeTAPI() {
		service.release();
	}

	@Override
	public Object genTEncData() {
		// Returns the session's packed result typed only as Object, so a caller has to know its
		// actual type from SignSession.
		return service.packSignData();
	}

	@Override
	public String getVersion() {
		return "TrustSign_Android_API_1.1.02329";
	}

	@Override
	public int isReadyToGen() {
		// Returns the session's int code rather than a boolean, to be compared against the
		// constants above.
		return service.checkReady();
	}

	@Override
	public void resetTAPI() {
		service.reset();
	}

	@Override
	public void setContext(Context context) {
		service.setContext(context);
	}

	@Override
	public void setOnTrustSignResultListener(
			OnTrustSignResultListener resultListener) {
		service.setResultListener(resultListener);
	}

	@Override
	public int setTBusiness(String key) {
		return service.setKey(key);
	}

	@Override
	public int setTOriginal(OriginalConfig originalConfig) {
		return service.setOriginalConfig(originalConfig);
	}

	@Override
	public int setTServerCert(String base64PublicKey) {
		return service.setPublicKey(base64PublicKey);
	}

	@Override
	public int showTSignBoard(int signIndex) {
		return service.startSign(signIndex);
	}
}

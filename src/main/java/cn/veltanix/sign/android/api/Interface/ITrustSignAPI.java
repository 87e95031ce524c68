/*
 * Signing contract whose original is given as an OriginalConfig. The add methods, the three setT
 * methods, isReadyToGen and showTSignBoard return int codes. finalizeTAPI, resetTAPI, setContext
 * and the listener setter return nothing. Evidence, identification methods and sign boards are
 * addressed by an integer sign index, and genTEncData returns an untyped Object.
 */
package cn.veltanix.sign.android.api.Interface;

import android.content.Context;

import cn.veltanix.sign.android.api.domain.EvidenceType;
import cn.veltanix.sign.android.api.sign.OriginalConfig;
import cn.veltanix.sign.android.api.sign.UnitSignConfig;
import cn.veltanix.sign.android.api.sign.UserSignConfig;

/**
 * Handwriting sign API; int results are the codes in TrustSignAPI.
 */
public interface ITrustSignAPI {
	int addTEvidence(int signIndex, byte[] content, EvidenceType evidenceType);

	int addTIdentificationMethod(int signIndex, int identificationIndex, byte[] configData);

	int addTUnitSign(UnitSignConfig unitSignConfig);

	int addTUserSign(UserSignConfig userSignConfig);

	void finalizeTAPI();

	Object genTEncData();

	String getVersion();

	int isReadyToGen();

	void resetTAPI();

	void setContext(Context context);

	void setOnTrustSignResultListener(OnTrustSignResultListener resultListener);

	int setTBusiness(String key);

	int setTOriginal(OriginalConfig originalConfig);

	int setTServerCert(String base64PublicKey);

	int showTSignBoard(int signIndex);
}

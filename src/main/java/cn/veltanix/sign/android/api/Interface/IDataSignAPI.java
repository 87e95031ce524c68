/*
 * Matches ITrustSignAPI method for method, with the same return types. The only difference is that
 * setTOriginal takes the original as a byte array rather than an OriginalConfig. Evidence,
 * identification methods and sign boards are addressed by an integer sign index. genTEncData
 * returns an untyped Object.
 */
package cn.veltanix.sign.android.api.Interface;

import android.content.Context;

import cn.veltanix.sign.android.api.domain.EvidenceType;
import cn.veltanix.sign.android.api.sign.UnitSignConfig;
import cn.veltanix.sign.android.api.sign.UserSignConfig;

/**
 * Data sign API: as ITrustSignAPI, with the original given as raw bytes.
 */
public interface IDataSignAPI {
	int addTEvidence(int signIndex, byte[] eviData, EvidenceType eviType);

	int addTIdentificationMethod(int signIndex, int identType, byte[] digest);

	int addTUnitSign(UnitSignConfig unitSignConfig);

	int addTUserSign(UserSignConfig userSignConfig);

	void finalizeTAPI();

	Object genTEncData();

	String getVersion();

	int isReadyToGen();

	void resetTAPI();

	void setContext(Context context);

	void setOnTrustSignResultListener(OnTrustSignResultListener listener);

	int setTBusiness(String business);

	int setTOriginal(byte[] original);

	int setTServerCert(String serverCert);

	int showTSignBoard(int signIndex);
}

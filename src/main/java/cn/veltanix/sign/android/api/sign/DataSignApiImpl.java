/*
 * A public facade that forwards every call to one DataSignImpl built in the constructor. The only
 * thing it computes itself is the version string. A session runs in this order: set the business,
 * the server certificate and the original data, add the configs, show the board for each user
 * signature, and then generate the request once isReadyToGen returns 0.
 */
package cn.veltanix.sign.android.api.sign;

import android.content.Context;

import cn.veltanix.sign.android.api.Interface.IDataSignAPI;
import cn.veltanix.sign.android.api.Interface.OnTrustSignResultListener;
import cn.veltanix.sign.android.api.domain.EvidenceType;

//This is the external interface to the user
final public class DataSignApiImpl implements IDataSignAPI {

	/**
	 * Holds all session state; its flags decide every error code these methods return.
	 */
	private DataSignImpl impl;

	// Config err code
	private static int defaultCode;
	private static int errInitFailed = 140101;
	private static int errBusinessEmpty = 140201;
	private static int errBusinessLength = 140202;
	private static int errOriginalEmpty = 140301;
	private static int errOriginalInvalid = 140302;
	private static int errSignNotReady = 140401;
	private static int errSignBusy = 140402;
	private static int errNoSignConfig = 140403;
	private static int errSignPending = 140404;
	private static int errSignFailed = 140405;
	private static int errSignCanceled = 140406;

	private static int errIdentMissing = 140407;
	private static int errIdentEmpty = 140408;
	private static int errServerCertEmpty = 140501;
	private static int errServerCertInvalid = 140502;
	private static int errServerCertParse = 140503;

	private static int errUnitSignNull = 140602;

	private static int errUserSignNull = 140701;
	private static int errUserSignInvalid = 140801;
	private static int errEncodeFailed = 140901;
	private static int errSignResultFailed = 140902;

	/**
	 * Creates the API over a new DataSignImpl for this context.
	 */
	public DataSignApiImpl(Context context) {
		this.impl = new DataSignImpl(context);
	}

	public final int addTEvidence(int signIndex, byte[] eviData,
			EvidenceType eviType) {
		// The record matching signIndex stores a digest of eviData rather than the raw bytes; null
		// or empty data returns an error code.
		return this.impl.addEvidence(signIndex, eviData, eviType);
	}

	public final int addTIdentificationMethod(int signIndex, int identType,
			byte[] digest) {
		// The digest is Base64-encoded with NO_WRAP before it is attached to the record matching
		// signIndex.
		return this.impl.addIdentification(signIndex, identType, digest);
	}

	public final int addTUnitSign(UnitSignConfig unitSignConfig) {
		// Appended without checking for duplicates.
		return this.impl.addUnitSign(unitSignConfig);
	}

	public final int addTUserSign(UserSignConfig userSignConfig) {
		// A config with the same sign index and type replaces the stored one; otherwise it is
		// appended.
		return this.impl.addUserSign(userSignConfig);
	}

	public final void finalizeTAPI() {
		// Clears the initialized flag, so later calls that check it return the not-initialized
		// code.
		this.impl.release();
	}

	public final Object genTEncData() {
		// Returns null if isReadyToGen would not return 0, or if building the request throws.
		return this.impl.genEncData();
	}

	public final String getVersion() {
		return "Android_Trust_DataSign_API_1.0.02329";
	}

	public final int isReadyToGen() {
		return this.impl.checkReadyState();
	}

	public final void resetTAPI() {
		// Keeps the initialized flag, but clears the business, the certificate, all records and
		// the listener.
		this.impl.reset();
	}

	public final void setContext(Context context) {
		this.impl.setContext(context);
	}

	public final void setOnTrustSignResultListener(OnTrustSignResultListener listener) {
		this.impl.setResultListener(listener);
	}

	public final int setTBusiness(String business) {
		// The business string must be exactly 16 characters long.
		return this.impl.setBusiness(business);
	}

	public final int setTOriginal(byte[] original) {
		return this.impl.setOriginal(original);
	}

	public final int setTServerCert(String serverCert) {
		return this.impl.setServerCert(serverCert);
	}

	public final int showTSignBoard(int signIndex) {
		// A return of 0 only means the board opened; the signature result arrives later through
		// the listener.
		return this.impl.showSignBoard(signIndex);
	}

}

/*
 * Receives step events from the sign task that DataSignImpl.showSignBoard starts, and works
 * directly on that owner's package-private fields: signTask, signing, currentConfig, signResult
 * and resultListener. On finish it reads the drawn bitmap, stores it as PNG in the current config
 * together with a handwrite evidence digest, and reports through the shared SignResult. The finish
 * path, including its error branch, along with cancel and start, all null signTask and clear
 * signing, which lets showSignBoard run again. The static helpers build the encrypted request JSON
 * and encode signature scripts.
 */
package cn.veltanix.sign.android.api.sign;

import android.graphics.Bitmap;
import android.util.Base64;

import cn.veltanix.sign.android.api.domain.EvidenceType;
import cn.veltanix.sign.android.api.domain.SignatureType;
import cn.veltanix.sign.android.api.sign.capture.task.SignStepListener;
import cn.veltanix.sign.android.api.sign.crypto.util.CryptoUtil;
import cn.veltanix.sign.android.api.sign.crypto.util.SignCodec;
import cn.veltanix.sign.android.api.sign.bean.signature.Digest;
import cn.veltanix.sign.android.api.sign.bean.signature.FormInfo;
import cn.veltanix.sign.android.api.sign.bean.signature.GenTrust;
import cn.veltanix.sign.android.api.sign.bean.signature.Snapshot;
import cn.veltanix.sign.android.api.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

//SignStepCallback implement
public class SignCallbackImpl implements SignStepListener {

	
	private DataSignImpl owner;
	/**
	 * The index passed to showSignBoard; it is the one reported to the listener.
	 */
	private int signIndex;

	public SignCallbackImpl() {
	}

	SignCallbackImpl(DataSignImpl owner, int signIndex) {
		super();
		this.owner = owner;
		this.signIndex = signIndex;
	}

	@Override
	public final void onFinish() {
		
		// A null sign task means the session was already cancelled or reset, so a late completion is
		// ignored.
		if(owner.signTask == null)
		{
			return ;
		}
		
		UserSignConfig signConfig = owner.currentConfig;
		Bitmap signBitmap = null;
		
		try {
			byte[] signData;
				signBitmap = owner.signTask.getSignatureBitmap(signConfig.getCaptureConfig());
				// The same PNG bytes become the stored image, the evidence digest and the reported
				// picture, so all three match.
				signData = SignSession.compressPng(signBitmap);
				// A non-empty image is what lets checkReadyState and the request builders count
				// this config.
				signConfig.setImage(signData);
				CryptoUtil.init();
				signConfig.addEvidence(-2,
						CryptoUtil.digestEvidence(signData),
						EvidenceType.TYPE_HANDWRITE);
				
				if(owner.resultListener != null)
				{
				owner.signResult.setSignIndex(signIndex);
				owner.signResult.setSignType(SignatureType.SIGN_TYPE_DATASIGN);
				owner.signResult.setResultCode(0);
				owner.signResult.setSignPic(signData);
				if(signConfig.isPointStackEnabled())
				{
					owner.signResult.setPointStack(signConfig.getTrackData());
				}
				owner.resultListener.onSignResult(owner.signResult);
				}
				
				// Track data is cleared after reporting, so it is not kept on the config.
				signConfig.setTrackData(null);
				
				// Recycled only after compression has read the pixels.
				signBitmap.recycle();

			// Clearing these lets showSignBoard run again, and makes a later onFinish return
			// early.
			owner.signTask = null;
			owner.signing = false;

		} catch (Throwable t) {
			if(t.getMessage() != null)
			{
				Logger.errorWithTag("TrustSign", t.getMessage());
			}

			// Any error still recycles the bitmap, frees the sign task and the signing flag, and
			// reports 120404 to the listener.
			if(signBitmap != null)
			{
				signBitmap.recycle();
			}
			owner.signTask = null;
			owner.signing = false;
			if(owner.resultListener != null)
			{
				owner.signResult.setSignIndex(signIndex);
				owner.signResult.setSignType(SignatureType.SIGN_TYPE_DATASIGN);
				// The same code that showSignBoard returns when show fails.
				owner.signResult.setResultCode(120404);
				owner.resultListener.onSignResult(owner.signResult);
			}
			
		}

	}

	@Override
	public final void onCancel() {
		owner.signTask = null;
		owner.signing = false;
		
		// Listener Callback
		if (owner.resultListener != null) {
			// A cancel is reported through onCancel, not onSignResult, and the config's image is
			// left untouched.
			owner.resultListener.onCancel(signIndex, SignatureType.SIGN_TYPE_DATASIGN);
		}

	}
	
    @Override
    public final void onStart() {
        // Clears the same state as onCancel but notifies no listener.
        owner.signTask = null;
        owner.signing = false;
	}

	@Override
	public final void onPicture(byte[] data) {
		// Stored on the SignResult that showSignBoard created, and sent with the next
		// onSignResult.
		owner.signResult.setEviPic(data);
	}

	/**
	 * Same steps as DataSignImpl.buildSignRequest, but reading from a SignData.
	 */
	public static String buildSignRequest(SignData signData) {
		// Encrypts a random key with the stored server public key into SessionKey. It then
		// encrypts the UTF-8 request JSON with that key, Base64-encodes it, and adds a CRC32 of
		// that text. Any exception returns null.
		CryptoUtil.init();
		GenTrust trust = new GenTrust();
		FormInfo signReq = new FormInfo();
		try {
		byte[] key = SignCodec.decode(CryptoUtil.generateRandom(24));
		trust.Version = "1.0";
		trust.SessionKey = SignCodec.encode(CryptoUtil
				.encryptWithPublicKey(key, signData.getPublicKey()));
		signReq.Channel = signData.getChannel();
		signReq.OriginalData = signData.getOriginalData();
		signReq.UnitSign = signData.getUnitSigns();

		// A shallow copy, so removals here leave signData's list intact; the loop runs over a
		// second copy so removing does not disturb iteration.
		ArrayList<SignRecord> userList = (ArrayList<SignRecord>) signData.getUserSigns().clone();
		
		// drop user signatures that have no image from the request; the stored ones stay
		for (SignRecord s : (ArrayList<SignRecord>)userList.clone()) {
			if(s.getImage() == null || s.getImage().equals(""))
			{
				userList.remove(s);
			}
		}
		signReq.UserSign = userList;
		trust.SignReq = Base64.encodeToString(
				CryptoUtil.encryptWithKey(signReq.getJsonStr().getBytes("UTF-8"), key),
				Base64.NO_WRAP);
		trust.SignReqDig = new Digest();
		trust.SignReqDig.Alg = "CRC32";
		// The CRC32 is taken over the Base64 text bytes, not over the raw ciphertext.
		trust.SignReqDig.Value = CryptoUtil
				.crc32(trust.SignReq.getBytes());
		return trust.getJsonStr();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static void setScript(UserSignConfig signConfig,String script)
	{
		try
		{
		Snapshot signSnap = signConfig.getSnapshot();
		CryptoUtil.init();
		// If the ASCII encoding is unsupported, the exception is only printed and Script stays
		// unchanged.
		signSnap.Script = Base64.encodeToString(
				CryptoUtil.encodeScriptBytes(script.getBytes("ASCII")), Base64.NO_WRAP);
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	
	public static String encodeScript(String script)
	{
		try 
		{
			CryptoUtil.init();
			return Base64.encodeToString(CryptoUtil.encodeScriptBytes(script.getBytes("ASCII")), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		// Reached only when the ASCII encoding is unsupported.
		return null;
	}

}

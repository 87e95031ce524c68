package cn.veltanix.sign.android.api.sign;

import android.content.Context;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import cn.veltanix.sign.android.api.Interface.OnTrustSignResultListener;
import cn.veltanix.sign.android.api.domain.EvidenceType;
import cn.veltanix.sign.android.api.domain.SignResult;
import cn.veltanix.sign.android.api.domain.SignatureType;
import cn.veltanix.sign.android.api.permission.PermissionManager;
import cn.veltanix.sign.android.api.sign.capture.task.SignTask;
import cn.veltanix.sign.android.api.sign.crypto.util.CryptoUtil;
import cn.veltanix.sign.android.api.sign.crypto.util.SignCodec;
import cn.veltanix.sign.android.api.sign.bean.signature.Digest;
import cn.veltanix.sign.android.api.sign.bean.signature.FormInfo;
import cn.veltanix.sign.android.api.sign.bean.signature.GenTrust;
import cn.veltanix.sign.android.api.sign.bean.signature.Snapshot;
import cn.veltanix.sign.android.api.util.Logger;

import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.util.ArrayList;

//Main class, implement all the interface demand
public class DataSignImpl {

	// control
	boolean initialized; // is datasign object initialized
	boolean businessSet; // is business is set
	boolean serverCertSet; // server Cert set
	boolean signing; // indicate that user signature is processing

	private int signIndex;
	private String sessionId;
	// other components
	Context context;
	SignTask signTask;
	SignData signData;
	UserSignConfig currentConfig; // the config that is currently signing
	
	SignResult signResult;
	
	// permission environment
	PermissionManager environment;
	// listener
	OnTrustSignResultListener resultListener;

	/**
	 * The no-argument constructor leaves environment and signData null, so every method that uses
	 * them fails on an instance built this way.
	 */
	public DataSignImpl() {
	}

	protected DataSignImpl(Context context) {
		super();
		
		initialized = false;
		businessSet = false;
		serverCertSet = false;
		signing = false;
		currentConfig = null;
		
		signResult = null;
		this.context = context;
		
		signData = new SignData();
		
		// Denied permissions are only logged and written to file; construction still completes and
		// initialized becomes true.
		environment = PermissionManager.getInstance(context);
		environment.refresh();
		ArrayList<String> denyPermissions = environment
				.getMissingPermissions();
		
		if(denyPermissions != null && denyPermissions.size() != 0)
		{
			Logger.warnWithTag("TrustSign", "--------------------------------------------------------");
			Logger.warnWithTag("TrustSign",String.format("%-55s|\n","| DataSignAPI requires permissions:"));
			Logger.warnWithTag("TrustSign",String.format("%-55s|\n","| (lack of any one of those may cause function loss)"));
			Logger.warnWithTag("TrustSign", "--------------------------------------------------------");
			String string = "";
			for(String aPermission:denyPermissions)
			{
				// Each line is padded to 55 characters and closed with "|" so the log prints as a
				// boxed table.
				string +=String.format("%-55s|\n", "| "+aPermission);
			}
			Logger.warnWithTag("TrustSign", string);
			Logger.warnWithTag("TrustSign", "--------------------------------------------------------");
			Logger.writeToFile(string, true);
		}
		
		initialized = true;
	}


	/**
	 * check whether the signProvider is ready to transfer:<br/>
	 * 1.DataSignAPI has been initialized<br/>
	 * 2.Business has been set<br/>
	 * 3.Server Cert has been set<br/>
	 * 4.at least one user config signature with an image exists<br/>
	 * 
	 * @return error code when not ready to gen-sign-data<br/>
	 */
	protected int checkReadyState() {

		if (!initialized) {
			return TrustSignAPI.ERROR_API_NOT_INITED;
		}
		if (!businessSet) {
			return TrustSignAPI.ERROR_NULL_BUSINESS;
		}
		if (!serverCertSet) {
			return TrustSignAPI.ERROR_WRONG_SERVERCERT;
		}
		boolean hasUserSign = false;

		ArrayList<SignRecord> signatures = signData.getUserSigns();

		for (int i = 0; i < signatures.size(); i++) {
			SignRecord sr = signatures.get(i);
			// Only UserSignConfig records with a non-empty image count, so a config added but
			// never signed does not make the state ready.
			if (sr instanceof UserSignConfig) {
				String image = sr.getImage();
				if (image != null && !"".equals(image)) {
					hasUserSign = true;
				}
			}
		}
		if (!hasUserSign) {
			return TrustSignAPI.ERROR_GENREQUEST_NULL_SIGN;
		}
		return 0;
	}

	/**
	 * start sign process, user operation will be required
	 * @param signIndex identifier of a user sign config
	 * @return error code <br/>
	 */
	protected int showSignBoard(int signIndex) {

		if (!initialized) {
			return TrustSignAPI.ERROR_API_NOT_INITED;
		}

		if (signing) {
			return TrustSignAPI.ERROR_DIALOG_IS_REPEAT_CALL;
		}
		currentConfig = null;
		ArrayList<SignRecord> signatures = signData.getUserSigns();

		for (SignRecord s : signatures) {
			if (s.getSignIndex() == signIndex
					&& s.getSignType() == 3) {
				currentConfig = (UserSignConfig) s;
				break;
			}
		}

		if (currentConfig == null) {
			return TrustSignAPI.ERROR_WRONG_SIGNINDEX;
		}
		
		//启动签名
		if(null != currentConfig.getSignTask())
		{
			signTask = currentConfig.getSignTask();
		}
		else {
			signTask = new DefaultSignTask(context,currentConfig,environment);
		}
		
		signResult = new SignResult();
		
		// Errors from show() are logged, and 120404 is returned: no board is showing, so the
		// step listener is not attached and signing stays false.
		try {
			
			signTask.show();
		} 
		catch (Throwable t) {
			if(t.getMessage() != null)
			{
				Logger.errorWithTag("TrustSign", t.getMessage());
			}
			// A missing class is taken here as the camera-sign plugin package being absent, and a
			// centred toast is shown.
			if (t instanceof NoClassDefFoundError) {
				Toast toast = Toast.makeText(context, "没有检测到拍照签名所用的插件包",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			// Only out-of-memory is reported to the listener, with code 120404; other failures
			// get only the returned code.
			if (t instanceof OutOfMemoryError) {
				if(resultListener != null)
				{
				signResult.setSignIndex(signIndex);
				signResult.setSignType(SignatureType.SIGN_TYPE_DATASIGN);
				signResult.setResultCode(TrustSignAPI.ERROR_OUT_OF_MEMORY);
				resultListener.onSignResult(signResult);
				}
			}
			return 120404;
		}
		
		//签名回调 
		SignCallbackImpl stepListener = new SignCallbackImpl(this,signIndex);
		signTask.setStepListener(stepListener);
		
		// While signing is true, further showSignBoard calls return 120403 until the callback
		// clears the flag.
		signing = true;
		return 0;
	}

	/**
	 * add digest of a identification to this signIndex signature
	 * 
	 * @param signIndex
	 *            Sign ID
	 * @param identType
	 *            identification type
	 * @param digest
	 *            digest of original data
	 * @return 0 for success, or an error code: <br/>
	 */
	protected int addIdentification(int signIndex, int identType, byte[] digest) {

		if (!initialized) {
			return TrustSignAPI.ERROR_API_NOT_INITED;
		}

		SignRecord findResult = null;

		ArrayList<SignRecord> signatures = signData.getUserSigns();

		for (SignRecord s : signatures) {
			if (s.getSignIndex() == signIndex) {
				findResult = s;
				break;
			}
		}
		if (findResult == null) {
			return TrustSignAPI.ERROR_WRONG_SIGNINDEX;
		}
		if (digest == null || digest.length <= 0) {
			return TrustSignAPI.ERROR_ADD_IDENTIFICATION_NULL_CONTENT;
		}

		// The digest is stored Base64 without line breaks; the record's own return code is passed
		// through.
		return findResult.addIdentification(identType, Base64.encodeToString(
				digest, Base64.NO_WRAP));
	}

	/**
	 * add Evidence to a specify sign index signature
	 * 
	 * @param signIndex
	 *            Sign ID
	 * @param eviData
	 *            the evidence data
	 * @param eviType
	 *            evidence type. see
	 *            {@link cn.veltanix.sign.android.api.domain.EvidenceType}
	 * @return 0 for success, or an error code
	 */
	protected int addEvidence(int signIndex, byte[] eviData,
			EvidenceType eviType) {

		if (!initialized) {
			return TrustSignAPI.ERROR_API_NOT_INITED;
		}
		SignRecord findResult = null;

		ArrayList<SignRecord> signatures = signData.getUserSigns();

		for (SignRecord s : signatures) {
			if (s.getSignIndex() == signIndex) {
				findResult = s;
				break;
			}
		}

		if (findResult == null) {
			return TrustSignAPI.ERROR_WRONG_SIGNINDEX;
		}
		// The evidence is digested before it is stored, so only the digest is kept on the record.
		if (eviData != null && eviData.length > 0) {
			CryptoUtil.init();
			return findResult.addEvidence(0,
					CryptoUtil.digestEvidence(eviData), eviType);
		} else {
			return TrustSignAPI.ERROR_ADD_EVIDENCE_NULL_CONTENT;
		}
	}

	/**
	 * add unit signature config(see {@link UnitSignConfig}) for seal
	 * 
	 * @param sign
	 *            unit config
	 * @return 0 for success, or an error code: <br/>
	 */
	protected int addUnitSign(UnitSignConfig sign) {

		if (!initialized) {
			return TrustSignAPI.ERROR_API_NOT_INITED;
		}

		if (sign == null) {
			return TrustSignAPI.ERROR_ILLEGAL_CACHET;
		}
		signData.getUnitSigns().add(sign);

		return 0;
	}

	/**
	 * add user signature config(see {@link UserSignConfig}) for handwrite
	 * signature and signature
	 * 
	 * @param sign
	 *            user signature config
	 * @return 0 for success, or an error code: <br/>
	 */
	protected int addUserSign(UserSignConfig sign) {

		if (!initialized) {
			return TrustSignAPI.ERROR_API_NOT_INITED;
		}
		
		if(sign.getSigner() == null)
		{
			return TrustSignAPI.ERROR_SIGNATURE_CONFIG_NULL_SIGNER;
		}
		
		ArrayList<SignRecord> data = signData.getUserSigns();
		
		int count = data.size();
		
		// A config with the same index and sign type replaces the old one in place, keeping its
		// position; otherwise it is appended.
		for (int i = 0; i < count; i++) {
			if (data.get(i).getSignIndex() == sign.getSignIndex() && data.get(i).getSignType() == sign.getSignType()) {
				data.set(i, sign);
				return 0;
			}
		}
		
		data.add(sign);
		return 0;
	}

	/**
	 * set Business data
	 * @param business use for InfoID
	 * @return 0 for success, or error code: <br/>
	 */
	protected int setBusiness(String business) {
		if (!initialized) {
			return TrustSignAPI.ERROR_API_NOT_INITED;
		}

		if (business == null || business.equals("")) {
			return TrustSignAPI.ERROR_NULL_BUSINESS;
		} else {
			// The business value must be exactly 16 characters, for example "0123456789ABCDEF".
			if (business.length() != 16) {
				return TrustSignAPI.ERROR_ILLEGAL_BUSINESS;
			}

			signData.setChannel(business);
			businessSet = true;
			return 0;
		}
	}

	/**
	 * set original data (Hex Array) which need to be signed
	 * 
	 * @param original
	 *            original data which need to be signed
	 * @return 0 for success, or error code: <br/>
	 */
	protected int setOriginal(byte[] original) {
		if (!initialized) {
			return TrustSignAPI.ERROR_API_NOT_INITED;
		}

		if (null != original) {
			signData.setOriginalData(new OriginalConfig(original));
		} else {
			return TrustSignAPI.ERROR_NULL_ORIGINAL_CONTENT;
		}

		return 0;
	}

	/**
	 * set the current android Context
	 */
	protected void setContext(Context context) {
		if (context != null) {
			this.context = context;
			environment.setContext(context);
		}
	}

	/**
	 * set the OnTrustSignResultListener to receive the transaction result code
	 */
	protected void setResultListener(OnTrustSignResultListener resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * set the public key of server to encrypt data
	 * 
	 * @param serverCert
	 *            <b>Base64</b> cipher text of public key which is parse to byte
	 *            array
	 * @return 0 for success, or error code: <br/>
	 */
	protected int setServerCert(String serverCert) {

		// Runs before the initialized check, so CryptoUtil is set up even when 120101 is returned.
		CryptoUtil.init();
		String input = serverCert;
		PublicKey pubKey;

		if (!initialized) {
			return TrustSignAPI.ERROR_API_NOT_INITED;
		}
		if (null == serverCert || "".equals(serverCert)) {
			return TrustSignAPI.ERROR_NULL_SERVERCERT;
		}

		// The key is decoded twice: once into a PublicKey for encryption and once into a string
		// form kept alongside it.
		try {
			pubKey = CryptoUtil
					.toPublicKey(SignCodec.decodeBytes(input.getBytes()));
			String base64PublicKey = CryptoUtil.toPublicKeyString(SignCodec
					.decode(input));

			signData.setPublicKey(pubKey);
			signData.setPublicKeyString(base64PublicKey);

			serverCertSet = true;

			return 0;
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Any parse failure leaves serverCertSet unchanged and returns 120902.
		return TrustSignAPI.ERROR_WRONG_SERVERCERT;
	}

	/**
	 * gen Encryption Data, the json string of the encrypted sign request
	 * 
	 * @return if failed return null
	 */
	protected Object genEncData() {

		if (checkReadyState() != 0) {
			return null;
		} else {
			return buildSignRequest(signData);
		}
	}
	
	public static final String buildSignRequest(SignData signData) {
		CryptoUtil.init();
		GenTrust trust = new GenTrust();
		FormInfo signReq = new FormInfo();
		try {
		// A fresh 24-unit random session key encrypts the request body; only its
		// public-key-encrypted form goes into SessionKey.
		byte[] key = SignCodec.decode(CryptoUtil.generateRandom(24));
		trust.Version = "1.0";
		trust.SessionKey = SignCodec.encode(CryptoUtil
				.encryptWithPublicKey(key, signData.getPublicKey()));
		signReq.Channel = signData.getChannel();
		signReq.OriginalData = signData.getOriginalData();
		signReq.UnitSign = signData.getUnitSigns();

		ArrayList<SignRecord> userList = (ArrayList<SignRecord>) signData.getUserSigns().clone();
		
		// drop user signatures that have no image from the request; the stored ones stay
		for (SignRecord s : (ArrayList<SignRecord>)userList.clone()) {
			if(s.getImage() == null || s.getImage().equals(""))
			{
				userList.remove(s);
			}
		}
		signReq.UserSign = userList;
		byte[] bytes = signReq.getJsonStr().getBytes("UTF-8");
		trust.SignReq = Base64.encodeToString(
				CryptoUtil.encryptWithKey(bytes, key),
				Base64.NO_WRAP);
		trust.SignReqDig = new Digest();
		trust.SignReqDig.Alg = "CRC32";
		// The CRC32 is taken over the Base64 text of the encrypted request, not over the plain
		// JSON.
		trust.SignReqDig.Value = CryptoUtil
				.crc32(trust.SignReq.getBytes());
		return trust.getJsonStr();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void setScript(UserSignConfig signConfig,String script)
	{
		try
		{
		Snapshot signSnap = signConfig.getSnapshot();
		CryptoUtil.init();
		signSnap.Script = Base64.encodeToString(
				CryptoUtil.encodeScriptBytes(script.getBytes("ASCII")), Base64.NO_WRAP);
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	private static String encodeScript(String script)
	{
		try 
		{
			CryptoUtil.init();
			return Base64.encodeToString(CryptoUtil.encodeScriptBytes(script.getBytes("ASCII")), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * get the version of the sdk
	 * 
	 */
	protected static String getSdkVersion() {
		return "Android_Trust_DataSign_API_1.0.02329";
	}

	/**
	 * clear signature-config and other tran data <br/>
	 */
	protected void reset() {

		businessSet = false;
		serverCertSet = false;
		
		signData.clear();
		environment.refresh();

		currentConfig = null;
		resultListener = null;
	}

	/**
	 * destroy the signProvider object
	 */
	protected void release() {

		initialized = false;
		businessSet = false;
		serverCertSet = false;
		
		signData.clear();
		// environment is released here and again below; its null check comes after the first use.
		this.environment.release();
		
		currentConfig = null;
		resultListener = null;
		context = null; 
		
		if(environment != null)
		{
			environment.release();
		}
	}
	
}

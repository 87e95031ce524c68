/*
 * Drives a device-held signing key through a server. Each protected entry method stores its
 * operation code, keyId, key name and callback in fields, checks its input, and starts an
 * asynchronous chain of OkGo requests and KeyManager calls. Scan operations decrypt the scanned
 * text into an event id, then fetch and verify a challenge from /sdk/user/content. Depending on
 * the challenge type, the chain then signs, generates a new key, or fetches or captures a stamp
 * image. The KeyCallback built in initKeyManager carries KeyManager results on to the sign,
 * activation, reset, change and update requests. Every step reads the shared fields, so one
 * instance serves one operation at a time.
 */
package cn.veltanix.mobile.key.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.veltanix.mobile.key.api.callback.KeyCallback;
import cn.veltanix.mobile.key.api.keymgr.FingerprintHelper;
import cn.veltanix.mobile.key.api.keymgr.KeyManager;
import cn.veltanix.mobile.key.api.keymgr.KeyServerSettings;
import cn.veltanix.mobile.key.api.view.PasswordKeyboardView;
import cn.veltanix.mobile.key.config.DeviceInfoHelper;
import cn.veltanix.mobile.key.sdk.R;
import cn.veltanix.mobile.key.sdk.activity.CollectionSignActivity;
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
import cn.veltanix.mobile.key.sdk.image.ImageUtils;
import cn.veltanix.mobile.key.sdk.entity.Configs;
import cn.veltanix.mobile.key.sdk.httpEntity.ChangeQRCodeContent;
import cn.veltanix.mobile.key.sdk.httpEntity.ChangeReq;
import cn.veltanix.mobile.key.sdk.httpEntity.CompanySignReq;
import cn.veltanix.mobile.key.sdk.httpEntity.GetSignImgRes;
import cn.veltanix.mobile.key.sdk.httpEntity.LockStateReq;
import cn.veltanix.mobile.key.sdk.httpEntity.LockStateRes;
import cn.veltanix.mobile.key.sdk.httpEntity.QRCodeContentReq;
import cn.veltanix.mobile.key.sdk.httpEntity.QRCodeContentRes;
import cn.veltanix.mobile.key.sdk.httpEntity.RegisterReq;
import cn.veltanix.mobile.key.sdk.httpEntity.ResNullInfo;
import cn.veltanix.mobile.key.sdk.httpEntity.ResetReq;
import cn.veltanix.mobile.key.sdk.httpEntity.SaveSignImgReq;
import cn.veltanix.mobile.key.sdk.httpEntity.UpdateReq;
import cn.veltanix.mobile.key.sdk.httpEntity.UserSignReq;
import cn.veltanix.mobile.key.sdk.httpEntity.UserSignRes;
import cn.veltanix.mobile.key.sdk.httpEntity.ChangeRes;
import cn.veltanix.mobile.key.sdk.httpEntity.CompanySignRes;
import cn.veltanix.mobile.key.sdk.httpEntity.RegisterRes;
import cn.veltanix.mobile.key.sdk.httpEntity.ResetRes;
import cn.veltanix.mobile.key.sdk.httpEntity.UpdateRes;
import cn.veltanix.mobile.key.sdk.httpUtils.ResponseDialogCallback;
import cn.veltanix.mobile.key.sdk.httpUtils.ResponseInfo;
import cn.veltanix.mobile.key.sdk.util.AssetConfigReader;
import cn.veltanix.mobile.key.sdk.util.BitmapUtils;
import cn.veltanix.mobile.key.sdk.util.JsonUtils;
import cn.veltanix.mobile.key.sdk.util.NetworkUtils;
import cn.veltanix.mobile.key.sdk.util.StringUtils;
import cn.veltanix.mobile.key.utils.Base64Utils;
import cn.veltanix.mobile.key.utils.Base64Utils2;
import cn.veltanix.mobile.key.utils.CryptoUtils;
import cn.veltanix.mobile.key.utils.SecureFileStore;
import cn.veltanix.okgo.OkGo;
import cn.veltanix.okgo.cache.CacheMode;
import cn.veltanix.okgo.model.HttpHeaders;
import cn.veltanix.okgo.model.HttpParams;
import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.InputStream;
import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 类名称：KeyApiClient <br>
 * 类描述：API接口实现类 <br>
 */
public class KeyApiClient extends BaseKeyApi implements KeyApi {
	// 密钥升级请求参数
	private UpdateReq updateReq;

	/**
	 * Secure key-value store shared by every step. It holds the scan secret, the server public
	 * key, and per-key entries whose keys begin with STORE_KEY_USEFINGER, STORE_KEY_PWD1 or
	 * STORE_KEY_KEYNAME. The keyId-to-key-name mapping lives under STORE_KEY_KEYNAME +
	 * Build.SERIAL + keyId, and it is rewritten whenever activation, reset, fast reset, change or
	 * update succeeds.
	 */
	private SecureFileStore store;
	// 手机盾管理类
	private KeyManager keyManager;
	// 手机属性类
	private DeviceInfoHelper deviceInfoHelper;
	// 二维码内容
	private QRCodeContentRes qrCodeContent;
	// 用户换证二维码内容
	private ChangeQRCodeContent changeContent;

	/**
	 * Used as a plain Context and also cast to Activity in every network callback, activity launch
	 * and popup. Operations that reach those paths therefore need an Activity here. release() sets
	 * it to null.
	 */
	private Context context;
	// keyName为手机盾中密钥存储的名称
	private String keyName;
	// 激活码
	private String companyCode;
	// 用户签章图片
	private String signImage;
	// 用户执行业务事件的结果回调
	private OnResult resultCallback;
	// 用户输入的keyId
	private String keyId;

	/**
	 * Supplies the server root path, the optional HTTPS certificate, the change-image return mode
	 * and the keyboard button drawable. Every request URL is getRootPath() followed by a fixed
	 * suffix.
	 */
	private Configs configs;

	/* 本地定义的last_error信息 */
	private static final int ERROR_NETWORK_UNAVAILABLE = 160101;// 手机盾网络连接不可用
	/**
	 * Locally produced codes occupy 160101 to 160128 and 160222 to 160226, and getErrorMessage
	 * gives each one text. Server codes such as 811030 travel through the same callbacks
	 * unchanged.
	 */
	private static final int ERROR_INTERNAL_SECURE_STORE = 160102;// 手机盾内部安全存储错误
	private static final int ERROR_KEYID = 160103;// 手机盾接口传入的keyId参数为空
	private static final int ERROR_QRCODE_CONTENT_STATE = 160104;// 手机盾挑战数据不存在
	private static final int ERROR_KEY_STATE = 160105;// 手机盾客户端本地密钥丢失或未激活
	private static final int ERROR_ACTIVATE_KEY_STATE = 160106;// 手机盾密钥已经存在，请勿重复激活
	private static final int ERROR_QRCODE_CONTENT_TYPE = 160108;// 手机盾操作类型与调用的接口不匹配

	/**
	 * KeyManager's 135004 is also translated into this value in the KeyCallback handlers.
	 */
	private static final int ERROR_KEY_CIPHER = 160109; // 口令错误码
	private static final int ERROR_ACTIVATE_REQUEST = 160110;// 手机盾激活请求失败
	private static final int ERROR_QRCODE_CONTENT_DECODE = 160111;// 手机盾解密挑战数据失败
	private static final int ERROR_QRCODE_CONTENT_EXPIRE = 160112;// 手机盾挑战数据超过有效期
	private static final int ERROR_CONTENT_EMPTY = 160113;// 手机盾挑战数据获取为空
	private static final int ERROR_VERIFYSIGN = 160114;// 手机盾获取签名原文时，验证服务端签名失败
	private static final int ERROR_GET_CONTENT_REQUEST = 160115;// 手机盾内部错误，获取原文信息请求失败
	private static final int ERROR_GEN_USERSIGN_REQUEST = 160116;// 手机盾内部错误，个人签名请求失败
	private static final int ERROR_GEN_USERRESET_REQUEST = 160117;// 手机盾重置密钥请求失败
	private static final int ERROR_GEN_USERCHANGE_REQUEST = 160118;// 手机盾切换密钥请求失败
	private static final int ERROR_GEN_USERCOLLECTION_REQUEST = 160119;// 手机盾采集签章图片失败
	private static final int ERROR_GEN_GETSTAMPIMG_REQUEST = 160120;// 手机盾获取签章图片请求失败
	private static final int ERROR_GEN_USERFILLIMG_REQUEST = 160121;// 手机盾保存签章图片请求失败

	private static final int ERROR_SIGN_IMG_NONE = 160222;// 手机盾未设置签章图片
	private static final int ERROR_PERSONAL_KEY_LOST = 160223;// 手机盾用户个人密钥丢失
	private static final int ERROR_ACTIVATE_CODE_EMPTY = 160224;// 手机盾激活码为空
	private static final int ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL = 160225;// 服务端HTTPS地址为空或非HTTPS
	private static final int ERROR_USER_CANCEL_OPERATION= 160226;// 用户主动取消了操作
	private static final int ERROR_GEN_COMPANYSIGN_REQUEST = 160127;// 手机盾内部错误，企业签名请求失败
	private static final int ERROR_ACCOUNT_CHANGED = 160128;// 手机盾切换账号不一致

	// 用户请求的操作类型
	private int operation = 100;
	// 接口调用回调code
	private final int CODE_ACTIVATE = 100;
	/**
	 * These operation codes are stored in the operation field. dispatchResult switches on them,
	 * and fetchQrContent accepts a challenge only when its type pairs with the current code.
	 */
	private final int CODE_USER_LOGIN = 101;
	private final int CODE_USER_SIGN = 102;
	private final int CODE_USER_STAMP = 103;
	private final int CODE_USER_COMMENT = 104;
	private final int CODE_USER_RESET = 105;
	private final int CODE_GEN_CHANGE_IMG = 106;
	private final int CODE_USER_CHANGE = 107;
	private final int CODE_SET_STAMP_IMG = 108;
	/**
	 * Set only by parseSignInfo. dispatchResult has no case for it, so results dispatched while it
	 * is current are dropped.
	 */
	private final int CODE_INFO = 109;
	private final int CODE_MODIFY = 110;
	private final int CODE_GET_STAMP_IMG = 111;
	private final int CODE_USER_PDF_STAMP = 112;
	private final int CODE_USER_UPDATE = 113;
	private final int CODE_USER_FAST_RESET = 114;
	/**
	 * dispatchResult sends this code and CODE_ACTIVATE to the same onActivateResult.
	 * onGenerateResult tells them apart so it can pick which activation code to register.
	 */
	private final int CODE_ACTIVATE_COLLECTION = 115;
	private final int CODE_GET_KEY_STATE = 116;
	private final int CODE_GET_DEVICE_ID = 117;

	/**
	 * The company codes 131 to 134 pair with challenge types 21 to 24 in fetchQrContent.
	 */
	private final int CODE_COMPANY_LOGIN = 131;
	private final int CODE_COMPANY_SIGN = 132;
	private final int CODE_COMPANY_STAMP = 133;
	private final int CODE_COMPANY_PDF_STAMP= 134;

	// 标识指纹开关状态开启状态为1，关闭状态为2
	private final int STATE_ONE = 1;
	/**
	 * After initKeyManager, fingerStatus always holds one of these two values. It is sent in every
	 * key request, and it makes generateKey use mode 2 for STATE_ONE and mode 3 otherwise.
	 */
	private final int STATE_TWO = 2;
	// 标识指纹开关状态开启状态为1，关闭状态为2
	private int fingerStatus = STATE_TWO;

	/**
	 * TYPE_CODE_TWO,值为2:用户登录
	 */
	private final int TYPE_CODE_TWO = 2;
	/**
	 * TYPE_CODE_THREE,值为3:签名操作
	 */
	private final int TYPE_CODE_THREE = 3;
	/**
	 * TYPE_CODE_FOUR,值为4:重置密钥
	 */
	private final int TYPE_CODE_FOUR = 4;
	/**
	 * TYPE_CODE_FIVE,值为5:签章操作（采用签名图片）
	 */
	private final int TYPE_CODE_FIVE = 5;
	/**
	 * TYPE_CODE_SIX,值为6:签名操作（采用签名图片）
	 */
	private final int TYPE_CODE_SIX = 6;
	/**
	 * TYPE_CODE_SEVEN,值为7:用户换证
	 */
	private final int TYPE_CODE_SEVEN = 7;
	/**
	 * TYPE_CODE_EIGHT,值为8:PDF签章
	 */
	private final int TYPE_CODE_EIGHT = 8;
	/**
	 * TYPE_CODE_NINE,值为9:密钥升级
	 */
	private final int TYPE_CODE_NINE = 9;

	/**
	 * TYPE_CODE_TEN,值为10:快速重置
	 */
	private final int TYPE_CODE_TEN = 10;

	/**
	 * TYPE_CODE_TWENTY_ONE,值为21:企业登录
	 */
	private final int TYPE_CODE_TWENTY_ONE = 21;
	/**
	 * TYPE_CODE_TWENTY_TWO,值为22:企业签名
	 */
	private final int TYPE_CODE_TWENTY_TWO = 22;
	/**
	 * TYPE_CODE_TWENTY_THREE,值为23:企业签章
	 */
	private final int TYPE_CODE_TWENTY_THREE = 23;
	/**
	 * TYPE_CODE_TWENTY_FOUR,值为24:企业签章PDF
	 */
	private final int TYPE_CODE_TWENTY_FOUR = 24;

	/**
	 * FLAG_SECURE is set only when context is an Activity. configs must be assigned before the
	 * init calls, because initKeyManager and initHttp read its root path. initKeyManager must run
	 * before initSecrets, because it creates the store that initSecrets writes into.
	 */
	public KeyApiClient(Context context, Configs configs) {
		this.context = context;
		if (context instanceof Activity) {
			((Activity) context).getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
		this.configs = configs;
		// 初始化必要环境
		initKeyManager();
		initHttp();
		initSecrets();
	}

	/**
	 * 根据操作类型回调结果
	 */
	private void dispatchResult(int operation, int errorCode, byte[] image,
			String accTokenId, String signResult) {
		// Nothing happens when no callback is set, for example after release(). Operations with no
		// case below (CODE_INFO, CODE_GET_KEY_STATE, CODE_GET_DEVICE_ID) are also dropped; their
		// entry methods answer the callback directly instead.
		if (resultCallback == null) {
			return;
		}
		// accTokenId feeds the login and PDF-stamp results, and signResult feeds the sign, stamp
		// and comment results. Callers that report only an error pass null for both, and null for
		// image.
		switch (operation) {
		case CODE_ACTIVATE:
		case CODE_ACTIVATE_COLLECTION:
			resultCallback.onActivateResult(errorCode);
			break;
		case CODE_USER_LOGIN:
			resultCallback.onUserLoginResult(errorCode, accTokenId);
			break;
		case CODE_USER_SIGN:
			resultCallback.onUserSignResult(errorCode, signResult);
			break;
		case CODE_USER_STAMP:
			resultCallback.onUserStampResult(errorCode, signResult);
			break;
		case CODE_USER_COMMENT:
			resultCallback.onUserCommentResult(errorCode, signResult);
			break;
		case CODE_GEN_CHANGE_IMG:
			resultCallback.onGenChangeImgResult(errorCode, image);
			break;
		case CODE_USER_CHANGE:
			resultCallback.onUserChangeResult(errorCode);
			break;
		case CODE_USER_RESET:
			resultCallback.onUserResetResult(errorCode);
			break;
		case CODE_SET_STAMP_IMG:
			resultCallback.onSetStampImgResult(errorCode, image);
			break;
		case CODE_MODIFY:
			resultCallback.onModifyResult(errorCode);
			break;
		case CODE_GET_STAMP_IMG:
			resultCallback.onGetStampImgResult(errorCode, image);
			break;
		case CODE_USER_PDF_STAMP:
			resultCallback.onUserPDFStampResult(errorCode, accTokenId);
			break;
		case CODE_USER_UPDATE:
			resultCallback.onUserUpdateResult(errorCode);
			break;
		case CODE_USER_FAST_RESET:
			resultCallback.onUserFastResetResult(errorCode);
			break;
		case CODE_COMPANY_LOGIN:
			resultCallback.onCompanyLoginResult(errorCode, accTokenId);
			break;
		case CODE_COMPANY_STAMP:
			resultCallback.onCompanyStampResult(errorCode, signResult);
			break;
		case CODE_COMPANY_SIGN:
			resultCallback.onCompanySignResult(errorCode, signResult);
			break;

		case CODE_COMPANY_PDF_STAMP:
			resultCallback.onCompanyPDFStampResult(errorCode, accTokenId);
			break;
		}

	}

	/**
	 * 提交密钥切换请求
	 */
	private void submitChangeKey(final ChangeQRCodeContent changeContent,
			final String publicKey) {
		try {
			// The eventId, signValue, generateTime and keyId come from the scanned
			// ChangeQRCodeContent produced by genChangeImage. The public key, device info and
			// fingerprint state belong to this device and its newly generated key.
			ChangeReq changeReq = new ChangeReq();
			changeReq.phonePubKey = publicKey;
			changeReq.deviceInfo = deviceInfoHelper.getDeviceInfo();
			changeReq.fingerStatus = fingerStatus;
			changeReq.eventId = changeContent.eventId;
			changeReq.signValueChange = changeContent.signValue;
			changeReq.generateTime = changeContent.generateTime;

			changeReq.keyId = changeContent.keyId;

			// generateRandomBase64(24) produces a fresh key password. The server receives only kp,
			// the SHA-256 of that password concatenated with the device signature. The raw
			// password is stored under STORE_KEY_PWD1 + keyName after success, so onSignResult can
			// rebuild the same kp later.
			String keyPwd = CryptoUtils.generateRandomBase64(24);
			changeReq.kp = CryptoUtils.sha256(keyPwd
					+ deviceInfoHelper.getDeviceSignature());

			String temp = JsonUtils.toJson(changeReq);

			RequestBody requestBody = RequestBody.create(
					HttpParams.MEDIA_TYPE_JSON, temp);
			// The handler runs asynchronously. It reads keyName, keyId and resultCallback when the
			// response arrives, not when the request is built, so those fields must still belong
			// to this operation at that time.
			ResponseDialogCallback rs = new ResponseDialogCallback<ResponseInfo<ChangeRes>>((Activity) context) {

				public void handleResponse(ResponseInfo<ChangeRes> response, Call call,
								Response response1) {
					// 810000 is the success code tested by every handler in this class; any other
					// errorCode is passed to the caller unchanged.
					if (response.errorCode == 810000) {
						// The writes run in a fixed order: key info, fingerprint flag,
						// keyId-to-keyName mapping, password. An exception from any of them
						// reports ERROR_INTERNAL_SECURE_STORE, and writes already made are not
						// undone.
						try {
							// 密钥切换成功，更新本地密钥
							keyManager.saveKeyInfo(keyName, JsonUtils.toJson(response
									.getData()));
							// 存储指纹属性
							store.put("STORE_KEY_USEFINGER" + keyName, fingerStatus + "");
							// 存储本地密钥与keyid对应关系
							store.put("STORE_KEY_KEYNAME" + Build.SERIAL
									+ keyId, keyName);
							// 更新软盾口令信息
							store.put("STORE_KEY_PWD1" + keyName, keyPwd);
							resultCallback.onUserChangeResult(0);
						} catch (Exception e) {
							e.printStackTrace();
							resultCallback.onUserChangeResult(ERROR_INTERNAL_SECURE_STORE);
						}
					} else {
						resultCallback.onUserChangeResult(response.errorCode);
					}
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					// Transport failures report ERROR_GEN_USERCHANGE_REQUEST. Server error codes
					// reach the caller only through onSuccess and handleResponse.
					resultCallback.onUserChangeResult(ERROR_GEN_USERCHANGE_REQUEST);
				}

				@Override
				public void onSuccess(ResponseInfo<ChangeRes> o, Call call, Response response) {
					// onSuccess only forwards to handleResponse, so all decisions sit in one
					// method; every request callback below follows the same pattern.
					handleResponse(o,call,response);
				}
			};
			OkGo.post(configs.getRootPath()+ "/sdk/key/change").
					tag("change").requestBody(requestBody).execute(rs);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while building the request, such as from getDeviceInfo, the random
			// password or JSON conversion, is reported with the same code as a failed local save.
			resultCallback.onUserChangeResult(ERROR_INTERNAL_SECURE_STORE);
		}
	}

	/**
	 * Posts a company request built by onSignResult, or by showCompanyPinDialog after it adds
	 * comKP, to /sdk/company/sign. The result is routed by the current operation through
	 * dispatchResult, so accToken reaches the login and PDF-stamp callbacks and stampResult
	 * reaches the sign and stamp callbacks.
	 */
	private void submitCompanySign(final CompanySignReq companySignReq) {

		String temp = JsonUtils.toJson(companySignReq);

		RequestBody requestBody = RequestBody.create(
				HttpParams.MEDIA_TYPE_JSON, temp);
		ResponseDialogCallback rs = new ResponseDialogCallback<ResponseInfo<CompanySignRes>>((Activity) context) {
			public void handleResponse(ResponseInfo<CompanySignRes> response, Call call,
							Response response1) {
				if (response.errorCode == 810000) {
					// 签名请求成功
					dispatchResult(operation, 0, null, response.getData().accToken, response.getData().stampResult);
				} else {
					dispatchResult(operation, response.errorCode, null, null,
							null);
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				// 签名请求失败,回调异常信息到业务端
				dispatchResult(operation, ERROR_GEN_COMPANYSIGN_REQUEST, null,
						null, null);
			}

			@Override
			public void onSuccess(ResponseInfo<CompanySignRes> o, Call call, Response response) {
				handleResponse(o,call,response);
			}

		};
		OkGo.post(configs.getRootPath()+"/sdk/company/sign").tag("companySign").requestBody(requestBody).execute(rs);


	}

	/**
	 * 提交重置请求
	 */
	private void submitResetKey(QRCodeContentRes contentRes, String publicKey) {
		try {
			// The keyId comes from the field set by the entry method, and the event id from the
			// verified challenge. keyName is the alternate name chosen by requestSign at this
			// point, so the success path records that new name as the key for keyId.
			ResetReq resetReq = new ResetReq();
			resetReq.keyId = keyId;
			resetReq.phonePubKey = publicKey;
			resetReq.deviceInfo = deviceInfoHelper.getDeviceInfo();
			resetReq.eventId = contentRes.eventId;

			resetReq.fingerStatus = fingerStatus;
			// Same password scheme as submitChangeKey: only the SHA-256 of the password plus the
			// device signature is sent, and the raw value is kept after success.
			String keyPwd = CryptoUtils.generateRandomBase64(24);
			resetReq.kp = CryptoUtils.sha256(keyPwd
					+ deviceInfoHelper.getDeviceSignature());
			String temp = JsonUtils.toJson(resetReq);

			RequestBody requestBody = RequestBody.create(
					HttpParams.MEDIA_TYPE_JSON, temp);
			ResponseDialogCallback rs = new ResponseDialogCallback<ResponseInfo<ResetRes>>((Activity) context) {
				public void handleResponse(ResponseInfo<ResetRes> response, Call call,
							Response response1) {
					if (response.errorCode == 810000) {
						// 密钥重置成功，更新本地密钥
						try {
							// On success the returned key info is saved under the new keyName. The
							// keyId mapping then points to it, so later entry methods resolve to
							// the reset key instead of the old one.
							keyManager.saveKeyInfo(keyName, JsonUtils.toJson(response
									.getData()));
							store.put("STORE_KEY_USEFINGER" + keyName, fingerStatus + "");
							// 存储本地密钥与keyid对应关系
							store.put("STORE_KEY_KEYNAME"
									+ Build.SERIAL + keyId, keyName);
							// 更新软盾口令信息
							store.put("STORE_KEY_PWD1" + keyName, keyPwd);
							resultCallback.onUserResetResult(0);
						} catch (Exception e) {
							e.printStackTrace();
							resultCallback
									.onUserResetResult(ERROR_INTERNAL_SECURE_STORE);
						}
					} else {
						resultCallback.onUserResetResult(response.errorCode);
					}
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					// Transport failures of a reset report ERROR_GEN_USERRESET_REQUEST.
					resultCallback.onUserResetResult(ERROR_GEN_USERRESET_REQUEST);
				}

				@Override
				public void onSuccess(ResponseInfo<ResetRes> o, Call call, Response response) {
					handleResponse(o,call,response);
				}
			};
			OkGo.post(configs.getRootPath()+ "/sdk/key/reset").
					tag("reset").requestBody(requestBody).execute(rs);

		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions before the request is sent are reported with the store error code, as in
			// the other submit methods.
			resultCallback.onUserResetResult(ERROR_INTERNAL_SECURE_STORE);
		}
	}

	/**
	 * 提交签名请求
	 *
	 */
	private void submitUserSign(final UserSignReq userSignReq) {
		// 向服务端提交签名数据请求
		String temp = JsonUtils.toJson(userSignReq);

		// Sends the UserSignReq assembled in onSignResult. On success the handler has three
		// outcomes: CODE_GEN_CHANGE_IMG turns the response into a change QR code, CODE_USER_UPDATE
		// starts the key update request, and every other operation returns accToken and
		// stampResult through dispatchResult.
		RequestBody requestBody = RequestBody.create(
				HttpParams.MEDIA_TYPE_JSON, temp);
		ResponseDialogCallback rs = new ResponseDialogCallback<ResponseInfo<UserSignRes>>((Activity) context) {
			public void handleResponse(ResponseInfo<UserSignRes> response, Call call,
							Response response1) {
				if (response.errorCode == 810000) {
					// Here stampResult is Base64 of a JSON object, and its "signValue" field is
					// the server signature that the change QR payload carries.
					if (operation == CODE_GEN_CHANGE_IMG) {
						// 用户换证，生成换证二维码
						try {
							// The payload holds the challenge's eventId, this keyId, the current
							// time in milliseconds and the server signValue. userChange parses the
							// same ChangeQRCodeContent shape and compares its keyId.
							ChangeQRCodeContent changeContent = new ChangeQRCodeContent();
							changeContent.eventId = qrCodeContent.eventId;
							changeContent.keyId = keyId;
							changeContent.generateTime = System
									.currentTimeMillis();
							String resultJson = new String(Base64Utils.decode(response
									.getData().stampResult));
							JSONObject jsonObject = new JSONObject(resultJson);
							String signedValue = jsonObject.getString("signValue");
							changeContent.signValue = signedValue;
							String s = JsonUtils.toJson(changeContent);
							// The JSON is encrypted with the scan secret stored by initSecrets and
							// then Base64-encoded. The entry methods, including userChange,
							// decrypt scanned text with that same secret.
							byte[] data = CryptoUtils.desEcbEncrypt(s.getBytes(), store.get("STORE_KEY_SCAN_SECRET").getBytes());
							String changeQRCodeImg = Base64Utils.encode(data);
							Bitmap b = null;
							byte[] result = null;
							// With no configs, or when isReturnChangeImg() is true, the caller
							// receives the PNG-or-other byte form that BitmapUtils makes from a
							// 500 by 500 QR bitmap. Otherwise the caller receives the bytes of the
							// Base64 text itself.
							if (configs == null) {
								b = ImageUtils.createQRCode(changeQRCodeImg,
										500, 500);
								result = BitmapUtils.toByteArray(b);
							} else {
								if (configs.isReturnChangeImg()) {
									b = ImageUtils.createQRCode(
											changeQRCodeImg, 500, 500);
									result = BitmapUtils.toByteArray(b);
								} else {
									result = changeQRCodeImg.getBytes();
								}
							}
							resultCallback.onGenChangeImgResult(
									0, result);
							// Returning here skips the error callback below, which runs only when
							// a step above threw.
							return;

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 返回信息到业务端
						resultCallback.onGenChangeImgResult(
								ERROR_INTERNAL_SECURE_STORE, null);
					} else if (operation == CODE_USER_UPDATE) {
						// 用户升级操作
						try {
							// The server's signValue is kept in the updateReq field, and
							// submitUpdateKey fills in the remaining fields; the field must be set
							// before that call. The public key is that of the current keyName,
							// since update generates no new key.
							String resultJson = new String(Base64Utils.decode(response.getData().stampResult));
							JSONObject jsonObject = new JSONObject(resultJson);
							updateReq = new UpdateReq();
							updateReq.signValueUpdate = jsonObject
									.getString("signValue");
							String publicKey = Base64Utils
									.encode(keyManager.getPublicKey(keyName));
							submitUpdateKey(qrCodeContent, publicKey);
						} catch (JSONException e) {
							e.printStackTrace();
							resultCallback
									.onUserUpdateResult(ERROR_INTERNAL_SECURE_STORE);
						}

					} else {
						// 签名请求成功
						dispatchResult(operation, 0, null, response.getData().accToken, response.getData().stampResult);
					}

				} else {
					// A non-success sign response is passed through dispatchResult with the
					// server's code, whatever the operation.
					dispatchResult(operation, response.errorCode, null, null,
							null);
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				// Transport failure of /sdk/user/sign reports ERROR_GEN_USERSIGN_REQUEST for every
				// operation that reaches it, including change-image and update.
				dispatchResult(operation, ERROR_GEN_USERSIGN_REQUEST, null,
						null, null);
			}

			@Override
			public void onSuccess(ResponseInfo<UserSignRes> o, Call call, Response response) {
				handleResponse(o,call,response);
			}

		};
		OkGo.post(configs.getRootPath()+"/sdk/user/sign").tag("userSign").requestBody(requestBody).execute(rs);

	}

	/**
	 * 获取二维码接口返回的挑战数据内容
	 *
	 */
	private void fetchQrContent(final String eventId) {
		// 通过eventId获取二维码内容
		QRCodeContentReq req = new QRCodeContentReq();
		// 二维码操作对应的密钥名称及激活码
		req.keyId = keyId;
		// The request carries the field keyId and the event id decrypted by the entry method. The
		// server answers with the challenge (type, eventId, signContent, showContent, expDate,
		// sign) that every scan-based operation continues from.
		req.eventId = eventId;
		req.deviceInfo = deviceInfoHelper.getDeviceInfo();
		String temp = JsonUtils.toJson(req);
		RequestBody requestBody = RequestBody.create(
				HttpParams.MEDIA_TYPE_JSON, temp);
		ResponseDialogCallback rs = new ResponseDialogCallback<ResponseInfo<QRCodeContentRes>>((Activity) context) {
			public void handleResponse(ResponseInfo<QRCodeContentRes> response, Call call,
							Response response1) {

				if (response.errorCode == 810000) {
					QRCodeContentRes res = response.getData();
					// A success code with no data reports ERROR_CONTENT_EMPTY and stops the chain.
					if (res == null) {
						dispatchResult(operation,
								ERROR_CONTENT_EMPTY, null, null, null);
						return;
					}
					// expDate is parsed as a long and compared with System.currentTimeMillis(), so
					// a value equal to the current time already counts as expired. For example, an
					// expDate of 1000 checked at time 1000 reports ERROR_QRCODE_CONTENT_EXPIRE.
					String expire = res.expDate;
					// 判断挑战内容是否超过有效期
					long expireTime = Long.parseLong(expire);
					if (expireTime <= System.currentTimeMillis()) {
						dispatchResult(operation,
								ERROR_QRCODE_CONTENT_EXPIRE, null, null, null);
						return;
					}
					// 挑战数据签名类型是否与操作类型一致
					if (res.type == TYPE_CODE_TWO
							&& operation != CODE_USER_LOGIN) {
						// Each known type admits exactly one operation: 2 login, 3 sign, 4 reset,
						// 5 stamp, 6 comment, 7 change image, 8 PDF stamp, 9 update, 10 fast
						// reset, and 21 to 24 the company operations in order. For example, a
						// type-3 challenge scanned during userLogin reports
						// ERROR_QRCODE_CONTENT_TYPE. A type outside this list passes these checks
						// and matches no branch after verification.
						dispatchResult(operation,
								ERROR_QRCODE_CONTENT_TYPE, null, null, null);
						return;
					}
					if (res.type == TYPE_CODE_THREE
							&& operation != CODE_USER_SIGN) {
						dispatchResult(operation,
								ERROR_QRCODE_CONTENT_TYPE, null, null, null);
						return;
					}
					if (res.type == TYPE_CODE_FIVE
							&& operation != CODE_USER_STAMP) {
						dispatchResult(operation,
								ERROR_QRCODE_CONTENT_TYPE, null, null, null);
						return;
					}
					if (res.type == TYPE_CODE_SIX
							&& operation != CODE_USER_COMMENT) {
						dispatchResult(operation,
								ERROR_QRCODE_CONTENT_TYPE, null, null, null);
						return;
					}
					if (res.type == TYPE_CODE_EIGHT
							&& operation != CODE_USER_PDF_STAMP) {
						dispatchResult(operation,
								ERROR_QRCODE_CONTENT_TYPE, null, null, null);
						return;
					}
					if (res.type == TYPE_CODE_FOUR
							&& operation != CODE_USER_RESET) {
						dispatchResult(operation,
								ERROR_QRCODE_CONTENT_TYPE, null, null, null);
						return;
					}
					if (res.type == TYPE_CODE_SEVEN
							&& operation != CODE_GEN_CHANGE_IMG) {
						dispatchResult(operation,
								ERROR_QRCODE_CONTENT_TYPE, null, null, null);
						return;
					}
					if (res.type == TYPE_CODE_NINE
							&& operation != CODE_USER_UPDATE) {
						dispatchResult(operation,
								ERROR_QRCODE_CONTENT_TYPE, null, null, null);
						return;
					}
					if (res.type == TYPE_CODE_TEN
							&& operation != CODE_USER_FAST_RESET) {
						dispatchResult(operation,
								ERROR_QRCODE_CONTENT_TYPE, null, null, null);
						return;
					}
					if (res.type == TYPE_CODE_TWENTY_ONE
							&& operation != CODE_COMPANY_LOGIN) {
						dispatchResult(operation,
								ERROR_QRCODE_CONTENT_TYPE, null, null, null);
						return;
					}
					if (res.type == TYPE_CODE_TWENTY_TWO
							&& operation != CODE_COMPANY_SIGN) {
						dispatchResult(operation,
								ERROR_QRCODE_CONTENT_TYPE, null, null, null);
						return;
					}
					if (res.type == TYPE_CODE_TWENTY_THREE
							&& operation != CODE_COMPANY_STAMP) {
						dispatchResult(operation,
								ERROR_QRCODE_CONTENT_TYPE, null, null, null);
						return;
					}
					if (res.type == TYPE_CODE_TWENTY_FOUR
							&& operation != CODE_COMPANY_PDF_STAMP) {
						dispatchResult(operation,
								ERROR_QRCODE_CONTENT_TYPE, null, null, null);
						return;
					}

					// The challenge's getSignData() bytes are checked against its Base64 sign with
					// the server public key that initSecrets stored. Only a verified challenge is
					// kept in qrCodeContent, which onSignResult, onSignData, fetchSignImage and
					// saveSignImage read later.
					try {
						// 验证签名
						boolean verify = CryptoUtils
								.verifySignature(Base64Utils
										.decode(store
												.get("STORE_KEY_SERVER_PUBKEY")),
										res.getSignData().getBytes(), Base64Utils.decode(res.sign));
						if (verify) {
							qrCodeContent = res;
							if (res.type == TYPE_CODE_TWO
									|| res.type == TYPE_CODE_THREE
									|| res.type == TYPE_CODE_SEVEN
									|| res.type == TYPE_CODE_NINE) {
								// Login, sign, change image and update sign signContent directly
								// with the current key, passing showContent as the third argument.
								// The result arrives in onSignResult.
								byte[] data = qrCodeContent.signContent
										.getBytes();
								// 针对内部二维码，签名数据为二维码里的签名原文
								keyManager.sign(keyName, data,
										res.showContent.getBytes());
							} else if (res.type == TYPE_CODE_FOUR
									|| res.type == TYPE_CODE_TEN) {
								// Reset and fast reset generate a new key instead of signing.
								// showContent is passed into generateKey, and onGenerateResult
								// then submits the matching reset request.
								requestSign(res.showContent
										.getBytes());
							} else if (res.type == TYPE_CODE_FIVE
									|| res.type == TYPE_CODE_EIGHT) {
								// 获取签章图片
								try {
									// Stamp and PDF stamp need an image first. fetchSignImage
									// either signs with the server's stored image or opens the
									// capture screen.
									fetchSignImage();

								} catch (Exception e) {
									e.printStackTrace();
									dispatchResult(operation,
											ERROR_INTERNAL_SECURE_STORE, null,
											null, null);
								}
							} else if (res.type == TYPE_CODE_SIX) {
								// Comment always collects a new image. This instance is registered
								// with SignCallbackManager, and only then is the capture activity
								// started with request code 1010 and the operation code as the
								// "type" extra. onSignData is the method here that handles
								// captured image data.
								SignCallbackManager.getInstance().register(KeyApiClient.this);
								Intent intent = new Intent(context,
										CollectionSignActivity.class);
								intent.putExtra("type", operation);
								((Activity) context).startActivityForResult(
										intent, 1010);
							}  else if (res.type == TYPE_CODE_TWENTY_ONE
									|| res.type == TYPE_CODE_TWENTY_TWO
									|| res.type == TYPE_CODE_TWENTY_THREE
									|| res.type == TYPE_CODE_TWENTY_FOUR) {
								// Company operations sign signContent like login; onSignResult
								// then decides whether a PIN is needed.
								byte[] data = qrCodeContent.signContent
										.getBytes();
								// 针对内部二维码，签名数据为二维码里的签名原文
								keyManager.sign(keyName, data,
										res.showContent.getBytes());
							}

						} else {
							// 服务端签名验签失败
							dispatchResult(operation,
									ERROR_VERIFYSIGN, null, null, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// 返回信息到业务端
						dispatchResult(operation,
								ERROR_INTERNAL_SECURE_STORE, null, null, null);
					}

				} else {
					// A server error on the challenge fetch goes straight to the caller under the
					// current operation.
					dispatchResult(operation, response.errorCode, null,
							null, null);
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				// Transport failure of the challenge fetch reports ERROR_GET_CONTENT_REQUEST.
				dispatchResult(operation, ERROR_GET_CONTENT_REQUEST, null, null,
						null);
			}

			@Override
			public void onSuccess(ResponseInfo<QRCodeContentRes> o, Call call, Response response) {
				handleResponse(o,call,response);
			}
		};
		OkGo.post(configs.getRootPath()+ "/sdk/user/content").tag("QRContent").requestBody(requestBody).execute(rs);
	}

	/**
	 * 用户注册请求
	 */
	private void registerKey(String phonePublicKey, String companyCode) {
		// Serves both activation paths. companyCode is "" for plain activation and the caller's
		// activation code for CODE_ACTIVATE_COLLECTION, as onGenerateResult chooses.
		try {
			RegisterReq registerRequest = new RegisterReq();
			registerRequest.keyId = keyId;
			registerRequest.deviceInfo = deviceInfoHelper.getDeviceInfo();
			registerRequest.fingerStatus = fingerStatus;
			registerRequest.phonePubKey = phonePublicKey;
			registerRequest.companyCode = companyCode;
			// Same password scheme as the other key requests; the raw value is stored only after
			// the server accepts the activation.
			String keyPwd = CryptoUtils.generateRandomBase64(24);
			registerRequest.kp = CryptoUtils.sha256(keyPwd
					+ deviceInfoHelper.getDeviceSignature());

			String temp = JsonUtils.toJson(registerRequest);
			RequestBody requestBody = RequestBody.create(
					HttpParams.MEDIA_TYPE_JSON, temp);
			ResponseDialogCallback rs = new ResponseDialogCallback<ResponseInfo<RegisterRes>>((Activity) context) {
				public void handleResponse(ResponseInfo<RegisterRes> response, Call call,
								Response response1) {
					// keyName is the name the key was generated under in activateKey or
					// activateWithCompany. After success, keyId maps to it even when it was only
					// the default Build.SERIAL + keyId.
					if (response.errorCode == 810000) {
						// 密钥激活成功，存储本地密钥
						try {
							// 注册成功，存储密钥
							keyManager.saveKeyInfo(keyName, JsonUtils.toJson(response
									.getData()));
							store.put("STORE_KEY_USEFINGER" + keyName, fingerStatus + "");
							// 存储本地密钥与keyid对应关系
							store.put("STORE_KEY_KEYNAME" + Build.SERIAL
									+ keyId, keyName);
							// 存储软盾口令
							store.put("STORE_KEY_PWD1" + keyName, keyPwd);
							resultCallback.onActivateResult(0);
						} catch (Exception e) {
							e.printStackTrace();
							resultCallback
									.onActivateResult(ERROR_INTERNAL_SECURE_STORE);
						}

					} else {
						resultCallback.onActivateResult(response.errorCode);
					}
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					// Transport failure of activation reports ERROR_ACTIVATE_REQUEST.
					resultCallback.onActivateResult(ERROR_ACTIVATE_REQUEST);
				}

				@Override
				public void onSuccess(ResponseInfo<RegisterRes> o, Call call, Response response) {
					handleResponse(o,call,response);
				}


			};
			OkGo.post(configs.getRootPath()+ "/sdk/key/activation").
					tag("activation").requestBody(requestBody).execute(rs);
		} catch (Exception e) {
			e.printStackTrace();
			resultCallback.onActivateResult(ERROR_INTERNAL_SECURE_STORE);
		}

	}

	/**
	 * 获取签名
	 *
	 * @param originalData 展示给用户的原文
	 */
	private void requestSign(byte[] originalData) {
		// Both branches switch keyName to the alternate name before generating, so the new key
		// gets a name different from the one in use. Mode 2 is used with fingerprint and 3
		// without. The key reaches onGenerateResult, and only a successful reset response records
		// the new name for keyId.
		if (fingerStatus == STATE_ONE) {
			// 指纹开关开启
			keyName = nextKeyName(keyId, keyName);
			keyManager.generateKey(keyName, 2, originalData);
		} else {
			keyName = nextKeyName(keyId, keyName);
			keyManager.generateKey(keyName, 3, originalData);
		}
	}

	/**
	 * 获取下一个密钥名称
	 */
	private String nextKeyName(String keyId, String currentName) {
		// The name alternates between two values. With Build.SERIAL "S" and keyId "42", the
		// current name "S42" gives "S422", while any other name, including "S422", gives "S42".
		// currentName must be non-null; the entry methods ensure this with their Build.SERIAL +
		// keyId fallback.
		if (currentName.equals(Build.SERIAL + keyId)) {
			return Build.SERIAL + keyId + "2";
		}
		return Build.SERIAL + keyId;
	}

	/**
	 * Returns fixed text for 0, for each local ERROR_ constant, and for each 811xxx server code
	 * listed below. Any other code gets the generic unknown-error text. 811030 also comes from
	 * lockKey and from the 135006 translation in the KeyCallback.
	 */
	protected String getErrorMessage(int errorCode) {
		if (errorCode == 0) {
			return "手机盾调用成功";
		} else if (errorCode == ERROR_NETWORK_UNAVAILABLE) {
			return "手机盾网络连接不可用";
		} else if (errorCode == ERROR_INTERNAL_SECURE_STORE) {
			return "手机盾内部安全存储错误";
		} else if (errorCode == ERROR_KEYID) {
			return "手机盾接口传入的keyId参数为空";
		} else if (errorCode == ERROR_QRCODE_CONTENT_STATE) {
			return "手机盾挑战数据不存在";
		} else if (errorCode == ERROR_KEY_STATE) {
			return "手机盾客户端本地密钥丢失或未激活";
		} else if (errorCode == ERROR_ACTIVATE_KEY_STATE) {
			return "手机盾密钥已经存在，请勿重复激活";
		} else if (errorCode == ERROR_QRCODE_CONTENT_TYPE) {
			return "手机盾操作类型与调用的接口不匹配";
		} else if (errorCode == ERROR_KEY_CIPHER) {
			return "手机盾口令不正确";
		} else if (errorCode == ERROR_ACTIVATE_REQUEST) {
			return "手机盾激活请求失败";
		} else if (errorCode == ERROR_QRCODE_CONTENT_DECODE) {
			return "手机盾解密挑战数据失败";
		} else if (errorCode == ERROR_QRCODE_CONTENT_EXPIRE) {
			return "手机盾挑战数据超过有效期";
		} else if (errorCode == ERROR_CONTENT_EMPTY) {
			return "手机盾挑战数据获取为空";
		} else if (errorCode == ERROR_VERIFYSIGN) {
			return "手机盾获取签名原文时，验证服务端签名失败";
		} else if (errorCode == ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL) {
			return "手机盾未配置网络地址或者不是HTTPS地址";
		} else if (errorCode == ERROR_GET_CONTENT_REQUEST) {
			return "手机盾内部错误，获取原文信息请求失败";
		} else if (errorCode == ERROR_GEN_USERSIGN_REQUEST) {
			return "手机盾内部错误，个人签名请求失败";
		} else if (errorCode == ERROR_GEN_USERRESET_REQUEST) {
			return "手机盾重置密钥请求失败";
		} else if (errorCode == ERROR_GEN_USERCHANGE_REQUEST) {
			return "手机盾切换密钥请求失败";
		} else if (errorCode == ERROR_GEN_USERCOLLECTION_REQUEST) {
			return "手机盾采集签章图片失败";
		} else if (errorCode == ERROR_GEN_GETSTAMPIMG_REQUEST) {
			return "手机盾获取签章图片请求失败";
		} else if (errorCode == ERROR_GEN_USERFILLIMG_REQUEST) {
			return "手机盾保存签章图片请求失败";
		} else if (errorCode == ERROR_SIGN_IMG_NONE) {
			return "手机盾未设置签章图片";
		} else if (errorCode == ERROR_PERSONAL_KEY_LOST) {
			return "手机盾用户个人密钥丢失";
		} else if (errorCode == ERROR_ACTIVATE_CODE_EMPTY) {
			return "手机盾激活码为空";
		} else if (errorCode == ERROR_USER_CANCEL_OPERATION) {
			return "用户取消了操作";
		}
		else if( errorCode == ERROR_GEN_COMPANYSIGN_REQUEST ){
			return "手机盾内部错误，企业签名请求失败";
		}
		else if (errorCode == ERROR_ACCOUNT_CHANGED) {
			return "手机盾切换账号不一致";
		} else if (errorCode == 811011) {
			return "手机盾系统异常";
		} else if (errorCode == 811014) {
			return "手机盾请求参数为空";
		} else if (errorCode == 811015) {
			return "手机盾业务账号account不存在";
		} else if (errorCode == 811016) {
			return "手机盾业务账号已激活";
		} else if (errorCode == 811017) {
			return "手机盾业务账号未激活";
		} else if (errorCode == 811018) {
			return "手机盾事件不存在或已失效";
		} else if (errorCode == 811019) {
			return "手机盾签名图片不存在";
		} else if (errorCode == 811020) {
			return "手机盾初始化PDF配置失败";
		} else if (errorCode == 811021) {
			return "手机盾签章口令错误";
		} else if (errorCode == 811022) {
			return "手机盾待签名PDF文件不存在";
		} else if (errorCode == 811023) {
			return "手机盾电子签章服务异常";
		} else if (errorCode == 811024) {
			return "手机盾密钥协同生成失败";
		} else if (errorCode == 811025) {
			return "手机盾密钥协同计算失败";
		} else if (errorCode == 811026) {
			return "手机盾用户生成证书失败";
		} else if (errorCode == 811027) {
			return "手机盾验证客户端签名失败";
		} else if (errorCode == 811028) {
			return "手机盾验证用户签名值失败";
		} else if (errorCode == 811029) {
			return "手机盾验证客户端设备信息失败";
		} else if (errorCode == 811030) {
			return "手机盾口令密码已锁定";
		} else if (errorCode == 811031) {
			return "手机盾业务账号已停用";
		} else if (errorCode == 811032) {
			return "手机盾用户未使用证书";
		} else if (errorCode == 811033) {
			return "手机盾业务事件非法操作";
		} else if (errorCode == 811034) {
			return "手机盾用户证书已吊销";
		} else if (errorCode == 811035) {
			return "手机盾用户证书已过期";
		} else if (errorCode == 811036) {
			return "手机盾与客户端身份校验失败";
		} else if (errorCode == 811100) {
			return "手机盾企业账户不存在";
		} else if (errorCode == 811101) {
			return "手机盾企业证书已过期";
		} else if (errorCode == 811102) {
			return "手机盾企业操作员操作剩余次数为0";
		} else if (errorCode == 811103) {
			return "手机盾企业操作员未在指定时间使用";
		} else if (errorCode == 811104) {
			return "手机盾企业管理员未授权账户使用";
		} else if (errorCode == 811105) {
			return "手机盾企业证书不存在";
		} else if (errorCode == 811200) {
			return "手机盾企业签章PDF关键字未找到";
		} else if (errorCode == 811201) {
			return "手机盾企业签章PDF关键字未定位";
		} else if (errorCode == 811202) {
			return "手机盾企业签章PDF位置横向超出页面范围";
		} else if (errorCode == 811203) {
			return "手机盾企业签章PDF位置纵向超出页面范围";
		} else if (errorCode == 811204) {
			return "手机盾企业签章关键字序号超出范围";
		} else {
			return "手机盾未知错误";
		}
	}

	/**
	 * Changing operation to CODE_INFO means that any response still pending for an earlier
	 * operation is later dispatched under a code that dispatchResult ignores.
	 */
	protected String parseSignInfo(InfoType infoType, final String signResult) {
		operation = CODE_INFO;
		if (StringUtils.isEmpty(signResult)) {
			return null;
		}
		try {
			// signResult is Base64 of a JSON object with "originalData" and a "signValues" array.
			// The array's first element is itself a JSON string holding "signValue", "signImage"
			// and "cert". TYPE_CERT, for example, reads that first element, parses it again and
			// returns its "cert". A missing key raises JSONException and yields null, and an
			// unlisted InfoType also yields null.
			String temp = new String(Base64Utils.decode(signResult));
			JSONObject result = new JSONObject(temp);
			if (infoType == InfoType.TYPE_ORIGINAL) {
				return result.getString("originalData");
			} else if (infoType == InfoType.TYPE_SIGNVALUE) {
				String signValueObject = result.getJSONArray("signValues")
						.getString(0);
				JSONObject signValue = new JSONObject(signValueObject);
				return signValue.getString("signValue");
			} else if (infoType == InfoType.TYPE_IMAGE) {
				String signValueObject = result.getJSONArray("signValues")
						.getString(0);
				JSONObject signValue = new JSONObject(signValueObject);
				return signValue.getString("signImage");
			} else if (infoType == InfoType.TYPE_CERT) {
				String signValueObject = result.getJSONArray("signValues")
						.getString(0);
				JSONObject signValue = new JSONObject(signValueObject);
				return signValue.getString("cert");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Drops every reference the instance holds. A response or KeyManager callback arriving
	 * afterwards would find these fields null, so this belongs after the last pending operation
	 * has finished.
	 */
	protected void release() {
		store = null;
		keyManager = null;
		deviceInfoHelper = null;
		qrCodeContent = null;
		changeContent = null;
		updateReq = null;
		signImage = null;
		keyName = null;
		keyId = null;
		context = null;
		resultCallback = null;
		configs = null;
	}

	/**
	 * type is compared with the operation codes. Non-null data is uploaded by saveSignImage for
	 * set-stamp or user-stamp, or whenever the operation field is CODE_USER_PDF_STAMP;
	 * saveSignImage signs afterwards in the stamp cases. For comment, the image is kept in
	 * signImage, merged with signContent and signed, and onSignResult later attaches the same
	 * signImage with its hash. Null data reports ERROR_GEN_USERCOLLECTION_REQUEST.
	 */
	@Override
	public void onSignData(int type, final byte[] signData) {
		if (signData != null) {
			if (type == CODE_SET_STAMP_IMG || type == CODE_USER_STAMP
					|| operation == CODE_USER_PDF_STAMP) {
				// 保存签名图片到服务端

				saveSignImage(type, signData);

			} else if (type == CODE_USER_COMMENT) {

				// signImage must be set before signing, because onSignResult reads it to compute
				// signImgHash and to fill signImg for the type-6 request.
				signImage = Base64Utils.encode(signData);
				// 针对内部二维码，签名数据为二维码里的签名原文
				byte[] data = Base64Utils2
						.mergeSignData(qrCodeContent.signContent
								.getBytes(), Base64Utils.decode(signImage));
				keyManager.sign(keyName, data, qrCodeContent.showContent.getBytes());

			}
		} else {
			// 用户未签章，回调到业务端
			dispatchResult(operation, ERROR_GEN_USERCOLLECTION_REQUEST, null,
					null, null);
		}

	}

	/**
	 * 获取签章图片
	 *
	 */
	private void fetchSignImage() {

		// Fetches the image stored for keyId at /sdk/user/image/{keyId}. When this runs, operation
		// is CODE_USER_STAMP, CODE_USER_PDF_STAMP or CODE_GET_STAMP_IMG, and the outcome depends
		// on which.
		OkGo.get(configs.getRootPath()+ "/sdk/user/image/" + keyId).tag("getSignImg").execute(new ResponseDialogCallback<ResponseInfo<GetSignImgRes>>((Activity) context) {
			public void handleResponse(ResponseInfo<GetSignImgRes> response, Call call,
						  Response response1) {
				if (response.errorCode == 810000) {
					GetSignImgRes imgRes = response.getData();
					// A success answer without an image reports -1 through dispatchResult; for
					// CODE_GET_STAMP_IMG that becomes onGetStampImgResult(-1, null).
					if (imgRes == null || imgRes.signImg == null) {
						// 签名图片为空
						dispatchResult(operation, -1, null, null, null);
					} else {
						String base64 = imgRes.signImg;
						// The image is used only if the SHA-256 of its decoded bytes, read as a
						// String, equals signImgHash. saveSignImage and onSignResult compute the
						// hash the same way, so all three must change together.
						String imageHash = CryptoUtils
								.sha256(new String(Base64Utils.decode(base64)));
						if (imageHash.equals(imgRes.signImgHash)) {
							signImage = base64;
							if (operation == CODE_USER_STAMP
									|| operation == CODE_USER_PDF_STAMP) {
								byte[] data = Base64Utils2
										.mergeSignData(qrCodeContent.signContent
												.getBytes(), Base64Utils.decode(signImage));
								keyManager.sign(keyName, data, qrCodeContent.showContent.getBytes());
							} else if (operation == CODE_GET_STAMP_IMG) {
								resultCallback.onGetStampImgResult(
										0, Base64Utils.decode(signImage));
							}

						} else {
							// 签章图片摘要不一致
							dispatchResult(operation, ERROR_GEN_GETSTAMPIMG_REQUEST, null,
									null, null);
						}
					}

				} else {
					// For the stamp operations, any non-success answer starts capture; the new
					// image is then saved by saveSignImage and signed. getStampImage instead
					// receives the server's error code.
					if (operation == CODE_USER_STAMP
							|| operation == CODE_USER_PDF_STAMP) {
						// 服务端无签章图片，跳转采集界面
						SignCallbackManager.getInstance().register(KeyApiClient.this);
						Intent intent = new Intent(context,
								CollectionSignActivity.class);
						intent.putExtra("type", operation);
						((Activity) context).startActivityForResult(intent,
								1010);
					} else if (operation == CODE_GET_STAMP_IMG) {
						resultCallback
								.onGetStampImgResult(response.errorCode, null);
					}
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				// Transport failure reports ERROR_GEN_GETSTAMPIMG_REQUEST, the same code as a hash
				// mismatch.
				dispatchResult(operation, ERROR_GEN_GETSTAMPIMG_REQUEST, null,
						null, null);
			}

			@Override
			public void onSuccess(ResponseInfo<GetSignImgRes> o, Call call, Response response) {
				handleResponse(o,call,response);
			}
		});
	}

	/**
	 * 提交密钥升级请求
	 *
	 */
	private void submitUpdateKey(QRCodeContentRes qrCodeContent,
			final String publicKey) {
		try {
			// updateReq already holds signValueUpdate from submitUserSign, and this fills in the
			// rest. The current keyName and its public key are reused, so success saves the
			// returned key info under the same name.
			updateReq.keyId = keyId;
			updateReq.phonePubKey = publicKey;
			updateReq.deviceInfo = deviceInfoHelper.getDeviceInfo();
			updateReq.eventId = qrCodeContent.eventId;

			updateReq.fingerStatus = fingerStatus;
			// Even though the key itself is not replaced, update sends a new password and stores
			// it after success, replacing the earlier STORE_KEY_PWD1 entry.
			String keyPwd = CryptoUtils.generateRandomBase64(24);
			updateReq.kp = CryptoUtils.sha256(keyPwd
					+ deviceInfoHelper.getDeviceSignature());

			String t = JsonUtils.toJson(updateReq);
			RequestBody requestBody = RequestBody.create(
					HttpParams.MEDIA_TYPE_JSON, t);
			ResponseDialogCallback rs = new ResponseDialogCallback<ResponseInfo<UpdateRes>>((Activity) context) {
				public void handleResponse(ResponseInfo<UpdateRes> response, Call call,
								Response response1) {
					if (response.errorCode == 810000) {
						// 密钥升级成功，更新本地密钥
						try {
							keyManager.saveKeyInfo(keyName, JsonUtils.toJson(response
									.getData()));
							store.put("STORE_KEY_USEFINGER" + keyName, fingerStatus + "");
							// 存储本地密钥与keyid对应关系
							store.put("STORE_KEY_KEYNAME"
									+ Build.SERIAL + keyId, keyName);
							// 更新口令信息
							store.put("STORE_KEY_PWD1" + keyName, keyPwd);
							resultCallback.onUserUpdateResult(0);
						} catch (Exception e) {
							e.printStackTrace();
							resultCallback
									.onUserUpdateResult(ERROR_INTERNAL_SECURE_STORE);
						}
					} else {
						resultCallback.onUserUpdateResult(response.errorCode);
					}
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					resultCallback.onUserUpdateResult(ERROR_GEN_USERRESET_REQUEST);
				}

				@Override
				public void onSuccess(ResponseInfo<UpdateRes> o, Call call, Response response) {
					handleResponse(o,call,response);
				}
			};
			OkGo.post(configs.getRootPath()+ "/sdk/key/update").
					tag("update").requestBody(requestBody).execute(rs);

		} catch (Exception e) {
			e.printStackTrace();
			resultCallback.onUserUpdateResult(ERROR_INTERNAL_SECURE_STORE);
		}
	}

	/**
	 * 请求服务端锁定状态，未锁定时修改口令
	 *
	 * @param keyId 密钥Id
	 */
	private void lockKey(final String keyId) {
		try {
			// Asks /sdk/key/lock for the lock state before any password change. Only a lockState
			// of exactly "1" stops the flow, with 811030. Any other value, a null state or null
			// data lets keyManager.modifyPassword run, and its result arrives in the KeyCallback's
			// onModifyResult.
			LockStateReq request = new LockStateReq();
			request.keyId = keyId;
			request.type = 1;
			String temp = JsonUtils.toJson(request);
			RequestBody requestBody = RequestBody.create(
					HttpParams.MEDIA_TYPE_JSON, temp);
			OkGo.post(configs.getRootPath()+ "/sdk/key/lock").
					tag("tag_lockKey").requestBody(requestBody).execute(new ResponseDialogCallback<ResponseInfo<LockStateRes>>((Activity) context) {

				public void handleResponse(ResponseInfo<LockStateRes> response, Call call, Response response1) {
					super.onSuccess(response, call, response1);
					if (response != null && response.errorCode == 810000) {
						LockStateRes data = response.getData();
						if(data!=null && data.lockState!=null && data.lockState.equals("1")){
							//锁定
							resultCallback.onModifyResult(811030);
						}
						else{
							//未锁定
							keyManager.modifyPassword(keyName);
						}
					} else {
						resultCallback.onModifyResult(response.errorCode);

					}
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					e.printStackTrace();
					// Transport errors pass 135007 straight to the caller's onModifyResult. The
					// KeyCallback translation of 135007 into ERROR_NETWORK_UNAVAILABLE applies
					// only to codes coming from KeyManager.
					resultCallback.onModifyResult(135007);
				}

				@Override
				public void onSuccess(ResponseInfo<LockStateRes> o, Call call, Response response) {
					handleResponse(o,call,response);

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * description：初始化秘钥
	 */
	private void initSecrets() {
		// Copies two values from the asset configuration into the store. The "scanSecret" value is
		// used to decrypt scanned text and to encrypt change QR payloads. The public key taken
		// from the configured server certificate is re-encoded as Base64 and used by
		// fetchQrContent to check challenge signatures. An exception skips the remaining puts and
		// is only printed.
		try {

			store.put("STORE_KEY_SCAN_SECRET", AssetConfigReader.getInstance().getConfigValue(context, "scanSecret"));

			PublicKey publicKey = CryptoUtils.parseCertificatePublicKey(Base64Utils.decode(AssetConfigReader.getInstance().getServerCert(context)));
			store.put("STORE_KEY_SERVER_PUBKEY",
					Base64Utils.encode(publicKey.getEncoded()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交快速重置请求
	 */
	private void submitFastResetKey(QRCodeContentRes contentRes, String publicKey) {
		// Same request body and storage steps as submitResetKey, including the alternate keyName
		// from requestSign. It posts to /sdk/key/fast/reset and reports through
		// onUserFastResetResult.
		try {
			ResetReq resetReq = new ResetReq();
			resetReq.keyId = keyId;
			resetReq.phonePubKey = publicKey;
			resetReq.deviceInfo = deviceInfoHelper.getDeviceInfo();
			resetReq.eventId = contentRes.eventId;

			resetReq.fingerStatus = fingerStatus;
			String keyPwd = CryptoUtils.generateRandomBase64(24);
			resetReq.kp = CryptoUtils.sha256(keyPwd
					+ deviceInfoHelper.getDeviceSignature());
			String temp = JsonUtils.toJson(resetReq);

			RequestBody requestBody = RequestBody.create(
					HttpParams.MEDIA_TYPE_JSON, temp);
			ResponseDialogCallback rs = new ResponseDialogCallback<ResponseInfo<ResetRes>>((Activity) context) {

				public void handleResponse(ResponseInfo<ResetRes> response, Call call, Response response1) {
					if (response.errorCode == 810000) {
						// 密钥重置成功，更新本地密钥
						try {
							keyManager.saveKeyInfo(keyName, JsonUtils.toJson(response
									.getData()));
							store.put("STORE_KEY_USEFINGER" + keyName, fingerStatus + "");
							// 存储本地密钥与keyid对应关系
							store.put("STORE_KEY_KEYNAME"
									+ Build.SERIAL + keyId, keyName);
							// 更新软盾口令信息
							store.put("STORE_KEY_PWD1" + keyName, keyPwd);
							resultCallback.onUserFastResetResult(0);
						} catch (Exception e) {
							e.printStackTrace();
							resultCallback.onUserFastResetResult(ERROR_INTERNAL_SECURE_STORE);
						}
					} else {
						resultCallback.onUserFastResetResult(response.errorCode);
					}
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					resultCallback.onUserFastResetResult(ERROR_GEN_USERRESET_REQUEST);
				}

				@Override
				public void onSuccess(ResponseInfo<ResetRes> o, Call call, Response response) {
					handleResponse(o,call,response);
				}
			};
			OkGo.post(configs.getRootPath()+ "/sdk/key/fast/reset").
					tag("fastReset").requestBody(requestBody).execute(rs);

		} catch (Exception e) {
			e.printStackTrace();
			resultCallback.onUserFastResetResult(ERROR_INTERNAL_SECURE_STORE);
		}
	}

	/**
	 * 初始化密钥管理类
	 */
	private void initKeyManager() {
		// store and deviceInfoHelper are obtained first because the rest of construction, and
		// every later operation, uses them.
		store = SecureFileStore.getInstance(context);
		deviceInfoHelper = DeviceInfoHelper.getInstance(context);
		// 判断当前手机android系统版本
		int androidLevel = deviceInfoHelper.getAndroidLevel();
		try {
			// fingerStatus starts as STATE_TWO; the asset value replaces it only when it parses as
			// an integer, otherwise the exception is printed and STATE_TWO stays.
			fingerStatus = Integer.valueOf(AssetConfigReader.getInstance().getFingerStatus(context));

		} catch (Exception e) {
			e.printStackTrace();
		}
		// 判断系统版本及指纹开关
		if (androidLevel == DeviceInfoHelper.LEVEL_MARSHMALLOW && fingerStatus == STATE_ONE) {
			// 判断是否支持指纹
			FingerprintHelper helper = new FingerprintHelper(context);
			// Fingerprint stays on only when the asset asked for 1, getAndroidLevel() equals
			// LEVEL_MARSHMALLOW, and checkSupport() returns 0. Every other combination ends as
			// STATE_TWO, for example an asset value of 3 or any other Android level.
			int result = helper.checkSupport();
			if (result == 0) {
				fingerStatus = STATE_ONE;
			} else {
				fingerStatus = STATE_TWO;
			}
		} else {
			fingerStatus = STATE_TWO;
		}
		// KeyManager gets the same root path that the HTTP requests in this class use.
		KeyServerSettings settings = new KeyServerSettings();
		settings.setRootPath(configs.getRootPath());
		keyManager = new KeyManager(context, settings);
		// One callback serves all operations. It decides what to do from the current operation and
		// fields, not from the call that produced the result.
		keyManager
				.setCallback(new KeyCallback() {

					// The delete and decrypt results are ignored; nothing in this class calls
					// those KeyManager operations.
					@Override
					public void onDeleteResult(int errorCode) {
					}

					/**
					 * 修改口令回调
					 *
					 * @param errorCode
					 *            错误码
					 */
					@Override
					public void onModifyResult(int errorCode) {
						// KeyManager codes are translated before reaching the caller: 135004 to
						// ERROR_KEY_CIPHER, 135006 to 811030, 135007 to ERROR_NETWORK_UNAVAILABLE,
						// and 135701 to ERROR_USER_CANCEL_OPERATION. Other codes pass through
						// unchanged. onGenerateResult and onSignResult apply the same table.
						if(errorCode==135004){
							errorCode=ERROR_KEY_CIPHER;
						}
						if(errorCode==135006){
							errorCode=811030;
						}
						if(errorCode==135007){
							errorCode=ERROR_NETWORK_UNAVAILABLE;
						}
						if(errorCode==135701){
							errorCode= ERROR_USER_CANCEL_OPERATION;
						}
						resultCallback.onModifyResult(errorCode);
					}

					@Override
					public void onDecryptResult(int errorCode, byte[] data) {
					}

					/**
					 * 生成密钥回调，成功后向服务端提交公钥
					 *
					 * @param errorCode
					 *            错误码
					 */
					@Override
					public void onGenerateResult(int errorCode) {
						// The public key is read under keyName, which for reset and fast reset is
						// the alternate name set by requestSign. Plain activation registers with
						// an empty activation code, and collection activation registers with
						// companyCode. Reset, change and fast reset also need their saved
						// challenge or change content to be non-null before they submit.
						if (errorCode == 0) {
							String publicKey = Base64Utils.encode(keyManager
									.getPublicKey(keyName));
							if (operation == CODE_ACTIVATE) {

									registerKey(publicKey, "");

							}  else if (qrCodeContent != null
									&& operation == CODE_USER_RESET) {
								submitResetKey(qrCodeContent, publicKey);
								return;
							} else if (changeContent != null
									&& operation == CODE_USER_CHANGE) {
								submitChangeKey(changeContent, publicKey);
								return;
							} else if (qrCodeContent != null
									&& operation == CODE_USER_FAST_RESET) {
								submitFastResetKey(qrCodeContent, publicKey);
								return;
							}
							else if(operation==CODE_ACTIVATE_COLLECTION) {
								registerKey(publicKey, companyCode);

							}
						} else {
							// Generation failures use the same translation table as onModifyResult
							// and reach the caller under the current operation.
							if(errorCode==135004){
								errorCode=ERROR_KEY_CIPHER;
							}
							if(errorCode==135006){
								errorCode=811030;
							}
							if(errorCode==135007){
								errorCode=ERROR_NETWORK_UNAVAILABLE;
							}
							if(errorCode==135701){
								errorCode= ERROR_USER_CANCEL_OPERATION;
							}
							// 调用手机盾失败
							dispatchResult(operation, errorCode, null, null,
									null);
						}
					}

					/**
					 * 调用手机盾签名接口签名时回调
					 *
					 * @param errorCode
					 *            错误码
					 * @param signData
					 *            签名值
					 */
					@Override
					public void onSignResult(int errorCode, byte[] signData) {
						// Rebuilds the sign request from the key info JSON saved under keyName by
						// activation, reset, change or update. That JSON must deserialize into
						// UserSignReq; if it gives null, ERROR_PERSONAL_KEY_LOST is reported.
						if (errorCode == 0) {
							// 签名值的base64编码
							String signValue = Base64Utils.encode(signData);
							UserSignReq userSignReq = JsonUtils.fromJson(
									keyManager.getKeyInfo(keyName), UserSignReq.class);
							if (userSignReq == null) {
								dispatchResult(operation,
										ERROR_PERSONAL_KEY_LOST, null, null,
										null);
								return;
							}
							// 获取当前签名密钥对应口令，组装成kp参数
							try {
								// kp is recomputed only when a password was saved for this key
								// name. With no password, or if the store throws, kp keeps
								// whatever the stored key info held.
								String keyPwd = store.get("STORE_KEY_PWD1" + keyName);
								if (!StringUtils.isEmpty(keyPwd)) {
									userSignReq.kp = CryptoUtils.sha256(keyPwd
											+ deviceInfoHelper.getDeviceSignature());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							userSignReq.keyId = keyId;
							userSignReq.eventId = qrCodeContent.eventId;
							userSignReq.signValue = signValue;
							userSignReq.deviceInfo = deviceInfoHelper.getDeviceInfo();
							// The challenge type decides what is added. Types 2, 3, 4, 7, 9 and 10
							// add nothing. Types 5 and 8 add the hash of signImage, and type 6
							// adds the hash plus the Base64 image. Type 21 goes straight to
							// submitCompanySign, while types 22 to 24 ask for the company PIN
							// first. Any other type returns without a request.
							if (qrCodeContent.type == TYPE_CODE_TWO
									|| qrCodeContent.type == TYPE_CODE_THREE
									|| qrCodeContent.type == TYPE_CODE_FOUR
									||qrCodeContent.type == TYPE_CODE_SEVEN
									|| qrCodeContent.type == TYPE_CODE_NINE
									|| qrCodeContent.type == TYPE_CODE_TEN) {
								// 无需签章图片
							} else if (qrCodeContent.type == TYPE_CODE_FIVE) {
								byte[] image = Base64Utils.decode(signImage);

								userSignReq.signImgHash = CryptoUtils
										.sha256(new String(image));
							} else if (qrCodeContent.type == TYPE_CODE_EIGHT) {
								byte[] image = Base64Utils.decode(signImage);

								userSignReq.signImgHash = CryptoUtils
										.sha256(new String(image));
							}  else if (qrCodeContent.type == TYPE_CODE_SIX) {

								byte[] image = Base64Utils.decode(signImage);
								userSignReq.signImgHash = CryptoUtils
										.sha256(new String(
												image));
								userSignReq.signImg = signImage;
							}
							else if (qrCodeContent.type == TYPE_CODE_TWENTY_ONE) {
								// Company requests reuse keyId, eventId and signValue from the
								// user request but take fresh device info. The stored key info and
								// kp are not carried over.
								CompanySignReq companySignReq = new CompanySignReq();
								companySignReq.keyId = userSignReq.keyId;
								companySignReq.eventId = userSignReq.eventId;
								companySignReq.signValue = userSignReq.signValue;
								companySignReq.deviceInfo = deviceInfoHelper.getDeviceInfo();
								submitCompanySign(companySignReq);
								return;
							}
							else if (qrCodeContent.type == TYPE_CODE_TWENTY_TWO) {
								//弹出口令窗口
								CompanySignReq companySignReq = new CompanySignReq();
								companySignReq.keyId = userSignReq.keyId;
								companySignReq.eventId = userSignReq.eventId;
								companySignReq.signValue = userSignReq.signValue;
								companySignReq.deviceInfo = deviceInfoHelper.getDeviceInfo();
								showCompanyPinDialog(companySignReq);

								return;
							}
							else if (qrCodeContent.type == TYPE_CODE_TWENTY_THREE) {
								CompanySignReq companySignReq = new CompanySignReq();
								companySignReq.keyId = userSignReq.keyId;
								companySignReq.eventId = userSignReq.eventId;
								companySignReq.signValue = userSignReq.signValue;
								companySignReq.deviceInfo = deviceInfoHelper.getDeviceInfo();
								showCompanyPinDialog(companySignReq);

								return;
							}
							else if (qrCodeContent.type == TYPE_CODE_TWENTY_FOUR) {
								CompanySignReq companySignReq = new CompanySignReq();
								companySignReq.keyId = userSignReq.keyId;
								companySignReq.eventId = userSignReq.eventId;
								companySignReq.signValue = userSignReq.signValue;
								companySignReq.deviceInfo = deviceInfoHelper.getDeviceInfo();
								showCompanyPinDialog(companySignReq);

								return;
							}
							else {
								return;
							}
							// Reached only for types 2 through 10. For CODE_GEN_CHANGE_IMG and
							// CODE_USER_UPDATE, the response handler in submitUserSign continues
							// the chain.
							submitUserSign(userSignReq);
						} else {
							// Signing failures use the same translation table and are dispatched
							// under the current operation.
							if(errorCode==135004){
								errorCode=ERROR_KEY_CIPHER;
							}
							if(errorCode==135006){
								errorCode=811030;
							}
							if(errorCode==135007){
								errorCode=ERROR_NETWORK_UNAVAILABLE;
							}
							if(errorCode==135701){
								errorCode= ERROR_USER_CANCEL_OPERATION;
							}
							// 手机盾签名失败
							dispatchResult(operation, errorCode, null, null,
									null);
						}
					}
				});
	}



	/**
	 * 激活手机盾
	 */
	private void requestActivation() {
		// Generates the first key under keyName with no original data, mode 2 with fingerprint and
		// 3 without. onGenerateResult then registers the public key.
		if (fingerStatus == STATE_ONE) {
			// 指纹开关开启
			keyManager.generateKey(keyName, 2, null);
		} else {
			keyManager.generateKey(keyName, 3, null);
		}
	}

	/**
	 * 用户换证，生成新密钥
	 */
	private void requestUserChange() {
		// Uses the name resolved in userChange without switching to the alternate, unlike
		// requestSign. onGenerateResult then calls submitChangeKey with the saved changeContent.
		if (fingerStatus == STATE_ONE) {
			keyManager.generateKey(keyName, 2, null);
		} else {
			keyManager.generateKey(keyName, 3, null);
		}
	}

	/**
	 * 调用服务端接口保存签章图片
	 *
	 * @param type 操作类型
	 * @param data 签章图片
	 */
	private void saveSignImage(final int type, final byte[] data) {
		// Uploads the captured image as Base64 together with keyId and its SHA-256 hash, taken
		// over the bytes read as a String. type is the code onSignData received, while stamp
		// errors are reported under the operation field.
		SaveSignImgReq signImgReq = new SaveSignImgReq();
		signImgReq.signImg = Base64Utils.encode(data);
		signImgReq.keyId = keyId;
		signImgReq.signImgHash = CryptoUtils
				.sha256(new String(data));
		String temp = JsonUtils.toJson(signImgReq);
		RequestBody requestBody = RequestBody.create(
				HttpParams.MEDIA_TYPE_JSON, temp);
		ResponseDialogCallback rs = new ResponseDialogCallback<ResponseInfo<ResNullInfo>>((Activity) context) {
			public void handleResponse(ResponseInfo<ResNullInfo> response, Call call,
							Response response1) {
				if (response.errorCode == 810000) {
					// signImage changes only after the server accepts the upload, so a failed
					// upload leaves any earlier image in place.
					signImage = Base64Utils.encode(data);
					// Set-stamp ends here by returning the raw bytes. The stamp operations go on
					// to sign signContent merged with the image.
					if (type == CODE_SET_STAMP_IMG) {
						resultCallback.onSetStampImgResult(
								0, data);
					} else if (type == CODE_USER_STAMP
							|| type == CODE_USER_PDF_STAMP) {
						byte[] datas = Base64Utils2
								.mergeSignData(qrCodeContent.signContent
										.getBytes(), Base64Utils.decode(signImage));
						keyManager.sign(keyName, datas, qrCodeContent.showContent.getBytes());
					}
				} else {
					if (type == CODE_SET_STAMP_IMG) {
						resultCallback.onSetStampImgResult(response.errorCode,
								null);
					} else if (type == CODE_USER_STAMP
							|| type == CODE_USER_PDF_STAMP) {
						dispatchResult(operation, response.errorCode, null,
								null, null);
					}
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				// Transport failures report ERROR_GEN_USERFILLIMG_REQUEST, to onSetStampImgResult
				// or through dispatchResult depending on type.
				if (type == CODE_SET_STAMP_IMG) {
					resultCallback.onSetStampImgResult(ERROR_GEN_USERFILLIMG_REQUEST, null);
				} else if (type == CODE_USER_STAMP
						|| type == CODE_USER_PDF_STAMP) {
					dispatchResult(operation, ERROR_GEN_USERFILLIMG_REQUEST, null,
							null, null);
				}

			}

			@Override
			public void onSuccess(ResponseInfo<ResNullInfo> o, Call call, Response response) {
				handleResponse(o,call,response);
			}

		};
		OkGo.post(configs.getRootPath()+"/sdk/user/image").tag("saveSignImg").requestBody(requestBody).execute(rs);


	}

	/**
	 * Shows a full-width PopupWindow at the bottom of the Activity, holding the numeric
	 * PasswordKeyboardView. Completing the entry derives comKP from selected PIN characters and
	 * submits the company request; the enter button and the close icon only dismiss the window.
	 */
	private void showCompanyPinDialog(final CompanySignReq companySignReq) {
		// With no context, for example after release(), no dialog is shown.
		if (context == null) {
			return;
		}

		final PasswordKeyboardView keyboard = new PasswordKeyboardView(context);
		final PopupWindow popupWindow = new PopupWindow(keyboard,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 显示动画
		popupWindow.setAnimationStyle(R.style.trust_keyboard_anim);
		// The enter key is the button with id key_enter_btn_num11; clicking it only closes the
		// window.
		Button btnEnter = (Button) keyboard.findViewById(R.id.key_enter_btn_num11);
		Button btnNum0 = (Button) keyboard.findViewById(R.id.key_enter_btn_num0);
		Button btnNum1 = (Button) keyboard.findViewById(R.id.key_enter_btn_num1);
		Button btnNum2 = (Button) keyboard.findViewById(R.id.key_enter_btn_num2);
		Button btnNum3 = (Button) keyboard.findViewById(R.id.key_enter_btn_num3);
		Button btnNum4 = (Button) keyboard.findViewById(R.id.key_enter_btn_num4);
		Button btnNum5 = (Button) keyboard.findViewById(R.id.key_enter_btn_num5);
		Button btnNum6 = (Button) keyboard.findViewById(R.id.key_enter_btn_num6);
		Button btnNum7 = (Button) keyboard.findViewById(R.id.key_enter_btn_num7);
		Button btnNum8 = (Button) keyboard.findViewById(R.id.key_enter_btn_num8);
		Button btnNum9= (Button) keyboard.findViewById(R.id.key_enter_btn_num9);
		// Only the ten digit buttons receive the configured background; the enter button keeps its
		// layout drawable.
		applyButtonBackground(btnNum0);
		applyButtonBackground(btnNum1);
		applyButtonBackground(btnNum2);
		applyButtonBackground(btnNum3);
		applyButtonBackground(btnNum4);
		applyButtonBackground(btnNum5);
		applyButtonBackground(btnNum6);
		applyButtonBackground(btnNum7);
		applyButtonBackground(btnNum8);
		applyButtonBackground(btnNum9);
		TextView textMsg = (TextView) keyboard
				.findViewById(R.id.key_enter_textView_tipMsg);
		textMsg.setText("用户验证成功，请输入企业签章口令");
		ImageView closePopup = (ImageView) keyboard
				.findViewById(R.id.key_enter_imageView_close);

		TextView userInfo = (TextView) keyboard
				.findViewById(R.id.key_enter_textView_showInfo);
		userInfo.setVisibility(View.GONE);

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.key_enter_btn_num11) {
					popupWindow.dismiss();
				} else if (v.getId() == R.id.key_enter_imageView_close) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}

			}
		};
		closePopup.setOnClickListener(clickListener);
		btnEnter.setOnClickListener(clickListener);
		keyboard.setOnCompleteResultListener(new PasswordKeyboardView.OnCompleteListener() {
			@Override
			public void onComplete() {
				// The six characters come from positions that depend on the buffer length and the
				// PIN length: 0, then 1+5=6, then (2+1)*3=9, then len/2+2, (len+9)/2 and len-1.
				// For a 12-character PIN these are 0, 6, 9, 8, 10 and 11, and their MD5 becomes
				// comKP. Position 9 needs a PIN of at least 10 characters.
				String pincode = keyboard.getTotalNum();

				StringBuffer buffer = new StringBuffer(pincode.length() / 2);

				// 从输入的口令中按固定位置取字符后计算摘要
				String code1 = String.valueOf(pincode.charAt(0));
				buffer.append(code1);
				String code2 = String.valueOf(pincode.charAt(buffer.length() + 5));
				buffer.append(code2);
				String code3 = String.valueOf(pincode.charAt((buffer.length() + 1) * 3));
				buffer.append(code3);
				String code4 = String.valueOf(pincode.charAt(pincode.length() / 2 + 2));
				buffer.append(code4);
				String code5 = String.valueOf(pincode.charAt((pincode.length() + 9) / 2));
				buffer.append(code5);
				String fcode = String.valueOf(pincode.charAt(pincode.length() - 1));
				buffer.append(fcode);
				String scode = buffer.toString();
				String md5Code = CryptoUtils.md5(scode);
				companySignReq.comKP = md5Code;
				submitCompanySign(companySignReq);
				// The request is sent before the window is dismissed; its result comes back
				// through submitCompanySign's dispatchResult.
				popupWindow.dismiss();
			}
		});
		// Outside touches do not close the window. It is anchored to the Activity's decor view, so
		// context must be an Activity.
		popupWindow.setOutsideTouchable(false);
		popupWindow.showAtLocation(((Activity) context).getWindow()
				.getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	/**
	 * 设置键盘背景
	 *
	 * @param button 键盘按钮
	 */

	void applyButtonBackground(Button button) {

		// The button is left unchanged when configs or its drawable is null. setBackground exists
		// from API 16 on, and older versions use setBackgroundDrawable.
		if (configs != null && configs.getBtnDrawable() != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				button.setBackground(configs.getBtnDrawable());

			} else {
				button.setBackgroundDrawable(configs.getBtnDrawable());

			}
		}
	}
	/**
	 * Configures the global OkGo instance that every request here uses.
	 * context.getApplicationContext() must be an Application for the cast to succeed.
	 */
	private void initHttp() {

		//必须调用初始化
		OkGo.init((Application) context.getApplicationContext());
		try {
			//以下都不是必须的，根据需要自行选择
			HttpParams params = new HttpParams();
			params.put("version","2.0");

			HttpHeaders headers = new HttpHeaders();
			headers.put("content-type", "application/json");

			// Sets 30-second connect, read and write timeouts, zero retries and no cache, and adds
			// a JSON content-type header and a "version" parameter of "2.0" to every request.
			OkGo.getInstance()
					.setConnectTimeout(30000L)//全局的连接超时时间
					.setReadTimeOut(30000L)
					.setWriteTimeOut(30000L)
					.setRetryCount(0)//超时重连次数
					.addCommonHeaders(headers)   //全局公共头
					.setCacheMode(CacheMode.NO_CACHE)
					.setRetryCount(0)
					.addCommonParams(params);
			// A configured certificate is applied only if isValidCertificate accepts it.
			// setCertificates receives a new stream decoded from the same Base64 text, not the
			// stream already passed to the check.
			if(!StringUtils.isEmpty(configs.getHttpsCert())){
				String certificateBase64 = configs.getHttpsCert();
				InputStream certificates = Base64Utils2.toInputStream(certificateBase64);
				//验证证书的有效性，如果证书不可用，则不设置
				if(CryptoUtils.isValidCertificate(certificates)) {
					OkGo.getInstance().setCertificates(Base64Utils2.toInputStream(certificateBase64));
				}
			}
			// 未配置证书时使用系统默认的证书校验

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取设备ID
	 *
	 * @param onGetDeviceIDResult 结果回调
	 */
	protected void getDeviceId(OnGetDeviceIDResult onGetDeviceIDResult) {
		// Sends no request even though it checks the network. With a root path containing "https",
		// it returns the MD5 of the build signature. This check, like the one in every entry
		// method, is a substring test for "https" on the root path.
		operation = CODE_GET_DEVICE_ID;
		resultCallback = onGetDeviceIDResult;
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,通知用户
			resultCallback.onGetDeviceIDResult(
					ERROR_NETWORK_UNAVAILABLE, null);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {
				resultCallback.onGetDeviceIDResult(0,CryptoUtils.md5(deviceInfoHelper.getBuildSignature()));
			}
			else{
				resultCallback.onGetDeviceIDResult(ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL,
						null);
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback.onGetDeviceIDResult(
					ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
		}
	}


	/**
	 * 盾状态
	 *
	 * @param onGetKeyStateResult 结果回调
	 */
	protected void getKeyState(String keyId, OnGetKeyStateResult onGetKeyStateResult) {
		// After the input checks, the work is entirely local: keyName is resolved as in the other
		// entry methods, and the result is 0 when KeyManager has that key and ERROR_KEY_STATE
		// otherwise.
		this.keyId = keyId;
		operation = CODE_GET_KEY_STATE;
		resultCallback = onGetKeyStateResult;
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,通知用户
			resultCallback
					.onGetKeyStateResult(ERROR_NETWORK_UNAVAILABLE);
			return;
		}
		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback.onGetKeyStateResult(ERROR_KEYID);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback
						.onGetKeyStateResult(ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback
					.onGetKeyStateResult(ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL);
			return;
		}
		try {
			// If the store lookup throws, keyName keeps its previous value, and only a null result
			// falls back to Build.SERIAL + keyId. The same lookup opens most entry methods below.
			keyName =  store.get("STORE_KEY_KEYNAME"
					+ Build.SERIAL
					+ keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 无对应关系时使用默认密钥名称
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}
		boolean isKey = keyManager.hasKey(keyName);
		if (!isKey) {
			// 密钥丢失
			resultCallback
					.onGetKeyStateResult(ERROR_KEY_STATE);
			return;
		}
		resultCallback
				.onGetKeyStateResult(0);
	}

	/**
	 * 获取签名图片
	 *
	 * @param keyId 密钥Id
	 * @param onGetStampImgResult 结果回调
	 */
	protected void getStampImage(String keyId, OnGetStampImgResult onGetStampImgResult) {
		// keyName is resolved before validation. On this path fetchSignImage uses keyId and
		// operation, and it returns the decoded image through onGetStampImgResult.
		try {
			keyName = store.get("STORE_KEY_KEYNAME" + Build.SERIAL + keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}
		this.keyId = keyId;
		operation = CODE_GET_STAMP_IMG;
		resultCallback = onGetStampImgResult;
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,通知用户
			resultCallback.onGetStampImgResult(ERROR_NETWORK_UNAVAILABLE, null);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback.onGetStampImgResult(
						ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback.onGetStampImgResult(
					ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
			return;
		}
		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback.onGetStampImgResult(ERROR_KEYID, null);
			return;
		}
		fetchSignImage();
	}

	/**
	 * 修改手机盾口令
	 *
	 * @param keyId 密钥Id
	 * @param onModifyResult 结果回调
	 */
	protected void modifyKey(String keyId, OnModifyResult onModifyResult) {
		// Checks the local key first, then the root path and keyId, and ends in lockKey, which
		// calls modifyPassword only when the server reports no lock.
		try {
			keyName = store.get("STORE_KEY_KEYNAME"
					+ Build.SERIAL
					+ keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 无对应关系时使用默认密钥名称
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}
		this.keyId = keyId;
		operation = CODE_MODIFY;
		resultCallback = onModifyResult;
		// 判断密钥是否存在
		boolean isKey = keyManager.hasKey(keyName);
		if (!isKey) {
			// 密钥丢失,提示用户
			resultCallback.onModifyResult(ERROR_KEY_STATE);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback
						.onModifyResult(ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback
					.onModifyResult(ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL);
			return;
		}
		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback.onModifyResult(ERROR_KEYID);
			return;
		}

		// 查询锁定状态
		lockKey(keyId);

	}

	/**
	 * 手机盾激活
	 *
	 * @param keyId 密钥Id
	 * @param onResult 结果回调
	 */
	protected void activateKey(String keyId, OnResult onResult) {
		// Activation is refused when a key already exists under the resolved name, so a second
		// activation for the same keyId reports ERROR_ACTIVATE_KEY_STATE before any network check.
		try {
			keyName = store.get("STORE_KEY_KEYNAME" + Build.SERIAL + keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 无对应关系时使用默认密钥名称
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}
		this.keyId = keyId;
		operation = CODE_ACTIVATE;
		resultCallback = onResult;
		// 判断密钥是否已经存在
		boolean isKey = keyManager.hasKey(keyName);
		if (isKey) {
			// 密钥已经存在,提示用户
			resultCallback.onActivateResult(ERROR_ACTIVATE_KEY_STATE);
			return;
		}
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,提示用户
			resultCallback
					.onActivateResult(ERROR_NETWORK_UNAVAILABLE);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback
						.onActivateResult(ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback
					.onActivateResult(ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL);
			return;
		}
		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback
					.onActivateResult(ERROR_KEYID);
			return;
		}

		// requestActivation generates the key; registration with an empty activation code follows
		// in onGenerateResult.
		requestActivation();
	}

	/**
	 * 设置签章图片
	 *
	 * @param keyId 密钥Id
	 * @param onSetStampImgResult 结果回调
	 */
	protected void setStampImage(String keyId, OnSetStampImgResult onSetStampImgResult) {
		// After validation, the capture activity opens with CODE_SET_STAMP_IMG. saveSignImage
		// uploads the result and returns the bytes through onSetStampImgResult without signing
		// anything.
		try {
			keyName = store.get("STORE_KEY_KEYNAME"
					+ Build.SERIAL
					+ keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 无对应关系时使用默认密钥名称
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}
		this.keyId = keyId;
		operation = CODE_SET_STAMP_IMG;
		resultCallback = onSetStampImgResult;
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,通知用户
			resultCallback.onSetStampImgResult(
					ERROR_NETWORK_UNAVAILABLE, null);
			return;
		}
		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback.onSetStampImgResult(ERROR_KEYID, null);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback.onSetStampImgResult(
						ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback.onSetStampImgResult(
					ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
			return;
		}
		// 跳转签章界面
		SignCallbackManager.getInstance().register(this);
		Intent intent = new Intent(context,
				CollectionSignActivity.class);
		intent.putExtra("type", operation);
		((Activity) context).startActivityForResult(intent,
				1010);
	}

	/**
	 * 企业登录
	 *
	 * @param keyId 密钥Id
	 * @param signValue 扫码内容
	 * @param onResult 结果回调
	 */
	protected void companyLogin(String keyId, String signValue, OnCompanyLoginResult onResult) {
		// The four company entry methods share one shape. Each stores keyId, operation and
		// callback, validates, resolves keyName and requires the key, decrypts the scan into an
		// event id with the scan secret, and passes it to fetchQrContent, which accepts only the
		// matching type 21 to 24.
		this.keyId = keyId;
		operation = CODE_COMPANY_LOGIN;
		resultCallback = onResult;
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,提示用户
			resultCallback.onCompanyLoginResult(
					ERROR_NETWORK_UNAVAILABLE, null);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback.onCompanyLoginResult(
						ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback.onCompanyLoginResult(
					ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
			return;
		}
		// 获取用户输入的signValue是否为空
		if (StringUtils.isEmpty(signValue)) {
			resultCallback.onCompanyLoginResult(ERROR_QRCODE_CONTENT_STATE, null);
			return;
		}
		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback.onCompanyLoginResult(ERROR_KEYID, null);
			return;
		}
		try {
			keyName = store.get("STORE_KEY_KEYNAME" + Build.SERIAL + keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 无对应关系时使用默认密钥名称
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}
		boolean isKey = keyManager.hasKey(keyName);
		if (!isKey) {
			// 密钥丢失,提示用户
			resultCallback.onCompanyLoginResult(ERROR_KEY_STATE, null);
			return;
		}
		try {
			// 解码扫码内容
			byte[] decrypted = CryptoUtils.desEcbDecrypt(Base64Utils.decode(signValue),
					store.get("STORE_KEY_SCAN_SECRET").getBytes());
			// A null or empty decryption result reports ERROR_QRCODE_CONTENT_DECODE. Exceptions
			// from Base64 decoding, decryption or the store report ERROR_INTERNAL_SECURE_STORE
			// instead.
			if (decrypted == null || decrypted.length == 0) {
				// 二维码内容解码失败
				resultCallback.onCompanyLoginResult(
						ERROR_QRCODE_CONTENT_DECODE, null);
				return;
			}
			// The decrypted bytes become the event id through the platform default charset.
			fetchQrContent(new String(decrypted));
		} catch (Exception e) {
			e.printStackTrace();
			// 业务内部处理
			resultCallback.onCompanyLoginResult(ERROR_INTERNAL_SECURE_STORE, null);
		}
	}

	/**
	 * 企业PDF签章
	 *
	 * @param keyId 密钥Id
	 * @param signValue 扫码内容
	 * @param onResult 结果回调
	 */
	protected void companyPdfStamp(String keyId, String signValue, OnCompanyPDFStampResult onResult) {
		// Type 24: success delivers accToken, not stampResult, through onCompanyPDFStampResult.
		this.keyId = keyId;
		operation = CODE_COMPANY_PDF_STAMP;
		resultCallback = onResult;
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,提示用户
			resultCallback.onCompanyPDFStampResult(
					ERROR_NETWORK_UNAVAILABLE, null);
			return;
		}
		// 获取用户输入的signValue是否为空
		if (StringUtils.isEmpty(signValue)) {
			resultCallback.onCompanyPDFStampResult(ERROR_QRCODE_CONTENT_STATE, null);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback.onCompanyPDFStampResult(
						ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback.onCompanyPDFStampResult(
					ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
			return;
		}
		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback.onCompanyPDFStampResult(ERROR_KEYID, null);
			return;
		}
		try {
			keyName = store.get("STORE_KEY_KEYNAME" + Build.SERIAL + keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 无对应关系时使用默认密钥名称
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}
		boolean isKey = keyManager.hasKey(keyName);
		if (!isKey) {
			// 密钥丢失,提示用户
			resultCallback.onCompanyPDFStampResult(ERROR_KEY_STATE, null);
			return;
		}
		try {
			// 解码扫码内容
			byte[] decrypted = CryptoUtils.desEcbDecrypt(Base64Utils.decode(signValue),
					store.get("STORE_KEY_SCAN_SECRET").getBytes());
			if (decrypted == null || decrypted.length == 0) {
				// 二维码内容解码失败
				resultCallback.onCompanyPDFStampResult(
						ERROR_QRCODE_CONTENT_DECODE, null);
				return;
			}
			fetchQrContent(new String(decrypted));
		} catch (Exception e) {
			e.printStackTrace();
			// 业务内部处理
			resultCallback.onCompanyPDFStampResult(ERROR_INTERNAL_SECURE_STORE, null);
		}
	}

	/**
	 * 企业签名
	 *
	 * @param keyId 密钥Id
	 * @param signValue 扫码内容
	 * @param onResult 结果回调
	 */
	protected void companySign(String keyId, String signValue, OnCompanySignResult onResult) {
		// Type 22: after the challenge is signed, onSignResult shows the PIN keyboard, and the
		// request is sent only once the PIN entry completes.
		this.keyId = keyId;
		operation = CODE_COMPANY_SIGN;
		resultCallback = onResult;
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,提示用户
			resultCallback.onCompanySignResult(
					ERROR_NETWORK_UNAVAILABLE, null);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback.onCompanySignResult(
						ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback.onCompanySignResult(
					ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
			return;
		}
		// 获取用户输入的signValue是否为空
		if (StringUtils.isEmpty(signValue)) {
			resultCallback.onCompanySignResult(ERROR_QRCODE_CONTENT_STATE, null);
			return;
		}
		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback.onCompanySignResult(ERROR_KEYID, null);
			return;
		}
		try {
			keyName = store.get("STORE_KEY_KEYNAME" + Build.SERIAL + keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 无对应关系时使用默认密钥名称
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}
		boolean isKey = keyManager.hasKey(keyName);
		if (!isKey) {
			// 密钥丢失,提示用户
			resultCallback.onCompanySignResult(ERROR_KEY_STATE, null);
			return;
		}
		try {
			// 解码扫码内容
			byte[] decrypted = CryptoUtils.desEcbDecrypt(Base64Utils.decode(signValue),
					store.get("STORE_KEY_SCAN_SECRET").getBytes());
			if (decrypted == null || decrypted.length == 0) {
				// 二维码内容解码失败
				resultCallback.onCompanySignResult(
						ERROR_QRCODE_CONTENT_DECODE, null);
				return;
			}
			fetchQrContent(new String(decrypted));
		} catch (Exception e) {
			e.printStackTrace();
			// 业务内部处理
			resultCallback.onCompanySignResult(ERROR_INTERNAL_SECURE_STORE, null);
		}
	}

	/**
	 * 企业签章
	 *
	 * @param keyId 密钥Id
	 * @param signValue 扫码内容
	 * @param onResult 结果回调
	 */
	protected void companyStamp(String keyId, String signValue, OnCompanyStampResult onResult) {
		// Type 23 also goes through the PIN keyboard, and the stampResult from /sdk/company/sign
		// reaches onCompanyStampResult.
		this.keyId = keyId;
		operation = CODE_COMPANY_STAMP;
		resultCallback = onResult;
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,提示用户
			resultCallback.onCompanyStampResult(
					ERROR_NETWORK_UNAVAILABLE, null);
			return;
		}
		// 获取用户输入的signValue是否为空
		if (StringUtils.isEmpty(signValue)) {
			resultCallback.onCompanyStampResult(ERROR_QRCODE_CONTENT_STATE, null);
			return;
		}
		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback.onCompanyStampResult(ERROR_KEYID, null);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback.onCompanyStampResult(
						ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback.onCompanyStampResult(
					ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
			return;
		}
		try {
			keyName = store.get("STORE_KEY_KEYNAME" + Build.SERIAL + keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 无对应关系时使用默认密钥名称
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}
		boolean isKey = keyManager.hasKey(keyName);
		if (!isKey) {
			// 密钥丢失,提示用户
			resultCallback.onCompanyStampResult(ERROR_KEY_STATE, null);
			return;
		}
		try {
			// 解码扫码内容
			byte[] decrypted = CryptoUtils.desEcbDecrypt(Base64Utils.decode(signValue),
					store.get("STORE_KEY_SCAN_SECRET").getBytes());
			if (decrypted == null || decrypted.length == 0) {
				// 二维码内容解码失败
				resultCallback.onCompanyStampResult(
						ERROR_QRCODE_CONTENT_DECODE, null);
				return;
			}
			fetchQrContent(new String(decrypted));
		} catch (Exception e) {
			e.printStackTrace();
			// 业务内部处理
			resultCallback.onCompanyStampResult(ERROR_INTERNAL_SECURE_STORE, null);
		}
	}

	/**
	 * 生成换证二维码
	 *
	 * @param keyId 密钥Id
	 * @param signValue 扫码内容
	 * @param onResult 结果回调
	 */
	protected void genChangeImage(String keyId, String signValue, OnGenChangeImgResult onResult) {
		// Starts the chain that ends in submitUserSign's CODE_GEN_CHANGE_IMG branch. The type-7
		// challenge is signed with the current key, and the server's signValue is packed into an
		// encrypted QR payload for userChange to read.
		try {
			keyName = store.get("STORE_KEY_KEYNAME" + Build.SERIAL + keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 无对应关系时使用默认密钥名称
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}
		this.keyId = keyId;
		operation = CODE_GEN_CHANGE_IMG;
		resultCallback = onResult;
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,提示用户
			resultCallback.onGenChangeImgResult(
					ERROR_NETWORK_UNAVAILABLE, null);
			return;
		}
		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback.onGenChangeImgResult(ERROR_KEYID, null);
			return;
		}
		// 获取用户输入的signValue是否为空
		if (StringUtils.isEmpty(signValue)) {
			resultCallback.onGenChangeImgResult(ERROR_QRCODE_CONTENT_STATE, null);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback.onGenChangeImgResult(
						ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback.onGenChangeImgResult(
					ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
			return;
		}
		boolean isKey = keyManager.hasKey(keyName);
		if (!isKey) {
			// 密钥丢失,提示用户
			resultCallback.onGenChangeImgResult(ERROR_KEY_STATE, null);
			return;
		}
		try {
			// 解码扫码内容
			byte[] decrypted = CryptoUtils.desEcbDecrypt(Base64Utils.decode(signValue),
					store.get("STORE_KEY_SCAN_SECRET").getBytes());
			// Only null counts as a decode failure here; an empty result goes on to fetchQrContent
			// as an empty event id.
			if (decrypted == null) {
				// 二维码内容解码失败
				resultCallback.onGenChangeImgResult(
						ERROR_QRCODE_CONTENT_DECODE, null);
				return;
			}
			fetchQrContent(new String(decrypted));
		} catch (Exception e) {
			e.printStackTrace();
			// 业务内部处理
			resultCallback.onGenChangeImgResult(ERROR_INTERNAL_SECURE_STORE, null);
		}
	}

	/**
	 * 使用激活码激活手机盾
	 *
	 * @param keyId 密钥Id
	 * @param companyCode 激活码
	 * @param onResult 结果回调
	 */
	protected void activateWithCompany(String keyId, String companyCode, OnResult onResult) {
		// Same checks as activateKey plus a non-empty activation code. companyCode is held in a
		// field because it is used only later, in onGenerateResult's registerKey call.
		try {
			keyName = store.get("STORE_KEY_KEYNAME" + Build.SERIAL + keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 无对应关系时使用默认密钥名称
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}
		this.keyId = keyId;
		this.companyCode  = companyCode;
		operation = CODE_ACTIVATE_COLLECTION;
		resultCallback = onResult;
		boolean isKey = keyManager.hasKey(keyName);
		if (isKey) {
			// 密钥已经存在,提示用户
			resultCallback.onActivateResult(ERROR_ACTIVATE_KEY_STATE);
			return;
		}
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,提示用户
			resultCallback
					.onActivateResult(ERROR_NETWORK_UNAVAILABLE);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback
						.onActivateResult(ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback
					.onActivateResult(ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL);
			return;
		}
		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback
					.onActivateResult(ERROR_KEYID);
			return;
		}
		// 获取用户输入的激活码是否为空
		if (StringUtils.isEmpty(companyCode)) {
			resultCallback
					.onActivateResult(ERROR_ACTIVATE_CODE_EMPTY);
			return;
		}
		// 调用手机盾激活
		requestActivation();
	}

	/**
	 * 用户换证
	 *
	 * @param keyId
	 *            密钥Id
	 * @param signValue
	 *            签名值
	 * @param onResult 结果回调
	 */
	protected void userChange(String keyId, String signValue, OnUserChangeResult onResult) {
		// The scan is decrypted before any other check, because the keyId and the key name come
		// from the decrypted ChangeQRCodeContent rather than from the caller.
		this.resultCallback = onResult;
		this.operation = CODE_USER_CHANGE;
		try {
			// 解码扫码内容
			byte[] decrypted = CryptoUtils.desEcbDecrypt(Base64Utils.decode(signValue),
						store.get("STORE_KEY_SCAN_SECRET").getBytes());
			if (decrypted == null) {
				// 二维码内容解码失败
				resultCallback
						.onUserChangeResult(ERROR_QRCODE_CONTENT_DECODE);
				return;
			}
			changeContent = JsonUtils.fromJson(new String(decrypted), ChangeQRCodeContent.class);
			// A null or empty keyId accepts the scanned keyId, while a different non-empty keyId
			// reports ERROR_ACCOUNT_CHANGED. For example, keyId "a" with scanned keyId "b" stops
			// here, and null or "b" continues with "b".
			if (keyId == null || "".equals(keyId)
					|| keyId.equals(changeContent.keyId)) {
				this.keyId = changeContent.keyId;
				keyName = store.get("STORE_KEY_KEYNAME"
						+ Build.SERIAL + this.keyId);
			} else {
				resultCallback
						.onUserChangeResult(ERROR_ACCOUNT_CHANGED);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 扫码内容不是换证内容（为空时由下面的检查回调）
			if (!StringUtils.isEmpty(signValue)) {
				resultCallback.onUserChangeResult(ERROR_QRCODE_CONTENT_DECODE);
				return;
			}
		}
		if (keyName == null) {
			keyName = Build.SERIAL + this.keyId;
		}
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,提示用户
			resultCallback.onUserChangeResult(ERROR_NETWORK_UNAVAILABLE);
			return;
		}
		// 获取用户输入的signValue是否为空
		if (StringUtils.isEmpty(signValue)) {
			resultCallback.onUserChangeResult(ERROR_QRCODE_CONTENT_STATE);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback
						.onUserChangeResult(ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback.onUserChangeResult(ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL);
			return;
		}

		// 调用手机盾生成新密钥
		requestUserChange();
	}

	/**
	 * 用户代书
	 *
	 * @param keyId 密钥Id
	 * @param signValue 扫码内容
	 * @param onResult 结果回调
	 */
	protected void userComment(String keyId, String signValue, OnUserCommentResult onResult) {
		// Type 6: after verification the capture screen opens. onSignData signs the merged image,
		// and onSignResult sends the image and its hash, with the result returned through
		// onUserCommentResult.
		try {
			keyName = store.get("STORE_KEY_KEYNAME"
					+ Build.SERIAL
					+ keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 无对应关系时使用默认密钥名称
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}
		this.keyId = keyId;
		operation = CODE_USER_COMMENT;
		resultCallback = onResult;
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,提示用户
			resultCallback.onUserCommentResult(
					ERROR_NETWORK_UNAVAILABLE, null);
			return;
		}
		// 获取用户输入的signValue是否为空
		if (StringUtils.isEmpty(signValue)) {
			resultCallback.onUserCommentResult(ERROR_QRCODE_CONTENT_STATE,
					null);
			return;
		}
		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback.onUserCommentResult(ERROR_KEYID, null);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback.onUserCommentResult(
						ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback.onUserCommentResult(
					ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
			return;
		}
		// 判断手机盾是否存在
		boolean isKey = keyManager.hasKey(keyName);
		if (!isKey) {
			// 密钥丢失,提示用户
			resultCallback
					.onUserCommentResult(ERROR_KEY_STATE, null);
			return;
		}
		try {
			// 解码扫码内容
			byte[] decrypted = CryptoUtils.desEcbDecrypt(Base64Utils.decode(signValue),
					store.get("STORE_KEY_SCAN_SECRET").getBytes());
			if (decrypted == null) {
				// 二维码内容解码失败
				resultCallback.onUserCommentResult(
						ERROR_QRCODE_CONTENT_DECODE, null);
				return;
			}
			fetchQrContent(new String(decrypted));

		} catch (Exception e) {
			e.printStackTrace();
			// 业务内部处理
			resultCallback
					.onUserCommentResult(ERROR_INTERNAL_SECURE_STORE, null);
		}
	}

	/**
	 * 用户快速重置
	 *
	 * @param keyId 密钥Id
	 * @param signValue 扫码内容
	 * @param onResult 结果回调
	 */
	protected void userFastReset(String keyId, String signValue, OnUserFastResetResult onResult) {
		// There is no local key check here. Fast reset generates a key under the alternate name
		// from requestSign and submits it to /sdk/key/fast/reset.
		try {
			keyName = store.get("STORE_KEY_KEYNAME"
					+ Build.SERIAL
					+ keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 无对应关系时使用默认密钥名称
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}
		this.keyId = keyId;
		operation = CODE_USER_FAST_RESET;
		resultCallback = onResult;
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,提示用户
			resultCallback.onUserFastResetResult(
					ERROR_NETWORK_UNAVAILABLE);
			return;
		}
		// 获取用户输入的signValue是否为空
		if (StringUtils.isEmpty(signValue)) {
			resultCallback.onUserFastResetResult(ERROR_QRCODE_CONTENT_STATE);
			return;
		}
		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback.onUserFastResetResult(ERROR_KEYID);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback
						.onUserFastResetResult(ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback.onUserFastResetResult(ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL);
			return;
		}
		try {
			// 解码扫码内容
			byte[] decrypted = CryptoUtils.desEcbDecrypt(Base64Utils.decode(signValue),
					store.get("STORE_KEY_SCAN_SECRET").getBytes());
			// An empty decryption result is treated like null and reports
			// ERROR_QRCODE_CONTENT_DECODE.
			if (decrypted == null || decrypted.length <= 0) {
				// 二维码内容解码失败
				resultCallback
						.onUserFastResetResult(ERROR_QRCODE_CONTENT_DECODE);
				return;
			}
			fetchQrContent(new String(decrypted));
		} catch (Exception e) {
			e.printStackTrace();
			// 业务内部处理
			resultCallback
					.onUserFastResetResult(ERROR_INTERNAL_SECURE_STORE);
		}
	}

	/**
	 * 用户登录
	 *
	 * @param keyId 密钥Id
	 * @param signValue 扫码内容
	 * @param onResult 结果回调
	 */
	protected void userLogin(String keyId, String signValue, OnUserLoginResult onResult) {
		// Type 2: the challenge's signContent is signed with the current key, and the accToken
		// from /sdk/user/sign is returned through onUserLoginResult.
		try {
			keyName = store.get("STORE_KEY_KEYNAME" + Build.SERIAL + keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 无对应关系时使用默认密钥名称
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}

		this.keyId = keyId;
		operation = CODE_USER_LOGIN;
		resultCallback = onResult;
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,提示用户
			resultCallback.onUserLoginResult(
					ERROR_NETWORK_UNAVAILABLE, null);
			return;
		}
		// 获取签名串
		if (StringUtils.isEmpty(signValue)) {
			resultCallback.onUserLoginResult(ERROR_QRCODE_CONTENT_STATE, null);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback.onUserLoginResult(
						ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback.onUserLoginResult(
					ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
			return;
		}

		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback.onUserLoginResult(ERROR_KEYID, null);
			return;
		}

		// 验证个人密钥是否存在
		boolean isKey = keyManager.hasKey(keyName);
		if (!isKey) {
			// 密钥丢失,提示用户
			resultCallback.onUserLoginResult(ERROR_KEY_STATE,
					null);
			return;
		}
		try {
			// 解码扫码内容
			byte[] decrypted = CryptoUtils.desEcbDecrypt(Base64Utils.decode(signValue),
					store.get("STORE_KEY_SCAN_SECRET").getBytes());
			if (decrypted == null) {
				// 二维码内容解码失败
				resultCallback.onUserLoginResult(
						ERROR_QRCODE_CONTENT_DECODE, null);
				return;
			}
			fetchQrContent(new String(decrypted));

		} catch (Exception e) {
			e.printStackTrace();
			// 业务内部处理
			resultCallback.onUserLoginResult(ERROR_INTERNAL_SECURE_STORE,
					null);
		}
	}

	/**
	 * 用户pdf签章
	 *
	 * @param keyId 密钥Id
	 * @param signValue 扫码内容
	 * @param onResult 结果回调
	 */
	protected void userPdfStamp(String keyId, String signValue, OnUserPDFStampResult onResult) {
		// Type 8: signing needs the stored image or a newly captured one, and the result delivered
		// is accToken, not stampResult.
		try {
			keyName = store.get("STORE_KEY_KEYNAME"
					+ Build.SERIAL
					+ keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 无对应关系时使用默认密钥名称
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}
		this.keyId = keyId;
		operation = CODE_USER_PDF_STAMP;
		resultCallback = onResult;
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,提示用户
			resultCallback.onUserPDFStampResult(
					ERROR_NETWORK_UNAVAILABLE, null);
			return;
		}
		// 获取用户输入的signValue是否为空
		if (StringUtils.isEmpty(signValue)) {
			resultCallback.onUserPDFStampResult(ERROR_QRCODE_CONTENT_STATE,
					null);
			return;
		}
		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback.onUserPDFStampResult(ERROR_KEYID, null);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback.onUserPDFStampResult(
						ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback.onUserPDFStampResult(
					ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
			return;
		}
		boolean isKey = keyManager.hasKey(keyName);
		if (!isKey) {
			// 密钥丢失,提示用户
			resultCallback.onUserPDFStampResult(ERROR_KEY_STATE,
					null);
			return;
		}
		try {
			// 解码扫码内容
			byte[] decrypted = CryptoUtils.desEcbDecrypt(Base64Utils.decode(signValue),
					store.get("STORE_KEY_SCAN_SECRET").getBytes());
			if (decrypted == null || decrypted.length == 0) {
				// 二维码内容解码失败
				resultCallback.onUserPDFStampResult(
						ERROR_QRCODE_CONTENT_DECODE, null);
				return;
			}
			fetchQrContent(new String(decrypted));
		} catch (Exception e) {
			e.printStackTrace();
			// 业务内部处理
			resultCallback.onUserPDFStampResult(
					ERROR_INTERNAL_SECURE_STORE, null);
		}
	}

	/**
	 * 用户重置
	 *
	 * @param keyId 密钥Id
	 * @param signValue 扫码内容
	 * @param onResult 结果回调
	 */
	protected void userReset(String keyId, String signValue, OnUserResetResult onResult) {
		// No local key check comes before the challenge fetch. Reset generates a key under the
		// alternate name and records it only after /sdk/key/reset succeeds.
		try {
			keyName = store.get("STORE_KEY_KEYNAME"
					+ Build.SERIAL
					+ keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 无对应关系时使用默认密钥名称
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}
		this.keyId = keyId;
		operation = CODE_USER_RESET;
		resultCallback = onResult;
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,提示用户
			resultCallback.onUserResetResult(
					ERROR_NETWORK_UNAVAILABLE);
			return;
		}
		// 获取用户输入的signValue是否为空
		if (StringUtils.isEmpty(signValue)) {
			resultCallback.onUserResetResult(ERROR_QRCODE_CONTENT_STATE);
			return;
		}
		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback.onUserResetResult(ERROR_KEYID);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback
						.onUserResetResult(ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback.onUserResetResult(ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL);
			return;
		}
		try {
			// 长度不足10时直接作为事件Id使用，否则先解码扫码内容
			if (signValue.length() >= 10) {
				byte[] decrypted = CryptoUtils.desEcbDecrypt(Base64Utils.decode(signValue),
						store.get("STORE_KEY_SCAN_SECRET").getBytes());
				if (decrypted == null || decrypted.length <= 0) {
					// 二维码内容解码失败
					resultCallback
							.onUserResetResult(ERROR_QRCODE_CONTENT_DECODE);
					return;
				}
				fetchQrContent(new String(decrypted));
			} else {
				fetchQrContent(signValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 业务内部处理
			resultCallback
					.onUserResetResult(ERROR_INTERNAL_SECURE_STORE);
		}
	}

	/**
	 * 用户签名接口
	 *
	 * @param keyId 密钥Id
	 * @param signValue 扫码内容
	 * @param onResult 结果回调
	 */
	protected void userSign(String keyId, String signValue, OnUserSignResult onResult) {
		// Type 3: the challenge's signContent is signed with the current key, and stampResult
		// comes back through onUserSignResult.
		try {
			keyName = store.get("STORE_KEY_KEYNAME"
					+ Build.SERIAL
					+ keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 无对应关系时使用默认密钥名称
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}
		this.keyId = keyId;
		operation = CODE_USER_SIGN;
		resultCallback = onResult;
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,提示用户
			resultCallback.onUserSignResult(
					ERROR_NETWORK_UNAVAILABLE, null);
			return;
		}
		// 获取用户输入的signValue是否为空
		if (StringUtils.isEmpty(signValue)) {
			resultCallback.onUserSignResult(ERROR_QRCODE_CONTENT_STATE, null);
			return;
		}
		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback.onUserSignResult(ERROR_KEYID, null);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback.onUserSignResult(
						ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback.onUserSignResult(
					ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
			return;
		}
		// 判断手机盾是否存在
		boolean isKey = keyManager.hasKey(keyName);
		if (!isKey) {
			// 密钥丢失,提示用户
			resultCallback
					.onUserSignResult(ERROR_KEY_STATE, null);
			return;
		}
		try {
			// 解码扫码内容
			byte[] decrypted = CryptoUtils.desEcbDecrypt(Base64Utils.decode(signValue),
					store.get("STORE_KEY_SCAN_SECRET").getBytes());
			if (decrypted == null) {
				// 二维码内容解码失败
				resultCallback
						.onUserSignResult(ERROR_QRCODE_CONTENT_DECODE, null);
				return;
			}
			fetchQrContent(new String(decrypted));
		} catch (Exception e) {
			e.printStackTrace();
			// 业务内部处理
			resultCallback
					.onUserSignResult(ERROR_INTERNAL_SECURE_STORE, null);
		}
	}

	/**
	 * 用户签章
	 *
	 * @param keyId 密钥Id
	 * @param signValue 扫码内容
	 * @param onResult 结果回调
	 */
	protected void userStamp(String keyId, String signValue, OnUserStampResult onResult) {
		// Type 5: fetchSignImage supplies the image and starts capture when the server has none.
		// The image hash goes with the sign request.
		try {
			keyName = store.get("STORE_KEY_KEYNAME"
					+ Build.SERIAL
					+ keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 无对应关系时使用默认密钥名称
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}
		this.keyId = keyId;
		operation = CODE_USER_STAMP;
		resultCallback = onResult;
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,提示用户
			resultCallback.onUserStampResult(
					ERROR_NETWORK_UNAVAILABLE, null);
			return;
		}
		// 获取用户输入的signValue是否为空
		if (StringUtils.isEmpty(signValue)) {
			resultCallback.onUserStampResult(ERROR_QRCODE_CONTENT_STATE, null);
			return;
		}
		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback.onUserStampResult(ERROR_KEYID, null);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback.onUserStampResult(
						ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback.onUserStampResult(
					ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL, null);
			return;
		}
		// 判断手机盾是否存在
		boolean isKey = keyManager.hasKey(keyName);
		if (!isKey) {
			// 密钥丢失,提示用户
			resultCallback.onUserStampResult(ERROR_KEY_STATE,
					null);
			return;
		}
		try {
			// 解码扫码内容
			byte[] decrypted = CryptoUtils.desEcbDecrypt(Base64Utils.decode(signValue),
					store.get("STORE_KEY_SCAN_SECRET").getBytes());
			if (decrypted == null || decrypted.length == 0) {
				// 二维码内容解码失败
				resultCallback.onUserStampResult(
						ERROR_QRCODE_CONTENT_DECODE, null);
				return;
			}
			fetchQrContent(new String(decrypted));
		} catch (Exception e) {
			e.printStackTrace();
			// 业务内部处理
			resultCallback.onUserStampResult(ERROR_INTERNAL_SECURE_STORE, null);
		}
	}

	/**
	 * 用户密钥升级
	 *
	 * @param keyId 密钥Id
	 * @param signValue 扫码内容
	 * @param onResult 结果回调
	 */
	protected void userUpdate(String keyId, String signValue, OnUserUpdateResult onResult) {
		// Type 9: the signed challenge goes to /sdk/user/sign first. The signValue from that
		// response then feeds submitUpdateKey, which posts to /sdk/key/update with the current
		// public key.
		try {
			keyName = store.get("STORE_KEY_KEYNAME"
					+ Build.SERIAL
					+ keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 无对应关系时使用默认密钥名称
		if (keyName == null) {
			keyName = Build.SERIAL + keyId;
		}
		this.keyId = keyId;
		operation = CODE_USER_UPDATE;
		resultCallback = onResult;
		// 先判断网络是否连接
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络连接不可用,提示用户
			resultCallback
					.onUserUpdateResult(ERROR_NETWORK_UNAVAILABLE);
			return;
		}

		// 获取用户输入的signValue是否为空
		if (StringUtils.isEmpty(signValue)) {
			resultCallback.onUserUpdateResult(ERROR_QRCODE_CONTENT_STATE);
			return;
		}
		// 判断服务端地址是否可用
		if (!StringUtils.isEmpty(configs.getRootPath())) {
			if (configs.getRootPath().contains("https")) {

			} else {
				// https地址不合法，回调信息到用户
				resultCallback
						.onUserUpdateResult(ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL);
				return;
			}
		} else {
			// 获取HTTPS地址为空
			resultCallback
					.onUserUpdateResult(ERROR_QRCODE_CONTENT_SERVER_ADDRESS_FAIL);
			return;
		}

		// 获取用户输入的keyId是否为空
		if (StringUtils.isEmpty(keyId)) {
			resultCallback.onUserUpdateResult(ERROR_KEYID);
			return;
		}
		boolean isKey = keyManager.hasKey(keyName);
		if (!isKey) {
			// 密钥丢失,提示用户
			resultCallback.onUserUpdateResult(ERROR_KEY_STATE);
			return;
		}
		try {
			// 解码扫码内容
			byte[] decrypted = CryptoUtils.desEcbDecrypt(Base64Utils.decode(signValue),
					store.get("STORE_KEY_SCAN_SECRET").getBytes());
			if (decrypted == null) {
				// 二维码内容解码失败
				resultCallback
						.onUserUpdateResult(ERROR_QRCODE_CONTENT_DECODE);
				return;
			}
			fetchQrContent(new String(decrypted));
		} catch (Exception e) {
			e.printStackTrace();
			// 业务内部处理
			resultCallback
					.onUserUpdateResult(ERROR_INTERNAL_SECURE_STORE);
		}
	}

}

/*
 * Bridges Flutter method calls to a mobile-key client that is built lazily on the first call after
 * an Activity is attached. setActivity closes and drops any existing client, so the next call
 * rebuilds it against the new Activity from the asset config's rootPath and httpsCert values. Each
 * case reads keyId, and signValue where the method takes it, from the call arguments and forwards
 * them. signInfo is the only synchronous case. Unknown method names get notImplemented.
 */
package com.braberel.sjd.sjd_plugin;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.veltanix.mobile.key.sdk.api.BaseKeyApi;
import cn.veltanix.mobile.key.sdk.api.InfoType;
import cn.veltanix.mobile.key.sdk.api.Interface;
import cn.veltanix.mobile.key.sdk.api.KeyApiClient;
import cn.veltanix.mobile.key.sdk.entity.Configs;
import cn.veltanix.mobile.key.sdk.util.AssetConfigReader;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Answers the "sjd_plugin" channel: each method calls the mobile-key entry of the same name and
 * replies once with a map of code, message and data.
 */
public class MethodCallHandlerImpl implements MethodChannel.MethodCallHandler {
  private final Context context;
  /**
   * Null until setActivity supplies one; any call that arrives while it is null is rejected before
   * a client is built.
   */
  private Activity activity;
  /**
   * Built lazily in onMethodCall and reused across calls until setActivity closes it and clears
   * the field.
   */
  private BaseKeyApi keyApi;

  public MethodCallHandlerImpl(Context context) {
    this.context = context;
  }

  /**
   * A new or cleared Activity releases the client, which holds the Activity it was built with.
   */
  public void setActivity(Activity activity) {
    // The client is closed before the reference is dropped, so the old client's hold on the
    // previous Activity is released rather than just abandoned.
    if (keyApi != null) {
      keyApi.close();
      keyApi = null;
    }
    this.activity = activity;
  }

  @Override
  public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
    // This check comes first because the client is built with the Activity; without one the call
    // is answered with the error NO_ACTIVITY.
    if (activity == null) {
      result.error("NO_ACTIVITY", "sjd_plugin needs an attached Activity", null);
      return;
    }
    try {
      // A client is built only when none exists. If construction fails, keyApi stays null, so the
      // next call tries again.
      if (keyApi == null) {
        AssetConfigReader reader = AssetConfigReader.getInstance();
        Configs configs = new Configs();
        // Both settings come from the asset config. Any exception while reading them or building
        // the client is answered as the error CONFIG with its message.
        configs.setRootPath(reader.getConfigValue(context, "rootPath"));
        configs.setHttpsCert(reader.getConfigValue(context, "httpsCert"));
        keyApi = new KeyApiClient(activity, configs);
      }
    } catch (Exception e) {
      result.error("CONFIG", e.getMessage(), null);
      return;
    }
    // The callbacks below capture this final local rather than the field. That way a reply still
    // reaches the client that ran the call, even if setActivity has cleared the field in the
    // meantime.
    final BaseKeyApi api = keyApi;
    // Read for every method, including ones that ignore it. A missing argument comes back as null
    // and is passed on unchanged.
    String keyId = call.argument("keyId");
    String signValue = call.argument("signValue");
    // Each asynchronous case passes a listener that answers through reply, which is the only path
    // back to the Flutter result.
    switch (call.method) {
      // Activation reports only a code, so the reply's data is null.
      case "activate":
        api.activate(keyId, new Interface.OnResult() {
          @Override
          public void onActivateResult(int code) {
            reply(result, api, code, null);
          }
        });
        break;
      // Same as activate, with the extra companyCode argument read from the call.
      case "activateByCode":
        api.activateByCode(keyId, call.argument("companyCode"), new Interface.OnResult() {
          @Override
          public void onActivateResult(int code) {
            reply(result, api, code, null);
          }
        });
        break;
      case "keyState":
        api.keyState(keyId, new Interface.OnGetKeyStateResult() {
          @Override
          public void onGetKeyStateResult(int code) {
            reply(result, api, code, null);
          }
        });
        break;
      // The only case that uses no key id; the reply's data is the device id string.
      case "deviceId":
        api.deviceId(new Interface.OnGetDeviceIDResult() {
          @Override
          public void onGetDeviceIDResult(int code, String deviceId) {
            reply(result, api, code, deviceId);
          }
        });
        break;
      case "modifyPin":
        api.modifyPin(keyId, new Interface.OnModifyResult() {
          @Override
          public void onModifyResult(int code) {
            reply(result, api, code, null);
          }
        });
        break;
      // The image bytes become the reply's data and reach Dart as typed byte data.
      case "setStamp":
        api.setStamp(keyId, new Interface.OnSetStampImgResult() {
          @Override
          public void onSetStampImgResult(int code, byte[] image) {
            reply(result, api, code, image);
          }
        });
        break;
      case "getStamp":
        api.getStamp(keyId, new Interface.OnGetStampImgResult() {
          @Override
          public void onGetStampImgResult(int code, byte[] image) {
            reply(result, api, code, image);
          }
        });
        break;
      // The reply's data carries the access token string the client returns.
      case "login":
        api.login(keyId, signValue, new Interface.OnUserLoginResult() {
          @Override
          public void onUserLoginResult(int code, String accToken) {
            reply(result, api, code, accToken);
          }
        });
        break;
      // sign, stamp and comment each return the result string as the reply's data.
      case "sign":
        api.sign(keyId, signValue, new Interface.OnUserSignResult() {
          @Override
          public void onUserSignResult(int code, String signResult) {
            reply(result, api, code, signResult);
          }
        });
        break;
      case "stamp":
        api.stamp(keyId, signValue, new Interface.OnUserStampResult() {
          @Override
          public void onUserStampResult(int code, String signResult) {
            reply(result, api, code, signResult);
          }
        });
        break;
      case "comment":
        api.comment(keyId, signValue, new Interface.OnUserCommentResult() {
          @Override
          public void onUserCommentResult(int code, String signResult) {
            reply(result, api, code, signResult);
          }
        });
        break;
      case "pdfStamp":
        api.pdfStamp(keyId, signValue, new Interface.OnUserPDFStampResult() {
          @Override
          public void onUserPDFStampResult(int code, String accToken) {
            reply(result, api, code, accToken);
          }
        });
        break;
      // reset and fastReset report only a code, so their data is null.
      case "reset":
        api.reset(keyId, signValue, new Interface.OnUserResetResult() {
          @Override
          public void onUserResetResult(int code) {
            reply(result, api, code, null);
          }
        });
        break;
      case "fastReset":
        api.fastReset(keyId, signValue, new Interface.OnUserFastResetResult() {
          @Override
          public void onUserFastResetResult(int code) {
            reply(result, api, code, null);
          }
        });
        break;
      // Returns image bytes as data, in the same way as the stamp image calls.
      case "changeImage":
        api.changeImage(keyId, signValue, new Interface.OnGenChangeImgResult() {
          @Override
          public void onGenChangeImgResult(int code, byte[] image) {
            reply(result, api, code, image);
          }
        });
        break;
      case "change":
        api.change(keyId, signValue, new Interface.OnUserChangeResult() {
          @Override
          public void onUserChangeResult(int code) {
            reply(result, api, code, null);
          }
        });
        break;
      case "update":
        api.update(keyId, signValue, new Interface.OnUserUpdateResult() {
          @Override
          public void onUserUpdateResult(int code) {
            reply(result, api, code, null);
          }
        });
        break;
      // The company variants mirror the personal ones: tokens or result strings go back as data.
      case "corpLogin":
        api.corpLogin(keyId, signValue, new Interface.OnCompanyLoginResult() {
          @Override
          public void onCompanyLoginResult(int code, String accToken) {
            reply(result, api, code, accToken);
          }
        });
        break;
      case "corpSign":
        api.corpSign(keyId, signValue, new Interface.OnCompanySignResult() {
          @Override
          public void onCompanySignResult(int code, String signResult) {
            reply(result, api, code, signResult);
          }
        });
        break;
      case "corpStamp":
        api.corpStamp(keyId, signValue, new Interface.OnCompanyStampResult() {
          @Override
          public void onCompanyStampResult(int code, String signResult) {
            reply(result, api, code, signResult);
          }
        });
        break;
      case "corpPdfStamp":
        api.corpPdfStamp(keyId, signValue, new Interface.OnCompanyPDFStampResult() {
          @Override
          public void onCompanyPDFStampResult(int code, String accToken) {
            reply(result, api, code, accToken);
          }
        });
        break;
      // Answered synchronously because signInfo returns directly, so the code is fixed at 0 and
      // the message is the one for 0. valueOf throws IllegalArgumentException for an infoType name
      // InfoType does not have, and NullPointerException for a missing one. Neither is caught
      // here.
      case "signInfo":
        String info = api.signInfo(InfoType.valueOf(call.argument("infoType")),
            call.argument("signResult"));
        reply(result, api, 0, info);
        break;
      // Unknown method names are left unanswered by the client and reported as not implemented.
      default:
        result.notImplemented();
    }
  }

  /**
   * Builds the map the Dart side receives, with data that may be null, a String or a byte array.
   * The message comes from the client passed in, not from the field, so it still resolves after
   * setActivity has cleared keyApi.
   */
  private void reply(MethodChannel.Result result, BaseKeyApi api, int code, Object data) {
    Map<String, Object> map = new HashMap<>();
    map.put("code", code);
    map.put("message", api.errorMessage(code));
    map.put("data", data);
    // Always reported through success, even for a nonzero code, so the Dart side must check "code"
    // to tell failure from success.
    result.success(map);
  }
}

/*
 * Runs PIN and fingerprint entry for a stored key in five modes: generate, sign, modify, delete
 * and decrypt. A start method records the mode, key id and data, then opens either the fingerprint
 * popup or the PIN keyboard popup over the activity. The keyboard's completion listener turns the
 * typed string into a PIN and hands it to PinStore, which answers through the onPin callbacks;
 * FingerprintHelper answers through the onFingerprint callbacks. Both paths end in a KeyCallback
 * result picked by the current mode, and a wrong-PIN result first sends a lock-state request to
 * the key server. setResultListener must be called before any start method, because those methods
 * and the callbacks call the listener directly.
 */
package cn.veltanix.mobile.key.api.keymgr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.veltanix.mobile.key.api.callback.KeyCallback;
import cn.veltanix.mobile.key.api.callback.PinCallback;
import cn.veltanix.mobile.key.api.view.PasswordKeyboardView;
import cn.veltanix.mobile.key.api.view.ShakeAnimator;
import cn.veltanix.mobile.key.config.DeviceInfoHelper;
import cn.veltanix.mobile.key.sdk.R;
import cn.veltanix.mobile.key.sdk.httpEntity.LockStateReq;
import cn.veltanix.mobile.key.sdk.httpEntity.LockStateRes;
import cn.veltanix.mobile.key.sdk.httpUtils.ResponseDialogCallback;
import cn.veltanix.mobile.key.sdk.httpUtils.ResponseInfo;
import cn.veltanix.mobile.key.sdk.util.JsonUtils;
import cn.veltanix.mobile.key.utils.CryptoUtils;
import cn.veltanix.mobile.key.utils.SecureFileStore;
import cn.veltanix.okgo.OkGo;
import cn.veltanix.okgo.model.HttpParams;
import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * PinController is used to control the pin.
 * <p>
 * 安全密码控件控制类。
 */
public class PinController implements PinCallback, FingerprintHelper.FingerprintCallback {

    /**
     *
     * 密码控件当前模式
     */
    private enum PinMode {
        /**
         * The current mode is the one switch that onComplete, dispatchCancel, requestLock and the
         * fingerprint callbacks read to choose their branch and which KeyCallback method to call.
         * Each start method sets it before opening a popup, so a mode stays in force until the
         * next start call.
         */
        GENERATE, SIGNATURE, MODIFY, DELETE, DECRYPT
    }

    /**
     * 密码控件当前的模式
     */
    private PinMode mode = PinMode.SIGNATURE;
    /**
     * 密钥数据存取类
     */
    private PinStore pinStore;
    /**
     * 提示框（窗口）
     */
    private PopupWindow popupWindow;
    /**
     * 结果监听器
     */
    private KeyCallback resultListener;
    /**
     * 指纹辅助类
     */
    private FingerprintHelper fingerprintHelper;
    /**
     * 用户配置信息
     */
    private KeyServerSettings uiConfig;
    /**
     * 上下文
     */
    private Activity activity;
    /**
     * 设备系统级别，为 0 时启用指纹
     */
    private int androidLevel;
    /**
     * 设备信息配置类
     */
    private DeviceInfoHelper deviceInfoHelper;

    /**
     * 是否开启指纹强验证模式
     */
    private boolean fingerprintStrict = false;
    /**
     * 安全存储类
     */
    private SecureFileStore store;
    /**
     * 待签名或待解密数据
     */
    private byte[] data;
    /**
     *
     * 密钥id
     */
    private String keyId;
    /**
     * 额外提示数据
     */
    private byte[] infoData = new byte[0];

    /**
     * 第一次输入口令的摘要
     */
    private String firstPinHash = null;
    /**
     * 口令验证标志
     */
    private boolean oldPinVerified = false;
    /**
     * 验证失败次数
     */
    private int failCount = 0;
    /**
     * 是否认证状态
     */
    private boolean verified = false;
    /**
     * 时长（毫秒）
     */
    private long timeoutMillis = 7200000;
    /**
     * 设置新口令密码提示语
     */
    private final String setPinTip = "请设置手机盾口令密码";
    /**
     * 确认当前口令密码
     */
    private final String confirmPinTip = "请再次输入口令密码确认";
    /**
     * 两次口令密码不一致
     */
    private final String pinMismatchTip = "两次口令密码不一致，请重新设置";
    /**
     * 输入口令密码 当前口令密码
     */
    private final String inputPinTip = "请输入手机盾口令密码";
    /**
     * 口令密码错误频繁
     */
    private final String pinLockTip = "口令密码输入错误，再输错N次将被锁定";
    /**
     * 设置新口令密码提示语 hint
     */
    private final String setPinHint = "请设置手机盾口令密码";
    /**
     * 确认当前口令密码 hint
     */
    private final String confirmPinHint = "请再次输入口令密码确认";
    /**
     * 新旧口令密码不能一样 提示语
     */
    private final String samePinTip = "新旧口令密码不能一样";
    /**
     * 两次口令密码不一致， hint
     */
    private final String pinMismatchHint = "两次口令密码不一致，请重新设置";
    /**
     * 指纹验证失败
     */
    private final String fingerprintFailTip = "指纹验证失败";
    /**
     * 请验证您的指纹
     */
    private final String verifyFingerTip = "请验证您的指纹";
    /**
     * 您开启了指纹强验证，请务必验证指纹
     */
    private final String fingerStrongTip = "您开启了指纹强验证，请务必验证指纹";
    /**
     * 您开启了指纹强验证，将不能通过口令密码验证
     */
    private final String fingerStrongNoPinTip = "您开启了指纹强验证，将不能通过口令密码验证";
    /**
     * 显示提示语
     */
    private TextView tipView;
    /**
     * 旧口令密码
     */
    private final String oldPwdKeyName = "SEC_UI_OLDPWD";
    /**
     * 指纹选项密钥ID
     */
    private final String useFingerKeyName = "SEC_UI_USEFINGER";

    /**
     * 构造函数
     *
     * @param context context
     * @param uiConfig user config
     */
    protected PinController(Context context, KeyServerSettings uiConfig) {
        // PinStore does the key work. Registering this object as its callback sends every PinStore
        // result back into onPinGenerated, onPinSigned, onPinModified, onPinDeleted or
        // onPinDecrypted.
        pinStore = new PinStore(context);
        pinStore.setPinCallback(this);
        this.uiConfig = uiConfig;
        deviceInfoHelper = DeviceInfoHelper.getInstance(context);
        androidLevel = deviceInfoHelper.getAndroidLevel();
        // Fingerprint support is created only when the device level is 0. Every fingerprint path
        // must check androidLevel first.
        if (androidLevel == DeviceInfoHelper.LEVEL_MARSHMALLOW) {
            // When this branch is skipped, fingerprintHelper stays null, and any call on it would
            // throw.
            fingerprintHelper = new FingerprintHelper(context);
            fingerprintHelper.setFingerprintCallback(this);
        }
        store = SecureFileStore.getInstance(context);
        // The context must be an Activity, or this cast throws ClassCastException. Both popups
        // need its window and decor view to anchor themselves.
        activity = (Activity) context;
        verified = false;
    }

    /**
     * 获取窗口可见区域的顶部位置（状态栏高度）
     *
     * @param activity activity
     * @return  顶部位置
     */
    private int getVisibleTop(Activity activity) {
        // Fills frame with the visible part of the decor view. Its top edge sits just below the
        // status bar, so it equals the status bar height when the window starts at the top of the
        // screen.
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * Reads the default display's height in pixels, which the popups use to size the HTML info
     * view. For example, a 1920-pixel-high display gives a web view 640 pixels high.
     */
    private int getScreenHeight(Activity activity) {
        return ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * Gives the display height from the resource display metrics instead of from the WindowManager
     * display.
     */
    private int getMetricsHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 按当前模式通知用户取消
     */
    private void dispatchCancel() {
        // Sends the same cancel code to whichever KeyCallback method matches the current mode.
        // Both popups' close controls and the fingerprint popup's cancel button report through
        // here.
        if (mode == PinMode.GENERATE) {
            resultListener.onGenerateResult(135701);
        } else if (mode == PinMode.SIGNATURE) {
            resultListener.onSignResult(135701, null);
        } else if (mode == PinMode.MODIFY) {
            resultListener.onModifyResult(135701);
        } else if (mode == PinMode.DECRYPT) {
            resultListener.onDecryptResult(135701, null);
        } else if (mode == PinMode.DELETE) {
            resultListener.onDeleteResult(135701);
        }
    }

    /**
     * 关闭指纹识别弹窗并取消指纹识别
     */
    private void dismissFingerprintPopup() {
        // Stops fingerprint listening before closing the popup, so a match cannot arrive after the
        // user has left. Nothing happens unless a popup is showing, and fingerprintHelper must be
        // non-null whenever this runs with a popup open.
        if (popupWindow != null && popupWindow.isShowing()) {
            fingerprintHelper.cancel();
            popupWindow.dismiss();
        }
    }

    /**
     * 关闭弹窗
     */
    private void dismissPopup() {
        // Closes whichever popup is showing without touching fingerprint listening. The PinStore
        // callbacks use it to take down the keyboard once a result arrives.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Builds and shows the fingerprint popup with the given prompt. Only one popup exists at a
     * time: the field is replaced, and any old one is dismissed first. Nothing is shown if reset
     * has cleared activity.
     */
    private void showFingerprintPopup(String tipString) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (activity != null) {
            // The digit buttons in this layout only get the configured background; no click
            // handling is attached to them here.
            View view = LayoutInflater.from(activity).inflate(R.layout.custom_key_print, null);
            popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.trust_keyboard_anim);
            Button buttonCancel = (Button) view.findViewById(R.id.key_print_btn_cancel);
            ImageView imageViewClose = (ImageView) view.findViewById(R.id.key_print_imageView_close);
            Button buttonPwd = (Button) view.findViewById(R.id.key_print_btn_enterPwd);
            Button num0 = (Button) view.findViewById(R.id.key_enter_btn_num0);
            Button num1 = (Button) view.findViewById(R.id.key_enter_btn_num1);
            Button num2 = (Button) view.findViewById(R.id.key_enter_btn_num2);
            Button num3 = (Button) view.findViewById(R.id.key_enter_btn_num3);
            Button num4 = (Button) view.findViewById(R.id.key_enter_btn_num4);
            Button num5 = (Button) view.findViewById(R.id.key_enter_btn_num5);
            Button num6 = (Button) view.findViewById(R.id.key_enter_btn_num6);
            Button num7 = (Button) view.findViewById(R.id.key_enter_btn_num7);
            Button num8 = (Button) view.findViewById(R.id.key_enter_btn_num8);
            Button num9 = (Button) view.findViewById(R.id.key_enter_btn_num9);

            applyButtonBackground(num0);
            applyButtonBackground(num1);
            applyButtonBackground(num2);
            applyButtonBackground(num3);
            applyButtonBackground(num4);
            applyButtonBackground(num5);
            applyButtonBackground(num6);
            applyButtonBackground(num7);
            applyButtonBackground(num8);
            applyButtonBackground(num9);

            // tipView keeps pointing at this popup's prompt after it closes, because the keyboard
            // popup uses its own local TextView. That lets onFingerprintFailed and
            // onFingerprintHelp update the fingerprint prompt while it is up.
            tipView = (TextView) view.findViewById(R.id.key_print_txtView_tipMsg);
            final TextView textViewShowInfo = (TextView) view.findViewById(R.id.key_print_txtView_showInfo);
            final WebView webViewShowInfo = (WebView) view.findViewById(R.id.key_print_webView_showInfo);
            tipView.setText(tipString);
            // infoData is the extra message passed to startGenerate or startSign. startDelete,
            // startModify and startDecrypt set it to null, which hides both info views.
            if (infoData == null || infoData.length == 0) {
                webViewShowInfo.setVisibility(View.GONE);
                textViewShowInfo.setVisibility(View.GONE);
            } else {
                // The bytes are decoded with the platform default charset. Text containing
                // "html>", such as "<html><body>Pay 100</body></html>", goes to the WebView; plain
                // text such as "Pay 100" goes to the TextView.
                final String showInfo = new String(infoData);
                if (!showInfo.contains("html>")) {
                    //显示文本
                    textViewShowInfo.setText(showInfo);
                    //隐藏网页
                    webViewShowInfo.setVisibility(View.GONE);
                    textViewShowInfo.setVisibility(View.VISIBLE);

                } else {
                    // The web view is set to a third of the display height and kept above the
                    // keyboard layout, so long HTML scrolls inside it instead of pushing the
                    // keyboard down.
                    int screenHeight = getScreenHeight(activity);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(webViewShowInfo.getLayoutParams());
                    //网页高度取屏幕高度的三分之一
                    layoutParams.height = screenHeight / 3;

                    layoutParams.addRule(RelativeLayout.ABOVE, R.id.key_print_layout_keyboard);
                    webViewShowInfo.setLayoutParams(layoutParams);
                    //显示网页，隐藏文本
                    webViewShowInfo.loadDataWithBaseURL(null, showInfo, "text/html", "utf-8", null);
                    webViewShowInfo.setVisibility(View.VISIBLE);
                    textViewShowInfo.setVisibility(View.GONE);
                }
            }

            // The cancel button and the close icon share this listener: both stop fingerprint
            // listening, close the popup and report a cancel for the current mode.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissFingerprintPopup();
                    dispatchCancel();

                }
            };
            //设置按键监听

            //取消按钮
            buttonCancel.setOnClickListener(listener);
            buttonPwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In strict fingerprint mode the switch to PIN entry is refused, and the
                    // prompt explains why instead.
                    if (!fingerprintStrict) {
                        dismissFingerprintPopup();
                        showKeyboardPopup(inputPinTip);
                    } else {
                        tipView.setText(fingerStrongNoPinTip);
                    }
                }
            });
            //关闭按钮
            imageViewClose.setOnClickListener(listener);

            // The popup is created focusable and ignores outside touches, so the user must finish,
            // cancel or close it. It is anchored to the bottom of the activity's decor view.
            popupWindow.setOutsideTouchable(false);
            View rootview = activity.getWindow().getDecorView();
            popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Builds and shows the PIN keyboard popup with the given prompt. Multi-step flows (set,
     * confirm, re-enter) call this again from inside the completion listener, each call replacing
     * the previous popup. Nothing is shown once activity is null.
     */
    private void showKeyboardPopup(String tipString) {
        //若已有弹出窗则关闭
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (activity != null) {
            // The keyboard view supplies both the digit layout and the entered string, which it
            // returns through getTotalNum when onComplete fires.
            final PasswordKeyboardView passwordKeyboardView = new PasswordKeyboardView(activity);
            //创建弹出框
            popupWindow = new PopupWindow(passwordKeyboardView,
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.trust_keyboard_anim);
            Button buttonCancel = (Button) passwordKeyboardView.findViewById(R.id.key_enter_btn_num11);
            ImageView imageViewClose = (ImageView) passwordKeyboardView.findViewById(R.id.key_enter_imageView_close);
            Button num0 = (Button) passwordKeyboardView.findViewById(R.id.key_enter_btn_num0);
            Button num1 = (Button) passwordKeyboardView.findViewById(R.id.key_enter_btn_num1);
            Button num2 = (Button) passwordKeyboardView.findViewById(R.id.key_enter_btn_num2);
            Button num3 = (Button) passwordKeyboardView.findViewById(R.id.key_enter_btn_num3);
            Button num4 = (Button) passwordKeyboardView.findViewById(R.id.key_enter_btn_num4);
            Button num5 = (Button) passwordKeyboardView.findViewById(R.id.key_enter_btn_num5);
            Button num6 = (Button) passwordKeyboardView.findViewById(R.id.key_enter_btn_num6);
            Button num7 = (Button) passwordKeyboardView.findViewById(R.id.key_enter_btn_num7);
            Button num8 = (Button) passwordKeyboardView.findViewById(R.id.key_enter_btn_num8);
            Button num9 = (Button) passwordKeyboardView.findViewById(R.id.key_enter_btn_num9);

            applyButtonBackground(num0);
            applyButtonBackground(num1);
            applyButtonBackground(num2);
            applyButtonBackground(num3);
            applyButtonBackground(num4);
            applyButtonBackground(num5);
            applyButtonBackground(num6);
            applyButtonBackground(num7);
            applyButtonBackground(num8);
            applyButtonBackground(num9);

            TextView tipText = (TextView) passwordKeyboardView.findViewById(R.id.key_enter_textView_tipMsg);
            final TextView textViewShowInfo = (TextView) passwordKeyboardView.findViewById(R.id.key_enter_textView_showInfo);
            final WebView webViewShowInfo = (WebView) passwordKeyboardView.findViewById(R.id.key_enter_webView_showInfo);
            tipText.setText(tipString);

            if (infoData == null || infoData.length == 0) {
                webViewShowInfo.setVisibility(View.GONE);
                textViewShowInfo.setVisibility(View.GONE);
            } else {
                final String showInfo = new String(infoData);
                if (!showInfo.contains("html>")) {
                    //显示文本
                    textViewShowInfo.setText(showInfo);
                    //隐藏网页
                    webViewShowInfo.setVisibility(View.GONE);
                    textViewShowInfo.setVisibility(View.VISIBLE);

                } else {

                    int screenHeight = getScreenHeight(activity);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(webViewShowInfo.getLayoutParams());
                    //网页高度取屏幕高度的三分之一
                    layoutParams.height = screenHeight / 3;

                    layoutParams.addRule(RelativeLayout.ABOVE, R.id.key_enter_layout_keyboard);
                    webViewShowInfo.setLayoutParams(layoutParams);
                    //显示网页，隐藏文本
                    webViewShowInfo.loadDataWithBaseURL(null, showInfo, "text/html", "utf-8", null);
                    webViewShowInfo.setVisibility(View.VISIBLE);
                    textViewShowInfo.setVisibility(View.GONE);
                }
            }

            // The listener is attached to both the key_enter_btn_num11 button and the close icon,
            // but the id test lets only the close icon dismiss the popup and report a cancel.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //只有关闭按钮取消操作
                    if (v.getId() != R.id.key_enter_btn_num11 && v.getId() == R.id.key_enter_imageView_close) {
                        dismissPopup();
                        dispatchCancel();
                    }
                }
            };
            buttonCancel.setOnClickListener(listener);
            imageViewClose.setOnClickListener(listener);
            // onComplete fires when the keyboard finishes an entry, and this is where every
            // PIN-entry mode does its work. Each call may open a fresh keyboard popup for the next
            // step.
            passwordKeyboardView.setOnCompleteResultListener(new PasswordKeyboardView.OnCompleteListener() {
                @Override
                public void onComplete() {
                    // After reset clears resultListener, completed entries are dropped.
                    if (resultListener == null) {
                        return;
                    }
                    if (mode == PinMode.GENERATE) {
                        String totalNum = passwordKeyboardView.getTotalNum();
                        // Takes six characters from the keyboard string at fixed positions: 0, 6,
                        // 9, 2 + len/2, (9 + len)/2 and len - 1. For a 12-character string that is
                        // positions 0, 6, 9, 8, 10 and 11. The string must be at least 10
                        // characters long, or charAt throws.
                        String pin = (new StringBuilder()).append(totalNum.charAt(0)).append(totalNum.charAt(6)).append(totalNum.charAt(3 * (2 + 1))).append(totalNum.charAt(2 + totalNum.length() / 2)).append(totalNum.charAt((9 + totalNum.length()) / 2)).append(totalNum.charAt(totalNum.length() - 1)).toString();
                        // The first entry only stores its MD5 and asks for confirmation. The
                        // second is compared against it, so firstPinHash carries the state between
                        // the two keyboard popups.
                        if (firstPinHash == null || "".equals(firstPinHash)) {
                            firstPinHash = CryptoUtils.md5(pin);
                            showKeyboardPopup(confirmPinTip);
                        } else {
                            if (CryptoUtils.md5(pin) == firstPinHash
                                    || CryptoUtils.md5(pin).equals(firstPinHash)) {
                                // The strict flag from startGenerate tells PinStore whether the
                                // new key is created in strict fingerprint form; the result
                                // returns through onPinGenerated.
                                if (fingerprintStrict) {
                                    pinStore.generateKey(keyId, pin, true);
                                } else {
                                    pinStore.generateKey(keyId, pin, false);
                                }
                            } else {
                                showKeyboardPopup(pinMismatchTip);
                            }
                            // Clearing the hash after both a match and a mismatch means the entry
                            // after a mismatch is treated as a new first entry.
                            firstPinHash = null;
                        }
                    } else if (mode == PinMode.SIGNATURE) {
                        // Signing needs one entry; PinStore verifies the PIN and signs data, then
                        // answers through onPinSigned.
                        String totalNum = passwordKeyboardView.getTotalNum();
                        String pin = (new StringBuilder()).append(totalNum.charAt(0)).append(totalNum.charAt(6)).append(totalNum.charAt(3 * (2 + 1))).append(totalNum.charAt(2 + totalNum.length() / 2)).append(totalNum.charAt((9 + totalNum.length()) / 2)).append(totalNum.charAt(totalNum.length() - 1)).toString();
                        pinStore.sign(keyId, pin, data);
                    } else if (mode == PinMode.DELETE) {
                        String totalNum = passwordKeyboardView.getTotalNum();
                        String pin = (new StringBuilder()).append(totalNum.charAt(0)).append(totalNum.charAt(6)).append(totalNum.charAt(3 * (2 + 1))).append(totalNum.charAt(2 + totalNum.length() / 2)).append(totalNum.charAt((9 + totalNum.length()) / 2)).append(totalNum.charAt(totalNum.length() - 1)).toString();
                        pinStore.deleteKey(keyId, pin);
                    } else if (mode == PinMode.MODIFY) {
                        String totalNum = passwordKeyboardView.getTotalNum();
                        String pin = (new StringBuilder()).append(totalNum.charAt(0)).append(totalNum.charAt(6)).append(totalNum.charAt(3 * (2 + 1))).append(totalNum.charAt(2 + totalNum.length() / 2)).append(totalNum.charAt((9 + totalNum.length()) / 2)).append(totalNum.charAt(totalNum.length() - 1)).toString();
                        // Modify runs in three stages. First the old PIN is checked, then the new
                        // PIN is entered, then it is confirmed. oldPinVerified and firstPinHash
                        // together mark which stage this entry belongs to.
                        if (firstPinHash == null || "".equals(firstPinHash)) {//第一次，旧口令
                            if (!oldPinVerified) {
                                // A wrong old PIN goes through onPinModified with the wrong-PIN
                                // code, which starts the lock-state request instead of reporting
                                // straight away.
                                oldPinVerified = pinStore.matchesPin(pin, keyId);
                                if (!oldPinVerified) {
                                    onPinModified(135004, null, null);
                                } else {//验证过用于下一步的解密
                                    // The verified old PIN is encrypted with the device key and
                                    // stored under the key id, because PinStore.modifyPin needs it
                                    // again at the confirm stage, after several popups.
                                    try {
                                        store.put(oldPwdKeyName + keyId, store.encryptWithDeviceKey(pin));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        //记录失败
                                        onPinModified(135002, null, null);
                                        return;
                                    }
                                    // Once the old PIN checks out, a type 3 lock request is sent
                                    // to the server. Its success response is not acted on, but a
                                    // network error reports a modify failure.
                                    requestScanLock(keyId);
                                    showKeyboardPopup(setPinTip);
                                }
                            } else {
                                // A new PIN that still matches the current one is rejected with a
                                // prompt, and the flow stays at the new-PIN stage.
                                if (pinStore.matchesPin(pin, keyId)) {
                                    showKeyboardPopup(samePinTip);
                                } else {
                                    firstPinHash = CryptoUtils.md5(pin);
                                    showKeyboardPopup(confirmPinTip);
                                }
                            }
                        } else {
                            if (CryptoUtils.md5(pin) == firstPinHash
                                    || CryptoUtils.md5(pin).equals(firstPinHash)) {
                                // Reads back the old PIN saved at the first stage and decrypts it
                                // with the device key. PinStore.modifyPin then re-protects the key
                                // under the new PIN and answers through onPinModified.
                                try {
                                    String strPin = store.get(oldPwdKeyName + keyId);
                                    String decryptPin = store.decryptWithDeviceKey(strPin);
                                    pinStore.modifyPin(keyId, decryptPin, pin);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    //记录失败
                                    onPinModified(135002, null, null);
                                }
                            } else {
                                // A confirm mismatch prompts again. Because oldPinVerified stays
                                // true and the hash is cleared below, the next entry is taken as a
                                // new PIN, not as the old one.
                                showKeyboardPopup(pinMismatchTip);
                            }
                            firstPinHash = null;
                        }
                    } else if (mode == PinMode.DECRYPT) {
                        // Decryption needs one entry. PinStore decrypts data with the key and
                        // answers through onPinDecrypted.
                        String totalNum = passwordKeyboardView.getTotalNum();
                        String pin = (new StringBuilder()).append(totalNum.charAt(0)).append(totalNum.charAt(6)).append(totalNum.charAt(3 * (2 + 1))).append(totalNum.charAt(2 + totalNum.length() / 2)).append(totalNum.charAt((9 + totalNum.length()) / 2)).append(totalNum.charAt(totalNum.length() - 1)).toString();
                        pinStore.decrypt(keyId, pin, data);
                    }

                }
            });

            popupWindow.setOutsideTouchable(false);
            View rootview = activity.getWindow().getDecorView();
            popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 锁定密钥
     *
     * @param keyId keyId
     */
    private void requestLock(String keyId) {
        // Runs after PinStore reports a wrong PIN. It asks the server for the key's lock state
        // (type 2) and turns the answer into either a locked result for the current mode or a new
        // PIN prompt that shows the attempts left.
        try {
            // 表单字段
            final LockStateReq req = new LockStateReq();
            // The server key id is the 32 characters that follow a prefix as long as Build.SERIAL.
            // With an 8-character serial, characters 8 to 39 are sent. A shorter keyId throws, and
            // the outer catch only prints it, so no result is reported.
            req.keyId = keyId.substring(Build.SERIAL.length(), Build.SERIAL.length() + 32);
            req.type = 2;

            String json = JsonUtils.toJson(req);
            RequestBody body = RequestBody.create(HttpParams.MEDIA_TYPE_JSON, json);
            //http请求
            OkGo.<ResponseInfo<LockStateRes>>post(uiConfig.getServerUrl() + "/sdk/key/lock")
                    .tag("tag_lockKey")
                    .requestBody(body)
                    .execute(new ResponseDialogCallback<ResponseInfo<LockStateRes>>(activity) {
                        @Override
                        public void onSuccess(ResponseInfo<LockStateRes> data, Call call, Response response) {
                            super.onSuccess(data, call, response);
                            // 810000 is the only server code treated as a usable answer. Any other
                            // code is passed to the listener unchanged, and a null response throws
                            // on data.errorCode in the else branch.
                            if (data != null && data.errorCode == 810000) {

                                LockStateRes res = data.getData();
                                // lockState "1" ends the operation with the locked code. GENERATE
                                // falls through the default case with no result, since generation
                                // never calls this.
                                if (res != null && res.lockState != null && res.lockState.equals("1")) {
                                    switch (mode) {
                                        case SIGNATURE:
                                            resultListener.onSignResult(135006, null);
                                            break;
                                        case MODIFY:
                                            resultListener.onModifyResult(135006);
                                            break;
                                        case DELETE:
                                            resultListener.onDeleteResult(135006);
                                            break;
                                        case DECRYPT:
                                            resultListener.onDecryptResult(135006, null);
                                            break;
                                        default:

                                            break;

                                    }
                                } else {
                                    // The server's remaining count replaces the N in the lock tip.
                                    // For example, remainTime "3" turns the tip into a warning
                                    // that three more wrong entries lock the key. The keyboard
                                    // reopens for another try.
                                    showKeyboardPopup(pinLockTip.replace("N", res.remainTime));
                                }

                            } else {
                                switch (mode) {
                                    case SIGNATURE:
                                        resultListener.onSignResult(data.errorCode, null);
                                        break;
                                    case MODIFY:
                                        resultListener.onModifyResult(data.errorCode);
                                        break;
                                    case DELETE:
                                        resultListener.onDeleteResult(data.errorCode);
                                        break;
                                    case DECRYPT:
                                        resultListener.onDecryptResult(data.errorCode, null);
                                        break;
                                    default:

                                        break;

                                }
                            }

                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // A failed request ends the current mode with the network-error code,
                            // so the caller always hears back even when the server cannot be
                            // reached.
                            switch (mode) {
                                case SIGNATURE:
                                    resultListener.onSignResult(135007, null);

                                    break;
                                case MODIFY:
                                    resultListener.onModifyResult(135007);
                                    break;
                                case DELETE:
                                    resultListener.onDeleteResult(135007);
                                    break;
                                case DECRYPT:
                                    resultListener.onDecryptResult(135007, null);
                                    break;
                                default:

                                    break;

                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 服务器锁定解锁密钥
     *
     * @param keyId keyId
     */
    private void requestScanLock(String keyId) {
        // Sent at the modify stage once the old PIN is verified. It is a type 3 lock request
        // signed with a digest built from the scan secret stored on the device.
        try {
            // 表单字段
            final LockStateReq req = new LockStateReq();
            req.keyId = keyId.substring(Build.SERIAL.length(), Build.SERIAL.length() + 32);
            req.type = 3;
            // The digest comes from the request's own fields and the stored scan secret. If the
            // secret is missing, what calculateDigest does with it decides the outcome.
            String scanSecret = store.get("STORE_KEY_SCAN_SECRET");
            req.signDigest = req.calculateDigest(scanSecret);


            String json = JsonUtils.toJson(req);
            RequestBody body = RequestBody.create(HttpParams.MEDIA_TYPE_JSON, json);
            //http请求
            OkGo.<ResponseInfo<LockStateRes>>post(uiConfig.getServerUrl() + "/sdk/key/lock")
                    .tag("tag_lockKey")
                    .requestBody(body)
                    .execute(new ResponseDialogCallback<ResponseInfo<LockStateRes>>(activity) {
                        @Override
                        public void onSuccess(ResponseInfo<LockStateRes> data, Call call, Response response) {
                            super.onSuccess(data, call, response);
                            // The success response is read but not acted on, so the modify flow
                            // continues whatever the server answers.
                            if (data != null) {
                                int errorCode = data.errorCode;
                            }
                        }

                        // A network failure here reports onModifyResult directly. By then the
                        // keyboard has already been reopened for the new PIN.
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            e.printStackTrace();
                            resultListener.onModifyResult(135007);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 验证口令密码
     *
     * @param strPin 当前口令密码
     * @param keyId  密钥id
     * @return 校验结果
     */
    public int checkPin(String strPin, String keyId) {
        // Delegates straight to PinStore and returns its code without opening any popup or
        // changing controller state.
        return pinStore.verifyPin(strPin, keyId);
    }

    @Override
    public void onFingerprintFailed() {
        // Failed fingerprint matches only update the fingerprint popup's prompt. FingerprintHelper
        // keeps listening, so the user can try again without a new call.
        if (resultListener == null) {
            return;
        }
        if (tipView != null) {
            tipView.setText(fingerprintFailTip);
            // The prompt shakes for one second. The Handler stops the animator after the same
            // delay, which ensures the animation ends even though repeat is off.
            final ShakeAnimator sh = ShakeAnimator.with(tipView).range(0, 6).repeat(false).duration(1000).start();
            // This Handler binds to the looper of the calling thread, so this callback must arrive
            // on a thread that has one, such as the main thread.
            Handler mHandler = new Handler();
            final Runnable myRun = new Runnable() {
                @Override
                public void run() {
                    sh.stop();
                }
            };
            mHandler.postDelayed(myRun, 1000);
        }
    }

    @Override
    public void onPinGenerated(int code, String keyId) {
        // The popup is closed before the result is reported, so the caller can open its own UI
        // from the callback.
        dismissPopup();
        resultListener.onGenerateResult(code);
    }

    @Override
    public void onPinSigned(int code, byte[] bytes) {
        // A wrong PIN does not reach the caller here. requestLock reports either the lock state or
        // a retry prompt once the server answers.
        if (code == 135004) {
            dismissPopup();
            requestLock(keyId);
        } else {
            // A code of 0 marks the controller as verified, which is the condition getPublicKey
            // checks.
            if (code == 0) {
                verified = true;
            }
            dismissPopup();
            resultListener.onSignResult(code, bytes);
        }
    }

    @Override
    public void onPinModified(int code, byte[] bytes, byte[] data) {
        // The modify result follows the same rule as signing: the wrong-PIN code goes to the
        // server lock check, and anything else is reported after closing the popup.
        if (code == 135004) {
            dismissPopup();
            requestLock(keyId);
        } else {
            if (code == 0) {
                verified = true;
            }
            dismissPopup();
            resultListener.onModifyResult(code);
        }
    }

    @Override
    public void onFingerprintSucceeded(FingerprintManager.AuthenticationResult result) {
        if (resultListener == null) {
            return;
        }
        // The CryptoObject here is the one created in startSign or startDecrypt, so it already
        // holds a Signature or Cipher unlocked by the fingerprint. Which one is used depends on
        // the mode.
        if (mode == PinMode.SIGNATURE) {
            // For signing, startSign requested the CryptoObject with type 0, so getSignature
            // returns the initialised Signature.
            Signature signature = result.getCryptoObject().getSignature();
            if ("".equals(data)) {
                resultListener.onSignResult(135503, null);
                return;
            }
            if (data == null) {
                resultListener.onSignResult(135503, null);
                return;
            }
            try {
                // The whole data array is fed in before sign(). A SignatureException is reported
                // with its own code instead of being thrown.
                signature.update(data);
                byte[] signValue = signature.sign();
                verified = true;
                resultListener.onSignResult(0, signValue);
            } catch (SignatureException e) {
                e.printStackTrace();
                resultListener.onSignResult(135504, null);
            }
            // The fingerprint popup closes only after the result has been sent. The early returns
            // above leave it in place.
            dismissFingerprintPopup();
        }
        if (mode == PinMode.DECRYPT) {
            // For decryption, startDecrypt requested the CryptoObject with type 1, so getCipher
            // returns the initialised Cipher.
            Cipher cipher = result.getCryptoObject().getCipher();
            if ("".equals(data)) {
                resultListener.onDecryptResult(135503, null);
                return;
            }
            if (data == null) {
                resultListener.onDecryptResult(135503, null);
                return;
            }
            try {
                // doFinal decrypts data in one call. Padding and block-size failures both map to
                // the same decrypt-error code.
                byte[] decryptedData = cipher.doFinal(data);
                verified = true;
                resultListener.onDecryptResult(0, decryptedData);
            } catch (BadPaddingException e) {
                e.printStackTrace();
                resultListener.onDecryptResult(135604, null);
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                resultListener.onDecryptResult(135604, null);
            }
            dismissFingerprintPopup();
        }
    }


    void applyButtonBackground(Button b) {
        // Applies the configured background only when one is set; otherwise the layout's own
        // background stays. setBackground exists from API 16 on, and older devices use
        // setBackgroundDrawable.
        if (uiConfig != null && uiConfig.getButtonBackground() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                b.setBackground(uiConfig.getButtonBackground());
            } else {
                b.setBackgroundDrawable(uiConfig.getButtonBackground());
            }
        }
    }

    /**
     * 设置结果监听器
     *
     * @param resultListener 结果监听器
     */
    public void setResultListener(KeyCallback resultListener) {
        // Must be set before any start method, because results are sent to it directly, and reset
        // sets it back to null.
        this.resultListener = resultListener;
    }

    /**
     * 生成密钥，并保存秘钥的指纹使用模式
     *
     * @param keyId  密钥Id
     * @param fingerMode  指纹使用模式
     * @param info 密钥生成时的补充警示信息，可以为空
     */
    protected void startGenerate(String keyId, int fingerMode, byte[] info) {
        // Clearing oldPinVerified and firstPinHash makes the first keyboard entry count as the
        // first of the set-and-confirm pair, even if an earlier flow was left halfway.
        mode = PinMode.GENERATE;
        infoData = info;
        this.keyId = keyId;
        oldPinVerified = false;
        firstPinHash = null;
        // Strict as in startSign: mode 0, or mode 1 where the helper reports strict support.
        fingerprintStrict = fingerMode == 0
                || (fingerMode == 1 && androidLevel == DeviceInfoHelper.LEVEL_MARSHMALLOW && fingerprintHelper.isStrictSupported());
        // Only modes 0 to 3 are accepted. The mode is saved under the key id before the keyboard
        // opens, so startSign and startDecrypt can later choose between fingerprint and PIN.
        if (fingerMode == 0 || fingerMode == 1 || fingerMode == 2 || fingerMode == 3) {
            try {
                store.put(useFingerKeyName + keyId, String.valueOf(fingerMode));
            } catch (Exception e) {
                e.printStackTrace();
                resultListener.onGenerateResult(135002);
                return;
            }
        } else {
            // Any other mode ends generation with an invalid-mode code, and no popup is shown.
            resultListener.onGenerateResult(135005);
            return;
        }
        // The popup asks for the new PIN. onComplete then drives the confirm step and the call to
        // PinStore.generateKey.
        showKeyboardPopup(setPinTip);
    }

    /**
     * 保存指纹模式
     *
     * @param keyId    密钥id
     * @param fingerMode 指纹模式
     * @return true:生效；false：不生效
     */
    protected boolean saveFingerprintMode(String keyId, int fingerMode) {
        // Applies the same 0 to 3 check as startGenerate but opens no UI. It returns false both
        // for an out-of-range mode and when the store write throws.
        if (fingerMode == 0 || fingerMode == 1 || fingerMode == 2 || fingerMode == 3) {
            try {
                store.put(useFingerKeyName + keyId, String.valueOf(fingerMode));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 校验签名
     *
     * @param keyId      密钥id
     * @param digest     摘要
     * @param signedData 签名数据
     * @return 校验结果
     */
    protected boolean verifySignature(String keyId, byte[] digest, byte[] signedData) {
        // Checks the signature against the public key PinStore holds for this key id, not against
        // a key supplied by the caller.
        byte[] puk = pinStore.getPublicKeyBytes(keyId);
        return CryptoUtils.verifySignature(puk, digest, signedData);//手机内的公钥
    }

    /**
     * 获取公钥
     *
     * @param keyId 密钥id
     * @return 公钥值
     */
    protected byte[] getPinKey(String keyId) {
        // Returns PinStore's raw public key bytes without the verified check that getPublicKey
        // applies.
        return pinStore.getPublicKeyBytes(keyId);
    }

    /**
     * 加密数据
     *
     * @param strPin 当前口令密码
     * @param data   待加密数据
     * @return 加密后的数据
     */
    public byte[] encryptData(String strPin, byte[] data) {
        // Delegates to PinStore with the given PIN; no popup is involved and no state changes.
        return pinStore.encrypt(strPin, data);
    }


    /**
     * 重置当前密码控制器状态
     */
    public void reset() {
        // Dropping activity means later popups are never shown, and dropping resultListener makes
        // the completion and fingerprint callbacks return early. mode, infoData and verified are
        // left as they are.
        activity = null;
        deviceInfoHelper = null;
        androidLevel = 0;
        keyId = null;
        data = null;
        firstPinHash = null;
        oldPinVerified = false;
        resultListener = null;
        fingerprintHelper = null;
        popupWindow = null;
    }

    @Override
    public void onFingerprintError(int code, String message) {
        if (resultListener == null) {
            return;
        }
        // A cancel is ignored. A timeout or lockout falls back to PIN entry, but only in signing or
        // decrypting and only when strict fingerprint mode is off. In strict mode the popup closes
        // and the operation ends with the fingerprint-unusable code of its mode.
        if (FingerprintManager.FINGERPRINT_ERROR_CANCELED != code) {
            if (FingerprintManager.FINGERPRINT_ERROR_TIMEOUT == code || FingerprintManager.FINGERPRINT_ERROR_LOCKOUT == code) {
                // 切换到口令密码输入
                if (mode == PinMode.SIGNATURE) {
                    dismissFingerprintPopup();
                    if (!fingerprintStrict) {
                        showKeyboardPopup(inputPinTip);
                    } else {
                        resultListener.onSignResult(135502, null);
                    }
                }
                if (mode == PinMode.DECRYPT) {
                    dismissFingerprintPopup();
                    if (!fingerprintStrict) {
                        showKeyboardPopup(inputPinTip);
                    } else {
                        resultListener.onDecryptResult(135602, null);
                    }
                }
            }
        }
    }

    @Override
    public void onPinDeleted(int code, byte[] bytes) {
        // The keyboard is dismissed first. A wrong PIN then goes to the server lock check; any
        // other code is reported as the delete result.
        dismissPopup();
        // The delete flow never sets verified, even on success.
        if (code == 135004) {
            requestLock(keyId);
        } else {
            resultListener.onDeleteResult(code);
        }
    }

    /**
     * 删除密钥操作
     *
     * @param keyId 密钥id
     */
    protected void startDelete(String keyId) {
        // A missing key is reported at once with the not-found code, and no keyboard is opened.
        if (hasKey(keyId)) {
            mode = PinMode.DELETE;
            this.keyId = keyId;
            oldPinVerified = false;
            firstPinHash = null;
            infoData = null;
            showKeyboardPopup(inputPinTip);
        } else {
            // dismissPopup also closes a popup left over from an earlier operation.
            resultListener.onDeleteResult(135003);
            dismissPopup();
        }

    }

    /**
     * 解密数据
     *
     * @param keyId 密钥id
     * @param data  待解密数据
     */
    public void startDecrypt(String keyId, byte[] data) {
            // Unlike startSign, no hasKey check is made; a missing key is found later, by PinStore
            // or by getCryptoObject.
            mode = PinMode.DECRYPT;
            this.data = data;
            this.keyId= keyId;
            infoData = null;

        // -1 marks an unset fingerprint mode. It falls outside 0 to 3, so it ends in the
        // invalid-mode result below.
        int useFinger = -1;
        try {
            String strFinger = store.get(useFingerKeyName + keyId);
            if (strFinger == null || "".equals(strFinger)) {
                useFinger = -1;
            } else {
                // A stored value that is not a number makes Integer.valueOf throw. The catch
                // reports it with the same storage-error code as a failed read.
                useFinger = Integer.valueOf(strFinger);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultListener.onDecryptResult(135002, null);
            return;
        }
        // Mode 3 always uses the PIN. Modes 0 to 2 try the fingerprint first when the device level
        // allows it and FingerprintHelper reports it usable, and fall back to the keyboard
        // otherwise.
        if (useFinger == 0 || useFinger == 1 || useFinger == 2 || useFinger == 3) {

            // fingerprintStrict is cleared here so the keyboard's fingerprint checks do not keep a
            // strict flag left from an earlier operation.
            if (useFinger == 3) {//使用密码
                showKeyboardPopup(inputPinTip);
                fingerprintStrict = false;
                return;
            }
            //高版本 && 弹出指纹
            if (androidLevel == DeviceInfoHelper.LEVEL_MARSHMALLOW && fingerprintHelper.checkAvailability() == 0) {
                // Type 1 asks PinStore for a Cipher-based CryptoObject. If none can be built,
                // decryption ends with the fingerprint-unusable code.
                FingerprintManager.CryptoObject cryptoObject = pinStore.getCryptoObject(this.keyId, 1);
                if (cryptoObject == null) {
                    resultListener.onDecryptResult(135602, null);
                    return;
                }
                // Listening starts before the popup is shown. The popup's close and cancel
                // controls stop it through dismissFingerprintPopup.
                fingerprintHelper.authenticate(cryptoObject);
                String tip;
                // Mode 0 is always strict. Mode 1 is strict only where the helper reports strict
                // support, and mode 2 is never strict. In strict mode the popup's enter-PIN button
                // is refused, and a timeout or lockout ends the operation instead of falling back
                // to the PIN.
                if (useFinger == 0 || (useFinger == 1 && fingerprintHelper.isStrictSupported())) {
                    fingerprintStrict = true;
                    tip = fingerStrongTip;
                } else {
                    fingerprintStrict = false;
                    tip = verifyFingerTip;
                }
                // The strict or normal prompt becomes the popup's tipView text, and later failure
                // and help messages replace it.
                showFingerprintPopup(tip);
            } else {
                    //密码输入框
                    showKeyboardPopup(inputPinTip);
                }
            }else{
            // Any stored mode outside 0 to 3, including the unset -1, ends decryption with the
            // invalid-mode code.
            resultListener.onDecryptResult(135005, null);
        }

    }

    /**
     * Starts a signing operation on data. The stored fingerprint mode decides whether the
     * fingerprint popup or the PIN keyboard opens. info, if given, is shown as text or HTML above
     * the keys, and an unknown key ends at once with the not-found code.
     */
    protected void startSign(String keyId, byte[] data, byte[] info) {
        if (hasKey(keyId)) {
            mode = PinMode.SIGNATURE;
            this.data = data;
            this.keyId = keyId;
            infoData = info;
            // -1 marks an unset mode. As in startDecrypt, that leads to the invalid-mode result
            // rather than to PIN entry.
            int useFinger = -1;
            try {
                String strFinger = store.get(useFingerKeyName + keyId);
                if (strFinger == null || "".equals(strFinger)) {
                    useFinger = -1;
                } else {
                    useFinger = Integer.valueOf(strFinger);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultListener.onSignResult(135002, null);
                return;
            }
            if (useFinger == 0 || useFinger == 1 || useFinger == 2 || useFinger == 3) {

                // Mode 3 goes straight to the keyboard, and the strict flag is cleared so the PIN
                // path is not blocked.
                if (useFinger == 3) {//使用密码
                    showKeyboardPopup(inputPinTip);
                    fingerprintStrict = false;
                    return;
                }
                //高版本 && 弹出指纹
                if (androidLevel == DeviceInfoHelper.LEVEL_MARSHMALLOW && fingerprintHelper.checkAvailability() == 0) {
                    // This branch runs only when the device level check passes and
                    // FingerprintHelper reports it usable. Type 0 asks PinStore for a
                    // Signature-based CryptoObject; a null result ends signing with the
                    // fingerprint-unusable code.
                    FingerprintManager.CryptoObject cryptoObject = pinStore.getCryptoObject(this.keyId, 0);
                    if (cryptoObject == null) {
                        resultListener.onSignResult(135502, null);
                        return;
                    }
                    fingerprintHelper.authenticate(cryptoObject);
                    String tip;
                    // Strictness follows the same rule as decryption: mode 0 always, mode 1 only
                    // with the helper's strict support, mode 2 never.
                    if (useFinger == 0 || (useFinger == 1 && fingerprintHelper.isStrictSupported())) {
                        fingerprintStrict = true;
                        tip = fingerStrongTip;
                    } else {
                        fingerprintStrict = false;
                        tip = verifyFingerTip;
                    }
                    showFingerprintPopup(tip);
                } else {
                    //密码输入框
                    showKeyboardPopup(inputPinTip);
                }

            } else {
                // An unset or out-of-range stored mode ends signing with the invalid-mode code.
                resultListener.onSignResult(135005, null);
            }

        } else {
            resultListener.onSignResult(135003, null);
        }
    }

    @Override
    public void onFingerprintHelp(int code, String message) {
        if (resultListener == null) {
            return;
        }
        // Help text from the fingerprint sensor goes straight into the popup's prompt. It is
        // skipped when no fingerprint popup has been built yet.
        if (tipView != null) {
            tipView.setText(message);
        }
    }

    @Override
    public void onPinDecrypted(int code, byte[] bytes) {
        // The keyboard closes before the result is reported. A wrong PIN goes to the server lock
        // check instead of reaching the caller.
        dismissPopup();
        if (code == 135004) {
            requestLock(keyId);
        } else {
            resultListener.onDecryptResult(code, bytes);
        }
    }

    /**
     * 修改密钥操作
     *
     * @param keyId 密钥id
     */
    protected void startModify(String keyId) {
        // Clearing oldPinVerified and firstPinHash starts the three-stage modify flow at the
        // old-PIN check.
        if (hasKey(keyId)) {
            mode = PinMode.MODIFY;
            this.keyId = keyId;
            oldPinVerified = false;
            firstPinHash = null;
            infoData = null;
            showKeyboardPopup(inputPinTip);
        } else {
            resultListener.onModifyResult(135003);
            dismissPopup();
        }

    }

    /**
     * 是否存在密钥id
     *
     * @param keyId 密钥id
     * @return true : 存在
     */
    public boolean hasKey(String keyId) {
        // Delegates to PinStore. The start methods for signing, deleting and modifying call this
        // before opening any popup.
        return pinStore.containsKey(keyId);
    }

    /**
     * 获取公钥值
     *
     * @param keyId 密钥
     * @return 公钥值 / null
     */
    public String getPublicKey(String keyId) {
        // The public key is given out only after a successful sign, decrypt or modify in this
        // controller, which sets verified. Until then the result is null.
        if (verified) {
            String strPK = pinStore.loadPublicKey(keyId);
            if (null == strPK || "".equals(strPK)) {
                // When nothing is stored under the given key id, or the value is empty, the key
                // stored under the fixed id "pk2" is returned instead.
                return pinStore.loadPublicKey("pk2");
            } else {
                return strPK;
            }

        } else {
            return null;
        }
    }


}

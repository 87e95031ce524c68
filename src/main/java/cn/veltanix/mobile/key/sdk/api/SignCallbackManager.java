/*
 * Keeps one pending KeyApi in a process-wide singleton. onSignResult detaches it before calling
 * back, so each registration gets at most one result, and a later register replaces one that was
 * never answered.
 */
package cn.veltanix.mobile.key.sdk.api;

/**
 * 保存等待签名图片的 KeyApi，由 CollectionSignActivity 交回 PNG（取消时为 null）
 */
public class SignCallbackManager {

	private static final SignCallbackManager INSTANCE = new SignCallbackManager();

	private KeyApi keyApi;

	public static SignCallbackManager getInstance() {
		return INSTANCE;
	}

	public void register(KeyApi keyApi) {
		this.keyApi = keyApi;
	}

	public void onSignResult(int type, byte[] png) {
		KeyApi api = keyApi;
		keyApi = null;
		if (api != null) {
			api.onSignData(type, png);
		}
	}
}

/*
 * Shows a handwriting view and reports one result per button or back press. The confirm button
 * converts the drawn bitmap to bytes with BitmapUtils, while cancel and back send null. Each
 * result goes to SignCallbackManager together with the type extra before the activity finishes.
 */
package cn.veltanix.mobile.key.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.veltanix.mobile.key.sdk.R;
import cn.veltanix.mobile.key.sdk.api.SignCallbackManager;
import cn.veltanix.mobile.key.sdk.util.BitmapUtils;
import cn.veltanix.sign.android.api.sign.capture.view.HandwritingView;

/**
 * 签章图片采集界面：用户手写签名后确认，PNG 图片交回发起方；取消时交回 null
 */
public class CollectionSignActivity extends Activity {

	private HandwritingView signView;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trust_activity_sign);
		// Defaults to 0 when the launching intent has no type extra; here it is only passed back,
		// never used.
		type = getIntent().getIntExtra("type", 0);
		signView = (HandwritingView) findViewById(R.id.sll_view);
		findViewById(R.id.trust_sign_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap bitmap = signView.getSignatureBitmap(signView.getWidth(), signView.getHeight());
				// A null bitmap keeps the screen open with a prompt, so confirm never reports
				// null.
				if (bitmap == null) {
					Toast.makeText(CollectionSignActivity.this, "请先签名", Toast.LENGTH_SHORT).show();
					return;
				}
				finishWith(BitmapUtils.toByteArray(bitmap));
			}
		});
		findViewById(R.id.trust_sign_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(null);
			}
		});
	}

	@Override
	public void onBackPressed() {
		finishWith(null);
	}

	private void finishWith(byte[] png) {
		SignCallbackManager.getInstance().onSignResult(type, png);
		finish();
	}
}

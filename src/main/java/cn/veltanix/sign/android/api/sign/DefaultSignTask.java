/*
 * Builds a full-screen signing dialog entirely in code: a HandwritingView fills the space above a
 * row of three equal-width buttons. While the dialog is open, each touch on the board appends a
 * point to the config's track data. Clear wipes both the strokes and the track data. Cancel
 * dismisses the dialog and reports onCancel. Confirm reports onFinish, but only once the board
 * holds a stroke. getSignatureBitmap reads the board that show creates, so it must be called after
 * show.
 */
package cn.veltanix.sign.android.api.sign;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.veltanix.sign.android.api.permission.PermissionManager;
import cn.veltanix.sign.android.api.sign.capture.task.SignStepListener;
import cn.veltanix.sign.android.api.sign.capture.task.SignTask;
import cn.veltanix.sign.android.api.sign.capture.view.HandwritingView;

/**
 * 默认签名板：全屏对话框，上方手写区，下方清除、取消、确定按钮（无布局资源，代码构建）。
 */
public class DefaultSignTask implements SignTask {
	private final Context context;
	private final UserSignConfig config;
	/**
	 * Stays null until setStepListener is called; both callbacks check it, so a task without a
	 * listener still closes its dialog.
	 */
	private SignStepListener stepListener;
	private HandwritingView board;
	private Dialog dialog;

	public DefaultSignTask(Context context, UserSignConfig config, PermissionManager permissionManager) {
		this.context = context;
		this.config = config;
	}

	@Override
	public void show() {
		// Resetting the track data here means a reopened board starts with no points left over
		// from an earlier session.
		config.setTrackData(null);
		board = new HandwritingView(context);
		// 记录轨迹点 "x,y,时间"，以 ';' 分隔
		board.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The first point gets no leading ';'. For example, two touches give
				// "10,20,5000;12,24,5016", where the time is the event's uptime in milliseconds.
				String track = config.getTrackData() == null ? "" : config.getTrackData() + ";";
				config.setTrackData(track + (int) event.getX() + "," + (int) event.getY() + "," + event.getEventTime());
				// Returning false leaves the event unconsumed, so HandwritingView.onTouchEvent
				// still draws the stroke. Returning true would record the points but draw nothing.
				return false;
			}
		});
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// A height of 0 with weight 1 lets the board take all the height the button row leaves
		// free.
		root.addView(board, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout buttons = new LinearLayout(context);
		root.addView(buttons, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons are told apart by the ids set in the loop below: 1 is clear, 2 is
				// cancel, and any other id is confirm.
				if (v.getId() == 1) {
					board.clear();
					config.setTrackData(null);
				} else if (v.getId() == 2) {
					dialog.dismiss();
					if (stepListener != null) {
						stepListener.onCancel();
					}
				} else if (!board.isSigned()) {
					Toast.makeText(context, "请先签名", Toast.LENGTH_SHORT).show();
				} else {
					dialog.dismiss();
					if (stepListener != null) {
						stepListener.onFinish();
					}
				}
			}
		};
		String[] names = {"清除", "取消", "确定"};
		for (int i = 0; i < names.length; i++) {
			Button button = new Button(context);
			// Ids start at 1 to match the checks in onClick, so index 0 ("清除") becomes id 1.
			button.setId(i + 1);
			button.setText(names[i]);
			button.setOnClickListener(onClick);
			buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		// Because the dialog cannot be cancelled, the back key cannot close it; the user can only
		// leave through cancel or confirm, and both report to the listener.
		dialog.setCancelable(false);
		dialog.setContentView(root);
		dialog.show();
	}

	@Override
	public Bitmap getSignatureBitmap(Size size) {
		// Returns null when nothing has been drawn, because HandwritingView does. Called before
		// show, it throws a NullPointerException because board is still null.
		return board.getSignatureBitmap(size.getWidth(), size.getHeight());
	}

	@Override
	public void setStepListener(SignStepListener listener) {
		this.stepListener = listener;
	}
}

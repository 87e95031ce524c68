/*
 * Custom view that collects every touch stroke into one Path and redraws it as a black,
 * anti-aliased, round-capped 6-pixel line. It counts as signed once a move or up event extends the
 * path; a bare touch-down does not. getSignatureBitmap replays that same path, scaled, onto a new
 * bitmap of the requested size.
 */
package cn.veltanix.sign.android.api.sign.capture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写签名视图：记录手指轨迹并绘制，签名板与签章采集界面共用。
 */
public class HandwritingView extends View {

	/**
	 * One path holds all strokes; each touch-down starts a new subpath, so separate strokes stay
	 * unconnected.
	 */
	private final Path path = new Path();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Set by move and up events and cleared only by clear; both isSigned and getSignatureBitmap
	 * depend on it.
	 */
	private boolean signed = false;

	public HandwritingView(Context context) {
		this(context, null);
	}

	public HandwritingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6f);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			path.lineTo(event.getX(), event.getY());
			signed = true;
			break;
		// Other actions, such as cancel, are returned unconsumed and leave both the path and the
		// signed flag unchanged.
		default:
			return false;
		}
		// invalidate schedules onDraw, which repaints the whole accumulated path.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	/**
	 * 是否已有笔迹
	 */
	public boolean isSigned() {
		return signed;
	}

	/**
	 * 清除笔迹
	 */
	public void clear() {
		path.reset();
		signed = false;
		invalidate();
	}

	/**
	 * 取签名图片（透明底黑色笔迹），未签名时返回null
	 */
	public Bitmap getSignatureBitmap(int width, int height) {
		if (!signed) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Maps view coordinates onto the target size. For example, a 1080x540 view drawn into
		// 540x270 is scaled by 0.5 on both axes. Before layout the view size is 0, so no scale is
		// applied, which avoids dividing by zero and getting an infinite factor.
		if (getWidth() > 0 && getHeight() > 0) {
			canvas.scale((float) width / getWidth(), (float) height / getHeight());
		}
		canvas.drawPath(path, paint);
		return bitmap;
	}
}

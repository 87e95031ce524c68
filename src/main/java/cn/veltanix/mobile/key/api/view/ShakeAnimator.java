/*
 * Fluent wrapper around a single ObjectAnimator on translationX: with binds it to a view, range,
 * repeat and duration set the values that start reads, and stop cancels the animation and puts the
 * view back at from. The defaults are a 10-pixel swing, 500 ms and a single run.
 */
package cn.veltanix.mobile.key.api.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * 左右抖动动画，用于提示文字
 */
public class ShakeAnimator {

    private View target;
    private int from = 0;
    private int to = 10;
    private boolean repeat = false;
    private long duration = 500;
    private ObjectAnimator animator;

    private ShakeAnimator(View target) {
        this.target = target;
    }

    public static ShakeAnimator with(View target) {
        return new ShakeAnimator(target);
    }

    /**
     * 抖动范围（像素）：在 from 两侧摆动 to
     */
    public ShakeAnimator range(int from, int to) {
        this.from = from;
        this.to = to;
        return this;
    }

    public ShakeAnimator repeat(boolean repeat) {
        this.repeat = repeat;
        return this;
    }

    public ShakeAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ShakeAnimator start() {
        // Cancels any running animation first, so repeated starts never stack two animators on the
        // same view.
        stop();
        // Two full swings out and back: from 0 with to 10 moves through 0, 10, -10, 10, -10, 0
        // across the duration.
        animator = ObjectAnimator.ofFloat(target, "translationX",
                from, from + to, from - to, from + to, from - to, from);
        animator.setDuration(duration);
        animator.setRepeatCount(repeat ? ValueAnimator.INFINITE : 0);
        animator.start();
        return this;
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            // Uses the current from, so calling range between start and stop changes where the
            // view is put back.
            target.setTranslationX(from);
        }
    }
}

/*
 * Modal waiting dialog with an optional message and three circles that animate one after another
 * in a repeating loop. The constructor builds the AlertDialog and already starts the first
 * animation. Each animator's start listener schedules the next circle, and every step first checks
 * whether the dialog is showing, so the loop halts after dismiss. Callers then use show, dismiss
 * and isShowing, which pass straight through to the built dialog.
 */
package cn.veltanix.mobile.key.sdk.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.veltanix.mobile.key.sdk.R;

public class LoadingDialog {

    private Context    context;
    private String     message;
    private AlertDialog dialog;

    private TextView   messageView;

    /**
     * The dialog is built right here, so the message is fixed at construction; null or empty hides
     * the message view.
     */
    public LoadingDialog(Context context, String message) {
        this.context = context;
        this.message = message;
        dialog = createDialog();
    }

    private AlertDialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.trust_alert_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);

        View dialogView = inflater.inflate(R.layout.custom_key_request_waitingdialog, null);

        messageView = (TextView) dialogView.findViewById(R.id.dialog_progress_msg);
        if (message != null && !"".equals(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        View item1 = dialogView.findViewById(R.id.dialog_progress_circle1);
        View item2 = dialogView.findViewById(R.id.dialog_progress_circle2);
        View item3 = dialogView.findViewById(R.id.dialog_progress_circle3);

        // All three circles share one animator resource and a 400 ms duration; only their targets
        // differ.
        Animator animator1 = createAnimator(context, item1, 400, R.animator.key_request_waiting_growndisappear);
        Animator animator2 = createAnimator(context, item2, 400, R.animator.key_request_waiting_growndisappear);
        Animator animator3 = createAnimator(context, item3, 400, R.animator.key_request_waiting_growndisappear);

        // each circle starts the next one shortly after it starts itself, in a loop while the dialog shows
        chainAnimator(item1, animator1, animator2, 400);
        chainAnimator(item2, animator2, animator3, 400);
        chainAnimator(item3, animator3, animator1, 400);

        // Starting before show() means the first showing check runs 300 ms after construction; if
        // show() has not been called by then the loop stops, and a later show() does not restart
        // it.
        animator1.start();

        builder.setView(dialogView);

        AlertDialog mProgressDialog = builder.create();
        // Neither the back key nor a touch outside closes it; only dismiss() does.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = mProgressDialog.getWindow().getAttributes();
        mProgressDialog.getWindow().setAttributes(params);

        // A transparent window background leaves only the inflated layout visible, not the default
        // dialog frame.
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return mProgressDialog;
    }

    private int dpToPx(int dp, Context context) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    private Animator createAnimator(Context context, View target, int duration, int animResId) {
        Animator anim = AnimatorInflater.loadAnimator(context, animResId);
        anim.setDuration(duration);
        anim.setTarget(target);
        return anim;
    }

    private void chainAnimator(final View view, final Animator last, final Animator next, final int delay) {
        last.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Makes a circle visible once its own animation begins, in case the layout starts
                // it invisible.
                if (view.getVisibility() == View.INVISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
                // The Handler posts to the looper of the thread running the animator; with delay
                // 400 the next circle starts 300 ms later, so circles 1, 2 and 3 start at 0, 300
                // and 600 ms and circle 1 starts again at 900 ms.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Checking the dialog rather than the view is what ends the loop after
                        // dismiss.
                        if (dialog.isShowing()) {
                            next.start();
                        }
                    }
                }, delay - 100);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    public void show() {
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(params);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

}

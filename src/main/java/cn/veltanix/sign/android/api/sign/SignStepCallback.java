/*
 * Receives the step events of one capture task and applies them to the SignSession that started
 * it, for one signIndex. onStart and onCancel clear the session's signTask and signing fields, and
 * onFinish clears them when a task is present; this lets startSign run again. onPicture stores the
 * evidence picture in the current SignResult. onFinish turns the captured bitmap into PNG bytes,
 * stores them and their evidence value on the current UserSignConfig, and reports to the session's
 * listener.
 */
package cn.veltanix.sign.android.api.sign;

import android.graphics.Bitmap;

import cn.veltanix.sign.android.api.domain.EvidenceType;
import cn.veltanix.sign.android.api.domain.SignatureType;
import cn.veltanix.sign.android.api.permission.PermissionManager;
import cn.veltanix.sign.android.api.sign.capture.task.SignStepListener;
import cn.veltanix.sign.android.api.sign.crypto.util.CryptoUtil;
import cn.veltanix.sign.android.api.util.Logger;

final class SignStepCallback implements SignStepListener {
   private SignSession session;
   /**
    * The signIndex passed to startSign, copied into every result reported from here.
    */
   private final int index;

   SignStepCallback(SignSession session, int index) {
      this.session = session;
      this.index = index;
   }

   @Override
   public final void onStart() {
      this.session.signTask = null;
      this.session.signing = false;
   }

   @Override
   public final void onPicture(byte[] picture) {
      // Writes into the SignResult created by startSign. It reaches the listener only with a later
      // finish or error report.
      this.session.signResult.setEviPic(picture);
   }

   @Override
   public final void onFinish() {
      // Does nothing when the session's signTask is already null, as it is after onStart or
      // onCancel has run.
      if(this.session.signTask != null) {
         UserSignConfig config = this.session.currentConfig;
         PermissionManager permissionManager = this.session.permissionManager;
         Bitmap bitmap = null;

         try {
            bitmap = this.session.signTask.getSignatureBitmap(config.getCaptureConfig());
            byte[] image = SignSession.compressPng(bitmap);
            // setImage stores the bytes as NO_WRAP Base64 and resets Format to PNG.
            config.setImage(image);
            CryptoUtil.init();
            // Handwriting evidence goes in at index -2, apart from the evidence that
            // SignSession.addEvidence stores at index 0.
            config.addEvidence(-2, CryptoUtil.digestEvidence(image), EvidenceType.TYPE_HANDWRITE);
            config.getSignRule().setKWImageIfExists(permissionManager, (int)config.getSignWidth(), (int)config.getSignHeight());

            if(this.session.resultListener != null) {
               this.session.signResult.setSignIndex(this.index);
               this.session.signResult.setSignType(SignatureType.SIGN_TYPE_SIGN);
               this.session.signResult.setResultCode(0);
               this.session.signResult.setSignPic(image);

               // Track data is attached only when point stack is enabled. It is cleared from the
               // config after reporting, so the next sign starts without it.
               if(config.isPointStackEnabled()) {
                  this.session.signResult.setPointStack(config.getTrackData());
               }

               this.session.resultListener.onSignResult(this.session.signResult);
            }

            config.setTrackData(null);
            // The bitmap is recycled only after its bytes have been compressed and reported.
            bitmap.recycle();
            this.session.signTask = null;
            this.session.signing = false;
         } catch (Throwable error) {
            String message = error.getMessage();
            if(message != null) {
               Logger.errorWithTag("TrustSign", message);
            }

            // Any error still recycles the bitmap and frees the session for a new sign, and the
            // listener gets code 120404.
            if(bitmap != null) {
               bitmap.recycle();
            }
            this.session.signTask = null;
            this.session.signing = false;
            if(this.session.resultListener != null) {
               this.session.signResult.setSignIndex(this.index);
               this.session.signResult.setSignType(SignatureType.SIGN_TYPE_SIGN);
               this.session.signResult.setResultCode(120404);
               this.session.resultListener.onSignResult(this.session.signResult);
            }
         }
      }
   }

   @Override
   public final void onCancel() {
      // A cancel is reported through onCancel with the index and sign type, not through
      // onSignResult, so no result code is set.
      this.session.signTask = null;
      this.session.signing = false;
      if(this.session.resultListener != null) {
         this.session.resultListener.onCancel(this.index, SignatureType.SIGN_TYPE_SIGN);
      }

   }
}

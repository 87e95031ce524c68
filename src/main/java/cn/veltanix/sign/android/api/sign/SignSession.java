/*
 * Drives one signing session: it collects configuration (business key, server public key, original
 * data, user and unit signature configs) in a SignData, runs the capture task for one user
 * signature and reports results through the listener. Most protected methods first check the
 * initialized flag, which only the Context constructor sets and release clears, and return an
 * error code instead of proceeding. The usual order is setKey and setPublicKey, then
 * setUserConfig, then startSign. The SignStepCallback created by startSign reads and clears the
 * package-private signing state when capture ends. packSignData builds the request only once
 * checkReady passes.
 */
package cn.veltanix.sign.android.api.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import cn.veltanix.sign.android.api.Interface.OnTrustSignResultListener;
import cn.veltanix.sign.android.api.domain.EvidenceType;
import cn.veltanix.sign.android.api.domain.SignResult;
import cn.veltanix.sign.android.api.domain.SignatureType;
import cn.veltanix.sign.android.api.permission.PermissionManager;
import cn.veltanix.sign.android.api.sign.capture.task.SignTask;
import cn.veltanix.sign.android.api.sign.crypto.util.CryptoUtil;
import cn.veltanix.sign.android.api.sign.crypto.util.SignCodec;
import cn.veltanix.sign.android.api.util.Logger;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;
import java.util.ArrayList;

public class SignSession {
   private Context context;
   private SignData signData;
   /**
    * True from a successful startSign until SignStepCallback clears it. While it is true,
    * startSign refuses a second call.
    */
   boolean signing = false;
   private boolean initialized = false;

   /**
    * These record that setKey and setPublicKey succeeded. checkReady requires both, and reset and
    * release clear them.
    */
   private boolean keySet = false;
   private boolean publicKeySet = false;
   private String signToken;
   private int lastErrorCode;
   /**
    * These fields are package-private so that SignStepCallback can read and clear the config,
    * listener, result and task of the sign in progress.
    */
   UserSignConfig currentConfig = null;
   OnTrustSignResultListener resultListener;
   SignResult signResult = null;
   SignTask signTask;
   PermissionManager permissionManager;

   /**
    * Leaves context, signData and permissionManager null and initialized false, so the guarded
    * methods return ERROR_API_NOT_INITED before touching them.
    */
   public SignSession() {
   }

   protected SignSession(Context context) {
      this.context = context;
      this.signData = new SignData();
      this.permissionManager = PermissionManager.getInstance(context);
      this.permissionManager.refresh();
      // Missing permissions only produce a warning box in the log and a copy written through
      // Logger.writeToFile. Initialization still completes below.
      ArrayList<String> missingPermissions = this.permissionManager.getMissingPermissions();
      // report permissions the host app has not granted
      if(missingPermissions != null && missingPermissions.size() != 0) {
         Logger.warnWithTag("TrustSign", "--------------------------------------------------------");
         // %-55s pads each text to 55 columns, so the trailing bars line up into a box.
         Logger.warnWithTag("TrustSign", String.format("%-55s|\n", "| TrustSignAPI requires permissions:"));
         Logger.warnWithTag("TrustSign", String.format("%-55s|\n", "| (lack of any one of those may cause function loss)"));
         Logger.warnWithTag("TrustSign", "--------------------------------------------------------");
         String report = "";

         for(String permission : missingPermissions) {
            report = report + String.format("%-55s|\n", "| " + permission);
         }

         Logger.warnWithTag("TrustSign", report);
         Logger.warnWithTag("TrustSign", "--------------------------------------------------------");
         Logger.writeToFile(report, true);
      }

      this.initialized = true;
   }

   /**
    * Counts 2 bytes per pixel for RGB_565 and 4 for every other config, including null. For
    * example, 100 by 50 in ARGB_8888 gives 100*4*50 = 20000 bytes.
    */
   public static long estimateBitmapBytes(long width, long height, Bitmap.Config config) {
      if(config != Bitmap.Config.RGB_565) {
         width *= 4L;
      } else {
         width *= 2L;
      }

      return width * height;
   }

   private static Bitmap decodeSampledBitmap(int maxWidth, Object source) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The first pass reads only outWidth and outHeight without allocating pixels. Only byte[]
      // sources are decoded; any other source returns null at the end.
      options.inJustDecodeBounds = true;
      boolean isBytes = source instanceof byte[];
      if(isBytes) {
         byte[] data = (byte[])source;
         BitmapFactory.decodeByteArray(data, 0, data.length, options);
      }

      int width = options.outWidth;
      int height = options.outHeight;

      // double the sample size until the halved width fits
      int sampleSize;
      // Example: width 1000 and maxWidth 300 give 500 > 300, so sampleSize becomes 2 and width
      // 500. Then 250 stops the loop, and the image decodes at half size. The sample size is
      // always a power of two.
      for(sampleSize = 1; width / 2 > maxWidth; width /= 2) {
         sampleSize <<= 1;
      }

      options.inJustDecodeBounds = false;
      options.inDither = false;
      options.inSampleSize = sampleSize;
      options.inScaled = false;
      if(isBytes) {
         byte[] data = (byte[])source;
         return BitmapFactory.decodeByteArray(data, 0, data.length, options);
      }

      return null;
   }

   /**
    * Returns null for a null bitmap or when compression throws, so callers check for null rather
    * than catch.
    */
   private static byte[] compressJpeg(int quality, Bitmap bitmap) {
      if(bitmap == null) {
         return null;
      }

      try {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
         stream.flush();
         stream.close();
         return stream.toByteArray();
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * PNG is lossless, so the quality of 100 does not change the output. SignStepCallback uses this
    * for the signature image, and a null return follows the same rule as compressJpeg.
    */
   public static byte[] compressPng(Bitmap bitmap) {
      if(bitmap == null) {
         return null;
      } else {
         try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
            return stream.toByteArray();
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
   }

   private static long bitmapBytes(Bitmap bitmap) {
      return estimateBitmapBytes(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
   }

   /**
    * True when the estimated size fits under the heap limit minus the native heap in use.
    * getAvailableMemory returns that same difference.
    */
   private static boolean hasMemoryFor(long width, long height, Bitmap.Config config) {
      long required = estimateBitmapBytes(width, height, config);
      long maxMemory = Runtime.getRuntime().maxMemory();
      long nativeAllocated = Debug.getNativeHeapAllocatedSize();
      return required < maxMemory - nativeAllocated;
   }

   protected static String getVersion() {
      return "TrustSign_Android_API_1.1.02329";
   }

   public static long getAvailableMemory() {
      return Runtime.getRuntime().maxMemory() - Debug.getNativeHeapAllocatedSize();
   }

   /**
    * Checks run in a fixed order: initialized, business key, public key, then a user signature
    * with an image. Only the first failure is returned, so the code names the earliest missing
    * step.
    */
   protected final int checkReady() {
      boolean hasImage = false;
      int result;
      if(!this.initialized) {
         result = TrustSignAPI.ERROR_API_NOT_INITED;
      } else if(!this.keySet) {
         result = TrustSignAPI.ERROR_NULL_BUSINESS;
      } else {
         if(!this.publicKeySet) {
            return TrustSignAPI.ERROR_WRONG_SERVERCERT;
         }

         ArrayList<SignRecord> records = this.signData.getUserSigns();

         // at least one user signature must already carry an image
         for(int index = 0; index < records.size(); ++index) {
            SignRecord record = records.get(index);
            // Only UserSignConfig entries count. Their image is normally filled by setImage in
            // SignStepCallback.onFinish, so this usually passes only after a completed capture.
            if(record instanceof UserSignConfig && record.getImage() != null && !"".equals(record.getImage())) {
               hasImage = true;
            }
         }

         if(!hasImage) {
            result = TrustSignAPI.ERROR_GENREQUEST_NULL_SIGN;
         } else {
            result = 0;
         }
      }

      return result;
   }

   protected final int startSign(int signIndex) {
      int result;
      if(!this.initialized) {
         result = TrustSignAPI.ERROR_API_NOT_INITED;
      } else if(this.signing) {
         result = TrustSignAPI.ERROR_DIALOG_IS_REPEAT_CALL;
      } else {
         // Cleared first so that a config from an earlier sign is not reused when the lookup below
         // fails.
         this.currentConfig = null;

         for(SignRecord record : this.signData.getUserSigns()) {
            // Only records with SignType 1 can be started, and the first one with the index wins.
            // The cast relies on such records being UserSignConfig entries.
            if(record.getSignIndex() == signIndex && record.getSignType() == 1) {
               this.currentConfig = (UserSignConfig)record;
               break;
            }
         }

         if(this.currentConfig == null) {
            return TrustSignAPI.ERROR_WRONG_SIGNINDEX;
         }

         UserSignConfig config = this.currentConfig;
         // A task supplied on the config takes precedence. Otherwise a DefaultSignTask is built
         // with the current context and permission manager.
         if(config.getSignTask() != null) {
            this.signTask = config.getSignTask();
         } else {
            this.signTask = new DefaultSignTask(this.context, config, this.permissionManager);
         }
         // Each sign gets a new SignResult. onPicture and the finish or error path fill this
         // instance before it reaches the listener.
         this.signResult = new SignResult();

         // Errors thrown while showing the task are logged and reported, not rethrown. No board
         // is showing then, so the signing flag stays clear and 120404 is returned.
         try {
            this.signTask.show();
         } catch (Throwable error) {
            String message = error.getMessage();
            if(message != null) {
               Logger.errorWithTag("TrustSign", message);
            }

            // A missing class only shows a short centered toast; the listener is not told.
            if(error instanceof NoClassDefFoundError) {
               Toast toast = Toast.makeText(this.context, "\u6ca1\u6709\u68c0\u6d4b\u5230\u62cd\u7167\u7b7e\u540d\u6240\u7528\u7684\u63d2\u4ef6\u5305", Toast.LENGTH_SHORT);
               toast.setGravity(Gravity.CENTER, 0, 0);
               toast.show();
            }

            // Only OutOfMemoryError reaches the listener, as ERROR_OUT_OF_MEMORY. The method still
            // returns 120404.
            if(error instanceof OutOfMemoryError && this.resultListener != null) {
               this.signResult.setSignIndex(signIndex);
               this.signResult.setSignType(SignatureType.SIGN_TYPE_SIGN);
               this.signResult.setResultCode(TrustSignAPI.ERROR_OUT_OF_MEMORY);
               this.resultListener.onSignResult(this.signResult);
            }

            return 120404;
         }

         // The step listener is attached only after show returns normally, and signing is set
         // last, so a failed show leaves the session free for another startSign.
         this.signTask.setStepListener(new SignStepCallback(this, signIndex));
         this.signing = true;
         result = 0;
      }

      return result;
   }

   /**
    * Matches on index alone, whatever the sign type. The data is stored as Base64
    * (NO_WRAP, no line breaks).
    */
   protected final int addIdentification(int signIndex, int identityType, byte[] data) {
      int result;
      if(!this.initialized) {
         result = TrustSignAPI.ERROR_API_NOT_INITED;
      } else {
         SignRecord target = null;

         for(SignRecord record : this.signData.getUserSigns()) {
            if(record.getSignIndex() == signIndex) {
               target = record;
               break;
            }
         }

         if(target == null) {
            return TrustSignAPI.ERROR_WRONG_SIGNINDEX;
         }

         // Null or empty data is rejected without touching the record. Otherwise the record's
         // result, always 0, is returned.
         if(data != null && data.length > 0) {
            result = target.addIdentification(identityType, Base64.encodeToString(data, Base64.NO_WRAP));
         } else {
            result = TrustSignAPI.ERROR_ADD_IDENTIFICATION_NULL_CONTENT;
         }
      }

      return result;
   }

   protected final int addEvidence(int signIndex, byte[] data, EvidenceType type) {
      int result;
      if(!this.initialized) {
         result = TrustSignAPI.ERROR_API_NOT_INITED;
      } else {
         SignRecord target = null;

         for(SignRecord record : this.signData.getUserSigns()) {
            if(record.getSignIndex() == signIndex) {
               target = record;
               break;
            }
         }

         if(target == null) {
            return TrustSignAPI.ERROR_WRONG_SIGNINDEX;
         }

         if(data != null && data.length > 0) {
            // The record stores only the value returned by digestEvidence, at evidence index 0,
            // not the raw bytes. Handwriting evidence added in SignStepCallback uses index -2
            // instead.
            CryptoUtil.init();
            result = target.addEvidence(0, CryptoUtil.digestEvidence(data), type);
         } else {
            result = TrustSignAPI.ERROR_ADD_EVIDENCE_NULL_CONTENT;
         }
      }

      return result;
   }

   protected final int setOriginalConfig(OriginalConfig config) {
      int result;
      if(!this.initialized) {
         result = TrustSignAPI.ERROR_API_NOT_INITED;
      } else if(config != null) {
         this.signData.setOriginalData(config);
         result = 0;
      } else {
         result = TrustSignAPI.ERROR_NULL_ORIGINAL_CONTENT;
      }

      return result;
   }

   protected final int addUnitConfig(UnitSignConfig config) {
      int result;
      if(!this.initialized) {
         result = TrustSignAPI.ERROR_API_NOT_INITED;
      } else if(config == null) {
         result = TrustSignAPI.ERROR_ILLEGAL_CACHET;
      } else {
         // Unit configs are appended with no duplicate check, so adding the same config twice
         // keeps both.
         this.signData.getUnitSigns().add(config);
         result = 0;
      }

      return result;
   }

   protected final int setUserConfig(UserSignConfig config) {
      int result;
      if(!this.initialized) {
         result = TrustSignAPI.ERROR_API_NOT_INITED;
      } else if(config.getSigner() == null) {
         result = TrustSignAPI.ERROR_SIGNATURE_CONFIG_NULL_SIGNER;
      } else if(config.getSignRule() == null) {
         result = TrustSignAPI.ERROR_SIGNATURE_CONFIG_NULL_SIGNRULE;
      } else {
         ArrayList<SignRecord> records = this.signData.getUserSigns();
         int size = records.size();

         // replace an entry with the same index and type, otherwise append
         for(int index = 0; index < size; ++index) {
            // Example: a stored entry with index 2 and type 1 is replaced by a new config with
            // index 2 and type 1. A config with index 2 and type 2 is appended beside it.
            if(records.get(index).getSignIndex() == config.getSignIndex() && records.get(index).getSignType() == config.getSignType()) {
               records.set(index, config);
               return 0;
            }
         }

         records.add(config);
         result = 0;
      }

      return result;
   }

   protected final int setKey(String key) {
      int result;
      if(!this.initialized) {
         result = TrustSignAPI.ERROR_API_NOT_INITED;
      } else if(key != null && !key.equals("")) {
         // The key must be exactly 16 characters. Any other length returns ERROR_ILLEGAL_BUSINESS
         // and leaves the channel and keySet as they were.
         if(key.length() != 16) {
            result = TrustSignAPI.ERROR_ILLEGAL_BUSINESS;
         } else {
            this.signData.setChannel(key);
            this.keySet = true;
            result = 0;
         }
      } else {
         result = TrustSignAPI.ERROR_NULL_BUSINESS;
      }

      return result;
   }

   protected final void setContext(Context context) {
      // A null context is ignored and the previous one is kept. A non-null one is also passed to
      // the permission manager.
      if(context != null) {
         this.context = context;
         this.permissionManager.setContext(context);
      }

   }

   protected final void setResultListener(OnTrustSignResultListener listener) {
      this.resultListener = listener;
   }

   protected final int setPublicKey(String publicKey) {
      // init runs even when the session is not initialized, because it comes before the guard.
      CryptoUtil.init();
      int result;
      if(!this.initialized) {
         result = TrustSignAPI.ERROR_API_NOT_INITED;
      } else if(publicKey != null && !"".equals(publicKey)) {
         try {
            // The same text is decoded twice: as bytes into a PublicKey object, and as a string
            // form for the request data. Both are stored only after both succeed. Any exception
            // leaves the stored key and publicKeySet unchanged and returns ERROR_WRONG_SERVERCERT.
            PublicKey key = CryptoUtil.toPublicKey(SignCodec.decodeBytes(publicKey.getBytes()));
            String encodedKey = CryptoUtil.toPublicKeyString(SignCodec.decode(publicKey));
            this.signData.setPublicKey(key);
            this.signData.setPublicKeyString(encodedKey);
            this.publicKeySet = true;
            result = 0;
         } catch (Exception e) {
            e.printStackTrace();
            result = TrustSignAPI.ERROR_WRONG_SERVERCERT;
         }
      } else {
         result = TrustSignAPI.ERROR_NULL_SERVERCERT;
      }

      return result;
   }

   protected final Object packSignData() {
      // Returns null whenever checkReady reports any error, so the specific code is not passed on.
      return this.checkReady() != 0?null:SignCallbackImpl.buildSignRequest(this.signData);
   }

   /**
    * Clears keys, signatures and listener but keeps initialized and the context, so the session
    * can be configured again without constructing a new one.
    */
   protected final void reset() {
      this.keySet = false;
      this.publicKeySet = false;
      this.signData.clear();
      this.permissionManager.refresh();
      this.currentConfig = null;
      this.resultListener = null;
   }

   protected final void release() {
      // Unlike reset, this also clears initialized and context, so afterwards the guarded methods
      // return ERROR_API_NOT_INITED.
      this.initialized = false;
      this.keySet = false;
      this.publicKeySet = false;
      this.signData.clear();
      this.permissionManager.release();
      this.currentConfig = null;
      this.resultListener = null;
      this.context = null;
      if(this.permissionManager != null) {
         this.permissionManager.release();
      }

   }
}

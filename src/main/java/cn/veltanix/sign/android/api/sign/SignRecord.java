/*
 * Holds one signature entry: the signer, the placement rule, a Snapshot of identification and
 * evidence entries, and the signature image as NO_WRAP Base64 text with its format. SignSession
 * keeps these records in a list and finds them by signIndex, and sometimes also by SignType. Its
 * protected methods fill the fields. SignStepCallback sets the image, evidence and track data when
 * a capture finishes.
 */
package cn.veltanix.sign.android.api.sign;

import android.util.Base64;

import cn.veltanix.sign.android.api.domain.EvidenceType;
import cn.veltanix.sign.android.api.sign.bean.signature.Snapshot;
import com.google.gson.annotations.Expose;

/**
 * Fields marked with Expose use their capitalized names as the serialized keys. signIndex
 * and trackData are not marked and stay local.
 */
public class SignRecord {
   private final String IMAGE_FORMAT_PNG = "image/png";
   @Expose
   private String CertOID = "";
   @Expose
   private SignRule SignRule;
   @Expose
   private Snapshot Snapshot = new Snapshot();
   @Expose
   private Signer Signer;
   @Expose
   private String Image = "";
   @Expose
   private String Format = "image/png";
   @Expose
   private String FPImage = "";
   @Expose
   private String FPFormat = "";
   /**
    * Stays null until set. SignStepCallback reads it for the point stack and sets it back to null
    * after each finished sign.
    */
   private String trackData = null;
   @Expose
   private int SignType;
   /**
    * Not serialized. Together with SignType it identifies this record within SignSession's list of
    * user signatures.
    */
   private int signIndex;

   private void setSnapshot(Snapshot snapshot) {
      this.Snapshot = snapshot;
   }

   private void setCertOID(String certOid) {
      this.CertOID = certOid;
   }

   protected final int getSignType() {
      return this.SignType;
   }

   protected final int addIdentification(int type, String data) {
      // Snapshot starts non-null but setSnapshot can replace it with null, so it is rebuilt here
      // before adding. The method always returns 0.
      if(this.Snapshot == null) {
         this.Snapshot = new Snapshot();
      }

      this.Snapshot.addIdentification(type, data);
      return 0;
   }

   protected final int addEvidence(int index, String data, EvidenceType type) {
      if(this.Snapshot == null) {
         this.Snapshot = new Snapshot();
      }

      this.Snapshot.addEvidence(index, data, type);
      return 0;
   }

   protected final void setSignType(int signType) {
      this.SignType = signType;
   }

   protected final void setSignRule(SignRule rule) {
      // A fresh SignRule wraps the argument in the slot that matches its subtype. A rule that is
      // none of the three subtypes leaves an empty SignRule, not the argument itself.
      this.SignRule = new SignRule();
      if(rule instanceof SignRule.KWRule) {
         this.SignRule.setKWRule((SignRule.KWRule)rule);
      } else if(rule instanceof SignRule.XYZRule) {
         this.SignRule.setXYZRule((SignRule.XYZRule)rule);
      } else if(rule instanceof SignRule.SeverConfigRule) {
         this.SignRule.setServerConfigRule((SignRule.SeverConfigRule)rule);
      }

   }

   protected final void setSigner(Signer signer) {
      this.Signer = signer;
   }

   protected final void setTrackData(String trackData) {
      this.trackData = trackData;
   }

   protected final void setImage(byte[] image) {
      // A null image keeps the previous Image and Format. Otherwise Format is reset to PNG,
      // matching the bytes SignStepCallback produces with compressPng.
      if(image == null) {
         return;
      }

      this.Image = Base64.encodeToString(image, Base64.NO_WRAP);
      this.Format = "image/png";
   }

   protected final SignRule getSignRule() {
      return this.SignRule;
   }

   protected final void setSignIndex(int signIndex) {
      this.signIndex = signIndex;
   }

   protected final Signer getSigner() {
      return this.Signer;
   }

   protected final Snapshot getSnapshot() {
      return this.Snapshot;
   }

   protected final String getImage() {
      return this.Image;
   }

   protected final int getSignIndex() {
      return this.signIndex;
   }

   protected final String getTrackData() {
      return this.trackData;
   }
}

/*
 * Public-field request body carrying a signature image string, its key id and the image hash.
 */
package cn.veltanix.mobile.key.sdk.httpEntity;

public class SaveSignImgReq {

    public String signImg;

    public String keyId;

    public String signImgHash;
}

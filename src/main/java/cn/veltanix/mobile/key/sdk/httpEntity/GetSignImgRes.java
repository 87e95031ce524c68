/*
 * Public-field holder pairing a signature image string with its hash string.
 */
package cn.veltanix.mobile.key.sdk.httpEntity;

public class GetSignImgRes {

    public String signImg;

    public String signImgHash;
}

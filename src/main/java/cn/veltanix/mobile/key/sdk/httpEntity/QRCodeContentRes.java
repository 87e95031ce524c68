/*
 * Response holding a QR event's content together with a server signature over that content.
 */
package cn.veltanix.mobile.key.sdk.httpEntity;

public class QRCodeContentRes {

    public String eventId;

    public int type;

    //有效期（毫秒）
    public String expDate;

    public String signContent;

    public String showContent;

    //服务端签名值
    public String sign;

    //服务端签名的原文
    public String getSignData() {
        // The fields are joined with no separator, and a null field becomes the text "null" in the
        // result.
        return eventId + type + expDate + signContent + showContent;
    }
}

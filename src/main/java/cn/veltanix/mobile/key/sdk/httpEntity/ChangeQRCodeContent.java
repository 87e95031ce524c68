/*
 * Public-field holder for an event id, key id, creation time and signature value.
 */
package cn.veltanix.mobile.key.sdk.httpEntity;

public class ChangeQRCodeContent {

    public String eventId;

    public String keyId;

    public long generateTime;

    public String signValue;
}

/*
 * Plain data holder with public String fields and no behavior; every value is text, and any field
 * left unset stays null.
 */
package cn.veltanix.mobile.key.config;

/**
 * 设备信息，由 DeviceInfoHelper.getDeviceInfo 填写并转为 JSON
 */
public class DeviceInfoEntity {
    public String BOARD;
    public String BOOTLOADER;
    public String BRAND;
    public String CPU_ABI;
    public String CPU_ABI2;
    public String DEVICE;
    public String DISPLAY;
    public String FINGERPRINT;
    public String HARDWARE;
    public String HOST;
    public String ID;
    public String MODEL;
    public String MANUFACTURER;
    public String PRODUCT;
    public String RADIO;
    public String TAGS;
    public String TIME;
    public String TYPE;
    public String USER;
    public String RELEASE;
    public String VERSION_CODENAME;
    public String VERSION_INCREMENTAL;
    /**
     * Held as a string like the other fields, so a number has to be converted before it is stored
     * here.
     */
    public String SDK_INT;
    public String SERIAL;
    public String imeiStr;
    public String simSN;
    public String ANDROID_ID;
}

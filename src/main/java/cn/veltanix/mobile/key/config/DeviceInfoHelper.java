/*
 * Collects screen metrics, build properties and device identifiers through one shared instance.
 * getInstance stores the application context and re-reads display metrics on every call, so the
 * size, density and inch getters and getContentHeight reflect the most recent getInstance call.
 * The unit converters, permission check, status bar lookup, device JSON and signature strings read
 * the stored context or Build at call time, and getDeviceInfo serialises its values with
 * JsonUtils.
 */
package cn.veltanix.mobile.key.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.veltanix.mobile.key.sdk.util.JsonUtils;

import java.util.ArrayList;

public class DeviceInfoHelper {
    /**
     * 安卓API23以上
     */
    public static final int LEVEL_MARSHMALLOW = 0;
    /**
     * 安卓API18以上-安卓API23以下
     */
    public static final int LEVEL_KITKAT = 1;
    /**
     * 安卓API13以上-安卓API18以下
     */
    public static final int LEVEL_HONEYCOMB = 2;
    /**
     * 安卓API13以下
     */
    public static final int LEVEL_PRE_HONEYCOMB = 3;
	/**
	 * Matched by exact string against the manifest's requested permissions in
	 * getMissingPermissions, and missing ones are reported in this array's order.
	 */
	public static final String[] REQUIRED_PERMISSIONS = {
		Manifest.permission.INTERNET ,Manifest.permission.WRITE_EXTERNAL_STORAGE
		,Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};
	private static DeviceInfoHelper instance;  
    /**
     * Application context read by the converters, the permission check, the status bar lookup,
     * getDeviceInfo and getDeviceSignature.
     */
    private Context context;  
    private int screenWidth;  
    private int screenHeight;  
    private double screenInches;  
    private int screenDensityDpi = 0;
  
    /**
     * Lazily created without synchronization; a non-null context replaces the stored one (its
     * application context, so no Activity is kept), and a null context keeps the previous one,
     * failing in updateScreenMetrics if none was ever set.
     */
    public static DeviceInfoHelper getInstance(Context context) {  
        if (instance == null) instance = new DeviceInfoHelper();
        if (context != null) {  
            instance.context = context.getApplicationContext();  
        }  
        // Runs on every call, so a rotation or display change shows up the next time getInstance
        // is called.
        instance.updateScreenMetrics();
        return instance;  
    }  
  
    private void updateScreenMetrics() {  
        DisplayMetrics dm = new DisplayMetrics();  
        WindowManager wm = (WindowManager) context  
                .getSystemService(Context.WINDOW_SERVICE);  
        Display display = wm.getDefaultDisplay();  
        display.getMetrics(dm);  
        screenWidth = dm.widthPixels;  
        screenHeight = dm.heightPixels;  
        // Pixels divided by dots per inch on each axis give physical width and height, for example
        // 1080x1920 at 400 dpi both ways gives 2.7 and 4.8 inches, and sqrt(7.29 + 23.04) is about
        // 5.51.
        screenInches = Math.sqrt(Math.pow((screenWidth / dm.xdpi), 2)  
                + Math.pow((screenHeight) / dm.ydpi, 2));  
        screenDensityDpi = dm.densityDpi;  
    } 
  
    public int dpToPx(float dp) {  
        Resources r = context.getResources();  
        DisplayMetrics dm = r.getDisplayMetrics();  
        float px = dp * dm.density;  
        // Adding 0.5 before the int cast rounds half up for non-negative values, so 10 dp at
        // density 2.75 gives 27.5 and then 28.
        return (int) (px + 0.5f);  
    }  
  
    public int pxToDp(float px) {  
        Resources r = context.getResources();  
        DisplayMetrics dm = r.getDisplayMetrics();  
        float dp = px / dm.density;  
        // Same rounding as dpToPx: 28 px at density 2.75 gives 10.18, returned as 10.
        return (int) (dp + 0.5f);  
    }  
    
    /**
	 * Returns the required permissions that the app's manifest does not request.
	 */
	public ArrayList<String> getMissingPermissions() {
		ArrayList<String> missingPermissions = new ArrayList<String>();
		// Any exception is printed and the list built so far is returned, which may be empty.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
		    String[] requestedPermissions = packageInfo.requestedPermissions;
		    for (String permission : REQUIRED_PERMISSIONS) {
		    	boolean included = false;
			    // requestedPermissions is null when the manifest requests nothing, and then every
			    // required permission counts as missing.
			    if (requestedPermissions != null) {
					for (String requestedPermission: requestedPermissions) {
						if (requestedPermission.equals(permission)) {
							included = true;
							break;
						}
					}
			    }
			    if (!included) {
			    	missingPermissions.add(permission);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return missingPermissions;
	}
	
	 public int getStatusBarHeight() {  
        if (context != null) {  
            try {  
            	Resources res = context.getResources();
                int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");  
                  
                if (resourceId > 0) {  
                	return res.getDimensionPixelSize(resourceId);  
                }  
            } catch (Resources.NotFoundException e) {  
                e.printStackTrace();  
            }  
        }
        // Reached when the context is null, the identifier is 0 or the lookup throws, and gives 48
        // dp in pixels.
        return dpToPx(48);
    } 
	 
	 public int getContentHeight() {
		 // Uses the screen height cached by the last getInstance call, not a fresh reading.
		 return screenHeight - getStatusBarHeight();
	 }
    
    public int getAndroidLevel(){
    	int level = Build.VERSION.SDK_INT;
    	// Puts SDK_INT into four groups: 23 and up, 18 to 22, 13 to 17, and below 13. For example,
    	// SDK 21 returns LEVEL_KITKAT.
    	if (level >= Build.VERSION_CODES.M) {
    		return LEVEL_MARSHMALLOW;
		}else if(level >= Build.VERSION_CODES.JELLY_BEAN_MR2 && level < Build.VERSION_CODES.M){
			return LEVEL_KITKAT;
		}else if(level >= Build.VERSION_CODES.HONEYCOMB_MR2 && level < Build.VERSION_CODES.JELLY_BEAN_MR2){
			return LEVEL_HONEYCOMB;
		}
    	return LEVEL_PRE_HONEYCOMB;
    }
    
	 public String getDeviceInfo() {
    	// Appending "" turns a null Build value into the text "null". Fields assigned without it
    	// stay null, and Gson's default settings leave null fields out of the JSON.
    	DeviceInfoEntity entity = new DeviceInfoEntity();
    	/* 主板 */
    	entity.BOARD = Build.BOARD+"";
    	/* bootloader版本号 */
    	entity.BOOTLOADER = Build.BOOTLOADER;
    	/* 品牌 */
    	entity.BRAND = Build.BRAND+"";
    	/* 第一个abi */
    	entity.CPU_ABI = Build.CPU_ABI;
    	/* 第二个abi */
    	entity.CPU_ABI2 = Build.CPU_ABI2;
		entity.DEVICE = Build.DEVICE+"";
		entity.DISPLAY = Build.DISPLAY;
		entity.FINGERPRINT = Build.FINGERPRINT+"";
		entity.HARDWARE = Build.HARDWARE+"";
		entity.HOST = Build.HOST+"";
		entity.ID = Build.ID+"";
		/* 型号 */
		entity.MODEL = Build.MODEL+"";
		entity.MANUFACTURER = Build.MANUFACTURER+"";
		entity.PRODUCT = Build.PRODUCT+"";
		entity.RADIO = Build.RADIO;
		entity.TAGS = Build.TAGS+"";
		entity.TIME = Build.TIME+"";
		entity.TYPE = Build.TYPE+"";
		entity.USER = Build.USER+"";
		entity.RELEASE = Build.VERSION.RELEASE+"";
		entity.VERSION_CODENAME = Build.VERSION.CODENAME;
		entity.VERSION_INCREMENTAL = Build.VERSION.INCREMENTAL;
		entity.SDK_INT = Build.VERSION.SDK_INT+"";
		entity.SERIAL = Build.SERIAL+"";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imeiStr = null;
		String simSN = null;
		// Reading identifiers can throw, for example a SecurityException without the phone-state
		// permission. The exception is printed and the value stays null, later written as "null".
		try {
			imeiStr = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			simSN = tm.getSimSerialNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		entity.imeiStr = imeiStr+"";
		entity.simSN = simSN+"";
		entity.ANDROID_ID = androidId+"";
    	return JsonUtils.toJson(entity);
    }
	 
	 public String getBuildSignature(){
		 // Build values are joined with no separator, and any null value appears as "null".
		 return Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.HARDWARE + Build.MANUFACTURER + Build.PRODUCT + Build.SERIAL;
	 }
	 
	 	
	 public String getDeviceSignature(){
		 String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		 // Adds ANDROID_ID and puts BRAND before BOARD, so the result differs from
		 // getBuildSignature even for the same Build values.
		 return Build.BRAND 
				+ Build.BOARD
		 		+ Build.HARDWARE
		 		+ Build.CPU_ABI
		 		+ Build.MANUFACTURER
		 		+ Build.PRODUCT
		 		+ Build.SERIAL 
		 		+ androidId
		 		;

	 }

    /** 
     * @return the width of screen 
     */  
    public int getScreenWidth() {  
        return screenWidth;  
    }  
  
    /** 
     * @return the height of screen 
     */  
    public int getScreenHeight() {  
        return screenHeight;  
    }  
  
    /** 
     * @return the screen density
     */  
    public int getDensityDpi() {  
        return screenDensityDpi;  
    }  
  
    /** 
     * @return the screen inches 
     */  
    public double getScreenInches() {  
        return screenInches;  
    } 
	
}

/*
 * Reads string values from the properties asset named by configFileName. Each getter opens the
 * asset, loads it into a fresh Properties object, closes the stream and returns one key's value.
 * Nothing is cached, so every call re-reads the asset. A missing key yields null, while a missing
 * asset throws IOException to the caller.
 */
package cn.veltanix.mobile.key.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AssetConfigReader {
    // ***************************asset值************************************
    private final String configFileName = "mokeyConfigs";
    private static AssetConfigReader instance;

    /**
     * Created lazily without locking, and the instance carries only the constant file name.
     */
    public static AssetConfigReader getInstance() {
        if (null == instance) {
            instance = new AssetConfigReader();
        }
        return instance;
    }


    public String getServerCert(Context context) throws IOException {
        AssetManager am = context.getAssets();
        InputStream is = am.open(configFileName);
        Properties props = new Properties();
        // Properties.load on a byte stream decodes the file as ISO-8859-1, so other characters
        // must be written as backslash-u escapes.
        props.load(is);
        is.close();
        String serverCert = props.getProperty("serverCert");
        return serverCert;

    }

    public String getKeyboardBackground(Context context, int mode) throws IOException {
        String key = "keyBoard_bg_grey";
        // Modes 0, 1 and 2 pick the grey, blue or red key, and any other mode keeps the grey
        // default.
        switch (mode) {
            case 0:
                key = "keyBoard_bg_grey";
                break;
            case 1:
                key = "keyBoard_bg_blue";
                break;
            case 2:
                key = "keyBoard_bg_red";
                break;
        }
        AssetManager am = context.getAssets();
        InputStream is = am.open(configFileName);
        Properties props = new Properties();
        props.load(is);
        is.close();
        return props.getProperty(key);
    }

    /**
     * General lookup by any key. The other getters do the same read with a fixed or mode-chosen
     * key.
     */
    public String getConfigValue(Context context, String key) throws IOException {
        AssetManager am = context.getAssets();
        InputStream is = am.open(configFileName);
        Properties props = new Properties();
        props.load(is);
        is.close();
        return props.getProperty(key);
    }

    public String getFingerStatus(Context context) throws IOException {
        AssetManager am = context.getAssets();
        InputStream is = am.open(configFileName);
        Properties props = new Properties();
        props.load(is);
        is.close();
        String fingerStatus = props.getProperty("fingerStatus");

        return fingerStatus;
    }

    public String getButtonBackground(Context context, int mode) throws IOException {
        String key = "button_bg_grey";
        // Same mode mapping as getKeyboardBackground but with button keys, so for example mode 5
        // reads button_bg_grey.
        switch (mode) {
            case 0:
                key = "button_bg_grey";
                break;
            case 1:
                key = "button_bg_blue";
                break;
            case 2:
                key = "button_bg_red";
                break;
        }
        AssetManager am = context.getAssets();
        InputStream is = am.open(configFileName);
        Properties props = new Properties();
        props.load(is);
        is.close();
        return props.getProperty(key);
    }

    
    // ***************************asset值************************************
}

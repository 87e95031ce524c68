/*
 * Holds the service root path exactly as given, with no checks, so getServerUrl returns null until
 * setRootPath is called; button styling is fixed to the layout default.
 */
package cn.veltanix.mobile.key.api.keymgr;

import android.graphics.drawable.Drawable;

/**
 * 密钥服务配置：服务地址与键盘按钮样式
 */
public class KeyServerSettings {

    /**
     * 服务根地址
     */
    private String rootPath;

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public String getServerUrl() {
        return rootPath;
    }

    /**
     * 键盘按钮背景，null 时使用布局中的默认背景
     */
    public Drawable getButtonBackground() {
        return null;
    }
}

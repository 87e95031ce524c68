/*
 * Mutable holder of SDK settings with getters and setters; only the HTTPS certificate setter
 * changes its input before storing it.
 */
package cn.veltanix.mobile.key.sdk.entity;

import android.graphics.drawable.Drawable;

import cn.veltanix.mobile.key.sdk.util.StringUtils;

public class Configs {


    private String            rootPath;
    /**
     * Stays true unless setReturnChangeImg is called.
     */
    private boolean           returnChangeImg = true;
    private Drawable          btnDrawable;
    private String            httpsCert       = "";
    private int               keyBoardStyle   = 0;

    public Drawable getBtnDrawable() {
        return btnDrawable;
    }

    public String getHttpsCert() {
        return httpsCert;
    }

    public String getRootPath() {
        return rootPath;
    }

    public boolean isReturnChangeImg() {
        return returnChangeImg;
    }

    public void setBtnDrawable(Drawable btnDrawable) {
        this.btnDrawable = btnDrawable;
    }

    public void setHttpsCert(String httpsCert) {
        // Every newline is removed, so multi-line certificate text becomes a single line; carriage
        // returns are kept, and input that StringUtils.isEmpty reports empty is stored as is.
        if (!StringUtils.isEmpty(httpsCert) && httpsCert.contains("\n")) {
            httpsCert = httpsCert.replace("\n", "");
        }
        this.httpsCert = httpsCert;
    }

    public void setReturnChangeImg(boolean returnChangeImg) {
        this.returnChangeImg = returnChangeImg;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }


}

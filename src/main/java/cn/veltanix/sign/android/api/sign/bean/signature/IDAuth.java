/*
 * Real-name authentication entry: numeric type plus description text.
 */
package cn.veltanix.sign.android.api.sign.bean.signature;

import com.google.gson.annotations.Expose;

/**
 * 实名认证
 */

public class IDAuth {
    @Expose
    public int type;
    @Expose
    public String descript;
}

/*
 * Digest value paired with its algorithm name, written into JSON by Gson.
 */
package cn.veltanix.sign.android.api.sign.bean.signature;

import com.google.gson.annotations.Expose;

/**
 * 签名原文摘要拼装
 */

public class Digest {
    @Expose
    public String Value;
    @Expose
    public String Alg;
}

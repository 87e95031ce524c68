package cn.veltanix.sign.android.api.sign.bean.signature;

import cn.veltanix.sign.android.json.annotation.FieldMapping;

/**
 * 签名原文摘要拼装
 */

public class Digest {
    @FieldMapping
    public String Value;
    @FieldMapping
    public String Alg;
}

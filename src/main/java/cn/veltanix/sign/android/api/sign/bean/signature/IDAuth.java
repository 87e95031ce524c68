package cn.veltanix.sign.android.api.sign.bean.signature;

import cn.veltanix.sign.android.json.annotation.FieldMapping;

/**
 * 实名认证
 */

public class IDAuth {
    @FieldMapping
    public int type;
    @FieldMapping
    public String descript;
}

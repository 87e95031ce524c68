package cn.veltanix.sign.android.api.sign.bean.signature;

import cn.veltanix.sign.android.json.annotation.FieldMapping;
import cn.veltanix.sign.android.api.sign.gson.GsonUtil;
import cn.veltanix.sign.android.api.sign.gson.ISerializableObj;

/**
 * 获取GenTrust数据对象
 */

public class GenTrust implements ISerializableObj {
    @FieldMapping
    public String Version;
    @FieldMapping
    public String EncCertSN;
    @FieldMapping
    public String SessionKey;
    @FieldMapping
    public String SignReq;
    @FieldMapping
    public Digest SignReqDig;

    /**
     * Only Version gets a default; the key, serial number and request fields stay null until set.
     */
    public GenTrust() {
        this.Version = "1.0";
    }

    @Override
    public String getJsonStr() {
        return GsonUtil.getInstance().getJsonStr(this, this.getClass());
    }

    /**
     * Empty: GenTrust is only serialized, never parsed.
     */
    @Override
    public void parseJsonStr(String jsonStr) {

    }
}

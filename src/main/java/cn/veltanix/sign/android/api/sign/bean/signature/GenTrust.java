/*
 * GenTrust request carrying the encryption certificate serial, a session key, the signing request
 * and its nested Digest. Only Version gets a default ("1.0"); the other fields stay null and are
 * left out of getJsonStr output until set.
 */
package cn.veltanix.sign.android.api.sign.bean.signature;

import com.google.gson.annotations.Expose;
import cn.veltanix.sign.android.api.sign.gson.GsonUtil;
import cn.veltanix.sign.android.api.sign.gson.ISerializableObj;

/**
 * 获取GenTrust数据对象
 */

public class GenTrust implements ISerializableObj {
    @Expose
    public String Version;
    @Expose
    public String EncCertSN;
    @Expose
    public String SessionKey;
    @Expose
    public String SignReq;
    @Expose
    public Digest SignReqDig;

    public GenTrust() {
        this.Version = "1.0";
    }

    @Override
    public String getJsonStr() {
        return GsonUtil.getInstance().getJsonStr(this, this.getClass());
    }

    @Override
    public void parseJsonStr(String jsonStr) {

    }
}

/*
 * Request body for getting a certificate OID, with Version defaulting to "1.0" and SnapshotHash
 * starting empty until the caller fills it. getJsonStr serializes it through the shared GsonUtil,
 * so only the @Expose fields are written.
 */
package cn.veltanix.sign.android.api.sign.bean.signature;

import com.google.gson.annotations.Expose;
import cn.veltanix.sign.android.api.sign.gson.GsonUtil;
import cn.veltanix.sign.android.api.sign.gson.ISerializableObj;

/**
 * 获取证书OID对象
 */

public class CertOID implements ISerializableObj {
    @Expose
    public String Version;
    @Expose
    public String SnapshotHash;

    public CertOID() {
        this.Version = "1.0";
        this.SnapshotHash = "";
    }

    @Override
    public String getJsonStr() {
        return GsonUtil.getInstance().getJsonStr(this, this.getClass());
    }

    @Override
    public void parseJsonStr(String jsonStr) {
        
    }
}

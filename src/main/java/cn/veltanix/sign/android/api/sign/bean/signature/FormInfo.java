/*
 * Form data sent for signing: a channel, the original-data config and lists of unit and user
 * signing records. The constructor sets only Channel and OriginalData, so both lists start null.
 * Gson skips null fields unless told otherwise, so unset parts are left out of the JSON from
 * getJsonStr.
 */
package cn.veltanix.sign.android.api.sign.bean.signature;

import com.google.gson.annotations.Expose;
import cn.veltanix.sign.android.api.sign.OriginalConfig;
import cn.veltanix.sign.android.api.sign.SignRecord;
import cn.veltanix.sign.android.api.sign.UnitSignConfig;
import cn.veltanix.sign.android.api.sign.gson.GsonUtil;
import cn.veltanix.sign.android.api.sign.gson.ISerializableObj;

import java.util.ArrayList;

public class FormInfo implements ISerializableObj{
    @Expose
    public String Channel;
    @Expose
    public OriginalConfig OriginalData;
    @Expose
    public ArrayList<UnitSignConfig> UnitSign;
    @Expose
    public ArrayList<SignRecord> UserSign;

    public FormInfo() {
        this.Channel = "";
        this.OriginalData = null;
    }

    @Override
    public void parseJsonStr(String jsonStr) {

    }

    @Override
    public String getJsonStr() {
        return GsonUtil.getInstance().getJsonStr(this, this.getClass());
    }
}

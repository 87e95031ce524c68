package cn.veltanix.sign.android.api.sign.bean.signature;

import cn.veltanix.sign.android.json.annotation.FieldMapping;

public class Behavior {
    @FieldMapping
    public int CredLevel;
    @FieldMapping
    public int type;
    @FieldMapping
    public String HashValue;
    /**
     * Not annotated, so this index stays local to the client and is left out of the JSON.
     */
    public int index;
}

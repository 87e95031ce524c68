/*
 * Evidence entry serialized through Gson; index lacks @Expose, so it never reaches the JSON.
 */
package cn.veltanix.sign.android.api.sign.bean.signature;

import com.google.gson.annotations.Expose;

public class Behavior {
    @Expose
    public int CredLevel;
    @Expose
    public int type;
    @Expose
    public String HashValue;
    public int index;
}

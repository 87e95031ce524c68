package cn.veltanix.sign.android.api.sign.gson;

/**
 * An object that is written to, and read from, a JSON string.
 */
public interface ISerializableObj {
    String getJsonStr();

    /**
     * The input is the string form that getJsonStr writes.
     */
    void parseJsonStr(String jsonStr);
}

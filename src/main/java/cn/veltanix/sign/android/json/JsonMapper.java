package cn.veltanix.sign.android.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Reads and writes JSON with the Gson built by JsonMapperBuilder.
 */
public class JsonMapper {
    private final Gson gson;

    JsonMapper(Gson gson) {
        this.gson = gson;
    }

    public String toJson(Object obj, Type type) {
        return gson.toJson(obj, type);
    }

    public Object fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}

/*
 * Holds one lazily built Gson shared by the serializable beans, which call getJsonStr with their
 * own runtime class. The Gson writes only fields marked @Expose and leaves characters such as <
 * and & unescaped.
 */
package cn.veltanix.sign.android.api.sign.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonUtil {
    private static GsonUtil instance;
    private static Gson gson;

    /**
     * The static gson is assigned only here, so it stays null until getInstance first runs.
     */
    private GsonUtil() {
        gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .disableHtmlEscaping()
                .create();
    }

    /**
     * The whole check sits inside the lock, so only one instance and one Gson are ever built.
     */
    public final static GsonUtil getInstance() {
        synchronized (GsonUtil.class) {
            if (instance == null) {
                instance = new GsonUtil();
            }
        }
        return instance;
    }

    public final String getJsonStr(Object obj, Type type) {
        return gson.toJson(obj, type);
    }

    public final Object parseJsonStr(String jsonStr, Type type) {
        return gson.fromJson(jsonStr, type);
    }
}

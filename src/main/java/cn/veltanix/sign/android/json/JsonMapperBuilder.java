package cn.veltanix.sign.android.json;

import cn.veltanix.sign.android.json.annotation.FieldMapping;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;

public class JsonMapperBuilder {
    private final GsonBuilder builder = new GsonBuilder();

    /**
     * Only fields marked with FieldMapping are read and written.
     */
    public JsonMapperBuilder applyFieldFilter() {
        builder.setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getAnnotation(FieldMapping.class) == null;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        });
        return this;
    }

    /**
     * Base64 values are written as they are ('=' and '+' not escaped).
     */
    public JsonMapperBuilder applyOutputOptions() {
        builder.disableHtmlEscaping();
        return this;
    }

    public JsonMapper create() {
        return new JsonMapper(builder.create());
    }
}

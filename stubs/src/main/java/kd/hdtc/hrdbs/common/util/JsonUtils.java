// Replacement of the shared HR module: JSON on fastjson (nested objects read back as mutable maps).
package kd.hdtc.hrdbs.common.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public final class JsonUtils {
    private JsonUtils() {
    }

    public static String toStr(Object o) {
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static <T> T cast(String json, Class<T> cls) throws IOException {
        try {
            return JSON.parseObject(json, cls);
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public static <T> T castType(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }
}

// Stand-in of the host platform: a multi-language text, one value.
package kd.bos.dataentity.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class LocaleString {
    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    /** In JSON a language map, as the platform writes it (the stand-in's one language, Lang.get()). */
    @JSONField(name = "zh_CN")
    public String getLocaleValue() {
        return value;
    }

    @JSONField(name = "zh_CN")
    public void setLocaleValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

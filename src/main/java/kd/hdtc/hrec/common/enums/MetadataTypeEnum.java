/*
 * Kind of a generated item recorded in an operate's metaList: a form metadata or an app. The code
 * is the text stored in the task result JSON and in the business entity record.
 */
package kd.hdtc.hrec.common.enums;

/**
 * @description 元数据类型
 */
public enum MetadataTypeEnum {
    /**
     * 元数据
     */
    METADATA("metadata"),
    /**
     * 应用
     */
    APP("app");

    private final String code;

    MetadataTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

/*
 * Contract for resolvers that take a form's metadata and return the metadata of related forms;
 * getName reports one of the name constants below.
 */
package kd.hdtc.hrec.business.common.resolver.related;

import java.util.List;

import kd.bos.metadata.form.FormMetadata;

/**
 * @description 关联元数据解析器
 */
public interface RelatedMetadataResolver {
    public static final String EMBEDCONTROL = "EmbedControl";
    public static final String QUERYCONFIG = "QueryConfig";
    public static final String REPORTRESOURCE = "ReportResource";
    public static final String CONFIGRELATED = "ConfigRelated";

    /**
     * 根据元数据获取关联元数据
     */
    List<FormMetadata> resolve(FormMetadata formMetadata);

    /**
     * 获取解析器名字
     */
    String getName();
}

/*
 * Contract for one field type's parser: fieldConfigContent writes a field's settings as a config
 * string, parseItems reads it back, and parseAlias condenses it to display text.
 */
package kd.hdtc.hrec.business.common.metadatafield.parse;

import java.util.List;

import kd.bos.metadata.entity.EntityItem;

/**
 * @description 字段解析接口
 */
public interface IMetaDataFieldParser<T> {

    /**
     * Shared config key for the caption.
     */
    String CAPTION = "caption";

    /**
     * 字段信息
     */
    T parseItems(String fieldConfig);

    /**
     * 规则
     *
     * @param fieldConfig 字段信息
     */
    String parseAlias(String fieldConfig);

    /**
     * 元数据编码
     */
    String getMetaDataNumber();

    /**
     * 自定义字段配置信息
     *
     * @param entityItem 字段信息
     * @param allItems 所有字段信息
     */
    String fieldConfigContent(EntityItem<?> entityItem, List<EntityItem<?>> allItems);
}

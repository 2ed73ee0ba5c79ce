/*
 * Bill status fields are combos with fixed options (e.g. A saved, B submitted, C audited); their
 * configuration is stored and read exactly as for combo fields, under their own page.
 */
package kd.hdtc.hrec.business.common.metadatafield.parse;

import java.util.List;

import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BillStatusField;

/**
 * @description 单据状态字段解析接口实现
 */
public class BillStatusMetaDataFieldParser extends ComboMetaDataFieldParser {

    @Override
    public String getMetaDataNumber() {
        return "hrec_billstatus_page";
    }

    /**
     * 自定义字段配置信息
     *
     * @param entityItem 字段信息
     */
    @Override
    public String fieldConfigContent(EntityItem<?> entityItem, List<EntityItem<?>> allItems) {
        if (entityItem instanceof BillStatusField) {
            return comboItemsContent(((BillStatusField) entityItem).getItems());
        }
        return super.fieldConfigContent(entityItem, allItems);
    }
}

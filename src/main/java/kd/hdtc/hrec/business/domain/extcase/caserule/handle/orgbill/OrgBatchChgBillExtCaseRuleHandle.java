/*
 * Extends the base-data metadata case rule so that the properties gathered for an org batch change
 * bill leave out every head and entry field whose sync flag is true. It also makes the generation
 * run as an extension of existing metadata. The fill and after-build hooks pass straight through
 * to the base class, so only the property list and the generation type differ from it.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule.handle.orgbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrec.business.common.model.EntityPropParam;
import kd.hdtc.hrec.business.common.model.EntryPropParam;
import kd.hdtc.hrec.business.domain.extcase.bo.ExtCaseParamBo;
import kd.hdtc.hrec.business.domain.extcase.caserule.handle.common.BaseDataMetadataExtCaseRuleHandle;

public class OrgBatchChgBillExtCaseRuleHandle extends BaseDataMetadataExtCaseRuleHandle {

    @Override
    protected void fillMetadataGenParam(MetadataGenParam metadataGenParam, ExtCaseParamBo extCaseParamBo) {
        super.fillMetadataGenParam(metadataGenParam, extCaseParamBo);
    }

    @Override
    protected void fillEntryFieldParam(FieldParam fieldParam, DynamicObject field) {
        super.fillEntryFieldParam(fieldParam, field);
    }


    @Override
    protected void afterBuildEntryParam(EntryParam entryParam, EntryPropParam entryProp) {
        super.afterBuildEntryParam(entryParam, entryProp);
    }

    @Override
    protected EntityPropParam getPropInfoList(DynamicObject bizEntityDy) {
        EntityPropParam entityPropParam = super.getPropInfoList(bizEntityDy);
        List<DynamicObject> headFieldList = entityPropParam.getFieldList();
        // Reads the boolean sync column of each field record. Any field with sync true is dropped
        // from the head list, and the list is then set back on the result.
        headFieldList.removeIf(dy -> dy.getBoolean("sync"));
        entityPropParam.setFieldList(headFieldList);
        List<EntryPropParam> entryEntityList = entityPropParam.getEntryEntityList();
        // Entry fields are filtered by the same sync rule in the list each entry returns. The
        // entries themselves are kept even when all of their fields are removed.
        for (EntryPropParam entryPropParam : entryEntityList) {
            List<DynamicObject> entryFieldList = entryPropParam.getFieldList();
            entryFieldList.removeIf(dy -> dy.getBoolean("sync"));
        }
        return entityPropParam;
    }

    @Override
    protected MetadataGenTypeEnum getMetadataGenTypeEnum() {
        // Marks the generated metadata as an extension rather than a new entity.
        return MetadataGenTypeEnum.EXTEND_METADATA;
    }
}

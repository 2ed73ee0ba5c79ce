/*
 * Builds permission-relation rows linking the metadata entity that the earlier generation step
 * stored under premRelateEntityNumber to the hspm_assignmentquery entity. Two relations are
 * produced, one per permission item of the generated entity (QXX0020 and QXX0021). Each carries a
 * single entry pointing to a permission item on hspm_assignmentquery within the permPublicBizApp
 * app. The inherited getDataEntityList overload converts the relations to DynamicObjects.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common.person;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrec.business.domain.taskoperate.bo.PermRelateBo;
import kd.hdtc.hrec.business.domain.taskoperate.bo.PermRelateEntryBo;
import kd.hdtc.hrec.business.domain.taskoperate.context.TaskRunContext;
import kd.hdtc.hrec.business.domain.taskoperate.operate.common.CommonPermRelateDataServiceImpl;

/**
 * 人员信息修改对应权限实体关联关系
 *
 */
public class PersonMassPermRelateServiceImpl extends CommonPermRelateDataServiceImpl {

    private static final String ASSIGNMENT_QUERY = "hspm_assignmentquery";

    @Override
    protected List<DynamicObject> getDataEntityList() {
        List<PermRelateBo> permRelateBoList = Lists.newArrayListWithExpectedSize(8);

        TaskRunContext taskRunContext = TaskRunContext.get();
        // Read from the shared context rather than run parameters, so this step depends on the
        // metadata step having run first.
        String entityTypeId = (String) taskRunContext.getContextValue("premRelateEntityNumber");
        String permPublicBizApp = getRunParamStrByKey("permPublicBizApp");
        List<PermRelateEntryBo> insEntryList = Lists.newArrayListWithCapacity(4);
        List<PermRelateEntryBo> expEntryList = Lists.newArrayListWithCapacity(4);
        // 查询权限 QXX0020 明细
        insEntryList.add(new PermRelateEntryBo(ASSIGNMENT_QUERY, permPublicBizApp, "QXX0020"));

        // 导出权限 QXX0021 明细
        expEntryList.add(new PermRelateEntryBo(ASSIGNMENT_QUERY, permPublicBizApp, "HRCOREQXX0003"));

        // The first argument of each relation is the generated entity and the item code is its own
        // permission item; the entry list names the related entity's item.
        permRelateBoList.add(new PermRelateBo(entityTypeId, permPublicBizApp, "QXX0020", insEntryList));
        permRelateBoList.add(new PermRelateBo(entityTypeId, permPublicBizApp, "QXX0021", expEntryList));

        return getDataEntityList(permRelateBoList);
    }
}

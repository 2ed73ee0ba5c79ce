/*
 * Declares attachment permission relations for a person entity: three permission points, each tied
 * to a set of attachment permission items.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common.person;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrec.business.domain.taskoperate.bo.PermRelateBo;
import kd.hdtc.hrec.business.domain.taskoperate.bo.PermRelateEntryBo;
import kd.hdtc.hrec.business.domain.taskoperate.context.TaskRunContext;
import kd.hdtc.hrec.business.domain.taskoperate.operate.common.CommonPermRelateDataServiceImpl;

public class PersonAttachPermRelateServiceImpl extends CommonPermRelateDataServiceImpl{
    @Override
    protected List<DynamicObject> getDataEntityList() {
        // Every relation is scoped to the entity number stored in the task context under
        // "premRelateEntityNumber" and to the permPublicBizApp run parameter; an earlier step must
        // have put that context value.
        List<PermRelateBo> permRelateBoList = Lists.newArrayListWithExpectedSize(8);
        TaskRunContext taskRunContext = TaskRunContext.get();
        // 权限关联实体编码
        String entityTypeId = (String)taskRunContext.getContextValue("premRelateEntityNumber");
        // 公共权限业务应用
        String permPublicBizApp = getRunParamStrByKey("permPublicBizApp");

        // 查询权限
        List<PermRelateEntryBo> queryEntryList = Lists.newArrayListWithCapacity(4);
        // 新增权限
        List<PermRelateEntryBo> addEntryList = Lists.newArrayListWithCapacity(4);
        // 修改权限
        List<PermRelateEntryBo> modifyEntryList = Lists.newArrayListWithCapacity(4);

        // 1.查看
        queryEntryList.add(new PermRelateEntryBo(entityTypeId, permPublicBizApp, "QXXATTACH003,QXXATTACH005,QXXATTACH008"));
        // 2.新增
        addEntryList.add(new PermRelateEntryBo(entityTypeId, permPublicBizApp, "QXXATTACH003,QXXATTACH004,QXXATTACH005,QXXATTACH001,QXXATTACH006,QXXATTACH007,QXXATTACH008"));
        // 3.修改
        modifyEntryList.add(new PermRelateEntryBo(entityTypeId, permPublicBizApp, "QXXATTACH003,QXXATTACH004,QXXATTACH005,QXXATTACH001,QXXATTACH006,QXXATTACH007,QXXATTACH008"));

        // 权限点
        permRelateBoList.add(new PermRelateBo(entityTypeId, permPublicBizApp, "QXX0001", queryEntryList));
        // The add and modify points map to the same seven item codes, while the view point maps to
        // three of them.
        permRelateBoList.add(new PermRelateBo(entityTypeId, permPublicBizApp, "QXX0002", addEntryList));
        permRelateBoList.add(new PermRelateBo(entityTypeId, permPublicBizApp, "QXX0003", modifyEntryList));

        // The inherited overload turns the relation descriptions into the data entities that are
        // returned.
        return getDataEntityList(permRelateBoList);
    }
}

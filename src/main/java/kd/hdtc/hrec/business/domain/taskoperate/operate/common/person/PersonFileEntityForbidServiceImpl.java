/*
 * Generates entity-forbid data rows for the entity that the person-info metadata step stored in
 * the shared TaskRunContext under premRelateEntityNumber, so this service must run after that step
 * in the same task. getDataEntityList collects the number into a set. Each entry becomes an
 * EntityForbidBo with a fixed app id and forbid type, and the inherited list overload turns those
 * into DynamicObjects.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common.person;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrec.business.domain.taskoperate.bo.EntityForbidBo;
import kd.hdtc.hrec.business.domain.taskoperate.context.TaskRunContext;
import kd.hdtc.hrec.business.domain.taskoperate.operate.common.CommonEntityForbidServiceImpl;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 人员档案实体配置
 *      场景：配置人员档案列表权限实体配置
 *
 */
public class PersonFileEntityForbidServiceImpl extends CommonEntityForbidServiceImpl {

    @Override
    protected List<DynamicObject> getDataEntityList() {
        // A set is used so a number added twice produces only one forbid row.
        Set<String> entityNumberSet = Sets.newHashSetWithExpectedSize(8);

        addEntityNumber(entityNumberSet, "premRelateEntityNumber");

        return toEntityForbidEntityDynList(entityNumberSet);
    }

    private void addEntityNumber(Set<String> entityNumberSet, String key) {
        // A blank or absent context value is skipped, so a run whose metadata step stored nothing
        // yields an empty set.
        String entityNumber = (String) TaskRunContext.get().getContextValue(key);
        if (HRStringUtils.isNotEmpty(entityNumber)) {
            entityNumberSet.add(entityNumber);
        }
    }

    private List<DynamicObject> toEntityForbidEntityDynList(Collection<String> entityNumberList) {
        // An empty input returns an empty list without calling the inherited builder.
        if (CollectionUtils.isEmpty(entityNumberList)) {
            return new ArrayList<>();
        }

        String appId = "1WXBPN7+OHJZ";
        String forbidType = "3";
        // Every entry gets the same app id and forbid type and an empty third argument, so only
        // the entity number differs between rows.
        List<EntityForbidBo> entityForbidList = entityNumberList.stream()
            .map(entityNumber -> new EntityForbidBo(entityNumber, appId, "", forbidType))
            .collect(Collectors.toList());

        return getDataEntityList(entityForbidList);
    }
}

/*
 * Loads hrec_menurelcfg records for a set of menu ids in one query and groups them by their menuid
 * value.
 */
package kd.hdtc.hrec.business.domain.menurelcfg.entity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrec.business.domain.menurelcfg.entity.IMenuRelCfgEntityService;

public class MenuRelCfgEntityServiceImpl extends AbstractBaseEntityService implements IMenuRelCfgEntityService {

    public MenuRelCfgEntityServiceImpl() {
        super("hrec_menurelcfg");
    }

    @Override
    public Map<String, List<DynamicObject>> batchLoadMenuRelCfgs(Collection<String> menuIds) {
        // Null or empty input returns an immutable empty map without querying.
        if (menuIds == null || menuIds.isEmpty()) {
            return Collections.emptyMap();
        }
        // A record is loaded only if all of these hold: its type is one of the two listed values,
        // it is not published, its status is "C" and enable is "1".
        QFilter qFilter = new QFilter("type", "in", new String[] {"munu", "pagedata"})
                .and("menuid", "in", menuIds)
                .and("ispublished", "=", Boolean.FALSE)
                .and("status", "=", "C")
                .and("enable", "=", "1");

        DynamicObject[] dys = loadDynamicObjectArray(qFilter.toArray());

        Map<String, List<DynamicObject>> result = new HashMap<>();
        for (DynamicObject dy : dys) {
            String menuId = dy.getString("menuid");
            // Records are grouped in load order. A requested menu id with no matching record gets
            // no key at all, not an empty list.
            result.computeIfAbsent(menuId, k -> new ArrayList<>()).add(dy);
        }

        return result;
    }

}

/*
 * Declares batch loading of menu relation configuration records for many menu ids, returned
 * grouped by menu id.
 */
package kd.hdtc.hrec.business.domain.menurelcfg.entity;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IMenuRelCfgEntityService extends IBaseEntityService {

    public Map<String, List<DynamicObject>> batchLoadMenuRelCfgs(Collection<String> menuIds);

}

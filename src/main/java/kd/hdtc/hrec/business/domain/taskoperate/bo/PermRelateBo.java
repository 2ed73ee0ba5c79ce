/*
 * Immutable description of the permission relations for one entity object in one app: a main
 * permission item plus a list of related entries, each naming its own entity object, app and
 * permission item. The entry list is stored and returned exactly as passed in, so any changes the
 * caller makes to it show through.
 */
package kd.hdtc.hrec.business.domain.taskoperate.bo;

import java.util.List;

/**
 * 权限关联实体。
 *
 */
public class PermRelateBo {
    private final String entityObjectId;
    private final String appId;
    private final String mainPermItemId;
    private final List<PermRelateEntryBo> relateEntryList;

    public PermRelateBo(String entityObjectId, String appId, String mainPermItemId,
                        List<PermRelateEntryBo> relateEntryList) {
        this.entityObjectId = entityObjectId;
        this.appId = appId;
        this.mainPermItemId = mainPermItemId;
        this.relateEntryList = relateEntryList;
    }

    public String getEntityObjectId() {
        return entityObjectId;
    }

    public String getAppId() {
        return appId;
    }

    public String getMainPermItemId() {
        return mainPermItemId;
    }

    public List<PermRelateEntryBo> getRelateEntryList() {
        return relateEntryList;
    }
}

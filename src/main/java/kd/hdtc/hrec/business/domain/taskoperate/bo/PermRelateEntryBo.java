/*
 * One related entry inside PermRelateBo, fixing an entity object id, app id and permission item id
 * at construction and exposing them read-only; nothing checks for null or empty values.
 */
package kd.hdtc.hrec.business.domain.taskoperate.bo;

/**
 * 权限关联实体分录。
 *
 */
public class PermRelateEntryBo {
    private final String entityObjectId;
    private final String appId;
    private final String permItemId;

    public PermRelateEntryBo(String entityObjectId, String appId, String permItemId) {
        this.entityObjectId = entityObjectId;
        this.appId = appId;
        this.permItemId = permItemId;
    }

    public String getEntityObjectId() {
        return entityObjectId;
    }

    public String getAppId() {
        return appId;
    }

    public String getPermItemId() {
        return permItemId;
    }
}

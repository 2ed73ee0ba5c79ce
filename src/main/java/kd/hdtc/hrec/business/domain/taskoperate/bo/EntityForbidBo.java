/*
 * Immutable holder that ties an entity type id to an app, a permission item and a forbid type; all
 * four values are fixed by the constructor and exposed only through getters, with no checks on
 * null or empty input.
 */
package kd.hdtc.hrec.business.domain.taskoperate.bo;

/**
 * 实体的禁用实体。
 *
 */
public class EntityForbidBo {
    private final String entityTypeId;
    private final String app;
    private final String permItem;
    private final String forbidType;

    public EntityForbidBo(String entityTypeId, String app, String permItem, String forbidType) {
        this.entityTypeId = entityTypeId;
        this.app = app;
        this.permItem = permItem;
        this.forbidType = forbidType;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public String getApp() {
        return app;
    }

    public String getPermItem() {
        return permItem;
    }

    public String getForbidType() {
        return forbidType;
    }
}

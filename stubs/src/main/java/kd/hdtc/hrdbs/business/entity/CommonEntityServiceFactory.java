// Replacement of the shared HR module: an entity service for any entity name.
package kd.hdtc.hrdbs.business.entity;

public final class CommonEntityServiceFactory {
    private CommonEntityServiceFactory() {
    }

    public static IBaseEntityService getEntityService(String entityName) {
        return new AbstractBaseEntityService(entityName) {
        };
    }
}

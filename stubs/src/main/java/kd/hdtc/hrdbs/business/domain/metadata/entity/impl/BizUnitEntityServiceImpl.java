// Replacement of the shared HR module: function group (biz unit) of a metadata, kept as "bizunitid" on its bos_formmeta row.
package kd.hdtc.hrdbs.business.domain.metadata.entity.impl;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;

public class BizUnitEntityServiceImpl implements IBizUnitEntityService {

    public static final String FORMMETA = "bos_formmeta";
    public static final String BIZUNIT = "bizunitid";

    /**
     * The group set on the metadata's row; an extension or inheritor without its own group
     * takes its parent's. The app id is not needed: one row holds one group.
     */
    @Override
    public Optional<String> getMetadataBizUnit(String metadataId, String appId) {
        Set<String> seen = new HashSet<>();
        String id = metadataId;
        while (id != null && !id.isEmpty() && seen.add(id)) {
            DynamicObject row = Store.get(FORMMETA, id);
            if (row == null) {
                return Optional.empty();
            }
            String unit = row.getString(BIZUNIT);
            if (unit != null && !unit.trim().isEmpty()) {
                return Optional.of(unit);
            }
            id = row.getString("parentid");
        }
        return Optional.empty();
    }

    /** Records the group of a metadata on its row. */
    public static void setMetadataBizUnit(String metadataId, String bizUnitId) {
        if (metadataId == null || bizUnitId == null || bizUnitId.isEmpty()) {
            return;
        }
        DynamicObject row = new DynamicObject(Store.type(FORMMETA));
        row.set("id", metadataId);
        row.set(BIZUNIT, bizUnitId);
        Store.save(row);
    }
}

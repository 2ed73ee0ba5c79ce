// Replacement of the shared HR module: function group (biz unit) of a metadata within its app.
package kd.hdtc.hrdbs.business.domain.metadata.entity;

import java.util.Optional;

public interface IBizUnitEntityService {
    Optional<String> getMetadataBizUnit(String metadataId, String appId);
}

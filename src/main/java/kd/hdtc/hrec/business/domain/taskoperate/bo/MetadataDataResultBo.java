/*
 * Mutable record of one metadata result, holding its number, id, version number and type;
 * DataResultBo creates these and writes them to or reads them from JSON along with the rest of the
 * result.
 */
package kd.hdtc.hrec.business.domain.taskoperate.bo;

import kd.hdtc.hrec.common.enums.MetadataTypeEnum;

/**
 * 元数据结果。
 *
 */
public class MetadataDataResultBo {
    private String metadataId;
    private String metadataNumber;
    private String versionNumber;
    /**
     * Defaults to the METADATA code, and only the three-argument constructor or setType replaces
     * it, so the two-argument constructor always yields a METADATA entry.
     */
    private String type = MetadataTypeEnum.METADATA.getCode();

    public MetadataDataResultBo(String metadataNumber, String metadataId) {
        this.metadataNumber = metadataNumber;
        this.metadataId = metadataId;
    }

    /**
     * A null type passed here overrides the default rather than falling back to it.
     */
    public MetadataDataResultBo(String metadataNumber, String metadataId, String type) {
        this.metadataNumber = metadataNumber;
        this.metadataId = metadataId;
        this.type = type;
    }

    public String getMetadataId() {
        return metadataId;
    }

    public String getMetadataNumber() {
        return metadataNumber;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public String getType() {
        return type;
    }

    public void setMetadataId(String metadataId) {
        this.metadataId = metadataId;
    }

    public void setMetadataNumber(String metadataNumber) {
        this.metadataNumber = metadataNumber;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }
}

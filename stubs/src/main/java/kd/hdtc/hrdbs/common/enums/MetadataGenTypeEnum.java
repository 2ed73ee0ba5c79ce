// Replacement of the shared HR module: kinds of metadata that IDynamicMetadataApplicationService.generate makes.
package kd.hdtc.hrdbs.common.enums;

public enum MetadataGenTypeEnum {
    NORMAL_METADATA, EXTEND_METADATA, PC_LAYOUT_METADATA, MOBILE_LAYOUT_METADATA, EXTEND_MOBILE_LAYOUT_METADATA
}

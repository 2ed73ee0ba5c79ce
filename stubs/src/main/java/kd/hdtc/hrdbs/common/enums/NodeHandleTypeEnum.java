// Replacement of the shared HR module: what generate does with a node (field, container) of an existing form.
package kd.hdtc.hrdbs.common.enums;

public enum NodeHandleTypeEnum {
    ADD, UPDATE, DELETE
}

// Stand-in of the host platform: an entry (child collection) entity item.
package kd.bos.metadata.entity;

public class EntryEntity extends BaseEntity {
}

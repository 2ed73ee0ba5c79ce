// Stand-in of the host platform: an entry of an entry.
package kd.bos.metadata.entity;

public class SubEntryEntity extends EntryEntity {
}

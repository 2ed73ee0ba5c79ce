// Stand-in of the host platform: kind of metadata read or looked up (form or entity).
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form, Entity
}

// Stand-in of the host platform: item-class field (BaseEntityId).
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class ItemClassField extends Field<ItemClassField> {
}

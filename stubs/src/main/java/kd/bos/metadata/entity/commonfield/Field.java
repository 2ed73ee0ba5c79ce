// Stand-in of the host platform: a field item of entity metadata (design properties MustInput, FieldName...).
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class Field<T> extends EntityItem<T> {

    public boolean isMustInput() {
        return getBoolProp("MustInput");
    }

    public void setMustInput(boolean mustInput) {
        setProp("MustInput", mustInput);
    }

    /** Table column of the field. */
    public String getFieldName() {
        return getStringProp("FieldName");
    }

    public void setFieldName(String fieldName) {
        setProp("FieldName", fieldName);
    }
}

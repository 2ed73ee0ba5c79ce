// Stand-in of the host platform: runtime multi-select base-data property (BaseEntityId).
package kd.bos.entity.property;

public class MulBasedataProp extends FieldProp {

    private String baseEntityId;

    /** Number of the referenced entity. */
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}

// Stand-in of the host platform: a runtime property made from a design field (name, display name, column alias).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FieldProp implements IDataEntityProperty {
    private String name;
    private LocaleString displayName;
    private String alias;
    private boolean mustInput;
    private boolean dbIgnore;

    public FieldProp() {
    }

    public FieldProp(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /** Table column. */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /**
     * Always false in this stub, since no code sets the field; on the platform a property can be
     * marked to be left out of the database.
     */
    public boolean isDbIgnore() {
        return dbIgnore;
    }

    @Override
    public String toString() {
        return name;
    }
}

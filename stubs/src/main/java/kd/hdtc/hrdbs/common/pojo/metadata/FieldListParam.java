// Replacement of the shared HR module: list column of a field.
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.io.Serializable;

public class FieldListParam implements Serializable {

    private String fieldListNumber;
    private String fieldListName;
    private boolean schemeFilter;
    private boolean tableHeader;

    public String getFieldListNumber() {
        return fieldListNumber;
    }

    public void setFieldListNumber(String fieldListNumber) {
        this.fieldListNumber = fieldListNumber;
    }

    public String getFieldListName() {
        return fieldListName;
    }

    public void setFieldListName(String fieldListName) {
        this.fieldListName = fieldListName;
    }

    public boolean isSchemeFilter() {
        return schemeFilter;
    }

    public void setSchemeFilter(boolean schemeFilter) {
        this.schemeFilter = schemeFilter;
    }

    public boolean isTableHeader() {
        return tableHeader;
    }

    public void setTableHeader(boolean tableHeader) {
        this.tableHeader = tableHeader;
    }

}

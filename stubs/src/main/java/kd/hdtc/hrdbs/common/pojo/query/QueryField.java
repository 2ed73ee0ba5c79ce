// Replacement of the shared HR module: a field of a query.
package kd.hdtc.hrdbs.common.pojo.query;

import java.io.Serializable;

public class QueryField implements Serializable {

    private QueryEntity queryEntity;
    private String fieldNumber;
    private String fieldName;
    private boolean fastFilter;
    private boolean schemaFilter;
    private boolean visible;

    public QueryEntity getQueryEntity() {
        return queryEntity;
    }

    public void setQueryEntity(QueryEntity queryEntity) {
        this.queryEntity = queryEntity;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean isFastFilter() {
        return fastFilter;
    }

    public void setFastFilter(boolean fastFilter) {
        this.fastFilter = fastFilter;
    }

    public boolean isSchemaFilter() {
        return schemaFilter;
    }

    public void setSchemaFilter(boolean schemaFilter) {
        this.schemaFilter = schemaFilter;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}

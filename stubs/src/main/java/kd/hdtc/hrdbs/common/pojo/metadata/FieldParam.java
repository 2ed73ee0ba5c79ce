// Replacement of the shared HR module: a field (or label) to add/update; containerNumber is its parent control.
package kd.hdtc.hrdbs.common.pojo.metadata;

import com.alibaba.fastjson.annotation.JSONField;
import java.util.Map;
import kd.hdtc.hrdbs.common.pojo.NodeParam;

public class FieldParam extends NodeParam {

    private String containerNumber;
    private Map<String, Object> fieldRuleMap;
    private FieldListParam fieldListParam;
    private EntryParam entryParam;
    private String tableField;
    private boolean autoGenFieldName = true;

    public String getContainerNumber() {
        return containerNumber;
    }

    public void setContainerNumber(String containerNumber) {
        this.containerNumber = containerNumber;
    }

    public Map<String, Object> getFieldRuleMap() {
        return fieldRuleMap;
    }

    public void setFieldRuleMap(Map<String, Object> fieldRuleMap) {
        this.fieldRuleMap = fieldRuleMap;
    }

    public FieldListParam getFieldListParam() {
        return fieldListParam;
    }

    public void setFieldListParam(FieldListParam fieldListParam) {
        this.fieldListParam = fieldListParam;
    }

    @JSONField(serialize = false, deserialize = false)
    public EntryParam getEntryParam() {
        return entryParam;
    }

    public void setEntryParam(EntryParam entryParam) {
        this.entryParam = entryParam;
    }

    public String getTableField() {
        return tableField;
    }

    public void setTableField(String tableField) {
        this.tableField = tableField;
    }

    public boolean isAutoGenFieldName() {
        return autoGenFieldName;
    }

    public void setAutoGenFieldName(boolean autoGenFieldName) {
        this.autoGenFieldName = autoGenFieldName;
    }

    /** Keep the field number as its column name. */
    public void cancelAutoGenFieldName() {
        this.autoGenFieldName = false;
    }

}

/*
 * Reads one configured operation record into typed fields once, at construction: number, name,
 * service class name, mapping rule, operation type, rollback flag, exist rule and a parameter map.
 * The getters only return those snapshot values, so later changes to the wrapped DynamicObject do
 * not show in them. getOperateDynamicObject still returns the live record itself.
 */
package kd.hdtc.hrec.business.domain.taskoperate.bo;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrec.common.enums.OperateExistRuleEnum;
import kd.hdtc.hrec.common.enums.TaskOperateTypeEnum;

/**
 * 操作业务对象
 *
 */
public class OperateBo  {
    private DynamicObject operateDynamicObject;
    private String number;
    private String name;
    private TaskOperateTypeEnum operateTypeEnum;
    private String operateService;
    private String mappingRule;
    private boolean rollbackAllow;
    private OperateExistRuleEnum operateExistRuleEnum;
    private Map<String, Object> operateParamMap;

    public OperateBo(DynamicObject operateDynamicObject) {
        this.operateDynamicObject = operateDynamicObject;

        try {
            this.number = operateDynamicObject.getString("number");
            this.name = operateDynamicObject.getString("name");
            this.operateService = operateDynamicObject.getString("serviceclass");
            this.mappingRule = operateDynamicObject.getString("mappingrule");
            // The stored operatetype and existrule strings become enums by lookup on their number;
            // what an unknown number yields is decided by the enum classes.
            this.operateTypeEnum = TaskOperateTypeEnum.getOperateTypeByNumber(operateDynamicObject.getString("operatetype"));
            this.rollbackAllow = operateDynamicObject.getBoolean("allowrollback");
            // An empty or missing param string gives a new empty LinkedHashMap, so callers always
            // get a map. Otherwise the JSON text is cast to a Map, e.g. {"a":1} gives a one-entry
            // map with key a.
            this.operateParamMap = StringUtils.isEmpty(operateDynamicObject.getString("param")) ? Maps.newLinkedHashMap() : JsonUtils.cast(operateDynamicObject.getString("param"), Map.class);
            this.operateExistRuleEnum = OperateExistRuleEnum.getExistRuleByNumber(operateDynamicObject.getString("existrule"));
        } catch (IOException e) {
            // The checked IOException from JSON parsing is rethrown as an unchecked business
            // exception carrying only its message, so the original cause is not attached.
            throw new HRDBSBizException(e.getMessage());
        }
    }

    public DynamicObject getOperateDynamicObject() {
        return this.operateDynamicObject;
    }

    public String getNumber() {
        return this.number;
    }

    public String getName() {
        return this.name;
    }

    public TaskOperateTypeEnum getOperateTypeEnum() {
        return this.operateTypeEnum;
    }

    public String getOperateService() {
        return this.operateService;
    }

    public String getMappingRule() {
        return this.mappingRule;
    }

    public boolean isRollbackAllow() {
        return this.rollbackAllow;
    }

    public OperateExistRuleEnum getOperateExistRuleEnum() {
        return this.operateExistRuleEnum;
    }

    public Map<String, Object> getOperateParamMap() {
        return this.operateParamMap;
    }
}

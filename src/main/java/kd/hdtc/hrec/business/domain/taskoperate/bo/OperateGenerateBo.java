/*
 * Wraps one operation record together with the current task's run parameter text, and match
 * decides whether that operation should run. Identity rests on the operation number alone.
 * Instances therefore compare and hash by number, and two wrappers of records with equal numbers
 * count as one in sets and maps.
 */
package kd.hdtc.hrec.business.domain.taskoperate.bo;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.application.service.rule.IRuleParseApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 操作生成业务对象
 *
 */
public class OperateGenerateBo {
    /**
     * Each instance looks up the rule-parsing service when it is created.
     */
    private IRuleParseApplicationService iRuleParseApplicationService = ServiceFactory.getService(IRuleParseApplicationService.class);
    private DynamicObject operateDynamicObject;
    private String number;
    private String runParamStr;
    private boolean ignoreRuleMatch;

    public OperateGenerateBo(DynamicObject operateDynamicObject, String runParamStr) {
        this.operateDynamicObject = operateDynamicObject;
        this.runParamStr = runParamStr;
        // A null record gives an empty number, which keeps hashCode and equals from failing.
        this.number = Optional.ofNullable(operateDynamicObject).map((it) -> {
            return it.getString("number");
        }).orElse("");
    }

    public OperateGenerateBo(DynamicObject operateDynamicObject, String runParamStr, boolean ignoreRuleMatch) {
        this(operateDynamicObject, runParamStr);
        this.ignoreRuleMatch = ignoreRuleMatch;
    }

    public List<OperateGenerateBo> match() {
        List<OperateGenerateBo> operateGenerateBoList = Lists.newArrayList();
        String mappingRule = this.operateDynamicObject.getString("mappingrule");
        // The checks short-circuit in order: the ignore flag, then an empty mapping rule, and only
        // when both fail is the rule evaluated against runParamStr. For example, with
        // ignoreRuleMatch false and an empty rule, the result is true without calling the service.
        boolean match = this.ignoreRuleMatch || StringUtils.isEmpty(mappingRule) || this.iRuleParseApplicationService.match(this.runParamStr, mappingRule);
        if (!match) {
            return operateGenerateBoList;
        } else {
            // The result holds at most this one object, so callers can addAll it straight into a
            // combined list.
            operateGenerateBoList.add(this);
            return operateGenerateBoList;
        }
    }

    public DynamicObject getOperateDynamicObject() {
        return this.operateDynamicObject;
    }

    public int hashCode() {
        return this.number.hashCode();
    }

    public boolean equals(Object obj) {
        if (obj instanceof OperateGenerateBo) {
            return this.number.equals(((OperateGenerateBo)obj).number);
        } else {
            return false;
        }
    }
}

/*
 * Bundles the inputs that IExtCaseManageDomainService.effect takes: the tree node id, the
 * extension case id, the business entity record that uses the extension, and a case data rule map.
 */
package kd.hdtc.hrec.business.domain.extcase.bo;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtCaseParamBo {
    /**
     * 节点的唯一id
     */
    private String treeNodeId;
    /**
     * 扩展id
     */
    private String extCaseId;
    /**
     * 使用扩展的业务实体
     */
    private DynamicObject bizEntityDy;
    /**
     * 场景数据规则
     */
    private Map<String,Object> caseDataRule;

    public String getTreeNodeId() {
        return treeNodeId;
    }

    public void setTreeNodeId(String treeNodeId) {
        this.treeNodeId = treeNodeId;
    }

    public String getExtCaseId() {
        return extCaseId;
    }

    public void setExtCaseId(String extCaseId) {
        this.extCaseId = extCaseId;
    }

    public DynamicObject getBizEntityDy() {
        return bizEntityDy;
    }

    public void setBizEntityDy(DynamicObject bizEntityDy) {
        this.bizEntityDy = bizEntityDy;
    }

    public Map<String, Object> getCaseDataRule() {
        return caseDataRule;
    }

    /**
     * Stores the caller's map reference itself, so later changes to that map are seen through
     * getCaseDataRule.
     */
    public void setCaseDataRule(Map<String, Object> caseDataRule) {
        this.caseDataRule = caseDataRule;
    }
}

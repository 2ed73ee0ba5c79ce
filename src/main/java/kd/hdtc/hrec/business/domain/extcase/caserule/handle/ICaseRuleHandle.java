/*
 * Contract for case rule handles that turn extension case parameters into a generated metadata
 * parameter string.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule.handle;

import kd.hdtc.hrec.business.domain.extcase.bo.ExtCaseParamBo;

public interface ICaseRuleHandle {

    /**
     * 根据生成规则生成元数据映射参数
     *
     * @param extCaseParamBo 扩展映射参数
     * @return 元数据生成映射参数String字符串
     */
    String generateRunParamStr(ExtCaseParamBo extCaseParamBo);
}

package kd.hdtc.hrec.business.domain.extcase;

import kd.hdtc.hrec.business.domain.extcase.bo.ExtCaseParamBo;

/**
 * 扩展场景管理领域服务类
 */
public interface IExtCaseManageDomainService {

    /**
     * 生效扩展场景
     *
     * @param extCaseParamBo 参数bo
     */
    boolean effect(ExtCaseParamBo extCaseParamBo);
}

package kd.hdtc.hrec.business.domain.entityobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrec.common.pojo.entityobject.ValidateResultBo;

/**
 * @desc 实体配置服务层接口
 */
public interface IEntityConfigDomainService {

    /**
     * 新增或修改时的数据校验
     *
     * @param entityType 实体数据
     * @return 校验结果
     */
    ValidateResultBo validateData(DynamicObject entityType);


    /**
     * 校验基础数据字段类型
     *
     * @param entityType
     * @param validateResultBo
     * @param status           0:新增 2:修改
     */
    void validateFieldType(DynamicObject entityType, ValidateResultBo validateResultBo, int status);

}

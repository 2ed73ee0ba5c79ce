package kd.hdtc.hrec.business.domain.taskoperate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrec.business.domain.taskoperate.bo.DataResultBo;

/**
 * 业务实体记录域服务接口
 * 提供业务实体记录级别的管理功能
 */
public interface IBizEntityRecordDomainService {

    /**
     * 保存业务实体记录
     * @param entityNumber 实体编号
     * @param dataResultBo 数据结果
     */
    void saveBizEntityRecord(String entityNumber, DataResultBo dataResultBo);


    /**
     * 根据ID获取业务实体记录
     * @param recordId 记录ID
     * @return 业务实体记录
     */
    DynamicObject getBizEntityRecordById(Long recordId);

}

package kd.hdtc.hrec.business.domain.extcase.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 扩展案例实体服务接口
 * 提供扩展案例相关的数据访问和查询功能
 */
public interface IExtCaseEntityService extends IBaseEntityService {
    /**
     * 根据ID查询扩展案例
     * @param extCaseId 扩展案例ID
     * @return 扩展案例数据对象
     */
    DynamicObject queryById(long extCaseId);
    
    /**
     * 根据ID列表查询扩展案例列表
     * @param extCaseIdList 扩展案例ID列表
     * @return 扩展案例列表
     */
    List<DynamicObject> queryExtCaseList(List<Long> extCaseIdList);
    
    /**
     * 获取匹配的扩展案例
     * 根据实体编号和案例ID列表，返回匹配的扩展案例
     * @param entityNumber 实体编号
     * @param extCaseIdList 案例ID列表
     * @return 匹配的扩展案例数据对象，如果没有找到则返回null
     */
    DynamicObject getMatchExtCase(String entityNumber, List<Long> extCaseIdList);
    
    /**
     * 获取操作动态对象映射
     * 根据扩展案例ID获取操作项动态对象的映射表
     * @param extCaseId 扩展案例ID
     * @return 操作编号到操作动态对象的映射表
     */
    Map<String, DynamicObject> getOpDynamicObjectMap(Long extCaseId);

}

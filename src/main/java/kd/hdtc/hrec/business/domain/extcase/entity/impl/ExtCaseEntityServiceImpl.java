/*
 * Reads extension case records of the hrec_extcase entity, always selecting the same field list.
 * getMatchExtCase builds on queryExtCaseList to pick one case from several candidates by comparing
 * the page's ISV with the current ISV. getOpDynamicObjectMap builds on queryById to turn a case's
 * entry rows into a lookup of operations keyed by operation number.
 */
package kd.hdtc.hrec.business.domain.extcase.entity.impl;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.isv.ISVService;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrec.business.domain.extcase.entity.IExtCaseEntityService;

/**
 * 扩展案例实体服务实现类
 * 提供扩展案例相关的数据访问和查询功能的具体实现
 */
public class ExtCaseEntityServiceImpl extends AbstractBaseEntityService implements IExtCaseEntityService {
    /**
     * 查询选择字段
     * 包含扩展案例的所有必要字段，包括ID、页面、ISV、操作项、类型等
     */
    private static final String SELECT_FIELD = "id,casepage,currentisv, entryentity,entryentity.operate,type,serviceclass,entryentity.seq";

    public ExtCaseEntityServiceImpl() {
        super("hrec_extcase");
    }

    /**
     * 根据ID查询扩展案例
     * @param extCaseId 扩展案例ID
     * @return 扩展案例数据对象
     */
    @Override
    public DynamicObject queryById(long extCaseId) {
        return this.query(SELECT_FIELD, extCaseId);
    }

    /**
     * 根据ID列表查询扩展案例列表
     * @param extCaseIdList 扩展案例ID列表
     * @return 扩展案例列表
     */
    @Override
    public List<DynamicObject> queryExtCaseList(List<Long> extCaseIdList) {
        // Arrays.asList wraps the returned array, so the list has a fixed size and rejects add or
        // remove.
        return Arrays.asList(this.query(SELECT_FIELD, new QFilter("id", "in", extCaseIdList).toArray()));
    }

    /**
     * 获取匹配的扩展案例
     * 根据当前ISV信息匹配合适的扩展案例
     * @param entityNumber 实体编号
     * @param extCaseIdList 案例ID列表
     * @return 匹配的扩展案例数据对象，如果没有找到则返回null
     */
    @Override
    public DynamicObject getMatchExtCase(String entityNumber, List<Long> extCaseIdList) {
        // 查询候选扩展案例列表
        List<DynamicObject> extCaseList = queryExtCaseList(extCaseIdList);
        if (CollectionUtils.isEmpty(extCaseList)) {
            return null;
        }
        // A single candidate is returned without any ISV check; only two or more candidates reach
        // the ISV comparison.
        if (extCaseList.size() == 1) {
            return extCaseList.get(0);
        }
        // 根据页面元数据和ISV信息进行匹配
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(entityNumber);
        // True when the page metadata's ISV equals the current ISV id, ignoring case.
        boolean isCurrentIsv = formMetadata.getIsv().equalsIgnoreCase(ISVService.getISVInfo().getId());
        //存在多个就比较是否属于当前isv的扩展案例
        for (DynamicObject extCase : extCaseList) {
            // The first candidate whose currentisv flag equals that result wins: with flags false,
            // true and isCurrentIsv true, the second is returned. If no flag matches, the result
            // is null.
            if (extCase.getBoolean("currentisv") == isCurrentIsv) {
                return extCase;
            }
        }
        return null;
    }

    /**
     * 获取操作动态对象映射
     * 按序号排序后构建操作编号到操作动态对象的映射表
     * @param extCaseId 扩展案例ID
     * @return 操作编号到操作动态对象的映射表
     */
    @Override
    public Map<String, DynamicObject> getOpDynamicObjectMap(Long extCaseId) {
        DynamicObject extCaseDyn = queryById(extCaseId);
        // 按序号排序后处理
        DynamicObjectCollection entryDynCol = extCaseDyn.getDynamicObjectCollection("entryentity");
        // Sorts the entry collection in place by seq ascending, so with duplicate operation
        // numbers the later put wins: rows with seq 1 and 3 for the same number leave the seq 3
        // operation mapped, carrying index 3.
        entryDynCol.sort(Comparator.comparingInt(dy -> dy.getInt("seq")));

        Map<String, DynamicObject> opDynamicObjectMap = new HashMap<>();
        for (DynamicObject entryDy : entryDynCol) {
            DynamicObject operate = entryDy.getDynamicObject("operate");
            // The index written onto the operation object keeps the seq order, because the HashMap
            // itself keeps no order.
            operate.set("index", entryDy.getInt("seq"));
            opDynamicObjectMap.put(operate.getString("number"), operate);
        }
        return opDynamicObjectMap;
    }
}

/*
 * Template for operations that load preset data into one entity and reconcile the new rows with
 * rows already stored. doOperate first binds entityService to the entity named by entityNumber, so
 * subclasses may use it only from that point on. It then gets the new rows from getDataEntityList
 * and finds stored matches through existDyMap and uniqueKey. Next it applies the configured exist
 * rule (delete then insert, update in place, or skip), saves what remains and reports the saved
 * ids. Subclasses choose the entity, the key and the save path through callOpFlag, and may hook
 * into beforeSkip and afterOperate.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrec.business.common.util.MetaFieldTypeUtils;
import kd.hdtc.hrec.business.domain.taskoperate.AbstractOperateService;
import kd.hdtc.hrec.business.domain.taskoperate.bo.PresetDataBo;
import kd.hdtc.hrec.business.domain.taskoperate.bo.PresetDataResultBo;
import kd.hdtc.hrec.common.enums.DataTypeEnum;
import kd.hdtc.hrec.common.enums.OperateExistRuleEnum;
import kd.hdtc.hrec.common.enums.OperateTypeEnum;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

/**
 * <strong>Note:</strong></br>
 * 预制数据抽象Service</br>
 * <strong>更新约束</strong></br>
 * 更新时跳过 {@link PresetDataOperateServiceImpl#IGNORE_KEY_SET} 中的属性。
 **/
public abstract class PresetDataOperateServiceImpl extends AbstractOperateService {
    private static final Log LOG = LogFactory.getLog(PresetDataOperateServiceImpl.class);

    /**
     * These fields are never copied from a new row onto a stored row during an update, so the
     * stored row keeps its own primary key and boid.
     */
    private static final Set<String> IGNORE_KEY_SET = Sets.newHashSet("id", "boid");

    /**
     * Not set until doOperate runs; before that it is null.
     */
    protected IBaseEntityService entityService;

    /**
     * 獲取實體編碼
     *
     * @return 實體
     */
    protected abstract String entityNumber();

    /**
     * 獲取需要操作的實體集合
     *
     * @return 需要操作实体集合
     */
    protected abstract List<DynamicObject> getDataEntityList();

    /**
     * 获取已经存在的数据。
     *
     * @param dyList 需要查询的list
     * @return 已存在的数据
     */
    protected abstract Map<String, DynamicObject> existDyMap(List<DynamicObject> dyList);

    /**
     * 唯一索引key
     * 默认是number
     *
     * @param dy 实体
     * @return 惟一键key
     */
    protected String uniqueKey(DynamicObject dy) {
        return dy.getString("number");
    }

    /**
    * 保存方式
    * true - MetaFieldTypeUtils.save
    * false - entityService.save
    *
    * @return 保存方式
    */
    protected boolean callOpFlag() {
        return true;
    }

    @Override
    protected void doOperate() {
        entityService = CommonEntityServiceFactory.getEntityService(entityNumber());
        // 获取当前需要操作的DynamicObject
        List<DynamicObject> dataEntityList = getDataEntityList();
        // 存储操作后的全部id
        List<Object> idList = Lists.newArrayListWithCapacity(dataEntityList.size());
        // 获取已存在数据
        Map<String, DynamicObject> dbExistDyMap = existDyMap(dataEntityList);
        // 已存在策略
        OperateExistRuleEnum existRuleEnum = getOperateBo().getOperateExistRuleEnum();

        // 如果走的是删除策略->直接删除被删除集合， 已存在数据需要删除
        if (existRuleEnum == OperateExistRuleEnum.EXIST_DELETE_INSERT) {
            // Delete rule: stored matches are removed first and the map is emptied. Every new row
            // is then inserted, and idList ends up holding only the new ids.
            delete(dbExistDyMap.values());
            dbExistDyMap.clear();
        }
        // 如果走的是更新 填充待更新集合
        else if (existRuleEnum == OperateExistRuleEnum.EXIST_UPDATE) {
            // Update rule: stored matches take the place of their new rows in the list and carry
            // the new values, so the save updates them. The map is emptied because those rows are
            // now in the list.
            fillData(dataEntityList, dbExistDyMap);
            dbExistDyMap.clear();
        }
        // 进入跳过流程 前置处理后移除已存在数据
        else {
            beforeSkip(dataEntityList, dbExistDyMap);
            // Skip rule: new rows whose key already exists are dropped, and the stored rows stay
            // in the map so their ids are still added to idList below. For example, with 3 new
            // rows of which 2 are stored, 1 is saved and idList ends with 1 new id plus 2 stored
            // ids.
            dataEntityList.removeIf(dy -> dbExistDyMap.containsKey(uniqueKey(dy)));
        }

        // Stays null when nothing is left to save; afterOperate and transferIdStruct then receive
        // null.
        List<Object> changedIdList = null;
        if (!CollectionUtils.isEmpty(dataEntityList)) {
            // 保存操作
            changedIdList = save(dataEntityList);
            idList.addAll(changedIdList);
        }
        dbExistDyMap.values().forEach(dy -> idList.add(dy.getLong("id")));
        afterOperate(changedIdList, idList);
        getOperateResultBo().getDataResultBo()
                .addPresetDataResultBo(new PresetDataResultBo(entityNumber(), transferIdStruct(changedIdList), getOperateType().getCode()));
    }

    /**
     * 保存
     *
     * @param dyList 需要保存的集合
     * @return 主键id
     */
    private List<Object> save(List<DynamicObject> dyList) {
        List<Object> resultList = Lists.newArrayListWithCapacity(16);
        // When callOpFlag is true, MetaFieldTypeUtils.save does the save and also receives the
        // operate result bo. Otherwise entityService.save is used, and only returned DynamicObject
        // entries add their id, as a long.
        if (callOpFlag()) {
            resultList = MetaFieldTypeUtils.save(dyList.toArray(new DynamicObject[0]), getOperateResultBo());
        } else {
            Object[] result = entityService.save(dyList.toArray(new DynamicObject[0]));
            for (Object entity : result) {
                if (entity instanceof DynamicObject) {
                    resultList.add(((DynamicObject) entity).getLong("id"));
                }
            }
        }
        return resultList;
    }

    protected List<PresetDataBo> transferIdStruct(List<Object> changedIdList) {
        return PresetDataBo.assemblePresetDataBo(changedIdList, DataTypeEnum.ADD.getCode());
    }

    /**
     * 填充需要更新的DynamicObject
     *
     * @param dyList    待处理集合
     * @param updateMap 已存在更新数据集合
     */
    private void fillData(List<DynamicObject> dyList, Map<String, DynamicObject> updateMap) {
        for (int index = 0; index < dyList.size(); index++) {
            DynamicObject dy = dyList.get(index);
            // Rows without a stored match stay as they are and get inserted. A matched row is
            // replaced in the list by the stored object after all fields except id and boid are
            // copied onto it.
            DynamicObject updateDy = updateMap.get(uniqueKey(dy));
            if (updateDy != null) {
                HRDynamicObjectUtils.copy(dy, updateDy, IGNORE_KEY_SET);
                dyList.set(index, updateDy);
            }
        }
    }

    /**
     * 操作类型
     * 默认技术性
     *
     * @return 操作类型
     */
    protected OperateTypeEnum getOperateType() {
        return OperateTypeEnum.TECH;
    }

    /**
     * 跳过前置处理
     *
     * @param dyList 待处理集合
     */
    protected void beforeSkip(List<DynamicObject> dyList, Map<String, DynamicObject> dbExistDyMap) {
    }

    /**
     * 後置處理
     *
     * @param saveIdList 保存id
     * @param idList 全部id
     */
    protected void afterOperate(List<Object> saveIdList, List<Object> idList) {

    }

    /**
     * 删除方法
     *
     * @param dbExistDyList 删除集合
     */
    private void delete(Collection<DynamicObject> dbExistDyList) {
        if (!CollectionUtils.isEmpty(dbExistDyList)) {
            OperationServiceHelper.executeOperate("delete", entityNumber(),
                    dbExistDyList.toArray(new DynamicObject[0]), createOperateOption());
        }
    }

    /**
     * 構建OperateOption
     *
     * @return OperateOption
     */
    private OperateOption createOperateOption() {
        OperateOption operateOption = OperateOption.create();
        // Both variables are set to the string "true"; this option is used only for the delete
        // operation.
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        return operateOption;
    }
}

/*
 * Builds a platform query over the assignment entity joined to one model entity, asks the dynamic
 * query service to generate it, and records both the generated query and its list. buildGenParam
 * puts together fixed app, number and unit values with the main entity. It adds one sub-entity,
 * named by the bizEntityNumber run parameter, whose join conditions come from the classify and
 * timeline run parameters. Every stored property of that sub-entity becomes a visible query field,
 * and a list is bound to the source list number. The sub-entity list is built once and reused for
 * the fields, so each field points at the same QueryEntity that carries the join conditions.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common.person;

import com.google.common.collect.Lists;

import java.util.LinkedHashSet;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicQueryApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.query.QueryEntity;
import kd.hdtc.hrdbs.common.pojo.query.QueryField;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;
import kd.hdtc.hrdbs.common.pojo.query.QueryList;
import kd.hdtc.hrdbs.common.pojo.query.RelationCondition;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrec.business.domain.taskoperate.AbstractOperateService;
import kd.hdtc.hrec.business.domain.taskoperate.bo.DataResultBo;
import kd.hdtc.hrec.common.enums.MetadataTypeEnum;

/**
 * 人员任职构建动态查询
 * 
 * 原列表：人员任职信息维护列表
 */
public class PersonAssignlistMaintQueryServiceImpl extends AbstractOperateService {
    /**
     * 源查询编码
     */
    private static final String ORIGIN_QUERY_NUMBER = "hspm_assignmentquery";
    /**
     * 源列表编码
     */
    private static final String ORIGIN_LIST_NUMBER = "hspm_assignmentlist";
    /**
     * 主实体编码
     */
    private static final String MAIN_ENTITY_NUMBER = "hrpi_assignment";
    /**
     * 业务单元id
     */
    private static final String BIZ_UNIT_ID = "4KT60NE9=XRG";

    /**
     * 动态查询应用服务
     */
    private final IDynamicQueryApplicationService dynamicQueryApplicationService =
            ServiceFactory.getService(IDynamicQueryApplicationService.class);

    @Override
    protected void doOperate() {
        // 生成平台查询实例
        QueryGenResult result = dynamicQueryApplicationService.generatePlatformQuery(buildGenParam());
        // On failure the service's throwable is rethrown as the cause, and neither result is
        // recorded.
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(),
                    new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"));
        }
        DataResultBo resultBo = getOperateResultBo().getDataResultBo();
        // The query and its list are recorded as two METADATA results, both with an empty version
        // number.
        resultBo.addMetadataResultBo(result.getExtQueryNumber(), result.getExtQueryId(), "",
                MetadataTypeEnum.METADATA);
        resultBo.addMetadataResultBo(result.getExtQueryListNumber(), result.getExtQueryListId(), "",
                MetadataTypeEnum.METADATA);
    }

    private QueryGenParam buildGenParam() {
        String modelEntityNumber = getRunParamStrByKey("bizEntityNumber");
        // 查询实例生成参数
        QueryGenParam param = new QueryGenParam();
        // 应用
        param.setAppId("1WXBPN7+OHJZ");
        param.setNumber(ORIGIN_QUERY_NUMBER);
        param.setUnit(BIZ_UNIT_ID);
        // Uses the same localized resource key as the list name in buildQueryList, so the query
        // and the list show the same title.
        param.setName(ResManager.loadKDString("人员列表","PersonAssignmentlistMaintQueryServiceImpl_6", "hdtc-hrec-business"));
        // 主实体
        QueryEntity mainEntity = buildMainEntity();
        param.setMainEntity(mainEntity);
        // 子查询实体列表
        List<QueryEntity> subQueryEntityList = buildSubQueryEntityList(modelEntityNumber);
        param.setSubQueryEntityList(subQueryEntityList);
        // 查询字段
        param.setQueryFieldList(buildQueryFieldList(subQueryEntityList));
        // 关联查询列表
        param.setQueryList(buildQueryList());
        return param;
    }

    /**
     * 构建主实体
     * 
     * @return 主实体
     */
    private QueryEntity buildMainEntity() {
        // Number and alias are both the fixed assignment entity number. If no metadata is found,
        // the number is also used as the name.
        QueryEntity entity = new QueryEntity();
        entity.setNumber(MAIN_ENTITY_NUMBER);
        entity.setAlias(MAIN_ENTITY_NUMBER);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(MAIN_ENTITY_NUMBER);
        entity.setName(entityType != null ? entityType.getDisplayName().getLocaleValue() : MAIN_ENTITY_NUMBER);
        return entity;
    }

    /**
     * 构建子实体集合
     * 
     * @param modelEntityNumber 模型实体编码
     * 
     * @return 子实体集合
     */
    private List<QueryEntity> buildSubQueryEntityList(String modelEntityNumber) {
        // The set only ever holds the one model entity number, so the result always has exactly
        // one sub-entity.
        LinkedHashSet<String> deduped =new LinkedHashSet<>();
        deduped.add(modelEntityNumber);
        // 构建
        List<QueryEntity> list = Lists.newArrayListWithCapacity(deduped.size());
        for (String entityNumber : deduped) {
            QueryEntity subEntity = buildQueryEntity(entityNumber);
            subEntity.setRelationConditionList(buildRelationConditionList(entityNumber));
            list.add(subEntity);
        }
        return list;
    }

    private QueryEntity buildQueryEntity(String entityNumber) {
        QueryEntity entity = new QueryEntity();
        entity.setNumber(entityNumber);
        entity.setAlias(entityNumber);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        // Uses the same fallback as the main entity: the number stands in as the name when
        // metadata is missing.
        entity.setName(entityType != null ? entityType.getDisplayName().getLocaleValue() : entityNumber);
        return entity;
    }

    /**
     * 构建主子实体关联条件
     * 
     * @param entityNumber 模型实体编码
     * 
     * @return 关联条件
     */
    private List<RelationCondition> buildRelationConditionList(String entityNumber) {
        // classify "assign" joins main id to sub.assignment, classify "employee" joins main
        // employee to sub.employee, and any other value adds no join. timeline is true only for
        // the text "true", ignoring case. Example: entity "x" with classify "assign" and timeline
        // "true" gives two conditions: id = x.assignment and x.iscurrentdata = '1'.
        List<RelationCondition> list = Lists.newArrayList();
        String classify = this.getRunParamStrByKey("classify");
        String timelineStr = this.getRunParamStrByKey("timeline");
        boolean isTimeline = Boolean.parseBoolean(timelineStr);
        // 任职信息--组织分配
        if ("assign".equals(classify)) {
            list.add(buildCondition("id",
                    ResManager.loadKDString("%s.FId", "PersonAssignmentlistMaintQueryServiceImpl_1", "hdtc-hrec-business", entityNumber),
                    entityNumber + ".assignment",
                    ResManager.loadKDString("%s.组织分配(%s.assignment)", "PersonAssignmentlistMaintQueryServiceImpl_2", "hdtc-hrec-business", entityNumber, entityNumber)
            ));
            // 员工-基本信息
        } else if ("employee".equals(classify)) {
            list.add(buildCondition("employee",
                    ResManager.loadKDString("员工(employee)", "PersonAssignmentlistMaintQueryServiceImpl_3", "hdtc-hrec-business"),
                    entityNumber + ".employee",
                    ResManager.loadKDString("%s.员工(%s.employee)", "PersonAssignmentlistMaintQueryServiceImpl_4", "hdtc-hrec-business", entityNumber, entityNumber)
            ));
        }
        // 时间轴模式，添加附加条件：是否当前数据等于1
        if (isTimeline) {
            // This condition puts the sub-entity's iscurrentdata on the main side and the literal
            // '1' on the sub side, so only current rows match.
            list.add(buildCondition(entityNumber + ".iscurrentdata",
                    ResManager.loadKDString("%s.是否当前数据(%s.iscurrentdata)", "PersonAssignmentlistMaintQueryServiceImpl_5", "hdtc-hrec-business", entityNumber, entityNumber),
                    "'1'",
                    "'1'"
            ));
        }

        return list;
    }

    private RelationCondition buildCondition(String mainEntityProp,
                                             String mainEntityPropName,
                                             String subEntityProp,
                                             String subEntityPropName) {
        RelationCondition condition = new RelationCondition();
        condition.setMainEntityProp(mainEntityProp);
        condition.setMainEntityPropName(mainEntityPropName);
        // An empty sub property falls back to the literal '1' for both the property and its name,
        // giving a constant condition.
        if (StringUtils.isEmpty(subEntityProp)) {
            // 子实体属性为空时使用常量条件
            condition.setSubEntityProp("'1'");
            condition.setSubEntityPropName("'1'");
        } else {
            condition.setSubEntityProp(subEntityProp);
            condition.setSubEntityPropName(subEntityPropName);
        }
        return condition;
    }

    /**
     * 构建查询字段
     * 
     * @param subEntityList 子实体集合
     * 
     * @return 查询字段
     */
    private List<QueryField> buildQueryFieldList(List<QueryEntity> subEntityList) {
        // 构建
        List<QueryField> list = Lists.newArrayList();
        LinkedHashSet<String> addedKeys = new LinkedHashSet<>();
        for (QueryEntity subEntity : subEntityList) {
            // A sub-entity with no metadata contributes no fields.
            MainEntityType subEntityType = EntityMetadataCache.getDataEntityType(subEntity.getNumber());
            if (subEntityType == null) {
                continue;
            }
            subEntityType.getProperties().forEach(prop -> {
                // Properties flagged dbIgnore are skipped.
                if (prop.isDbIgnore()) {
                    return;
                }
                String propName = prop.getName();
                String key = subEntity.getNumber() + "." + propName;
                if (!addedKeys.contains(key)) {
                    LocaleString displayName = prop.getDisplayName();
                    // The property's localized display name is used, or the raw property name if
                    // there is none.
                    String fieldName = displayName != null ? displayName.getLocaleValue() : propName;
                    // Every generated field is visible and is neither a fast filter nor a schema
                    // filter.
                    list.add(buildQueryField(subEntity, propName, fieldName, false, false));
                }
            });
        }
        return list;
    }

    private QueryField buildQueryField(QueryEntity queryEntity,
                                       String fieldNumber,
                                       String fieldName,
                                       boolean fastFilter,
                                       boolean schemaFilter) {
        QueryField field = new QueryField();
        field.setQueryEntity(queryEntity);
        field.setFieldNumber(fieldNumber);
        field.setFieldName(fieldName);
        field.setFastFilter(fastFilter);
        field.setSchemaFilter(schemaFilter);
        field.setVisible(true);
        return field;
    }

    /**
     * 构建关联查询
     * 
     * @return 列表菜单项
     */
    private QueryList buildQueryList() {
        QueryList queryList = new QueryList();
        queryList.setListName(ResManager.loadKDString("人员列表","PersonAssignmentlistMaintQueryServiceImpl_6","hdtc-hrec-business"));
        // The list number and the related query list number are both the source list number.
        queryList.setListNumber(ORIGIN_LIST_NUMBER);
        queryList.setRelQueryListNumber(ORIGIN_LIST_NUMBER);
        queryList.cancelClearFilter();
        return queryList;
    }
}

/*
 * Generates HRBill case metadata and then repoints mirror controls at real entity field ids.
 * doOperate deserialises the run parameter into a MetadataGenParam and calls generate. It records
 * the entity result, puts the entity number into the task context, and then runs afterGenerate on
 * the same param object. afterGenerate first patches the MirrorControlAp container params in place
 * from the runtime entity's field ids. Only if every mirror entry found its primary-key field does
 * it copy those values into the extension form's design metadata and save it. Any failure in this
 * post step is logged and never thrown.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.hrbill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorControlAp;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorFieldParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.converter.FormMetadataConverter;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrec.business.domain.extcase.caserule.handle.hrbill.MirrorControlMetadataBuilder;
import kd.hdtc.hrec.business.domain.taskoperate.bo.RunParamBo;
import kd.hdtc.hrec.business.domain.taskoperate.context.TaskRunContext;
import kd.hdtc.hrec.business.domain.taskoperate.operate.common.MetadataGenerateOperateServiceImpl;
import kd.hdtc.hrec.common.enums.MetadataTypeEnum;

/**
 * <p>HRBill 单据案例元数据生成操作</p>
 * <p>generate() 之后调用 {@link #afterGenerate}：从实体元数据取出真实字段 id，
 * 修补 MirrorControlAp 的 MirPkFieldId 与 MirrorFields，并直接通过 {@code MetadataUtils.saveSimple} 保存设计元数据。</p>
 */
public class HRBillMetadataGenerateOperateServiceImpl extends MetadataGenerateOperateServiceImpl {

    private static final Log LOG = LogFactory.getLog(HRBillMetadataGenerateOperateServiceImpl.class);

    /**
     * Only containers of this type are patched or copied; every other container type passes
     * through untouched.
     */
    private static final String MIRROR_CONTROL_AP_TYPE = "MirrorControlAp";
    private static final String MIRROR_PARAM_KEY = "MirrorParam";
    private static final String MIR_PK_FIELD_ID_KEY = "MirPkFieldId";
    /**
     * Compared ignoring case with MirrorParam.MirrorType to pick the entry variant of the
     * primary-key field key.
     */
    private static final String MIRROR_TYPE_ENTRY = "entry";
    private static final String MIRROR_TYPE_KEY = "MirrorType";
    private static final String MIRROR_FIELDS_KEY = "MirrorFields";

    /**
     * Obtained once per instance from the service factory and used only for generate().
     */
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService =
            ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    @Override
    protected void doOperate() {
        // This one object is passed to generate before any patching and is mutated afterwards, so
        // generate sees the original values and the design update sees the patched ones.
        MetadataGenParam metadataGenParam = buildMetadataGenParamFromRunParam();
        MetadataGenResult result = dynamicMetadataApplicationService.generate(metadataGenParam);
        // A failed generate aborts the operation with the service's throwable as cause, so no
        // result is recorded and afterGenerate never runs.
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"));
        }
        getOperateResultBo().getDataResultBo().addMetadataResultBo(
                result.getEntityNumber(), result.getEntityId(), result.getVersionNumber(), MetadataTypeEnum.METADATA);
        // Makes the generated entity number available in the task run context under
        // result_entity_number.
        TaskRunContext.get().addContextValue(Collections.singletonMap("result_entity_number", result.getEntityNumber()));

        // 在 generate() 之后补一次：从实体元数据取真实 MirPkFieldId / MirrorFields，写入设计元数据。
        afterGenerate(metadataGenParam);
    }

    /**
     * 从运行参数反序列化出 {@link MetadataGenParam}。
     */
    private MetadataGenParam buildMetadataGenParamFromRunParam() {
        // The whole run parameter string is read as a RunParamBo JSON, and the generation param is
        // its data part.
        RunParamBo bo = SerializationUtils.fromJsonString(getRunParamStr(), RunParamBo.class);
        return bo.getData();
    }

    /**
     * 从现有 entity 元数据取出真实字段 id，原地修补 containerParamList 中 MirrorControlAp 的 MirPkFieldId 与 MirrorFields。
     *
     * @param metadataGenParam 待修补的参数（原地修改 containerRuleMap）
     * @return true = 全部 MirrorControlAp 条目均完成修补（可更新设计表）；false = 有条目修补失败（实体 meta 不存在等）
     */
    private boolean prePatchMirPkFieldId(MetadataGenParam metadataGenParam) {
        // Every early exit returns false, and afterGenerate then skips the design update, for
        // example when no entity metadata exists yet for this form number.
        if (metadataGenParam == null || metadataGenParam.getBaseParam() == null) {
            return false;
        }
        String formNumber = metadataGenParam.getBaseParam().getMetadataNumber();
        if (StringUtils.isBlank(formNumber)) {
            return false;
        }

        // The entity is looked up by the same number as the form; a blank id means no entity
        // metadata is stored under that number.
        String entityMetaId = MetadataDao.getIdByNumber(formNumber, MetaCategory.Entity);
        if (StringUtils.isBlank(entityMetaId)) {
            LOG.info("HRBillMetadataGenerate: no existing entity meta for formNumber={}, skip prePatch", formNumber);
            return false;
        }
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(entityMetaId, MetaCategory.Entity);
        if (entityMetadata == null) {
            return false;
        }
        // getItems() 只返回顶层字段，entry 子字段在嵌套层，需递归收集
        List<EntityItem<?>> allEntityItems = entityMetadata.getItems();
        if (allEntityItems == null || allEntityItems.isEmpty()) {
            return false;
        }
        List<ContainerParam> containerParamList = metadataGenParam.getContainerParamList();
        if (containerParamList == null || containerParamList.isEmpty()) {
            return false;
        }

        // 收集实体所有字段（含 entry 子字段）的 key→id
        Map<String, String> entityItemIdByKey = new HashMap<>(allEntityItems.size() * 4);
        // If a key appears at more than one level, the item visited last overwrites the earlier id
        // in the map.
        for (EntityItem<?> item : allEntityItems) {
            collectEntityItemIds(item, entityItemIdByKey);
        }

        // 返回值：true = 所有 MirrorControlAp 条目均成功找到真实 fieldId；
        // false = 有 MirrorControlAp 条目在实体 meta 中找不到对应字段
        boolean allPatched = true;
        // Processing continues after a miss, so every hit is still patched in place while the
        // single flag records that some entry missed.
        for (ContainerParam cp : containerParamList) {
            if (!MIRROR_CONTROL_AP_TYPE.equals(cp.getType())) {
                continue;
            }
            Map<String, Object> containerRuleMap = cp.getContainerRuleMap();
            if (containerRuleMap == null) {
                continue;
            }
            Object mirrorParamObj = containerRuleMap.get(MIRROR_PARAM_KEY);
            if (!(mirrorParamObj instanceof Map)) {
                continue;
            }

            @SuppressWarnings("unchecked")
            Map<String, Object> mirrorParam = (Map<String, Object>) mirrorParamObj;
            // The index comes from the trailing digits of the container number: mirror12 gives 12,
            // and a number with no trailing digits gives 0.
            int mirrorIndex = parseMirrorIndexFromKey(cp.getNumber());
            Object mirrorTypeObj = mirrorParam.get(MIRROR_TYPE_KEY);
            String pkFieldKey;
            // A null MirrorType, or any value other than entry, falls back to the header
            // primary-key field key.
            if (MIRROR_TYPE_ENTRY.equalsIgnoreCase(mirrorTypeObj == null ? null : mirrorTypeObj.toString())) {
                pkFieldKey = MirrorControlMetadataBuilder.buildEntryMirPkFieldKey(mirrorIndex);
            } else {
                pkFieldKey = MirrorControlMetadataBuilder.buildMirPkFieldKey(mirrorIndex);
            }
            String realPkId = entityItemIdByKey.get(pkFieldKey);
            // MirrorFields are patched only when the primary-key field is found; on a miss both
            // values stay as generated.
            if (StringUtils.isNotBlank(realPkId)) {
                mirrorParam.put(MIR_PK_FIELD_ID_KEY, realPkId);
                LOG.info("HRBillMetadataGenerate: prePatch MirPkFieldId={} by pkFieldKey={}, mirrorKey={}, formNumber={}",
                        realPkId, pkFieldKey, cp.getNumber(), formNumber);
                // 同时修补 MirrorFields 里每条 mirror 字段的 mirId，使其指向实体 meta 的真实 fieldId。
                patchMirrorFieldIdsInContainerParam(mirrorParam, entityItemIdByKey, cp.getNumber(), formNumber);
            } else {
                // pkField 在实体 meta 中不存在时本条目无法修补，计入 allPatched=false，afterGenerate 不更新设计表。
                LOG.info("HRBillMetadataGenerate: pkField not found in entity meta (first deploy?), pkFieldKey={}, mirrorKey={}, formNumber={}",
                        pkFieldKey, cp.getNumber(), formNumber);
                allPatched = false;
            }
        }
        return allPatched;
    }

    /**
     * <p>HRBill generate() 完成后的后置处理。</p>
     * <ol>
     *   <li><b>prePatchMirPkFieldId</b>：将 containerParamList 中的 MirPkFieldId / MirrorFields.mirId
     *       修补成实体 meta 的真实字段 id。返回值 allPatched=true 表示所有 mirror 条目均命中。</li>
     *   <li><b>仅当 allPatched=true 才执行 updateDeployedMirPkFieldIds</b>：直接更新设计元数据；
     *       部分 mirror 条目未命中时整体跳过。</li>
     * </ol>
     * <p>失败不影响主流程（不抛异常），仅记日志。</p>
     */
    private void afterGenerate(MetadataGenParam metadataGenParam) {
        // The patch runs inside try so that any exception returns early and no design update is
        // attempted.
        boolean allPatched;
        try {
            allPatched = prePatchMirPkFieldId(metadataGenParam);
        } catch (Exception e) {
            LOG.warn("HRBillMetadataGenerate: afterGenerate prePatchMirPkFieldId failed", e);
            return;
        }

        if (!allPatched) {
            // 仍有 mirror 字段没找到真实 fieldId，提前返回，保留设计元数据现有内容
            LOG.warn("HRBillMetadataGenerate: afterGenerate postPatch still incomplete, skip update");
            return;
        }

        // Save errors are swallowed too, so the operation still succeeds with the result already
        // recorded in doOperate.
        try {
            updateDeployedMirPkFieldIds(metadataGenParam);
        } catch (Exception e) {
            LOG.warn("HRBillMetadataGenerate: afterGenerate updateDeployedMirPkFieldIds failed", e);
        }
    }

    /**
     * <p>更新 HRBill 扩展表单设计元数据中 MirrorControlAp 的真实 MirPkFieldId 和 MirrorFields。</p>
     * <p>前置条件：调用方已通过 {@link #prePatchMirPkFieldId} 将 metadataGenParam 中的占位 ID 修补为真实 ID。</p>
     * <p>修改后直接通过 {@code MetadataUtils.saveSimple} 保存设计元数据。</p>
     */
    private void updateDeployedMirPkFieldIds(MetadataGenParam metadataGenParam) {
        // getBaseParam is non-null here because prePatchMirPkFieldId returns true only after
        // checking it.
        String formNumber = metadataGenParam.getBaseParam().getMetadataNumber();

        // 从 containerParamList 收集真实 MirPkFieldId 和修补后的 MirrorFields
        Map<String, String> mirrorKeyToRealPkId = new HashMap<>();
        // Both maps are keyed by container number, which must equal the MirrorControlAp key in the
        // design form for a value to be applied.
        Map<String, String> mirrorKeyToRealMirrorFields = new HashMap<>();
        for (ContainerParam cp : metadataGenParam.getContainerParamList()) {
            if (!MIRROR_CONTROL_AP_TYPE.equals(cp.getType())) {
                continue;
            }
            Map<String, Object> ruleMap = cp.getContainerRuleMap();
            if (ruleMap == null) {
                continue;
            }
            Object mirrorParamObj = ruleMap.get(MIRROR_PARAM_KEY);
            if (!(mirrorParamObj instanceof Map)) {
                continue;
            }
            Map<?, ?> mirrorParamMap = (Map<?, ?>) mirrorParamObj;
            Object pkId = mirrorParamMap.get(MIR_PK_FIELD_ID_KEY);
            // Blank ids are skipped so they never overwrite the id already in the design metadata.
            if (pkId != null && StringUtils.isNotBlank(pkId.toString())) {
                mirrorKeyToRealPkId.put(cp.getNumber(), pkId.toString());
            }
            Object mirrorFieldsObj = mirrorParamMap.get(MIRROR_FIELDS_KEY);
            // MirrorFields is copied whether or not any mirId changed, so the design receives the
            // container's current JSON either way.
            if (mirrorFieldsObj != null && StringUtils.isNotBlank(mirrorFieldsObj.toString())) {
                mirrorKeyToRealMirrorFields.put(cp.getNumber(), mirrorFieldsObj.toString());
            }
        }
        if (mirrorKeyToRealPkId.isEmpty() && mirrorKeyToRealMirrorFields.isEmpty()) {
            return;
        }

        // 读取扩展表单的设计元数据
        String extFormNumber = MetadataUtils.getExtMetaNumber(formNumber, true);
        // The design metadata is read for the extension form derived from the base form number,
        // not for the base form itself.
        Map<String, Object> designMeta = MetadataUtils.getDesignerMetadata(extFormNumber);
        if (designMeta == null) {
            LOG.warn("HRBillMetadataGenerate: afterGenerate no design meta for extFormNumber={}", extFormNumber);
            return;
        }
        // Converting to FormMetadata gives typed MirrorControlAp items whose MirrorFieldParam can
        // be edited and then rebuilt.
        FormMetadata extFormMeta = (FormMetadata) new FormMetadataConverter().convertTo(designMeta);

        // 遍历 FormMetadata 中所有 MirrorControlAp，按 key 写入真实 MirPkFieldId 和 MirrorFields
        boolean updated = false;
        // Only the form's item list is scanned; controls whose key has no collected value stay
        // unchanged.
        for (ControlAp<?> item : extFormMeta.getItems()) {
            if (!(item instanceof MirrorControlAp)) {
                continue;
            }
            String mirrorKey = item.getKey();
            MirrorFieldParam mirrorParam = ((MirrorControlAp) item).getMirrorParam();
            if (mirrorParam == null) {
                continue;
            }
            String realPkId = mirrorKeyToRealPkId.get(mirrorKey);
            if (realPkId != null) {
                mirrorParam.setMirPkFieldId(realPkId);
                LOG.info("HRBillMetadataGenerate: afterGenerate update MirPkFieldId={} for mirrorKey={}, formNumber={}",
                        realPkId, mirrorKey, formNumber);
                updated = true;
            }
            String correctedMirrorFields = mirrorKeyToRealMirrorFields.get(mirrorKey);
            if (correctedMirrorFields != null) {
                mirrorParam.setMirrorFields(correctedMirrorFields);
                LOG.info("HRBillMetadataGenerate: afterGenerate update MirrorFields for mirrorKey={}, formNumber={}",
                        mirrorKey, formNumber);
                updated = true;
            }
        }
        // If no control matched, the method returns before saving and the stored design metadata
        // is untouched.
        if (!updated) {
            LOG.warn("HRBillMetadataGenerate: afterGenerate no MirrorControlAp found, extFormNumber={}", extFormNumber);
            return;
        }

        // 保存更新后的设计元数据
        Map<String, Object> updatedDesignMeta = extFormMeta.buildDesignMeta("zh_CN");
        // The edited form is rebuilt as design metadata for the zh_CN locale and saved directly
        // through MetadataUtils.
        MetadataUtils.saveSimple(updatedDesignMeta);
        LOG.info("HRBillMetadataGenerate: afterGenerate design meta saved, extFormNumber={}", extFormNumber);
    }

    /**
     * 修补单个 MirrorControlAp 的 containerRuleMap.MirrorFields 里每条 mirror 字段的 mirId。
     * <p>按每条的 mirFieldKey 在 entityItemIdByKey 中查找实体 meta 真实字段 id 并替换 mirId；
     * 找不到时保留原值，仅记日志。</p>
     */
    private void patchMirrorFieldIdsInContainerParam(Map<String, Object> mirrorParam,
            Map<String, String> entityItemIdByKey, String mirrorKey, String formNumber) {
        // Only a String value is patched; MirrorFields held as any other type is left as it is.
        Object mirrorFieldsObj = mirrorParam.get(MIRROR_FIELDS_KEY);
        if (!(mirrorFieldsObj instanceof String)) {
            return;
        }
        String mirrorFieldsJson = (String) mirrorFieldsObj;
        if (StringUtils.isBlank(mirrorFieldsJson)) {
            return;
        }
        // Each element carries mirFieldKey and mirId. For example, an element whose mirFieldKey is
        // name gets its mirId replaced by the id stored under name in the entity map.
        JSONArray arr = JSON.parseArray(mirrorFieldsJson);
        if (arr == null || arr.isEmpty()) {
            return;
        }
        boolean anyPatched = false;
        for (int i = 0; i < arr.size(); i++) {
            JSONObject entry = arr.getJSONObject(i);
            String mirFieldKey = entry.getString("mirFieldKey");
            if (StringUtils.isBlank(mirFieldKey)) {
                continue;
            }
            String realMirId = entityItemIdByKey.get(mirFieldKey);
            if (StringUtils.isBlank(realMirId)) {
                LOG.info("HRBillMetadataGenerate: mirror field not found in entity, mirFieldKey={}, mirrorKey={}, formNumber={}",
                        mirFieldKey, mirrorKey, formNumber);
                continue;
            }
            entry.put("mirId", realMirId);
            anyPatched = true;
            LOG.info("HRBillMetadataGenerate: patch MirrorFields mirId={} by mirFieldKey={}, mirrorKey={}, formNumber={}",
                    realMirId, mirFieldKey, mirrorKey, formNumber);
        }
        // The JSON is re-serialised only when at least one mirId changed, so an untouched array
        // keeps its original string.
        if (anyPatched) {
            mirrorParam.put(MIRROR_FIELDS_KEY, arr.toJSONString());
        }
    }

    /** 递归遍历 EntityItem 树，将所有 key→id 加入 result（含 entry 子字段等嵌套字段）。 */
    private static void collectEntityItemIds(EntityItem<?> item, Map<String, String> result) {
        // Items without a key are not recorded, but when such an item is a BaseEntity its children
        // are still visited.
        if (item.getKey() != null) {
            result.put(item.getKey(), item.getId());
        }
        // BaseEntity items carry their own child items, and this recursion is how nested entry
        // fields reach the map.
        if (item instanceof BaseEntity) {
            List<EntityItem<?>> children = ((BaseEntity) item).getItems();
            if (children != null) {
                for (EntityItem<?> child : children) {
                    collectEntityItemIds(child, result);
                }
            }
        }
    }

    /** 从 "mirror0" 形式的控件 key 解析出末尾索引 0。 */
    private static int parseMirrorIndexFromKey(String mirrorKey) {
        // Null, empty and digit-free keys all map to 0, the same value as mirror0.
        if (mirrorKey == null || mirrorKey.isEmpty()) {
            return 0;
        }
        int i = mirrorKey.length() - 1;
        // Walks back from the end over digits; for mirror12 it stops at r, and substring keeps 12.
        while (i >= 0 && Character.isDigit(mirrorKey.charAt(i))) {
            i--;
        }
        String numStr = mirrorKey.substring(i + 1);
        if (numStr.isEmpty()) {
            return 0;
        }
        // A digit run too long for an int fails to parse and also yields 0.
        try {
            return Integer.parseInt(numStr);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

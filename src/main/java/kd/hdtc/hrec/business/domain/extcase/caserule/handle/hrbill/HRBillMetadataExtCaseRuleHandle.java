/*
 * Builds the run-parameter JSON for extending an HR bill's metadata: it starts from the base
 * metadata generation parameters and, when mirror-control configuration is present, merges in
 * mirror containers, entries, fields and write-back operations. The mirror configuration comes
 * from the case data rule or, failing that, from unsynced rows of the entity's entryentity. Before
 * building, each config's mirFieldId is replaced with the real primary-key field id read from the
 * extension form's designer metadata. Synced rows set the starting index, so new mirror controls
 * are numbered after existing ones. The result map also carries a tree-field list, with a
 * targetEntity worked out per row.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule.handle.hrbill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorControlAp;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorFieldParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.converter.FormMetadataConverter;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.OperationParam;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrec.business.domain.extcase.bo.ExtCaseParamBo;
import kd.hdtc.hrec.business.domain.extcase.caserule.handle.AbstractMetadataCaseRuleHandle;

/**
 * HR 单据元数据扩展用例规则处理器
 */
public class HRBillMetadataExtCaseRuleHandle extends AbstractMetadataCaseRuleHandle {

    /**
     * Used only by the config enrichment step, for its success and fallback messages.
     */
    private static final Log LOG = LogFactory.getLog(HRBillMetadataExtCaseRuleHandle.class);
    /**
     * Key in caseDataRule holding the mirror configuration as a JSON array string.
     */
    private static final String KEY_MIRROR_PARAMS = "mirrorparams";
    /**
     * Key in caseDataRule for the parent container number that is handed to the container builder.
     */
    private static final String KEY_MIRROR_PARENT_CONTAINER = "mirrorParentContainerNumber";
    private static final String MAPPING_RULE_GENERATE_ISV = "generate_isv_entity";

    /**
     * The mirror enhancement mutates metadataGenParam before the result map reads its field list,
     * so the serialized fieldList already includes the merged mirror fields.
     */
    @Override
    public String generateRunParamStr(ExtCaseParamBo extCaseParamBo) {
        MetadataGenParam metadataGenParam = buildMetadataGenParam(extCaseParamBo);

        // 从 caseDataRule 或实体的 entryentity 中取 mirrorparams，并构建镜像控件相关字段、容器、分录、操作
        Map<String, Object> caseDataRule = extCaseParamBo.getCaseDataRule();
        // A non-empty value here takes priority; the entryentity rows are read only when this is
        // null or empty.
        String mirrorConfigJson = (String) caseDataRule.get(KEY_MIRROR_PARAMS);
        // 如果 caseDataRule 中没有 mirrorparams，尝试从 bizEntityDy 的 entryentity 中拼装
        if (mirrorConfigJson == null || mirrorConfigJson.isEmpty()) {
            // Returns null when no row is unsynced with a tag, in which case the enhancement below
            // does nothing.
            mirrorConfigJson = loadMirrorParamsJsonFromEntry(extCaseParamBo.getBizEntityDy());
        }
        enhanceWithMirrorControl(metadataGenParam, extCaseParamBo, mirrorConfigJson);

        // The map from initResultMap is extended in place with the generated parameters and
        // pass-through values.
        Map<String, Object> result = initResultMap(extCaseParamBo.getBizEntityDy());
        result.put("data", metadataGenParam);
        // 映射规则
        result.put("mappingRule", MAPPING_RULE_GENERATE_ISV);
        result.put("appId", metadataGenParam.getBaseParam().getAppId());
        result.put("bizEntityName", metadataGenParam.getBaseParam().getMetadataName());
        result.put("fieldList", metadataGenParam.getFieldParamList());
        // Passed through unchanged and may be null when the rule has no menuCfg.
        result.put("menuCfg", extCaseParamBo.getCaseDataRule().get("menuCfg"));
        // 透传树形字段列表
        result.put("treeEntryList", extractTreeEntryList(extCaseParamBo.getBizEntityDy()));

        DynamicObject bizEntityDy = extCaseParamBo.getBizEntityDy();
        // 元数据编码
        result.put("extMetaNum", metadataGenParam.getBaseParam().getMetadataNumber());
        // 当前动态业务实体编码
        result.put("l4Number", bizEntityDy.getString("number"));

        // The whole map, including the MetadataGenParam object, is serialized as one JSON string.
        return JsonUtils.toStr(result);
    }

    /**
     * 镜像控件元数据生成补充：解析 mirrorparams，合并容器、分录、字段及回写操作到元数据参数中。
     *
     * @param metadataGenParam 已构建的基础元数据参数（含分录/操作）
     * @param extCaseParamBo 扩展用例入参业务对象
     * @param mirrorConfigJson 镜像控件配置 JSON（数组字符串）
     */
    private void enhanceWithMirrorControl(MetadataGenParam metadataGenParam, ExtCaseParamBo extCaseParamBo, String mirrorConfigJson) {
        Map<String, Object> caseDataRule = extCaseParamBo.getCaseDataRule();
        // Without a mirror configuration, nothing is merged and metadataGenParam is left as built.
        if (mirrorConfigJson == null || mirrorConfigJson.isEmpty()) {
            return;
        }
        // May be null; it is passed to the container builder as is.
        String parentContainerNumber = (String) caseDataRule.get(KEY_MIRROR_PARENT_CONTAINER);
        // Counting already-synced mirror rows offsets the numbering; for example, with 2 synced
        // rows, the first new config uses the key built from index 2, so it does not reuse the
        // keys of existing controls.
        int startIndex = countSyncedMirrorControls(extCaseParamBo.getBizEntityDy());

        // 预读扩展表单元数据，获取各镜像控件的真实 mirPkFieldId 并替换配置中的 id
        String formNumber = metadataGenParam.getBaseParam().getMetadataNumber();
        // This must run before the builders parse the JSON, so every container, entry and field
        // they produce sees the real mirFieldId values.
        mirrorConfigJson = enrichMirrorConfigWithIsvPkIds(mirrorConfigJson, formNumber, startIndex);

        // 收集已有的属性与分录内字段编码，用于后续同名过滤
        Set<String> usedFieldNumbers = new HashSet<>();
        // Seeded with both header field numbers and entry field numbers, because a mirror field
        // may clash with either.
        if (metadataGenParam.getFieldParamList() != null) {
            metadataGenParam.getFieldParamList().forEach(fp -> usedFieldNumbers.add(fp.getNumber()));
        }
        if (metadataGenParam.getEntryParamList() != null) {
            metadataGenParam.getEntryParamList().forEach(ep -> {
                if (ep.getFieldParamList() != null) {
                    ep.getFieldParamList().forEach(fp -> usedFieldNumbers.add(fp.getNumber()));
                }
            });
        }

        // 构建镜像控件容器定义并合并
        List<ContainerParam> containerParams = MirrorControlMetadataBuilder
                .buildContainerParamList(mirrorConfigJson, parentContainerNumber, startIndex);
        // Containers are appended without any duplicate filtering.
        metadataGenParam.getContainerParamList().addAll(containerParams);

        // 构建镜像分录并合并；过滤与已有字段同名的字段
        List<EntryParam> entryParams = MirrorControlMetadataBuilder.buildMirrorEntryParamList(mirrorConfigJson, startIndex);
        for (EntryParam ep : entryParams) {
            if (ep.getFieldParamList() != null) {
                // Set.add returns false for a number already present, so the field is dropped;
                // this also removes duplicates among the mirror fields themselves. For example,
                // with existing "name" and mirror fields "name", "code", "code", only the first
                // "code" stays.
                ep.getFieldParamList().removeIf(fp -> !usedFieldNumbers.add(fp.getNumber()));
            }
        }
        if (!entryParams.isEmpty()) {
            // A fresh list is created when none exists, so the builder's list is not stored
            // directly.
            if (metadataGenParam.getEntryParamList() == null) {
                metadataGenParam.setEntryParamList(new ArrayList<>(entryParams));
            } else {
                metadataGenParam.getEntryParamList().addAll(entryParams);
            }
        }

        // 构建镜像控件属性并合并进 fieldParamList；过滤与已有字段同名的字段
        List<FieldParam> fieldParams = MirrorControlMetadataBuilder.buildMirrorFieldParamList(mirrorConfigJson, startIndex);
        // The same set now also holds the mirror entry field numbers, so a mirror header field
        // that repeats an entry field is dropped as well.
        fieldParams.removeIf(fp -> !usedFieldNumbers.add(fp.getNumber()));
        if (!fieldParams.isEmpty()) {
            if (metadataGenParam.getFieldParamList() == null) {
                metadataGenParam.setFieldParamList(new ArrayList<>(fieldParams));
            } else {
                metadataGenParam.getFieldParamList().addAll(fieldParams);
            }
        }

        // Write-back operations are appended as built, with no check against existing operations.
        List<OperationParam> writebackOpParams = MirrorControlMetadataBuilder.buildWritebackOperationParams(mirrorConfigJson);
        if (!writebackOpParams.isEmpty()) {
            if (metadataGenParam.getOperationParamList() == null) {
                metadataGenParam.setOperationParamList(new ArrayList<>(writebackOpParams));
            } else {
                metadataGenParam.getOperationParamList().addAll(writebackOpParams);
            }
        }
    }

    /**
     * 用扩展表单元数据中实际存在的镜像控件 MirPkFieldId 替换 mirrorConfig 中 MirrorAllFieldEntry 的 mirFieldId
     *
     * @param mirrorConfigJson 原始镜像控件配置 JSON 数组字符串
     * @param singleFormNumber 表单编码，用于获取扩展表单编码
     * @param startIndex 镜像控件起始序号，用于定位各镜像控件 key
     * @return 已替换的配置 JSON；扩展表单不存在、无可替换项或出错时原样返回
     */
    private String enrichMirrorConfigWithIsvPkIds(String mirrorConfigJson, String singleFormNumber, int startIndex) {
        if (mirrorConfigJson == null || mirrorConfigJson.isEmpty()) {
            return mirrorConfigJson;
        }
        try {
            // Resolves the extension form number for this form; when it is blank, no extension
            // form exists yet and the config is kept.
            String extFormNumber = MetadataUtils.getExtMetaNumber(singleFormNumber, true);
            if (StringUtils.isBlank(extFormNumber)) {
                return mirrorConfigJson;
            }
            Map<String, Object> designMeta = MetadataUtils.getDesignerMetadata(extFormNumber);
            if (designMeta == null) {
                return mirrorConfigJson;
            }
            // Converts the designer map into FormMetadata, so the controls can be scanned by type.
            FormMetadata extFormMeta = (FormMetadata) new FormMetadataConverter().convertTo(designMeta);

            // 建立 控件key → 真实 MirPkFieldId 的映射
            Map<String, String> mirrorKeyToPkId = new HashMap<>();
            // Only mirror controls that have a non-blank MirPkFieldId are mapped, keyed by control
            // key.
            for (ControlAp<?> item : extFormMeta.getItems()) {
                if (item instanceof MirrorControlAp) {
                    MirrorFieldParam mirParam = ((MirrorControlAp) item).getMirrorParam();
                    if (mirParam != null && StringUtils.isNotBlank(mirParam.getMirPkFieldId())) {
                        mirrorKeyToPkId.put(item.getKey(), mirParam.getMirPkFieldId());
                    }
                }
            }
            if (mirrorKeyToPkId.isEmpty()) {
                return mirrorConfigJson;
            }

            JSONArray configs = JSON.parseArray(mirrorConfigJson);
            boolean changed = false;
            // Config i is matched to the control key for index startIndex + i, the same numbering
            // the builders use, so each config finds the control it will produce.
            for (int i = 0; i < configs.size(); i++) {
                String mirrorKey = MirrorControlMetadataBuilder.buildMirrorKeyByIndex(startIndex + i);
                String realPkId = mirrorKeyToPkId.get(mirrorKey);
                if (StringUtils.isNotBlank(realPkId)) {
                    // Edits the element held inside configs, so serializing configs afterwards
                    // carries the change.
                    updateMirFieldIdInConfig(configs.getJSONObject(i), realPkId);
                    changed = true;
                }
            }
            if (!changed) {
                // The original string is returned unchanged when no key matched, which avoids
                // serializing it again.
                return mirrorConfigJson;
            }
            LOG.info("enrichMirrorConfigWithIsvPkIds: enriched {} configs, formNumber={}", configs.size(), singleFormNumber);
            return configs.toJSONString();
        } catch (Exception e) {
            LOG.warn("enrichMirrorConfigWithIsvPkIds failed, fallback to original config, formNumber={}", singleFormNumber, e);
            return mirrorConfigJson;
        }
    }

    /**
     * 替换单条镜像控件配置中 MirrorAllFieldEntry 里第一个 mirFieldKey 含 mirdataid 的行的 mirFieldId
     *
     * @param cfg 单条镜像配置 JSONObject（就地修改）
     * @param realPkId 扩展表单中镜像控件的真实 pkfieldId
     */
    private static void updateMirFieldIdInConfig(JSONObject cfg, String realPkId) {
        // MirrorAllFieldEntry is itself a JSON array stored as a string, so it is parsed, edited
        // and written back as a string.
        String allFieldEntryStr = cfg.getString("MirrorAllFieldEntry");
        if (allFieldEntryStr == null || allFieldEntryStr.isEmpty()) {
            return;
        }
        JSONArray entries = JSON.parseArray(allFieldEntryStr);
        if (entries == null) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String mirFieldKey = entry.getString("mirFieldKey");
            // 只替换 mirFieldKey 含 mirdataid 的行
            if (mirFieldKey != null && mirFieldKey.contains("mirdataid")) {
                entry.put("mirFieldId", realPkId);
                // The array is serialized and stored back into cfg, because editing the parsed
                // copy alone would leave cfg unchanged.
                cfg.put("MirrorAllFieldEntry", entries.toJSONString());
                return;
            }
        }
    }

    /**
     * 统计已同步的镜像控件行数
     *
     * @param bizEntityDy 当前层级动态业务实体
     * @return 已同步（issync=true）且有 mirrorparams_tag 的行数
     */
    private int countSyncedMirrorControls(DynamicObject bizEntityDy) {
        // Returns the complement of the rows loadMirrorParamsJsonFromEntry collects. For example,
        // take a synced row with a tag, a synced row without one and an unsynced row with one: the
        // count is 1.
        if (bizEntityDy == null) {
            return 0;
        }
        DynamicObjectCollection entryEntity = bizEntityDy.getDynamicObjectCollection("entryentity");
        if (entryEntity == null || entryEntity.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (DynamicObject row : entryEntity) {
            if (row.getBoolean("issync") && StringUtils.isNotBlank(row.getString("mirrorparams_tag"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * 提取树形字段列表
     *
     * @param bizEntityDy 当前层级动态业务实体 DynamicObject（包含 treeentryentity 子分录）
     * @return treeEntry 行数据列表，每项含 id/pid/fieldnumber/fieldstatus/datatype/sync/logicentityfield/targetEntity 等字段
     */
    private List<Map<String, Object>> extractTreeEntryList(DynamicObject bizEntityDy) {
        List<Map<String, Object>> treeEntryList = new ArrayList<>();
        // bizEntityDy is dereferenced directly here, unlike the null-guarded helpers.
        DynamicObjectCollection treeEntry = bizEntityDy.getDynamicObjectCollection("treeentryentity");
        if (treeEntry == null || treeEntry.isEmpty()) {
            return treeEntryList;
        }
        // Serves as the fallback targetEntity for headfield rows that have no logicentity.
        String entityNumber = bizEntityDy.getString("number");
        // 建立 treeEntry 中 datatype=entity 的行 id→fieldnumber 映射，用于推断 entityfield 的 targetEntity
        Map<Long, String> entryIdToNumberMap = new HashMap<>();
        // A first pass indexes the entity-type rows, so an entityfield row can find its parent
        // whatever the row order.
        for (DynamicObject treeEntryRow : treeEntry) {
            if ("entity".equals(treeEntryRow.getString("datatype"))) {
                entryIdToNumberMap.put(treeEntryRow.getLong("id"), treeEntryRow.getString("fieldnumber"));
            }
        }
        for (DynamicObject treeEntryRow : treeEntry) {
            Map<String, Object> row = new HashMap<>();
            row.put("id", treeEntryRow.getLong("id"));
            row.put("pid", treeEntryRow.getLong("pid"));
            row.put("fieldnumber", treeEntryRow.getString("fieldnumber"));
            row.put("fieldstatus", treeEntryRow.getString("fieldstatus"));
            row.put("datatype", treeEntryRow.getString("datatype"));
            row.put("sync", treeEntryRow.getBoolean("sync"));
            row.put("logicentityfield", treeEntryRow.getString("logicentityfield"));
            // 注入 targetEntity：
            // headfield 类型：根据 logicentity 在 bos_entitymeta 中查找编码，logicentity 为空时用当前实体编码
            // entityfield 类型：优先用 logicentity 查 bos_entitymeta，若无则用 pid 行的 fieldnumber
            String dataType = treeEntryRow.getString("datatype");
            // Other data types get no targetEntity key at all.
            if ("headfield".equals(dataType)) {
                String logicentity = treeEntryRow.getString("logicentity");
                row.put("targetEntity", resolveTargetEntityByLogicentity(logicentity, entityNumber));
            } else if ("entityfield".equals(dataType)) {
                String logicentity = treeEntryRow.getString("logicentity");
                if (StringUtils.isNotBlank(logicentity)) {
                    // Passing null as the fallback is harmless here, since logicentity is already
                    // known to be non-blank.
                    row.put("targetEntity", resolveTargetEntityByLogicentity(logicentity, null));
                } else {
                    // 兜底：用 pid 行（datatype=entity）的 fieldnumber
                    long pid = treeEntryRow.getLong("pid");
                    // This is null when the parent row is not of datatype entity or is absent.
                    row.put("targetEntity", entryIdToNumberMap.get(pid));
                }
            }
            treeEntryList.add(row);
        }
        return treeEntryList;
    }

    /**
     * 根据 logicentity 查 bos_entitymeta，返回其 number
     * 若 logicentity 为空则返回 fallback；查不到或 number 为空时返回 logicentity
     *
     * @param logicentity bos_entitymeta 的 number
     * @param fallback logicentity 为空时的兜底编码
     * @return bos_entitymeta 的 number、logicentity 或 fallback
     */
    private String resolveTargetEntityByLogicentity(String logicentity, String fallback) {
        // Returns the fallback for null or blank input without any query.
        if (StringUtils.isBlank(logicentity)) {
            return fallback;
        }
        // One database load per call, so a tree with many headfield or entityfield rows issues one
        // query per such row.
        DynamicObject entityMetaDy = BusinessDataServiceHelper.loadSingle(
                "bos_entitymeta",
                new QFilter("number", "=", logicentity).toArray());
        if (entityMetaDy != null) {
            String number = entityMetaDy.getString("number");
            // When no record is found, or its number is blank, logicentity itself is returned.
            return StringUtils.isNotBlank(number) ? number : logicentity;
        }
        return logicentity;
    }

    /**
     * 从 bizEntityDy 的 entryentity 中收集未同步（issync=false）且 mirrorparams_tag 有效的行，
     * 拼装成 mirrorConfig JSON 字符串。
     *
     * <p>若配置中 SrcEntityName 与 itemName 均为空，从 alias 最后一个括号前截取作为 SrcEntityName 填充。</p>
     *
     * @param bizEntityDy 当前层级动态业务实体
     * @return 镜像控件配置 JSON 数组字符串；无需同步镜像控件时返回 null
     */
    private String loadMirrorParamsJsonFromEntry(DynamicObject bizEntityDy) {
        if (bizEntityDy == null) {
            return null;
        }
        DynamicObjectCollection entryEntity = bizEntityDy.getDynamicObjectCollection("entryentity");
        if (entryEntity == null || entryEntity.isEmpty()) {
            return null;
        }
        List<String> mirrorParamsList = new ArrayList<>();
        for (DynamicObject row : entryEntity) {
            if (row == null) {
                continue;
            }
            String tag = row.getString("mirrorparams_tag");
            boolean isSync = row.getBoolean("issync");
            // Only unsynced rows with a tag are gathered, so rows already generated are skipped.
            if (!isSync && StringUtils.isNotBlank(tag)) {
                // 兜底：若配置中无 SrcEntityName 与 itemName，从 alias 的括号前截取填入
                String alias = row.getString("alias");
                if (StringUtils.isNotBlank(alias)) {
                    // The tag is parsed only when an alias exists; otherwise it is added as raw
                    // text.
                    JSONObject tagJson = JSONObject.parseObject(tag);
                    String srcEntityName = tagJson.getString("SrcEntityName");
                    String existingItemName = tagJson.getString("itemName");
                    if (StringUtils.isBlank(srcEntityName) && StringUtils.isBlank(existingItemName)) {
                        int parenIdx = alias.lastIndexOf('(');
                        // For "Employee (hr_emp)", lastIndexOf('(') is 9, so the name becomes
                        // "Employee". When there is no '(' or it sits at index 0, the whole alias
                        // is used.
                        String displayName = parenIdx > 0 ? alias.substring(0, parenIdx).trim() : alias;
                        tagJson.put("SrcEntityName", displayName);
                        tag = tagJson.toJSONString();
                    }
                }
                mirrorParamsList.add(tag);
            }
        }
        if (mirrorParamsList.isEmpty()) {
            return null;
        }
        // The tags are joined textually into an array, so each must already be JSON object text;
        // for example, {"a":1} and {"b":2} become [{"a":1},{"b":2}].
        return "[" + String.join(",", mirrorParamsList) + "]";
    }

    @Override
    protected String getContainNumber(MetadataGenParam metadataGenParam) {
        // A fixed container number; the metadataGenParam argument is not consulted.
        return "n_extinfo_fields";
    }

    @Override
    protected MetadataGenTypeEnum getMetadataGenTypeEnum() {
        // Marks the generation as an extension of existing metadata rather than a new form.
        return MetadataGenTypeEnum.EXTEND_METADATA;
    }

}

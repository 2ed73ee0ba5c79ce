/*
 * Builds the run-parameter JSON for an HR bill extension case and merges mirror-control
 * definitions into the generated metadata before serializing it. The mirror config is a JSON array
 * string taken from the case data rule or, failing that, assembled from unsynced rows of the
 * entity's entryentity. Enhancement then numbers new mirror controls after the rows already
 * synced. It copies primary-key field ids of mirror controls already deployed in the extension
 * design metadata into that config. Finally it appends the containers, entries, fields and
 * writeback operations built from the config, dropping any field whose number is already used.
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
 * HR单据扩展元数据用例规则处理器
 *
 */
public class HRBillDataMetadataExtCaseRuleHandle extends AbstractMetadataCaseRuleHandle {

    private static final Log LOG = LogFactory.getLog(HRBillDataMetadataExtCaseRuleHandle.class);

    /**
     * Case data rule key whose value, cast to String, is the mirror configuration as a JSON array.
     */
    private static final String KEY_MIRROR_PARAMS = "mirrorparams";
    /**
     * Case data rule key naming the parent container handed to the container builder; it is null
     * when the key is absent.
     */
    private static final String KEY_MIRROR_PARENT_CONTAINER = "mirrorParentContainerNumber";
    private static final String MAPPING_RULE_GENERATE_ISV = "generate_isv_entity";

    @Override
    public String generateRunParamStr(ExtCaseParamBo extCaseParamBo) {
        LOG.info("generateRunParamStr: enter, bizEntityId=" + (extCaseParamBo.getBizEntityDy() != null
                ? extCaseParamBo.getBizEntityDy().getString("number") : null));
        MetadataGenParam metadataGenParam = buildMetadataGenParam(extCaseParamBo);

        // An empty or missing mirrorparams value falls back to unsynced entry rows. The fallback
        // may still return null, and the enhancement then changes nothing.
        Map<String, Object> caseDataRule = extCaseParamBo.getCaseDataRule();
        String mirrorConfigJson = (String) caseDataRule.get(KEY_MIRROR_PARAMS);
        if (mirrorConfigJson == null || mirrorConfigJson.isEmpty()) {
            mirrorConfigJson = loadMirrorParamsJsonFromEntry(extCaseParamBo.getBizEntityDy());
        }
        // Must run before the result map is filled: it mutates metadataGenParam in place, so
        // "data", fieldList and the rest serialize with the mirror additions included.
        enhanceWithMirrorControl(metadataGenParam, extCaseParamBo, mirrorConfigJson);

        Map<String, Object> result = initResultMap(extCaseParamBo.getBizEntityDy());
        result.put("data", metadataGenParam);
        result.put("mappingRule", MAPPING_RULE_GENERATE_ISV);
        result.put("appId", metadataGenParam.getBaseParam().getAppId());
        result.put("bizEntityName", metadataGenParam.getBaseParam().getMetadataName());
        result.put("fieldList", metadataGenParam.getFieldParamList());
        result.put("menuCfg", extCaseParamBo.getCaseDataRule().get("menuCfg"));
        DynamicObject bizEntityDy = extCaseParamBo.getBizEntityDy();
        // extMetaNum and l4Number are extra keys the plainer handlers do not emit: the generated
        // metadata number and the business entity's own number.
        result.put("extMetaNum", metadataGenParam.getBaseParam().getMetadataNumber());
        result.put("l4Number", bizEntityDy.getString("number"));
        String runParamStr = JsonUtils.toStr(result);
        LOG.info("generateRunParamStr: exit, bizEntityId=" + (bizEntityDy != null ? bizEntityDy.getString("number") : null)
                + ", metadataNumber=" + metadataGenParam.getBaseParam().getMetadataNumber()
                + ", resultLength=" + (runParamStr != null ? runParamStr.length() : 0));
        return runParamStr;
    }

    /**
     * Works in place on metadataGenParam and returns early without touching it when no mirror
     * config is available.
     */
    private void enhanceWithMirrorControl(MetadataGenParam metadataGenParam, ExtCaseParamBo extCaseParamBo, String mirrorConfigJson) {
        Map<String, Object> caseDataRule = extCaseParamBo.getCaseDataRule();
        if (mirrorConfigJson == null || mirrorConfigJson.isEmpty()) {
            LOG.info("enhanceWithMirrorControl: skip, mirrorConfigJson is empty");
            return;
        }
        String parentContainerNumber = (String) caseDataRule.get(KEY_MIRROR_PARENT_CONTAINER);
        LOG.info("enhanceWithMirrorControl: enter, parentContainerNumber=" + parentContainerNumber
                + ", mirrorConfigJsonLength=" + mirrorConfigJson.length());
        // startIndex is the number of mirror controls already synced, and every builder call
        // receives it. During enrichment, config position i is matched to the key for startIndex +
        // i, so with two synced rows the first new config maps to index 2.
        int startIndex = countSyncedMirrorControls(extCaseParamBo.getBizEntityDy());
        LOG.info("enhanceWithMirrorControl: syncedMirrorControlCount(startIndex)=" + startIndex);
        // Enrichment comes before any builder call so that containers, entries and fields are all
        // built from the config that carries deployed primary-key field ids.
        mirrorConfigJson = enrichMirrorConfigWithIsvPkIds(mirrorConfigJson, metadataGenParam.getBaseParam().getMetadataNumber(), startIndex);
        LOG.info("enhanceWithMirrorControl: syncedMirrorControlCount(mirrorConfigJson)=" + JSON.toJSONString(mirrorConfigJson));

        // Gathers every field number already present on the main entity and in its entries, so
        // mirror-generated fields cannot duplicate them.
        Set<String> usedFieldNumbers = new HashSet<>();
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

        List<ContainerParam> containerParams = MirrorControlMetadataBuilder.buildContainerParamList(mirrorConfigJson, parentContainerNumber, startIndex);
        metadataGenParam.getContainerParamList().addAll(containerParams);
        LOG.info("enhanceWithMirrorControl: built mirror containerParams size=" + (containerParams != null ? JSON.toJSONString(containerParams) : 0));

        List<EntryParam> entryParams = MirrorControlMetadataBuilder.buildMirrorEntryParamList(mirrorConfigJson, startIndex);
        for (EntryParam ep : entryParams) {
            if (ep.getFieldParamList() != null) {
                // Set.add returns false for a number already seen. This drops fields that clash
                // with existing ones and duplicates between mirror entries, keeping the first
                // occurrence. The set keeps growing and is shared with the main-entity mirror
                // fields below.
                ep.getFieldParamList().removeIf(fp -> !usedFieldNumbers.add(fp.getNumber()));
            }
        }
        if (!entryParams.isEmpty()) {
            // Entry, field and operation lists may be null on the generated parameter, so each is
            // then created as a copy of the mirror list instead of being appended to.
            if (metadataGenParam.getEntryParamList() == null) {
                metadataGenParam.setEntryParamList(new ArrayList<>(entryParams));
            } else {
                metadataGenParam.getEntryParamList().addAll(entryParams);
            }
            LOG.info("enhanceWithMirrorControl: added mirror entryParams size=" + entryParams.size());
        }

        List<FieldParam> fieldParams = MirrorControlMetadataBuilder.buildMirrorFieldParamList(mirrorConfigJson, startIndex);
        // Runs after the entry pass, so a main-entity mirror field is also dropped when its number
        // was taken by a field of a mirror entry.
        fieldParams.removeIf(fp -> !usedFieldNumbers.add(fp.getNumber()));
        if (!fieldParams.isEmpty()) {
            if (metadataGenParam.getFieldParamList() == null) {
                metadataGenParam.setFieldParamList(new ArrayList<>(fieldParams));
            } else {
                metadataGenParam.getFieldParamList().addAll(fieldParams);
            }
            LOG.info("enhanceWithMirrorControl: added mainentity mirror fieldParams size=" + fieldParams.size());
        }

        // Writeback operations are appended without any duplicate check.
        List<OperationParam> writebackOpParams = MirrorControlMetadataBuilder.buildWritebackOperationParams(mirrorConfigJson);
        if (!writebackOpParams.isEmpty()) {
            if (metadataGenParam.getOperationParamList() == null) {
                metadataGenParam.setOperationParamList(new ArrayList<>(writebackOpParams));
            } else {
                metadataGenParam.getOperationParamList().addAll(writebackOpParams);
            }
            LOG.info("enhanceWithMirrorControl: bound writeback operation plugins writebackOpParams=" + JSON.toJSONString(writebackOpParams));
        }

        LOG.info("enhanceWithMirrorControl: exit, formNumber=" + metadataGenParam.getBaseParam().getMetadataNumber()
                + ", finalContainerSize=" + (metadataGenParam.getContainerParamList() != null ? metadataGenParam.getContainerParamList().size() : 0)
                + ", finalFieldSize=" + (metadataGenParam.getFieldParamList() != null ? metadataGenParam.getFieldParamList().size() : 0));
    }

    /**
     * Returns the config unchanged whenever a step comes up empty: blank extension number, no
     * design metadata, no mirror control with a primary-key field id, no matching key, or any
     * exception. A problem here therefore never stops run-parameter generation.
     */
    private String enrichMirrorConfigWithIsvPkIds(String mirrorConfigJson, String formNumber, int startIndex) {
        if (mirrorConfigJson == null || mirrorConfigJson.isEmpty()) {
            return mirrorConfigJson;
        }
        try {
            String extFormNumber = MetadataUtils.getExtMetaNumber(formNumber, true);
            if (StringUtils.isBlank(extFormNumber)) {
                LOG.info("enrichMirrorConfigWithIsvPkIds: extFormNumber is blank, skip, formNumber=" + formNumber);
                return mirrorConfigJson;
            }
            Map<String, Object> designMeta = MetadataUtils.getDesignerMetadata(extFormNumber);
            if (designMeta == null) {
                LOG.info("enrichMirrorConfigWithIsvPkIds: design metadata not found(first deploy), extFormNumber=" + extFormNumber);
                return mirrorConfigJson;
            }
            // The designer map is converted into a FormMetadata so that its items can be scanned
            // by type for mirror controls.
            FormMetadata extFormMeta = (FormMetadata) new FormMetadataConverter().convertTo(designMeta);

            // Maps each deployed mirror control's key to its primary-key field id, skipping
            // controls with a null mirror param or a blank id.
            Map<String, String> mirrorKeyToPkId = new HashMap<>();
            for (ControlAp<?> item : extFormMeta.getItems()) {
                if (item instanceof MirrorControlAp) {
                    MirrorFieldParam mirrorParam = ((MirrorControlAp) item).getMirrorParam();
                    if (mirrorParam != null && StringUtils.isNotBlank(mirrorParam.getMirPkFieldId())) {
                        mirrorKeyToPkId.put(item.getKey(), mirrorParam.getMirPkFieldId());
                    }
                }
            }
            if (mirrorKeyToPkId.isEmpty()) {
                LOG.info("enrichMirrorConfigWithIsvPkIds: no deployed MirPkFieldId found in design metadata, extFormNumber=" + extFormNumber);
                return mirrorConfigJson;
            }

            JSONArray configs = JSON.parseArray(mirrorConfigJson);
            boolean changed = false;
            // Pairs config position i with the key for startIndex + i; with startIndex 1 and three
            // configs, keys for indexes 1, 2 and 3 are looked up. Only configs whose key is found
            // get their id replaced.
            for (int i = 0; i < configs.size(); i++) {
                String mirrorKey = MirrorControlMetadataBuilder.buildMirrorKeyByIndex(startIndex + i);
                String realPkId = mirrorKeyToPkId.get(mirrorKey);
                if (StringUtils.isNotBlank(realPkId)) {
                    updateMirFieldIdInConfig(configs.getJSONObject(i), realPkId);
                    changed = true;
                }
            }
            // When nothing matched, the original string is returned rather than re-serialized
            // JSON.
            if (!changed) {
                return mirrorConfigJson;
            }
            LOG.info("enrichMirrorConfigWithIsvPkIds: enriched " + configs.size() + " configs, formNumber=" + formNumber);
            return configs.toJSONString();
        } catch (Exception e) {
            LOG.warn("enrichMirrorConfigWithIsvPkIds failed, fallback to original config, formNumber=" + formNumber, e);
            return mirrorConfigJson;
        }
    }

    /**
     * MirrorAllFieldEntry holds a JSON array stored as a string. It is parsed, and the first entry
     * whose mirFieldKey contains "mirdataid" gets realPkId as mirFieldId. The array is then
     * written back as a string into cfg, which is an element of the caller's array, so the change
     * reaches the caller's serialized output. Later matching entries are left alone, and a config
     * with no such entry is not changed.
     */
    private static void updateMirFieldIdInConfig(JSONObject cfg, String realPkId) {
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
            if (mirFieldKey != null && mirFieldKey.contains("mirdataid")) {
                entry.put("mirFieldId", realPkId);
                cfg.put("MirrorAllFieldEntry", entries.toJSONString());
                return;
            }
        }
    }

    /**
     * Counts entry rows marked issync that carry a non-blank mirrorparams_tag; a null entity or an
     * empty entryentity gives 0.
     */
    private int countSyncedMirrorControls(DynamicObject bizEntityDy) {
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
        LOG.info("countSyncedMirrorControls: syncedCount=" + count + ", totalEntryRows=" + entryEntity.size());
        return count;
    }

    /**
     * Mirror of countSyncedMirrorControls: it keeps only rows that are not synced and have a
     * non-blank tag, so the rows counted as synced never enter the loaded config.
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
            if (isSync || !StringUtils.isNotBlank(tag)) {
                continue;
            }
            // When the tag has neither SrcEntityName nor itemName, the alias minus its last
            // parenthesised suffix becomes SrcEntityName; alias "Leave (HR)" gives "Leave". A
            // parenthesis at position 0 is not treated as a suffix, so the whole alias is kept.
            String alias = row.getString("alias");
            if (StringUtils.isNotBlank(alias)) {
                JSONObject tagJson = JSONObject.parseObject(tag);
                String srcEntityName = tagJson.getString("SrcEntityName");
                String existingItemName = tagJson.getString("itemName");
                if (StringUtils.isBlank(srcEntityName) && StringUtils.isBlank(existingItemName)) {
                    int parenIdx = alias.lastIndexOf('(');
                    String displayName = parenIdx > 0 ? alias.substring(0, parenIdx).trim() : alias;
                    tagJson.put("SrcEntityName", displayName);
                    tag = tagJson.toJSONString();
                }
            }
            mirrorParamsList.add(tag);
        }
        if (mirrorParamsList.isEmpty()) {
            LOG.info("loadMirrorParamsJsonFromEntry: no unsynced mirror config found in entryentity");
            return null;
        }
        LOG.info("loadMirrorParamsJsonFromEntry: loaded " + mirrorParamsList.size() + " unsynced mirror config(s) from entryentity");
        // Tags are joined as raw text inside brackets to form the array the other methods parse.
        // Null, not "[]", is returned when no row qualifies.
        return "[" + String.join(",", mirrorParamsList) + "]";
    }

    /**
     * Gives a fixed container number whatever the parameter holds.
     */
    @Override
    protected String getContainNumber(MetadataGenParam metadataGenParam) {
        return "n_extinfo_fields";
    }

    /**
     * The save-case subclass reuses all of this handler's logic but overrides this to
     * NORMAL_METADATA.
     */
    @Override
    protected MetadataGenTypeEnum getMetadataGenTypeEnum() {
        return MetadataGenTypeEnum.EXTEND_METADATA;
    }
}

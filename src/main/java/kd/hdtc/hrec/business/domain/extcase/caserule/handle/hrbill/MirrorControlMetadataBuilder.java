/*
 * Turns a mirror configuration JSON string into the container, field, entry and operation
 * parameters that a MetadataGenParam needs to extend an existing form with mirror controls. The
 * string may hold one object or an array of objects. Each config's array position, plus an
 * optional startIndex, picks a suffix that is shared by every key generated for that mirror. The
 * container, field and entry builders must therefore be called with the same JSON and offset, or
 * field and entry container numbers will not match the containers they point at.
 * buildMetadataGenParam and enhanceWithMirrorControl run these builders together and drop fields
 * whose numbers are already used. Every generated number goes through buildKey, which caps it at
 * 20 characters behind the current ISV prefix.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule.handle.hrbill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.id.ID;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.OperationParam;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrec.business.domain.taskoperate.AbstractOperateService;

/**
 * 镜像控件 建模辅助类
 *
 *
 **/
public class MirrorControlMetadataBuilder {

    // ======================== 常量 ========================

    /** 镜像控件标识 */
    private static final String MIRROR_CONTROL_AP = "MirrorControlAp";

    /** 镜像控件 key 前缀 */
    private static final String MIRROR_CONTROL_KEY_PREFIX = "mirrorcontrolap";

    /** 镜像数据表 key 后缀 */
    private static final String MIR_SUFFIX = "mir";

    /** 分组面板标识 */
    private static final String FIELD_SET_PANEL_AP = "FieldsetPanelAp";

    /** 镜像类型：分录 */
    private static final String MIRROR_TYPE_ENTRY = "entry";

    /** 默认父容器编号 */
    private static final String DEFAULT_PARENT_CONTAINER = "n_extinfo";

    /** number字段最大长度限制 */
    private static final int MAX_KEY_LENGTH = 20;

    /** 镜像字段回写插件 */
    private static final String MIRROR_WRITEBACK_PLUGIN = "kd.hr.hbp.opplugin.web.mirror.MirrorFieldWriteBackOp";

  	/**
     * 获取当前ISV前缀，用于生成带ISV标识的编号
     */
    private static String isvPrefix() {
        // The returned prefix counts toward the 20-character cap in buildKey, so a longer ISV code
        // leaves less room for the base part of every generated key.
        return IsvUtils.getCurrentISV() + "_";
    }

    /**
     * 构建适合 metadata number 的 key：prefix + base + keySuffix 超过20字符时截短 base，
     * 保留 prefix 与 keySuffix；两者已占满长度时直接截取前20字符。
     */
    private static String buildKey(String prefix, String base, String keySuffix) {
        String full = prefix + base + keySuffix;
        if (full.length() <= MAX_KEY_LENGTH) {
            return full;
        }
        // available is the room left for base once prefix and keySuffix are kept whole. Example
        // with a 4-character prefix, base "advconchildpanelap" (18 chars) and keySuffix "_mir":
        // full is 26 chars, available = 20 - 4 - 4 = 12, so the result is the prefix plus
        // "advconchildp_mir". Only the base is shortened, so the suffix that separates one
        // mirror's keys from another's survives.
        int available = MAX_KEY_LENGTH - prefix.length() - keySuffix.length();
        if (available <= 0) {
            // When prefix and keySuffix alone already reach 20 characters, the plain first 20
            // characters are kept, which can cut into keySuffix.
            return full.substring(0, MAX_KEY_LENGTH);
        }
        return prefix + base.substring(0, Math.min(base.length(), available)) + keySuffix;
    }

    /**
     * 构建镜像相关的建模参数
     * 将镜像配置直接融入到建模参数中，一次性完成建模
     *
     * @param metaDataNumber 元数据编号
     * @param mirrorConfigJson 镜像配置（完整JSON）
     * @param parentContainerNumber 父容器编号
     * @return 建模参数
     */
    public static MetadataGenParam buildMetadataGenParam(String metaDataNumber, String mirrorConfigJson,
                                                        String parentContainerNumber, IBizUnitEntityService bizUnitEntityService) {
        // 获取表单元数据
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(metaDataNumber);

        // 构建基础参数（包含parentId, appId等）
        BaseParam baseParam = buildBaseParam(formMetadata, metaDataNumber, bizUnitEntityService);

        // 构建建模参数
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        metadataGenParam.setBaseParam(baseParam);

        // 设置容器参数（包含镜像控件容器）
        metadataGenParam.setContainerParamList(buildContainerParamList(mirrorConfigJson, parentContainerNumber));

        // 设置字段参数 - 先去重，记录已使用的字段编号
        Set<String> usedFieldNumbers = new HashSet<>();
        List<FieldParam> fieldParams = buildMirrorFieldParamList(mirrorConfigJson);
        // usedFieldNumbers is shared by this pass and the entry pass below. Set.add returns false
        // for a number already seen, so removeIf keeps only the first FieldParam with each number.
        // Main-entity fields are filtered first, so a number that also appears in an entry mirror
        // stays on the main entity and is dropped from the entry.
        fieldParams.removeIf(fp -> !usedFieldNumbers.add(fp.getNumber()));
        metadataGenParam.setFieldParamList(fieldParams);

        // 设置分录参数 - 去重
        List<EntryParam> entryParams = buildMirrorEntryParamList(mirrorConfigJson);
        // Entries are kept even when all their fields are removed; only their field lists shrink.
        for (EntryParam ep : entryParams) {
            if (ep.getFieldParamList() != null) {
                ep.getFieldParamList().removeIf(fp -> !usedFieldNumbers.add(fp.getNumber()));
            }
        }
        // The setter is skipped when no config is an entry mirror.
        if (!entryParams.isEmpty()) {
            metadataGenParam.setEntryParamList(entryParams);
        }

        return metadataGenParam;
    }

    /**
     * 构建基础参数（提取公共方法）
     */
    public static BaseParam buildBaseParam(FormMetadata formMetadata, String metaDataNumber, IBizUnitEntityService bizUnitEntityService) {
        BaseParam baseParam = new BaseParam();
        // formMetadata is dereferenced without a null check, so the number passed to
        // buildMetadataGenParam must name an existing form.
        baseParam.setMetadataName(formMetadata.getName().getLocaleValue());
        baseParam.setMetadataNumber(metaDataNumber);
        baseParam.setModelType(formMetadata.getModelType());

        // The generated metadata is an extension (EXTEND_METADATA) whose parent is the existing
        // form's entity id.
        baseParam.setParentId(formMetadata.getEntityId());
        baseParam.setAppId(formMetadata.getBizappNumber());
        baseParam.setType(MetadataGenTypeEnum.EXTEND_METADATA);
        Optional<String> bizUnit = bizUnitEntityService.getMetadataBizUnit(formMetadata.getId(), formMetadata.getBizappId());
        // When no business unit is found, an empty string is stored instead of leaving the value
        // unset.
        baseParam.setBizUnitId(bizUnit.orElse(""));
        return baseParam;
    }

    // ======================== 配置解析 ========================

    /** 解析镜像配置：兼容单个 JSON 对象和 JSON 数组（多个镜像） */
    private static List<JSONObject> parseConfigList(String mirrorConfigJson) {
        // mirrorConfigJson must be non-null, because trim() is called on it directly. A leading
        // "[" selects array parsing. Anything else is parsed as one object and wrapped in a
        // one-element list, so every builder loops the same way.
        String trimmed = mirrorConfigJson.trim();
        if (trimmed.startsWith("[")) {
            JSONArray arr = JSON.parseArray(trimmed);
            List<JSONObject> list = Lists.newArrayListWithCapacity(arr.size());
            for (int i = 0; i < arr.size(); i++) {
                list.add(arr.getJSONObject(i));
            }
            return list;
        }
        return Lists.newArrayList(JSON.parseObject(trimmed));
    }

    // ======================== 容器构建 ========================

    /**
     * 构建容器参数列表（从 JSON 镜像配置）
     * 支持单个 JSON 对象和 JSON 数组（多个镜像）
     */
    public static List<ContainerParam> buildContainerParamList(String mirrorConfigJson, String parentContainerNumber) {
        return buildContainerParamList(mirrorConfigJson, parentContainerNumber, 0);
    }

    /**
     * 构建容器参数列表（从 JSON 镜像配置，支持偏移量）
     * @param startIndex 起始索引偏移量，参与容器 key 后缀的生成
     */
    public static List<ContainerParam> buildContainerParamList(String mirrorConfigJson, String parentContainerNumber,
            int startIndex) {
        // A null, empty or literal "null" parent number falls back to DEFAULT_PARENT_CONTAINER.
        if (parentContainerNumber == null || parentContainerNumber.isEmpty() || "null".equals(parentContainerNumber)) {
            parentContainerNumber = DEFAULT_PARENT_CONTAINER;
        }

        List<JSONObject> configs = parseConfigList(mirrorConfigJson);
        List<ContainerParam> result = Lists.newArrayList();
        for (int i = 0; i < configs.size(); i++) {
            JSONObject cfg = configs.get(i);
            // idx counts every config, not only those of one kind. This keeps the keys aligned
            // with buildMirrorFieldParamList and buildMirrorEntryParamList, which use the same
            // startIndex + i.
            int idx = startIndex + i;
            String mirrorType = cfg.getString("MirrorType");

            // MirrorType is matched case-insensitively. Any other value, including a missing one,
            // is treated as a main-entity mirror.
            if (MIRROR_TYPE_ENTRY.equalsIgnoreCase(mirrorType)) {
                result.addAll(buildEntryMirrorContainers(cfg, parentContainerNumber, idx));
            } else {
                result.addAll(buildMainEntityMirrorContainers(cfg, parentContainerNumber, idx));
            }
        }
        return result;
    }

    // ======================== 分录参数构建 ========================

    /**
     * 构建分录参数列表（分录镜像时同时构建分录）
     * 支持多个分录镜像
     *
     * @param mirrorConfigJson 镜像配置JSON（单个对象或数组）
     * @return 分录参数列表，无分录镜像时为空列表
     */
    public static List<EntryParam> buildMirrorEntryParamList(String mirrorConfigJson) {
        return buildMirrorEntryParamList(mirrorConfigJson, 0);
    }

    /**
     * 构建分录参数列表（支持偏移量）
     * @param startIndex 起始索引偏移量，参与分录 key 后缀的生成
     */
    public static List<EntryParam> buildMirrorEntryParamList(String mirrorConfigJson, int startIndex) {
        List<JSONObject> configs = parseConfigList(mirrorConfigJson);
        List<EntryParam> result = Lists.newArrayListWithExpectedSize(configs.size());

        for (int i = 0; i < configs.size(); i++) {
            JSONObject cfg = configs.get(i);
            // Only entry mirrors produce an EntryParam, but i still advances past skipped configs.
            // An entry mirror at array position 2 therefore gets suffix "mir2" even when it is the
            // only entry mirror.
            if (!MIRROR_TYPE_ENTRY.equalsIgnoreCase(cfg.getString("MirrorType"))) {
                continue;
            }
            int entryIdx = startIndex + i;
            // Position 0 uses the bare suffix and later positions append the number: 0 gives
            // "mir", 3 gives "mir3".
            String suffix = entryIdx == 0 ? MIR_SUFFIX : MIR_SUFFIX + entryIdx;
            String entryKey = cfg.getString("MirEntryKey");
            if (entryKey == null || entryKey.isEmpty()) {
                // The default entry key must equal the one buildMirrorControlAp writes into
                // MirEntryKey; both build it from "entry" with the same suffix.
                entryKey = buildKey(isvPrefix(), "entry", "_" + suffix);
            }

            EntryParam entryParam = new EntryParam();
            entryParam.setEntryKey(entryKey);
            entryParam.setEntryName(getItemName(cfg));
            // This is the same key buildEntryMirrorContainers gives the AdvConChildPanelAp, which
            // ties the entry to that child panel container.
            entryParam.setContainerNumber(buildKey(isvPrefix(), "advconchildpanelap", "_" + suffix));
            entryParam.setType("EntryEntity");

            // 配置中已有 MirContainerId 时作为 preferredId
            String mirContainerId = cfg.getString("MirContainerId");
            if (mirContainerId != null && !mirContainerId.isEmpty()) {
                // The configured container id is passed on so the entry can reuse it instead of
                // getting a new one.
                entryParam.setPreferredId(mirContainerId);
            }

            // 从 MirrorAllFieldEntry 构建分录字段
            List<FieldParam> entryFields = buildEntryFieldParams(cfg, entryKey, entryIdx);
            // buildEntryFieldParams returns an empty list only when MirrorAllFieldEntry is
            // missing. Otherwise the list always holds at least the hidden primary-key field.
            if (!entryFields.isEmpty()) {
                entryParam.setFieldParamList(entryFields);
            }
            result.add(entryParam);
        }
        return result;
    }

    /**
     * 标准化镜像字段类型名：处理 BasedataPropField → TextField
     */
    private static String normalizeMirFieldType(String mirFieldType) {
        // A missing type defaults to TextField. BasedataPropField is also built as a TextField.
        if (mirFieldType == null || mirFieldType.isEmpty()) {
            return "TextField";
        }
        if ("BasedataPropField".equals(mirFieldType)) {
            return "TextField";
        }
        return mirFieldType;
    }

    /**
     * 从分录配置的 mirFieldConfig 构建字段 FieldRuleMap。
     * 规则：
     *   - 基础资料类型（BasedataField/MulBasedataField/UserField/OrgField 等）→ 复制 txtValue → BaseEntityId
     *   - 文本/长文本（TextField/TextAreaField/LargeTextField/TelephoneField/EmailField 等）→ 复制 MaxLength/MinLength
     *   - AssistantField → 复制 txtValue → AsstTypeId
     *   - AmountField → 复制 txtValue → currencyFieldKey
     * 返回 null 表示不需要设置 FieldRuleMap。
     */
    private static Map<String, Object> buildFieldRuleFromConfig(String mirFieldType, String mirFieldConfig) {
        if (mirFieldType == null || mirFieldType.isEmpty() || mirFieldConfig == null || mirFieldConfig.isEmpty()) {
            return null;
        }
        String trimmedConfig = mirFieldConfig.trim();
        JSONObject config;
        // mirFieldConfig may be a JSON object or an array. For an array, only the first element is
        // read and later ones are ignored.
        if (trimmedConfig.startsWith("[")) {
            // JSONArray 格式 → 取第一个对象
            JSONArray arr = JSON.parseArray(trimmedConfig);
            if (arr == null || arr.isEmpty()) {
                return null;
            }
            config = arr.getJSONObject(0);
        } else {
            // JSONObject 格式
            config = JSON.parseObject(trimmedConfig);
        }
        // A config that parses to null or to an empty object gives no rule.
        if (config == null || config.isEmpty()) {
            return null;
        }
        Map<String, Object> ruleMap = Maps.newHashMapWithExpectedSize(4);
        // 基础资料类型：复制 txtValue → BaseEntityId（同时支持 value 回退）
        switch (mirFieldType) {
            case "BasedataField":
            case "MulBasedataField":
            case "UserField":
            case "OrgField":
            case "HisModelBasedataField":
            case "MulHisModelBasedataField":
            case "PersonField":
            case "MulPersonField":
            case "EmployeeField":
            case "MulEmployeeField":
            case "HRPositionField":
            case "HRMulPositionField":
            case "HRAdminOrgField":
            case "HRMulAdminOrgField":
            case "AdminDivisionField":
                // Basedata-like types read txtValue and fall back to value. The AssistantField and
                // AmountField branches below read only txtValue.
                String baseEntityId = config.getString("txtValue");
                if (baseEntityId == null || baseEntityId.isEmpty()) {
                    baseEntityId = config.getString("value");
                }
                if (baseEntityId != null && !baseEntityId.isEmpty()) {
                    ruleMap.put("BaseEntityId", baseEntityId);
                }
                break;
            case "BasedataPropField":
            case "TextField":
            case "TelephoneField":
            case "EmailField":
            case "TextAreaField":
            case "LargeTextField":
            case "MuliLangTextField":
            case "I18nNameField":
                // 文本类型：复制 MaxLength/MinLength
                Object maxLen = config.get("MaxLength");
                Object minLen = config.get("MinLength");
                if (maxLen != null) {
                    ruleMap.put("MaxLength", maxLen);
                }
                if (minLen != null) {
                    ruleMap.put("MinLength", minLen);
                }
                break;
            case "AssistantField":
                // 辅助资料：复制 txtValue → AsstTypeId
                String asstTypeId = config.getString("txtValue");
                if (asstTypeId != null && !asstTypeId.isEmpty()) {
                    ruleMap.put("AsstTypeId", asstTypeId);
                }
                break;
            case "AmountField":
                // 金额类型：复制 txtValue → currencyFieldKey
                String currencyField = config.getString("txtValue");
                if (currencyField != null && !currencyField.isEmpty()) {
                    ruleMap.put("currencyFieldKey", currencyField);
                }
                break;
            default:
                // 其他类型不需要 FieldRuleMap
                break;
        }
        // Returning null instead of an empty map lets callers skip setFieldRuleMap entirely.
        return ruleMap.isEmpty() ? null : ruleMap;
    }

    /**
     * 从分录配置的 MirrorAllFieldEntry 构建分录字段参数列表
     */
    private static List<FieldParam> buildEntryFieldParams(JSONObject cfg, String entryKey, int entryIndex) {
        // Without MirrorAllFieldEntry the method returns an empty list, so no primary-key field is
        // added either.
        String mirrorAllFieldEntry = cfg.getString("MirrorAllFieldEntry");
        if (mirrorAllFieldEntry == null || mirrorAllFieldEntry.isEmpty()) {
            return Lists.newArrayList();
        }

        JSONArray entries = JSON.parseArray(mirrorAllFieldEntry);
        List<FieldParam> result = Lists.newArrayListWithExpectedSize(entries.size() + 1);
        int fieldIndex = 0;
        for (int j = 0; j < entries.size(); j++) {
            JSONObject entry = entries.getJSONObject(j);
            // getBoolean yields null for a missing flag, and Boolean.TRUE.equals treats that as
            // not mirrored.
            if (!Boolean.TRUE.equals(entry.getBoolean("mirror"))) {
                continue;
            }

            String mirFieldKey = entry.getString("mirFieldKey");
            if (mirFieldKey == null || mirFieldKey.isEmpty()) {
                continue;
            }

            String mirFieldName = entry.getString("mirFieldName");
            String mirFieldType = entry.getString("mirFieldType");

            FieldParam fieldParam = new FieldParam();
            fieldParam.setNumber(mirFieldKey);
            // The display name falls back to the key when mirFieldName is blank.
            fieldParam.setName(mirFieldName != null && !mirFieldName.isEmpty() ? mirFieldName : mirFieldKey);
            String baseType = normalizeMirFieldType(mirFieldType);
            // 分录字段类型：确保以 "Entry" 结尾（如 BasedataFieldEntry）
            String entryFieldType = baseType.endsWith("Entry") ? baseType : baseType + "Entry";
            fieldParam.setType(entryFieldType);
            fieldParam.setContainerNumber(entryKey);
            // fieldIndex counts only emitted fields, so skipped entries leave no gaps. Five
            // entries with three mirrored give indices 0, 1 and 2, and the key field gets 3.
            fieldParam.setIndex(fieldIndex++);

            // 根据 mirFieldConfig 构建字段的 FieldRuleMap
            String mirFieldConfig = entry.getString("mirFieldConfig");
            // The rule comes from the raw type, before normalization.
            Map<String, Object> ruleMap = buildFieldRuleFromConfig(mirFieldType, mirFieldConfig);
            if (ruleMap != null && !ruleMap.isEmpty()) {
                fieldParam.setFieldRuleMap(ruleMap);
            }

            result.add(fieldParam);
        }

        // 为分录条目添加 BigIntFieldEntry 类型的主键字段，用于存储分录镜像数据的真实 ID
        String pkFieldKey = buildEntryMirPkFieldKey(entryIndex);
        FieldParam pkFieldParam = new FieldParam();
        pkFieldParam.setNumber(pkFieldKey);
        pkFieldParam.setName("镜像数据主键");
        pkFieldParam.setType("BigIntFieldEntry");  // 长整型（分录版本）
        pkFieldParam.setContainerNumber(entryKey);
        pkFieldParam.setIndex(fieldIndex);
        pkFieldParam.setInvisible(true);  // 不可见
        // 从 MirrorAllFieldEntry / MirrorFields 推导主键字段 ID，推导到时作为 preferredId
        String derivedPkId = derivePkFieldMirId(cfg);
        if (derivedPkId != null && !derivedPkId.isEmpty()) {
            pkFieldParam.setPreferredId(derivedPkId);
        }
        result.add(pkFieldParam);

        return result;
    }

    // ======================== 字段构建 ========================

    /**
     * 构建字段参数列表：将 JSON 数组中的镜像字段转为 FieldParam
     * 支持单个 JSON 对象和 JSON 数组（多个镜像）
     */
    public static List<FieldParam> buildMirrorFieldParamList(String mirrorConfigJson) {
        return buildMirrorFieldParamList(mirrorConfigJson, 0);
    }

    /**
     * 构建字段参数列表（支持偏移量）
     * @param startIndex 起始索引偏移量，参与容器与主键字段 key 后缀的生成
     */
    public static List<FieldParam> buildMirrorFieldParamList(String mirrorConfigJson, int startIndex) {
        List<JSONObject> configs = parseConfigList(mirrorConfigJson);
        List<FieldParam> result = Lists.newArrayListWithExpectedSize(configs.size());
        for (int i = 0; i < configs.size(); i++) {
            JSONObject cfg = configs.get(i);
            String mirrorAllFieldEntry = cfg.getString("MirrorAllFieldEntry");
            // Main mirrors without MirrorAllFieldEntry emit no fields and no key field, although
            // buildContainerParamList still creates their containers.
            if (mirrorAllFieldEntry == null || mirrorAllFieldEntry.isEmpty()) {
                continue;
            }

            // 分录镜像的字段已在 buildMirrorEntryParamList 中统一构建，此处跳过避免重复
            String mirrorType = cfg.getString("MirrorType");
            if (MIRROR_TYPE_ENTRY.equalsIgnoreCase(mirrorType)) {
                continue;
            }

            int idx = startIndex + i;
            // Must equal the fieldSetKey from buildMainEntityMirrorContainers for the same idx, so
            // each field lands in its own mirror's FieldsetPanelAp.
            String containerNumber = buildKey(isvPrefix(), "fieldsetpanelap",
                    idx == 0 ? "_" + MIR_SUFFIX : "_" + MIR_SUFFIX + idx);

            JSONArray entries = JSON.parseArray(mirrorAllFieldEntry);
            int fieldIndex = 0;
            for (int j = 0; j < entries.size(); j++) {
                JSONObject entry = entries.getJSONObject(j);
                // 只有 mirror=true 的字段才创建字段参数
                if (!Boolean.TRUE.equals(entry.getBoolean("mirror"))) {
                    continue;
                }

                String mirFieldKey = entry.getString("mirFieldKey");
                if (mirFieldKey == null || mirFieldKey.isEmpty()) {
                    continue;
                }
                String mirFieldName = entry.getString("mirFieldName");
                String mirFieldType = entry.getString("mirFieldType");

                FieldParam fieldParam = new FieldParam();
                fieldParam.setNumber(mirFieldKey);
                fieldParam.setName(mirFieldName != null && !mirFieldName.isEmpty() ? mirFieldName : mirFieldKey);
                // Main-entity fields keep the normalized type without the "Entry" suffix used for
                // entry fields.
                fieldParam.setType(normalizeMirFieldType(mirFieldType));
                fieldParam.setContainerNumber(containerNumber);
                fieldParam.setIndex(fieldIndex++);

                // 根据 mirFieldConfig 构建字段的 FieldRuleMap
                String mirFieldConfig = entry.getString("mirFieldConfig");
                Map<String, Object> ruleMap = buildFieldRuleFromConfig(mirFieldType, mirFieldConfig);
                if (ruleMap != null && !ruleMap.isEmpty()) {
                    fieldParam.setFieldRuleMap(ruleMap);
                }

                result.add(fieldParam);
            }

            // 为主实体镜像构建 BigIntField 主键字段，用于存储镜像数据的真实 ID
            String pkFieldKey = buildKey(isvPrefix(), "mirdataid", idx == 0 ? "_" + MIR_SUFFIX : "_" + MIR_SUFFIX + idx);
            FieldParam pkFieldParam = new FieldParam();
            pkFieldParam.setNumber(pkFieldKey);
            pkFieldParam.setName("镜像数据主键");
            pkFieldParam.setType("BigIntField");
            pkFieldParam.setContainerNumber(containerNumber);
            // The key field sits after all mirrored fields of this mirror.
            pkFieldParam.setIndex(fieldIndex);
            pkFieldParam.setInvisible(true);  // 不可见
            // 从 MirrorAllFieldEntry / MirrorFields 推导主键字段 ID，推导到时作为 preferredId
            String derivedPkId = derivePkFieldMirId(cfg);
            if (derivedPkId != null && !derivedPkId.isEmpty()) {
                pkFieldParam.setPreferredId(derivedPkId);
            }
            result.add(pkFieldParam);
        }
        return result;
    }

    /**
     * 构建镜像数据主键字段编号，供运行时和建模共用（主实体版本）
     */
    public static String buildMirPkFieldKey(int index) {
        // Example: index 0 gives the prefix plus "mirdataid_mir" and index 2 gives the prefix plus
        // "mirdataid_mir2", each capped by buildKey at 20 characters.
        return buildKey(isvPrefix(), "mirdataid", index == 0 ? "_" + MIR_SUFFIX : "_" + MIR_SUFFIX + index);
    }

    /** 构建镜像数据主键字段编号（分录版本，使用 BigIntFieldEntry） */
    public static String buildEntryMirPkFieldKey(int index) {
        // The base "entrymirdataid" (14 chars) plus "_mir" (4 chars) leaves 2 characters for the
        // prefix before buildKey starts shortening the base. This key also contains "mirdataid",
        // which derivePkFieldMirId looks for.
        return buildKey(isvPrefix(), "entrymirdataid", index == 0 ? "_" + MIR_SUFFIX : "_" + MIR_SUFFIX + index);
    }

    /** 构建镜像控件 key（与容器构建时一致：0 无后缀，其余为序号） */
    public static String buildMirrorKeyByIndex(int index) {
        return buildKey(isvPrefix(), MIRROR_CONTROL_KEY_PREFIX, index == 0 ? "" : String.valueOf(index));
    }

    // ======================== 镜像控件容器构建 ========================

    /**
     * 构建主实体镜像的容器列表
     * 容器结构：MirrorControlAp > FieldsetPanelAp
     */
    private static List<ContainerParam> buildMainEntityMirrorContainers(JSONObject cfg, String parentContainerNumber, int index) {
        // 为每个镜像生成唯一的容器key
        String fieldSetKey = buildKey(isvPrefix(), "fieldsetpanelap", index == 0 ? "_" + MIR_SUFFIX : "_" + MIR_SUFFIX + index);
        // The control key uses the bare index with no underscore: index 0 gives "mirrorcontrolap"
        // and index 1 gives "mirrorcontrolap1".
        String mirrorKey = buildKey(isvPrefix(), MIRROR_CONTROL_KEY_PREFIX, index == 0 ? "" : String.valueOf(index));

        // 主实体镜像控件容器
        ContainerParam mirrorControlAp = buildMirrorControlAp(cfg, parentContainerNumber, mirrorKey, index);

        // FieldsetPanelAp
        ContainerParam fieldSetPanel = new ContainerParam();
        fieldSetPanel.setType(FIELD_SET_PANEL_AP);
        fieldSetPanel.setNumber(fieldSetKey);
        fieldSetPanel.setName(getItemName(cfg));
        // The parent is the number of the MirrorControlAp just built, which gives the two-level
        // nesting.
        fieldSetPanel.setParentNumber(mirrorControlAp.getNumber());
        fieldSetPanel.setCollapsible(Boolean.TRUE);
        fieldSetPanel.setIndex(0);

        return Lists.newArrayList(mirrorControlAp, fieldSetPanel);
    }

    /**
     * 构建分录镜像的容器列表
     * 容器结构：MirrorControlAp > AdvConAp > AdvConSummaryPanelAp + AdvConToolbarAp + AdvConChildPanelAp
     */
    private static List<ContainerParam> buildEntryMirrorContainers(JSONObject cfg, String parentContainerNumber, int index) {
        // 分录/容器 key 生成：多镜像时递增后缀
        String suffix = index == 0 ? MIR_SUFFIX : MIR_SUFFIX + index;
        String keySuffix = "_" + suffix;
        String itemName = getItemName(cfg);
        String entryKey = buildKey(isvPrefix(), "entry", keySuffix);
        String mirrorKey = buildKey(isvPrefix(), MIRROR_CONTROL_KEY_PREFIX,
                index == 0 ? "" : String.valueOf(index));

        // 镜像控件容器（主容器）
        ContainerParam mirrorControlAp = buildMirrorControlAp(cfg, parentContainerNumber, mirrorKey, index);

        // AdvConAp（高级面板容器）
        ContainerParam advConAp = new ContainerParam();
        // Builds the panel under the mirror control; the three panels below all use it as their
        // parent.
        advConAp.setType("AdvConAp");
        advConAp.setNumber(buildKey(isvPrefix(), "advconap", keySuffix));
        advConAp.setName(itemName);
        advConAp.setParentNumber(mirrorControlAp.getNumber());
        advConAp.setCollapsible(true);
        advConAp.setIndex(0);

        Map<String, Object> advConRuleMap = Maps.newHashMapWithExpectedSize(3);
        advConRuleMap.put("Grow", 0);
        advConRuleMap.put("Shrink", 0);
        advConRuleMap.put("Width", "100%");
        // The panel is fixed at full width and neither grows nor shrinks.
        advConAp.setContainerRuleMap(advConRuleMap);

        // AdvConSummaryPanelAp（摘要面板容器）
        ContainerParam summaryPanel = new ContainerParam();
        summaryPanel.setType("AdvConSummaryPanelAp");
        summaryPanel.setNumber(buildKey(isvPrefix(), "advconsummarypanelap", keySuffix));
        summaryPanel.setName("高级面板摘要容器");
        summaryPanel.setParentNumber(advConAp.getNumber());
        summaryPanel.setIndex(0);

        // AdvConToolbarAp（工具栏容器）
        ContainerParam toolbarAp = new ContainerParam();
        toolbarAp.setType("AdvConToolbarAp");
        toolbarAp.setNumber(buildKey(isvPrefix(), "advcontoolbarap", keySuffix));
        toolbarAp.setName("高级面板工具栏");
        toolbarAp.setParentNumber(advConAp.getNumber());
        // Indices 0, 1 and 2 order the summary panel, the toolbar and the child panel inside the
        // AdvConAp.
        toolbarAp.setIndex(1);
        toolbarAp.setToolContainerAddButton(true);

        // The toolbar suffix uses base "entmir" with the bare index: 0 gives "entmir" and 1 gives
        // "entmir1".
        String toolbarSuffix = buildKey(isvPrefix(), "entmir",
                index == 0 ? "" : String.valueOf(index));
        toolbarAp.setSuffix(toolbarSuffix);

        // AdvConChildPanelAp（子面板容器）
        ContainerParam childPanel = new ContainerParam();
        childPanel.setType("AdvConChildPanelAp");
        childPanel.setNumber(buildKey(isvPrefix(), "advconchildpanelap", keySuffix));
        childPanel.setName("高级面板子容器");
        childPanel.setParentNumber(advConAp.getNumber());
        childPanel.setIndex(2);

        // The list is ordered parent before child, so each container's parent number appears
        // earlier in the list.
        return Lists.newArrayList(mirrorControlAp, advConAp, summaryPanel, toolbarAp, childPanel);
    }

    /**
     * 构建 MirrorControlAp 容器
     */
    private static ContainerParam buildMirrorControlAp(JSONObject cfg, String parentNumber, String key, int index) {
        ContainerParam mirrorControlAp = new ContainerParam();
        mirrorControlAp.setType(MIRROR_CONTROL_AP);
        mirrorControlAp.setNumber(key);
        mirrorControlAp.setName(getItemName(cfg));
        mirrorControlAp.setParentNumber(parentNumber);
        // The control's index is the mirror's position, which orders mirror controls under the
        // shared parent container.
        mirrorControlAp.setIndex(index);
        mirrorControlAp.setCollapsible(false);

        // 构建镜像参数
        Map<String, Object> mirrorFieldParamMap = buildMirrorFieldParamMap(cfg);
        // 分录镜像：使用配置中的 MirEntryKey
        String cfgMirrorType = cfg.getString("MirrorType");
        // Only entry mirrors get MirEntryKey, so the control can find its entry. A configured key
        // is used as is, otherwise the default is rebuilt with the same rule as
        // buildMirrorEntryParamList.
        if (MIRROR_TYPE_ENTRY.equalsIgnoreCase(cfgMirrorType)) {
            String entryKey = cfg.getString("MirEntryKey");
            // 如果配置中没有 MirEntryKey，按默认规则生成（与 buildMirrorEntryParamList 中一致）
            if (entryKey == null || entryKey.isEmpty()) {
                String entrySuffix = index == 0 ? "_" + MIR_SUFFIX : "_" + MIR_SUFFIX + index;
                entryKey = buildKey(isvPrefix(), "entry", entrySuffix);
            }
            mirrorFieldParamMap.put("MirEntryKey", entryKey);
        }

        Map<String, Object> containerRuleMap = Maps.newHashMapWithExpectedSize(3);
        // MirrorParam carries the map from buildMirrorFieldParamMap into the container's rule map,
        // next to the layout values.
        containerRuleMap.put("MirrorParam", mirrorFieldParamMap);
        containerRuleMap.put("Grow", 0);
        containerRuleMap.put("Shrink", 0);
        mirrorControlAp.setContainerRuleMap(containerRuleMap);

        return mirrorControlAp;
    }

    // ======================== 辅助方法 ========================

    /**
     * 获取显示名称
     */
    private static String getItemName(JSONObject cfg) {
        // The name is taken from itemName first, then SrcEntityName, then the fixed default.
        String itemName = cfg.getString("itemName");
        if (itemName != null && !itemName.isEmpty()) {
            return itemName;
        }
        String srcEntityName = cfg.getString("SrcEntityName");
        if (srcEntityName != null && !srcEntityName.isEmpty()) {
            return srcEntityName;
        }
        return "镜像控件";
    }

    // ======================== 回写操作参数构建 ========================

    /**
     * 根据镜像配置构建回写操作的 OperationParam 列表。
     * 仅当存在开启回写的配置时才返回操作，否则返回空列表。
     *
     * @param mirrorConfigJson 镜像配置JSON（单个对象或数组）
     * @return 回写操作参数列表
     */
    public static List<OperationParam> buildWritebackOperationParams(String mirrorConfigJson) {
        // Unlike the other builders, this one accepts null or empty config and returns an empty
        // list.
        if (mirrorConfigJson == null || mirrorConfigJson.isEmpty()) {
            return Lists.newArrayList();
        }
        List<JSONObject> configs = parseConfigList(mirrorConfigJson);

        // 合并所有回写配置的操作，同一操作只生成一个 OperationParam（Map 去重）
        Map<String, OperationParam> operationMap = new LinkedHashMap<>();
        for (JSONObject cfg : configs) {
            // getBooleanValue returns false for a missing flag, so only configs that explicitly
            // enable writeback contribute.
            if (!cfg.getBooleanValue("WritebackEnabled")) {
                continue;
            }
            String operationKeys = cfg.getString("OperationKeys");
            if (operationKeys == null || operationKeys.isEmpty()) {
                continue;
            }
            // Example: "save, submit,save" yields "save" and "submit". Duplicates across configs
            // also collapse, and the LinkedHashMap keeps first-seen order.
            String[] keys = operationKeys.split(",");
            for (String rawKey : keys) {
                String key = rawKey.trim();
                if (key.isEmpty() || operationMap.containsKey(key)) {
                    continue; // 为空或已存在则跳过
                }
                OperationParam operationParam = new OperationParam();
                operationParam.setKey(key);
                // The trimmed key is used as both the operation key and its operation type.
                operationParam.setOperationType(key);
                operationParam.setType("Operation");

                // 配置回写插件
                Map<String, Object> pluginMap = Maps.newHashMapWithExpectedSize(5);
                pluginMap.put("FPK", "");
                pluginMap.put("_Type_", "Plugin");
                pluginMap.put("Inherit", Boolean.TRUE);
                pluginMap.put("ClassName", MIRROR_WRITEBACK_PLUGIN);
                pluginMap.put("Description", MIRROR_WRITEBACK_PLUGIN);
                pluginMap.put("Enabled", Boolean.TRUE);
                operationParam.setPluginList(Lists.newArrayList(pluginMap));

                operationMap.put(key, operationParam);
            }
        }
        return new ArrayList<>(operationMap.values());
    }

    // ======================== 镜像参数构建 ========================

    /**
     * 构建镜像参数（嵌入 MirrorControlAp 的 rulemap.MirrorParam）
     */
    public static Map<String, Object> buildMirrorFieldParamMap(JSONObject cfg) {
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(16);
        param.put("_Type_", "MirrorFieldParam");
        // MirrorType is stored even when null. The keys below use putIfNotEmpty and are left out
        // when blank.
        param.put("MirrorType", cfg.getString("MirrorType"));

        // 各 key 以配置值为准，不硬编码
        putIfNotEmpty(param, "SrcFormId", cfg.getString("SrcFormId"));
        putIfNotEmpty(param, "SrcFormNumber", cfg.getString("SrcFormNumber"));
        putIfNotEmpty(param, "SrcEntityNumber", cfg.getString("SrcEntityNumber"));
        putIfNotEmpty(param, "LeftJoinField", cfg.getString("LeftJoinField"));
        putIfNotEmpty(param, "RightJoinField", cfg.getString("RightJoinField"));

        // MirrorFields
        String mirrorFields = cfg.getString("MirrorFields");
        // MirrorFields wins when present. MirrorFieldEntry is only a fallback, converted by
        // extractMirrorFields.
        if (mirrorFields != null && !mirrorFields.isEmpty()) {
            // 将 MirrorFields 中为空的 mirId 统一置为空串
            param.put("MirrorFields", fillMirrorFieldIds(mirrorFields));
        } else {
            String entryJson = cfg.getString("MirrorFieldEntry");
            if (entryJson != null && !entryJson.isEmpty()) {
                param.put("MirrorFields", extractMirrorFields(entryJson));
            }
        }

        // MirPkFieldId
        // 优先从当前 cfg 的 MirrorAllFieldEntry 动态推导
        // 再回退到配置中存储的 MirPkFieldId
        String mirPkFieldId = cfg.getString("MirPkFieldId");
        // A derived id overrides the stored MirPkFieldId. The key is put even when both are
        // missing, so it is always present in the map.
        String derivedPkId = derivePkFieldMirId(cfg);
        if (derivedPkId != null && !derivedPkId.isEmpty()) {
            mirPkFieldId = derivedPkId;
        }
        param.put("MirPkFieldId", mirPkFieldId);

        // MirContainerId：镜像分录容器的ID
        putIfNotEmpty(param, "MirContainerId", cfg.getString("MirContainerId"));

        // LoadMirDataEnabled
        if (cfg.getBooleanValue("LoadMirDataEnabled")) {
            param.put("LoadMirDataEnabled", true);
        }

        // WritebackEnabled / WritebackType / OperationKeys
        if (cfg.getBooleanValue("WritebackEnabled")) {
            param.put("WritebackEnabled", true);
            // Example: with WritebackEnabled true, an empty WritebackType and OperationKeys
            // "save", WritebackType becomes "op".
            String writebackType = cfg.getString("WritebackType");
            // 兼容处理：若 WritebackType 为空但 OperationKeys 有值，默认 "op"（操作回写）
            if ((writebackType == null || writebackType.isEmpty())
                && cfg.getString("OperationKeys") != null && !cfg.getString("OperationKeys").isEmpty()) {
                writebackType = "op";
            }
            putIfNotEmpty(param, "WritebackType", writebackType);
            putIfNotEmpty(param, "OperationKeys", cfg.getString("OperationKeys"));
        }

        // Filter
        putIfNotEmpty(param, "Filter", cfg.getString("Filter"));

        return param;
    }

    // ======================== 工具方法 ========================

    /**
     * 从字段映射分录 JSON 提取 mirror=true 的字段，生成 MirrorFields 格式
     * mirId 优先使用已有的镜像字段 ID，不存在时使用 genStringId 生成
     */
    public static String extractMirrorFields(String mirrorFieldEntryJson) {
        // Entries with mirror=true become {mirId, srcId} pairs. mirId is mirFieldId when set,
        // otherwise an id from ID.genStringId. The result is returned as a JSON string.
        JSONArray entryArray = JSON.parseArray(mirrorFieldEntryJson);
        JSONArray result = new JSONArray();
        for (int i = 0; i < entryArray.size(); i++) {
            JSONObject entry = entryArray.getJSONObject(i);
            if (Boolean.TRUE.equals(entry.getBoolean("mirror"))) {
                JSONObject item = new JSONObject();
                String mirId = entry.getString("mirFieldId");
                item.put("mirId", (mirId != null && !mirId.isEmpty()) ? mirId : ID.genStringId());
                item.put("srcId", entry.getString("srcFieldId"));
                result.add(item);
            }
        }
        return result.toJSONString();
    }

    /**
     * 填充 MirrorFields 中的空 mirId 字段
     * 对 MirrorFields 中 mirId 为空的条目，统一设为空串。
     */
    public static String fillMirrorFieldIds(String mirrorFieldsJson) {
        // Only blank mirIds are rewritten, so every item ends up with a mirId key and the rest
        // pass through unchanged. Example: [{"srcId":"a"}] becomes [{"srcId":"a","mirId":""}].
        JSONArray arr = JSON.parseArray(mirrorFieldsJson);
        for (int i = 0; i < arr.size(); i++) {
            JSONObject item = arr.getJSONObject(i);
            String mirId = item.getString("mirId");
            if (mirId == null || mirId.isEmpty()) {
                // mirId 为空时置为空串
                item.put("mirId", "");
            }
        }
        return arr.toJSONString();
    }

    /**
     * 从 MirrorAllFieldEntry 和 MirrorFields 动态推导镜像主键字段 ID。
     *
     * 原理：
     * 1. 从 MirrorAllFieldEntry 找到第一个 mirFieldKey 含 "mirdataid" 的字段，有 mirFieldId 时直接返回
     * 2. 否则取其 srcFieldId，在 MirrorFields JSON 中按 srcId 匹配得到 mirId
     * 均未找到时返回 null。
     */
    private static String derivePkFieldMirId(JSONObject cfg) {
        // 方式1：优先从 MirrorAllFieldEntry 找到 mirFieldId
        String mirrorAllFieldEntry = cfg.getString("MirrorAllFieldEntry");
        // Both the main ("mirdataid") and entry ("entrymirdataid") key fields match the contains
        // check below.
        if (mirrorAllFieldEntry == null || mirrorAllFieldEntry.isEmpty()) {
            return null;
        }
        JSONArray allEntries = JSON.parseArray(mirrorAllFieldEntry);
        if (allEntries == null || allEntries.isEmpty()) {
            return null;
        }
        String pkSrcFieldId = null;
        for (int i = 0; i < allEntries.size(); i++) {
            JSONObject entry = allEntries.getJSONObject(i);
            String mirFieldKey = entry.getString("mirFieldKey");
            // Only the first matching entry is examined, whether or not it is marked mirror. Its
            // mirFieldId wins; otherwise its srcFieldId drives the fallback.
            if (mirFieldKey != null && mirFieldKey.contains("mirdataid")) {
                // 优先使用 mirFieldId
                String mirFieldId = entry.getString("mirFieldId");
                if (mirFieldId != null && !mirFieldId.isEmpty()) {
                    return mirFieldId;
                }
                pkSrcFieldId = entry.getString("srcFieldId");
                break;
            }
        }
        if (pkSrcFieldId == null || pkSrcFieldId.isEmpty()) {
            return null;
        }
        // 方式2：在 MirrorFields 中通过源字段 ID 匹配得到对应的镜像字段 ID（回退）
        String mirrorFieldsJson = cfg.getString("MirrorFields");
        if (mirrorFieldsJson != null && !mirrorFieldsJson.isEmpty()) {
            JSONArray mirrorFieldsArr = JSON.parseArray(mirrorFieldsJson);
            if (mirrorFieldsArr != null) {
                for (int j = 0; j < mirrorFieldsArr.size(); j++) {
                    JSONObject mirrorField = mirrorFieldsArr.getJSONObject(j);
                    // The first MirrorFields item with a matching srcId and a non-blank mirId is
                    // returned. Matches with a blank mirId are skipped.
                    if (pkSrcFieldId.equals(mirrorField.getString("srcId"))) {
                        String mirId = mirrorField.getString("mirId");
                        if (mirId != null && !mirId.isEmpty()) {
                            return mirId;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 仅当值非空时放入 Map
     */
    public static void putIfNotEmpty(Map<String, Object> map, String key, String value) {
        if (value != null && !value.isEmpty()) {
            map.put(key, value);
        }
    }

    // ==================== 兼容旧接口 ====================

    /**
     * 读取运行参数中的镜像配置，将镜像容器、分录和字段参数追加到原始建模参数中（字段编号去重）
     */
    public static MetadataGenParam enhanceWithMirrorControl(MetadataGenParam originalParam,
                                                           AbstractOperateService operateService) {
        // Both values come from run parameters. mirrorparams must be non-null, because
        // parseConfigList trims it.
        String mirrorConfigJson = operateService.getRunParamStrByKey("mirrorparams");
        String parentContainerNumber = operateService.getRunParamStrByKey("mirrorParentContainerNumber");
        List<ContainerParam> containerParams = buildContainerParamList(mirrorConfigJson, parentContainerNumber);
        // getContainerParamList() must already return a mutable list. Containers are appended
        // without deduplication.
        originalParam.getContainerParamList().addAll(containerParams);

        // 从原始参数中收集已有的字段编号，用于去重
        Set<String> usedFieldNumbers = new HashSet<>();
        // Seeding the set with the original numbers means a mirror field that reuses an existing
        // field number is dropped.
        if (originalParam.getFieldParamList() != null) {
            originalParam.getFieldParamList().forEach(fp -> usedFieldNumbers.add(fp.getNumber()));
        }
        // 也收集分录字段编号
        if (originalParam.getEntryParamList() != null) {
            originalParam.getEntryParamList().forEach(ep -> {
                if (ep.getFieldParamList() != null) {
                    ep.getFieldParamList().forEach(fp -> usedFieldNumbers.add(fp.getNumber()));
                }
            });
        }

        // 分录参数去重
        List<EntryParam> entryParams = buildMirrorEntryParamList(mirrorConfigJson);
        // Entries are filtered before main fields here, the reverse of buildMetadataGenParam. A
        // number shared by an entry mirror and a main mirror therefore stays on the entry.
        for (EntryParam ep : entryParams) {
            if (ep.getFieldParamList() != null) {
                ep.getFieldParamList().removeIf(fp -> !usedFieldNumbers.add(fp.getNumber()));
            }
        }
        if (!entryParams.isEmpty()) {
            // When the original has no list, the new list is set; otherwise it is appended.
            // Existing params are never replaced.
            if (originalParam.getEntryParamList() == null) {
                originalParam.setEntryParamList(entryParams);
            } else {
                originalParam.getEntryParamList().addAll(entryParams);
            }
        }

        // 字段参数去重
        List<FieldParam> fieldParams = buildMirrorFieldParamList(mirrorConfigJson);
        // Main fields are checked against original, entry and earlier numbers, so only new numbers
        // are appended.
        fieldParams.removeIf(fp -> !usedFieldNumbers.add(fp.getNumber()));
        if (!fieldParams.isEmpty()) {
            if (originalParam.getFieldParamList() == null) {
                originalParam.setFieldParamList(fieldParams);
            } else {
                originalParam.getFieldParamList().addAll(fieldParams);
            }
        }

        return originalParam;
    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private MirrorControlMetadataBuilder() {
        // Prevent instantiation
    }
}

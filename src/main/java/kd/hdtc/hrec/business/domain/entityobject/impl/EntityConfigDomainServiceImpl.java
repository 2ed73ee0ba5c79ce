/*
 * Checks a model configuration and collects every error in one result instead of stopping at the
 * first. The name must be set, and then each tree entry row is checked by its datatype. Synced,
 * root and bill head rows pass, entity rows need a name, and head or entry field rows need a
 * number, name, type and, when the type requires it, a config. Field rows of the current ISV with
 * fieldstatus "0" must carry its prefix, and all status "0" rows also get length and format
 * checks; messages cite 1-based row numbers.
 */
package kd.hdtc.hrec.business.domain.entityobject.impl;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrdbs.common.util.PatternUtil;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrec.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrec.business.domain.entityobject.IEntityConfigDomainService;
import kd.hdtc.hrec.common.msgEnum.BizModelMsgEnum;
import kd.hdtc.hrec.common.pojo.entityobject.ValidateResultBo;

public class EntityConfigDomainServiceImpl implements IEntityConfigDomainService {
    @Override
    public ValidateResultBo validateData(DynamicObject dataEntity) {
        ValidateResultBo result = new ValidateResultBo();
        // The current ISV id is read once and reused for every row's prefix check.
        String isvId = ISVServiceHelper.getISVInfo().getId();
        String name = dataEntity.getString("name");
        if (StringUtils.isEmpty(name)) {
            result.addError(BizModelMsgEnum.NAME_NOT_EMPTY.get());
        }

        DynamicObjectCollection treeEntries = dataEntity.getDynamicObjectCollection("treeentryentity");
        // rowIndex + 1 is passed so messages show 1-based row numbers.
        for (int rowIndex = 0; rowIndex < treeEntries.size(); rowIndex++) {
            DynamicObject row = treeEntries.get(rowIndex);
            // 校验模型树行数据
            this.validateEntryRow(result, row, rowIndex + 1, isvId);
        }
        return result;
    }

    private void validateEntryRow(ValidateResultBo result, DynamicObject row, int rowNum, String isvId) {
        // Rows flagged sync skip every check.
        if (row.getBoolean("sync")) {
            return;
        }
        String dataType = row.getString("datatype");
        if (StringUtils.equalsAny(dataType, new String[]{"root", "billhead"})) {
            // 根层级，单据头，无需校验
            return;
        }

        String fieldName = row.getString("fieldname");

        // Entity rows check only the name; any datatype not listed here adds no error.
        if (StringUtils.equals(dataType, "entity")) {
            // 实体层级，仅校验名称
            if (StringUtils.isEmpty(fieldName)) {
                // 名称不能为空
                result.addError(String.format(Locale.ROOT, BizModelMsgEnum.NOT_EMPTY_MSG.get(),
                        rowNum, BizModelMsgEnum.FIELD_NAME.get()));
            }
        } else if (StringUtils.equalsAny(dataType, new String[]{"headfield", "entityfield"})) {
            // 字段，校验标识及字段
            List<String> emptyFieldNames = Lists.newArrayListWithCapacity(4);
            // Missing number, name, type and config are gathered and reported together, so a row
            // missing both number and name gets one error naming both, joined by a comma.
            String fieldNumber = Objects.toString(row.getString("fieldnumber"), "");
            String fieldStatus = row.getString("fieldstatus");
            if (StringUtils.isEmpty(fieldNumber)) {
                // 标识不能为空
                emptyFieldNames.add(BizModelMsgEnum.FIELD_NUMBER.get());
            }
            if (StringUtils.isEmpty(fieldName)) {
                emptyFieldNames.add(BizModelMsgEnum.FIELD_NAME.get());
            }
            String fieldType = row.getString("fieldtype");
            if (StringUtils.isEmpty(fieldType)) {
                emptyFieldNames.add(BizModelMsgEnum.FIELD_TYPE.get());
            }
            // 附件面板规则
            this.validateFieldType(row, result, rowNum);
            // A config is required only when the type resolves to a known enum whose
            // getHasFieldConfig is true; an unknown or empty type skips this check.
            FieldTypeEnum fieldTypeEnum = FieldTypeEnum.getFieldType(fieldType);
            String fieldConfig = row.getString("fieldconfig");
            if (StringUtils.isEmpty(fieldConfig) && fieldTypeEnum != null && fieldTypeEnum.getHasFieldConfig()) {
                emptyFieldNames.add(BizModelMsgEnum.FIELD_CONFIG.get());
            }

            if (!emptyFieldNames.isEmpty()) {
                String joined = String.join(",", emptyFieldNames);
                result.addError(String.format(Locale.ROOT, BizModelMsgEnum.NOT_EMPTY_MSG.get(),
                        rowNum, joined));
            }
            // 校验 isv
            boolean isvCheckSuccess = this.checkPropKeyPrefix(row, isvId);
            // A prefix failure is reported as its own error, separate from the empty-field
            // message.
            if (!isvCheckSuccess) {
                result.addError(String.format(BizModelMsgEnum.ISV_PREFIX_MSG.get(),
                        rowNum, isvId + "_"));
            }
            // 校验字段长度
            if (fieldNumber.length() > 20 && "0".equals(fieldStatus)) {
                // Reached only for status "0" rows whose number is longer than 20 characters; a
                // number of exactly 20 passes.
                result.addError(String.format(BizModelMsgEnum.NUMBER_LENGTH_MSG.get(),
                        rowNum));
            }
            // 字段标识格式校验
            if (!PatternUtil.validateNumber(fieldNumber) && "0".equals(fieldStatus)) {
                // Status "0" rows whose number fails PatternUtil.validateNumber get this error, on
                // top of any length error.
                result.addError(String.format(BizModelMsgEnum.FIELD_NUMBER_PATTERN_MSG.get(), rowNum));
            }
        }
    }

    @Override
    public void validateFieldType(DynamicObject row, ValidateResultBo result, int rowNum) {
        // Attachment panels are rejected only as entry fields; the same type on a head field
        // passes.
        String fieldType = row.getString("fieldtype");
        String dataType = row.getString("datatype");
        if (StringUtils.equals(fieldType, FieldTypeEnum.ATTACHMENTPANEL.getType()) && "entityfield".equals(dataType)) {
            result.addError(String.format(BizModelMsgEnum.ATTACHPANEL_NOT_SUPPORT.get(), rowNum));
        }
    }

    /**
     * 当前服务商新增的字段，标识需以 isv 前缀开头
     *
     * @param entryRow 单据配置行
     * @param isvId    当前 isv
     * @return true：校验通过
     */
    private boolean checkPropKeyPrefix(DynamicObject entryRow, String isvId) {
        // 只校验当前服务商的
        String eIsv = entryRow.getString("fieldisv");
        // Rows owned by another ISV, or with no fieldisv, pass without checking.
        if (!isvId.equals(eIsv)) {
            return true;
        }
        // 表单现有字段不需要校验
        String fieldStatus = entryRow.getString("fieldstatus");
        // Only status "0" rows are checked; the comment above treats other statuses as fields that
        // already exist on the form.
        if (!StringUtils.equals(fieldStatus, "0")) {
            return true;
        }
        // 标识需以 isv 前缀或 entryboid 开头
        String ePropKey = Objects.toString(entryRow.getString("fieldnumber"), "");
        // Example: for ISV id abc, the keys abc_name and entryboid1 pass, while name fails.
        String eIsvPrefix = eIsv + "_";
        return ePropKey.startsWith(eIsvPrefix) || ePropKey.startsWith("entryboid");
    }
}

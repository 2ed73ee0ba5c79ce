/*
 * Saves arrays of DynamicObject records through the platform "save" operation and collects any
 * error or validation messages into an OperateResultBo. The save runs with the rights flag and the
 * data-permission skip both set to true, and it returns the primary keys reported by a successful
 * operation. The class can also create an empty record of a named entity that has only its id set.
 */
package kd.hdtc.hrec.business.common.util;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrec.business.domain.taskoperate.bo.OperateResultBo;

/**
 * description: 元数据工具类
 *
 */
public class MetaFieldTypeUtils {

    /**
     * Returns null when the result is null, successful or has no messages; otherwise it joins
     * every message with a trailing ';', so two messages A and B give "A;B;".
     */
    private static String getErrorMsg(OperationResult operationResult) {
        if (operationResult == null || operationResult.isSuccess()) {
            return null;
        }
        List<IOperateInfo> list = operationResult.getAllErrorOrValidateInfo();
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        list.forEach(info -> sb.append(info.getMessage()).append(';'));
        return sb.toString();
    }

    public static List<Object> save(DynamicObject[] dys, OperateResultBo operateResultBo) {
        // The default is the immutable empty list, so callers must not add to the returned list
        // when nothing was saved or the save failed.
        List<Object> pkList = Collections.emptyList();
        if (dys == null || dys.length == 0) {
            return pkList;
        }
        final OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        option.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        // The whole array is saved under the entity name of the first record, so every record must
        // belong to that same entity.
        String entityNumber = dys[0].getDataEntityType().getName();
        final OperationResult operationResult = OperationServiceHelper.executeOperate("save", entityNumber, dys, option);
        // Keys are taken only when the operation as a whole reports success; otherwise the empty
        // list is returned.
        if (operationResult != null && operationResult.isSuccess()) {
            pkList = operationResult.getSuccessPkIds();
        }
        String errorMsg = getErrorMsg(operationResult);
        // operateResultBo is dereferenced only when there is a message, so it may be null only if
        // the save cannot fail.
        if (!StringUtils.isEmpty(errorMsg)) {
            operateResultBo.error(errorMsg);
        }
        return pkList;
    }

    /**
     * Every field other than id keeps the default that the entity type gives it.
     */
    public static DynamicObject buildDy(String entityNumber, Object id) {
        DynamicObject dynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType(entityNumber));
        dynamicObject.set("id", id);
        return dynamicObject;
    }
}

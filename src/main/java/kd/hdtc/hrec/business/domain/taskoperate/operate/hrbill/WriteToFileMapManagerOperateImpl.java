/*
 * Collects field-level mapping changes and sends them to the hpfs file map manager in a single
 * remote call. The entity number from bizEntityNumber, the optional extMetaNum and the per-field
 * items are packed into one params map. Each kept row becomes a string map of source field,
 * operate type, source entry, target entity and target field. A blank entity number, an empty tree
 * list or an empty result end the operation quietly. A remote failure stops it with an
 * HRECBizException.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.hrbill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrec.business.domain.taskoperate.AbstractOperateService;
import kd.hdtc.hrec.common.exception.HRECBizException;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * <p>将用例字段级变动同步写入 HPFS 文件映射管理服务（HPFSFileMapManagerService.updateFileMapManager）。</p>
 * <p>数据来源为运行参数中的 treeEntryList，过滤出需要新增/删除的表头与分录字段后一次性提交。</p>
 */
public class WriteToFileMapManagerOperateImpl extends AbstractOperateService {

    private static final Log LOG = LogFactory.getLog(WriteToFileMapManagerOperateImpl.class);

    /**
     * The same key is used to read the run parameter and to name it in the request.
     */
    private static final String EXT_META_NUM = "extMetaNum";
    private static final String L4_NUMBER = "l4Number";
    private static final String OPERATE_TYPE = "operateType";

    @Override
    protected void doOperate() {
        LOG.info("WriteToFileMapManager doOperate start");
        String entityNumber = getRunParamStrByKey("bizEntityNumber");
        if (StringUtils.isBlank(entityNumber)) {
            LOG.info("WriteToFileMapManager: entityNumber is blank, skip");
            return;
        }
        // A missing extMetaNum is sent as an empty string.
        String extMetaNum = (String) getRunParamMap().getOrDefault(EXT_META_NUM, "");
        // l4Number is always the entity number, so both request keys carry the same value.
        String l4Number = entityNumber;

        Object rawList = getRunParamMap().get("treeEntryList");
        if (!(rawList instanceof List) || ((List<?>) rawList).isEmpty()) {
            LOG.info("WriteToFileMapManager: treeEntryList is empty for entityNumber={}, skip", entityNumber);
            return;
        }

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> treeEntryList = (List<Map<String, Object>>) rawList;
        List<Map<String, String>> fileMapList = new ArrayList<>(treeEntryList.size());

        for (Map<String, Object> row : treeEntryList) {
            // Rows whose datatype is neither headfield nor entityfield are ignored.
            String dataType = (String) row.get("datatype");
            if (!"headfield".equals(dataType) && !"entityfield".equals(dataType)) {
                continue;
            }
            Boolean sync = (Boolean) row.get("sync");
            // Rows already flagged as synced are skipped, while a null sync flag counts as not
            // synced.
            if (Boolean.TRUE.equals(sync)) {
                continue;
            }
            // Rows with fieldstatus 2 are dropped before any other field check.
            if ("2".equals(row.get("fieldstatus"))) {
                continue;
            }
            String fieldNumber = (String) row.get("fieldnumber");
            if (StringUtils.isBlank(fieldNumber)) {
                continue;
            }
            String targetEntity = (String) row.get("targetEntity");
            String logicentityfield = (String) row.get("logicentityfield");
            // Rows lacking a target field or target entity are skipped with a warning instead of
            // failing the whole batch.
            if (StringUtils.isBlank(logicentityfield)) {
                LOG.warn("WriteToFileMapManager: logicentityfield is blank for field={}, skip", fieldNumber);
                continue;
            }
            if (StringUtils.isBlank(targetEntity)) {
                LOG.warn("WriteToFileMapManager: targetEntity is blank for field={}, skip", fieldNumber);
                continue;
            }
            // fieldstatus 0 becomes new, and any other remaining status, including a missing one,
            // becomes del.
            String operateType = "0".equals(row.get("fieldstatus")) ? "new" : "del";
            Map<String, String> item = new HashMap<>(8);
            item.put("sourceField", fieldNumber);
            item.put(OPERATE_TYPE, operateType);
            // Header fields send an empty sourceEntry, while entry fields reuse targetEntity as
            // their entry.
            item.put("sourceEntry", "headfield".equals(dataType) ? "" : targetEntity);
            item.put("targetEntity", targetEntity);
            item.put("targetField", logicentityfield);
            fileMapList.add(item);
        }

        if (fileMapList.isEmpty()) {
            LOG.info("WriteToFileMapManager: fileMapList is empty for entityNumber={}, skip", entityNumber);
            return;
        }

        Map<String, Object> params = new HashMap<>(8);
        params.put("entityNumber", entityNumber);
        params.put(EXT_META_NUM, extMetaNum);
        params.put(L4_NUMBER, l4Number);
        params.put("fileMapList", fileMapList);

        try {
            // The service result is cast to String and only logged, not checked.
            String result = (String) HRMServiceHelper.invokeHRService(
                    "hpfs", "HPFSFileMapManagerService", "updateFileMapManager", new Object[]{params});
            LOG.info("WriteToFileMapManager updateFileMapManager result:{}", result);
        } catch (Exception e) {
            LOG.error("WriteToFileMapManager updateFileMapManager error, entityNumber={}", entityNumber, e);
            // Rethrowing fails the whole operation, unlike the skip paths above, which return
            // normally.
            throw new HRECBizException(e, "WriteToFileMapManager updateFileMapManager failed: " + e.getMessage());
        }
    }

}

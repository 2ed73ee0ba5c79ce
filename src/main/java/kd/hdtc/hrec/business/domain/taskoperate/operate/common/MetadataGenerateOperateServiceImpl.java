/*
 * Generates a metadata entity from the run parameters and shares the outcome with the rest of the
 * task. The raw run parameter string is parsed as JSON into RunParamBo, and its data becomes the
 * generation parameter. On success, the entity number, id and version are recorded as a METADATA
 * result. The entity number is also put into the task run context under two keys for later steps.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common;

import java.util.Collections;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrec.business.domain.taskoperate.AbstractOperateService;
import kd.hdtc.hrec.business.domain.taskoperate.bo.OperateResultBo;
import kd.hdtc.hrec.business.domain.taskoperate.bo.RunParamBo;
import kd.hdtc.hrec.business.domain.taskoperate.context.TaskRunContext;
import kd.hdtc.hrec.common.enums.MetadataTypeEnum;

/**
 * 元数据生成
 **/
public class MetadataGenerateOperateServiceImpl extends AbstractOperateService {

    private static final Log LOG = LogFactory.getLog(MetadataGenerateOperateServiceImpl.class);

    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService =
            ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    @Override
    protected void doOperate() {
        MetadataGenParam metadataGenParam = buildMetadataGenParam(getRunParamStr());
        MetadataGenResult result = dynamicMetadataApplicationService.generate(metadataGenParam);
        // A failed generation stops the operation by throwing HRDBSBizException carrying the
        // original throwable, so nothing is recorded in the result or the context.
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(),
                    new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"), new Object[0]);
        }
        getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(), result.getVersionNumber(),
                MetadataTypeEnum.METADATA);
        // Both keys receive the same entity number. Each call adds a one-entry map to the context
        // of the current task run.
        TaskRunContext.get().addContextValue(Collections.singletonMap("result_entity_number", result.getEntityNumber()));
        TaskRunContext.get().addContextValue(Collections.singletonMap("premRelateEntityNumber", result.getEntityNumber()));
    }

    private MetadataGenParam buildMetadataGenParam(String param) {
        RunParamBo bo = SerializationUtils.fromJsonString(param, RunParamBo.class);
        return bo.getData();
    }

    @Override
    public OperateResultBo rollback(String runParamStr) {
        return null;
    }
}

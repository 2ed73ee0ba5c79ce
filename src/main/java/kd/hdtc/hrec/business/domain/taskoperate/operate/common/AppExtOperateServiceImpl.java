/*
 * Resolves or creates the extension application for the app id given in the run parameters. It
 * records that application as an APP metadata result and publishes its number to the shared task
 * run context under "extAppNumber", so later operations in the same task can read it.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common;

import java.util.Collections;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.taskoperate.AbstractOperateService;
import kd.hdtc.hrec.business.domain.taskoperate.context.TaskRunContext;
import kd.hdtc.hrec.common.enums.MetadataTypeEnum;

/**
 * 业务应用扩展应用编码生成
 **/
public class AppExtOperateServiceImpl extends AbstractOperateService {

    private static final Log LOG = LogFactory.getLog(AppExtOperateServiceImpl.class);

    /**
     * Obtained once from ServiceFactory when the instance is built, and reused for every doOperate
     * call on this instance.
     */
    private final IDynamicMetadataApplicationService iDynamicMetadataApplicationService = ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    @Override
    protected void doOperate() {
        String appId = getRunParamStrByKey("appId");
        String sysExtAppId = iDynamicMetadataApplicationService.getOrCreateExtIsvAppId(appId);
        getOperateResultBo().getDataResultBo().addMetadataResultBo(sysExtAppId, null, null,
                MetadataTypeEnum.APP);
        TaskRunContext.get().addContextValue(Collections.singletonMap("extAppNumber", sysExtAppId));
    }
}

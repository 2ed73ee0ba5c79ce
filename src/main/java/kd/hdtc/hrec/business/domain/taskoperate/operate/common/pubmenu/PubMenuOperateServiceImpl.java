/*
 * Publishes a menu into an extension app. It reads the menuPublishCfg map from the run parameters
 * and requires appId, menuid and formId to be non-empty. It then asks the dynamic metadata service
 * to create the extension menu and records the returned app id as an APP metadata result. Missing
 * or incomplete configuration is reported as an error on the operate result, and the method
 * returns without calling the service.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common.pubmenu;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.taskoperate.AbstractOperateService;
import kd.hdtc.hrec.common.enums.MetadataTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;

public class PubMenuOperateServiceImpl extends AbstractOperateService {

    private final static Log LOG = LogFactory.getLog(PubMenuOperateServiceImpl.class);

    private final  IDynamicMetadataApplicationService iDynamicMetadataApplicationService = ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    @Override
    protected void doOperate() {
        Map<String, Object>  params = getRunParamMap();
        Map<String, Object> menuCfg = (Map<String, Object>) params.get("menuPublishCfg");
        if (menuCfg == null) {
            getOperateResultBo().error("missing menuCfg in runParam");
            return;
        }

        String sourceAppNumber = (String) menuCfg.get("appId");
        String broMenuId = (String) menuCfg.get("menuid");
        String formId = (String) menuCfg.get("formId");

        // All three values are needed together; if any one is null or empty the service is never
        // called.
        if (HRStringUtils.isEmpty(sourceAppNumber) || HRStringUtils.isEmpty(broMenuId) || HRStringUtils.isEmpty(formId)) {
            getOperateResultBo().error("incomplete params: appId, menuid or form.number is empty");
            return;
        }
        // The fourth argument is passed as null, and the single returned id is recorded as the
        // result number with null id and version.
        String sysExtAppId = iDynamicMetadataApplicationService.createExtIsvMenu(sourceAppNumber, formId, broMenuId, null);
        getOperateResultBo().getDataResultBo().addMetadataResultBo(sysExtAppId, null, null, MetadataTypeEnum.APP);
    }
}

/*
 * Reads business application records from the bos_devportal_bizapp entity through the inherited
 * query helpers, always selecting the same field list. One method gathers the extension
 * applications whose masterid is among the given ids, limited to the current ISV or one fixed ISV
 * value. The other resolves an application id to the number of the application that its masterid
 * points to.
 */
package kd.hdtc.hrec.business.external.entity.impl;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrec.business.external.entity.IBosBizAppEntityService;

public class HBosBizAppEntityServiceImpl extends AbstractBaseEntityService implements IBosBizAppEntityService {

    private static final Log LOG = LogFactory.getLog(HBosBizAppEntityServiceImpl.class);

    public HBosBizAppEntityServiceImpl() {
        super("bos_devportal_bizapp");
    }

    /**
     * Shared by both lookups; masterid and inheritpath are the fields callers use to tell source
     * applications from extension applications.
     */
    private static final String SELECT_FIELDS = " id,number,name,masterid,parentid,isv,industry,bizcloud,inheritpath,version,deploystatus,modifier,modifydate,image,type,description,visible";


    /**
     * 根据源应用标识查 关联扩展应用
     *
     * @param bizAppIdList
     * @param currentIsv
     * @return
     */

    @Override
    public DynamicObject[] queryRelExtAppData(Collection<String> bizAppIdList, String currentIsv) {
        // An empty id collection or a blank ISV returns an empty array without querying, so
        // callers can iterate the result without a null check.
        if (CollectionUtils.isEmpty(bizAppIdList) || StringUtils.isEmpty(currentIsv)) {
            return new DynamicObject[0];
        }
        QFilter filter = new QFilter("masterid", "in", bizAppIdList);
        QFilter isvFilter = new QFilter("isv", "in", Arrays.asList(currentIsv, "kingdee"));
        return query(SELECT_FIELDS, new QFilter[]{filter, isvFilter});
    }

    /**
     * 根据扩展应用 查源应用number
     *
     * @param appId
     * @return
     */
    @Override
    public String queryOriAppNumber(String appId) {
        DynamicObject appDy = new HBosBizAppEntityServiceImpl().queryOne(SELECT_FIELDS, new QFilter("id", "=", appId).toArray());
        if (appDy == null) {
            LOG.error("no app found ,appId:{}", appId);
            // An unknown id is logged and raised as a business exception rather than returned as
            // null.
            throw new HRDBSBizException(ResManager.loadKDString("根据APPID未查询到应用信息：appId：%1$s", "HBosBizAppEntityServiceImpl_1", "hdtc-hrec-business", new Object[]{appId}));
        } else {
            // A masterid that is set and differs from the row's own id marks an extension
            // application, so the masterid row is loaded and its number is returned instead. A row
            // whose masterid is blank or equals its own id keeps its own number.
            if (StringUtils.isNotEmpty(appDy.getString("masterid")) && (!appDy.getString("masterid").equals(appId)
            )) {
                //如果为扩展应用，则获取源应用
                appDy = new HBosBizAppEntityServiceImpl().queryOne(SELECT_FIELDS, new QFilter("id", "=", appDy.getString("masterid")).toArray());
            }
        }
        return appDy.getString("number");
    }
}

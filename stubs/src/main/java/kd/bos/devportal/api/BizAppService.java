// Stand-in of the host platform: the business app service, reached through kd.bos.service.ServiceFactory.
package kd.bos.devportal.api;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface BizAppService {

    /** Every app, as flat rows: id, number, name, bizcloud (id), masterid, isv, inheritpath, visible, sequence. */
    DynamicObjectCollection getAllBizApps();

    /** The apps whose bizcloud is one of the given cloud ids, as getAllBizApps gives them. */
    DynamicObjectCollection getAllBizAppsByCloudID(List<String> cloudIds);
}

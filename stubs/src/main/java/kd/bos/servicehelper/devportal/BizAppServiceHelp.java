// Stand-in of the host platform: business app lookups on bos_devportal_bizapp rows.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;

public class BizAppServiceHelp {

    /** The number of the app with that id, or null. */
    public static String getAppNumByAppId(String appId) {
        DynamicObject row = AppMetaServiceHelper.findApp(appId);
        return row == null ? null : row.getString("number");
    }
}

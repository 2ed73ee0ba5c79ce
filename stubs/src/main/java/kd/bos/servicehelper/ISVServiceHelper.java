// Stand-in of the host platform: current ISV lookups, delegating to ISVService.
package kd.bos.servicehelper;

import kd.bos.isv.ISVInfo;
import kd.bos.isv.ISVService;

public class ISVServiceHelper {

    public static ISVInfo getISVInfo() {
        return ISVService.getISVInfo();
    }

    /** True when the current ISV is the platform's own. */
    public static boolean isKingdeeISV() {
        return ISVService.PLATFORM_ISV.equals(getISVInfo().getId());
    }
}

// Stand-in of the host platform: copies property values between DynamicObjects.
package kd.hr.hbp.common.util;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;

public final class HRDynamicObjectUtils {
    private HRDynamicObjectUtils() {
    }

    /** Copies every property of src, except the ignored names, onto target (entry rows copied). */
    public static void copy(DynamicObject src, DynamicObject target, Set<String> ignore) {
        DynamicObject c = Store.copy(src);
        for (Map.Entry<String, Object> e : c.getValues().entrySet()) {
            if (ignore == null || !ignore.contains(e.getKey())) {
                target.set(e.getKey(), e.getValue());
            }
        }
    }
}

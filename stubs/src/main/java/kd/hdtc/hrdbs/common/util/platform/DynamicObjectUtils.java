// Replacement of the shared HR module: audit fields and big-text fields of DynamicObjects.
package kd.hdtc.hrdbs.common.util.platform;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

public final class DynamicObjectUtils {
    private DynamicObjectUtils() {
    }

    /** creator, createtime, modifier, modifytime = current user and now. */
    public static void addAuditInfo(DynamicObject dy) {
        Date now = new Date();
        long user = RequestContext.get().getCurrUserId();
        dy.set("creator", user);
        dy.set("createtime", now);
        dy.set("modifier", user);
        dy.set("modifytime", now);
    }

    /** modifier, modifytime = current user and now. */
    public static void addModifyAuditInfo(DynamicObject dy) {
        dy.set("modifier", RequestContext.get().getCurrUserId());
        dy.set("modifytime", new Date());
    }

    /** A big text keeps its full value in field_tag and a short head in field. */
    public static void setBigText(DynamicObject dy, String field, String text) {
        dy.set(field + "_tag", text);
        dy.set(field, text == null || text.length() <= 255 ? text : text.substring(0, 255));
    }

    public static void clearBigText(DynamicObject dy, String field) {
        dy.set(field, "");
        dy.set(field + "_tag", "");
    }
}

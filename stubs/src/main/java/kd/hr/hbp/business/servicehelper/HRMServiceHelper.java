// Replacement of a remote HR service call: the one service the app calls (the file-map manager) does its work in the store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.Store;

public class HRMServiceHelper {

    /** One row per field mapping: entitynumber, extmetanum, l4number, sourcefield, sourceentry, targetentity, targetfield. */
    public static final String FILE_MAP = "hpfs_filemap";

    public static Object invokeHRService(String appId, String serviceName, String methodName, Object[] params) {
        // Only this one call is served, in the local store, and anything else throws here, where
        // the platform helper invokes the named service of that app.
        if ("hpfs".equals(appId) && "HPFSFileMapManagerService".equals(serviceName)
                && "updateFileMapManager".equals(methodName) && params != null && params.length == 1
                && params[0] instanceof Map) {
            return updateFileMapManager((Map<?, ?>) params[0]);
        }
        throw new KDException(new ErrorCode("HRMService",
                "HR service not available: " + appId + "." + serviceName + "." + methodName));
    }

    /** "new" items add their mapping (once), "del" items remove it; returns {"success":true,"added":n,"deleted":m}. */
    private static String updateFileMapManager(Map<?, ?> params) {
        String entityNumber = text(params.get("entityNumber"));
        Object list = params.get("fileMapList");
        int added = 0;
        int deleted = 0;
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                if (!(o instanceof Map)) {
                    continue;
                }
                Map<?, ?> item = (Map<?, ?>) o;
                List<Object> same = new ArrayList<>();
                for (DynamicObject row : Store.rows(FILE_MAP)) {
                    if (entityNumber.equals(row.getString("entitynumber"))
                            && text(item.get("sourceField")).equals(row.getString("sourcefield"))
                            && text(item.get("sourceEntry")).equals(row.getString("sourceentry"))
                            && text(item.get("targetEntity")).equals(row.getString("targetentity"))
                            && text(item.get("targetField")).equals(row.getString("targetfield"))) {
                        same.add(row.getPkValue());
                    }
                }
                if ("del".equals(item.get("operateType"))) {
                    for (Object id : same) {
                        Store.delete(FILE_MAP, id);
                        deleted++;
                    }
                } else if (same.isEmpty()) {
                    DynamicObject row = new DynamicObject(Store.type(FILE_MAP));
                    row.set("entitynumber", entityNumber);
                    row.set("extmetanum", text(params.get("extMetaNum")));
                    row.set("l4number", text(params.get("l4Number")));
                    row.set("sourcefield", text(item.get("sourceField")));
                    row.set("sourceentry", text(item.get("sourceEntry")));
                    row.set("targetentity", text(item.get("targetEntity")));
                    row.set("targetfield", text(item.get("targetField")));
                    Store.save(row);
                    added++;
                }
            }
        }
        return "{\"success\":true,\"added\":" + added + ",\"deleted\":" + deleted + "}";
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}

// Stand-in of the host platform: BizAppService over the store's bos_devportal_bizapp rows.
package kd.bos.devportal.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.Store;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

public class BizAppServiceImpl implements BizAppService {

    @Override
    public DynamicObjectCollection getAllBizApps() {
        return select(null);
    }

    @Override
    public DynamicObjectCollection getAllBizAppsByCloudID(List<String> cloudIds) {
        return select(cloudIds == null ? new HashSet<String>() : new HashSet<>(cloudIds));
    }

    /** Rows in sequence order, then number; all when cloudIds is null. */
    private DynamicObjectCollection select(Set<String> cloudIds) {
        DynamicObjectType type = Store.type(AppMetaServiceHelper.BIZAPP);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : Store.rows(AppMetaServiceHelper.BIZAPP)) {
            Object cloud = row.get("bizcloud");
            if (cloud instanceof DynamicObject) {
                cloud = ((DynamicObject) cloud).getPkValue();
            }
            if (cloudIds != null && (cloud == null || !cloudIds.contains(String.valueOf(cloud)))) {
                continue;
            }
            DynamicObject app = new DynamicObject(type);
            app.set("id", row.getPkValue());
            app.set("number", row.getString("number"));
            app.set("name", row.getString("name"));
            app.set("bizcloud", cloud == null ? null : String.valueOf(cloud));
            Object masterId = row.get("masterid");
            app.set("masterid", masterId == null ? null : String.valueOf(masterId));
            app.set("isv", row.getString("isv"));
            app.set("inheritpath", row.getString("inheritpath"));
            app.set("visible", row.get("visible") == null || row.getBoolean("visible"));
            app.set("sequence", row.get("sequence") == null ? 0 : row.getInt("sequence"));
            result.add(app);
        }
        result.sort((a, b) -> {
            int c = Integer.compare(a.getInt("sequence"), b.getInt("sequence"));
            return c != 0 ? c : String.valueOf(a.getString("number")).compareTo(String.valueOf(b.getString("number")));
        });
        DynamicObjectCollection apps = new DynamicObjectCollection();
        apps.addAll(result);
        return apps;
    }
}

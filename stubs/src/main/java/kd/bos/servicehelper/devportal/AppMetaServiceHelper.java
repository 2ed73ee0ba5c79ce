// Stand-in of the host platform: business app metadata kept in the store (bos_devportal_bizapp rows, menus as bos_devportal_appmenu rows).
package kd.bos.servicehelper.devportal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.id.ID;
import kd.bos.isv.ISVService;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.Store;

public class AppMetaServiceHelper {

    public static final String BIZAPP = "bos_devportal_bizapp";

    /** One row per menu an app itself defines: appid, menuid, parentid, name, number, formid, visible, seq. */
    public static final String APPMENU = "bos_devportal_appmenu";

    /**
     * The app's runtime metadata: its row's values and its menus, those of the apps it extends
     * (masterid chain, root first) followed by its own (an own menu replaces an inherited one of the same id).
     * Null when no app row has that id. The flag is accepted and not used: the stand-in keeps one version.
     */
    public static AppMetadata loadAppMetadataById(String appId, boolean runtime) {
        DynamicObject row = findApp(appId);
        if (row == null) {
            return null;
        }
        AppMetadata meta = new AppMetadata();
        meta.setId(str(row.getPkValue()));
        meta.setNumber(row.getString("number"));
        meta.setName(row.getString("name"));
        meta.setBizCloudId(idOf(row.get("bizcloud")));
        meta.setMasterId(blankToNull(idOf(row.get("masterid"))));
        meta.setIsv(row.getString("isv"));
        meta.setInheritPath(row.getString("inheritpath"));
        meta.setVisible(row.get("visible") == null || row.getBoolean("visible"));
        meta.setSequence(row.get("sequence") == null ? 0 : row.getInt("sequence"));
        meta.setAppMenus(new ArrayList<>(runtimeMenus(row, new HashSet<String>()).values()));
        return meta;
    }

    /** Same as loadAppMetadataById: the stand-in has no cache of its own. */
    public static AppMetadata loadAppMetadataFromCacheById(String appId, boolean runtime) {
        return loadAppMetadataById(appId, runtime);
    }

    /** The menu of that id among the app's runtime menus, or null. */
    public static AppMenuElement getMenuById(String menuId, String appId, boolean runtime) {
        AppMetadata meta = loadAppMetadataById(appId, runtime);
        return meta == null ? null : meta.getMenuById(menuId);
    }

    /**
     * Writes the app's bos_devportal_bizapp row (new id if blank; isv defaults to the current ISV;
     * inheritpath derived from the master's when blank) and replaces its own menu rows by the given
     * menus, leaving out those inherited from its masters. Menus without id get one. Returns meta with its id set.
     */
    public static AppMetadata save(AppMetadata meta) {
        String masterId = blankToNull(meta.getMasterId());
        DynamicObject master = masterId == null ? null : findApp(masterId);
        if (isBlank(meta.getIsv())) {
            meta.setIsv(ISVService.getISVInfo().getId());
        }
        if (isBlank(meta.getInheritPath())) {
            String path = "";
            if (masterId != null) {
                String masterPath = master == null ? "" : master.getString("inheritpath");
                path = isBlank(masterPath) ? masterId : masterPath + "," + masterId;
            }
            meta.setInheritPath(path);
        }
        DynamicObject row = new DynamicObject(Store.type(BIZAPP));
        if (!isBlank(meta.getId())) {
            row.set("id", meta.getId());
        }
        row.set("number", meta.getNumber());
        row.set("name", meta.getName());
        row.set("bizcloud", meta.getBizCloudId());
        row.set("masterid", masterId);
        row.set("isv", meta.getIsv());
        row.set("inheritpath", meta.getInheritPath());
        row.set("visible", meta.isVisible());
        row.set("sequence", meta.getSequence());
        DynamicObject saved = Store.save(row);
        String appId = str(saved.getPkValue());
        meta.setId(appId);

        Set<String> inherited = master == null ? new HashSet<String>()
                : runtimeMenus(master, new HashSet<String>(Collections.singleton(appId))).keySet();
        List<Object> oldRows = new ArrayList<>();
        for (DynamicObject menuRow : Store.rows(APPMENU)) {
            if (appId.equals(menuRow.getString("appid"))) {
                oldRows.add(menuRow.getPkValue());
            }
        }
        for (Object id : oldRows) {
            Store.delete(APPMENU, id);
        }
        int seq = 0;
        for (AppMenuElement menu : meta.getAppMenus()) {
            if (isBlank(menu.getId())) {
                menu.setId(String.valueOf(ID.genLongId()));
            }
            if (inherited.contains(menu.getId())) {
                continue;
            }
            DynamicObject menuRow = new DynamicObject(Store.type(APPMENU));
            menuRow.set("appid", appId);
            menuRow.set("menuid", menu.getId());
            menuRow.set("parentid", menu.getParentId());
            menuRow.set("name", menu.getName() == null ? null : menu.getName().getLocaleValue());
            menuRow.set("number", menu.getNumber());
            menuRow.set("formid", menu.getFormId());
            menuRow.set("visible", menu.getVisible());
            menuRow.set("seq", seq++);
            Store.save(menuRow);
        }
        return meta;
    }

    /** The stored app row of that id, or null. */
    static DynamicObject findApp(String appId) {
        return isBlank(appId) ? null : Store.get(BIZAPP, appId);
    }

    private static Map<String, AppMenuElement> runtimeMenus(DynamicObject app, Set<String> visited) {
        String appId = str(app.getPkValue());
        Map<String, AppMenuElement> menus = new LinkedHashMap<>();
        if (!visited.add(appId)) {
            return menus;
        }
        String masterId = idOf(app.get("masterid"));
        if (!isBlank(masterId) && !masterId.equals(appId)) {
            DynamicObject master = findApp(masterId);
            if (master != null) {
                menus.putAll(runtimeMenus(master, visited));
            }
        }
        List<DynamicObject> own = new ArrayList<>();
        for (DynamicObject menuRow : Store.rows(APPMENU)) {
            if (appId.equals(menuRow.getString("appid"))) {
                own.add(menuRow);
            }
        }
        own.sort((a, b) -> Integer.compare(a.getInt("seq"), b.getInt("seq")));
        for (DynamicObject menuRow : own) {
            AppMenuElement menu = new AppMenuElement();
            menu.setId(menuRow.getString("menuid"));
            menu.setParentId(menuRow.getString("parentid"));
            menu.setName(new LocaleString(menuRow.getString("name")));
            menu.setNumber(menuRow.getString("number"));
            menu.setFormId(menuRow.getString("formid"));
            String visible = menuRow.getString("visible");
            menu.setVisible(isBlank(visible) ? "true" : visible);
            menus.put(menu.getId(), menu);
        }
        return menus;
    }

    /** Id text of a reference value (a row or a raw id); null for null. */
    static String idOf(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : String.valueOf(value);
    }

    private static String str(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static String blankToNull(String s) {
        return isBlank(s) ? null : s;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}

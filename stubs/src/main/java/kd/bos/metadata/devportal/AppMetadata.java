// Stand-in of the host platform: a business app's metadata (its bos_devportal_bizapp values and its menus).
package kd.bos.metadata.devportal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.devportal.AppMenuElement;

public class AppMetadata {

    private String id;
    private String number;
    private String name;
    private String bizCloudId;
    private String masterId;
    private String isv;
    private String inheritPath;
    private boolean visible = true;
    private int sequence;
    private List<AppMenuElement> appMenus = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBizCloudId() {
        return bizCloudId;
    }

    public void setBizCloudId(String bizCloudId) {
        this.bizCloudId = bizCloudId;
    }

    /** Id of the app this one extends; null for a source app. */
    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    /** Ids of the apps above this one, root first, comma separated; "" for a source app. */
    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /** Mutable, never null. Loaded metadata holds the inherited menus first, then the app's own. */
    public List<AppMenuElement> getAppMenus() {
        return appMenus;
    }

    public void setAppMenus(List<AppMenuElement> appMenus) {
        this.appMenus = appMenus == null ? new ArrayList<AppMenuElement>() : appMenus;
    }

    public AppMenuElement getMenuById(String menuId) {
        for (AppMenuElement menu : appMenus) {
            if (menuId != null && menuId.equals(menu.getId())) {
                return menu;
            }
        }
        return null;
    }
}

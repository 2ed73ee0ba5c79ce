/*
 * Holds the default text, resource key and project of one enum display name, and loads the
 * localized text through ResManager each time loadKDString is called.
 */
package kd.hdtc.hrec.business.common.util;

import kd.bos.dataentity.resource.ResManager;

/**
 * @description 枚举多语言桥接
 */
public class MultiLangEnumBridge {

    private final String description;

    private final String resourceId;

    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceId, String systemType) {
        this.description = description;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceId, systemType, new Object[0]);
    }
}

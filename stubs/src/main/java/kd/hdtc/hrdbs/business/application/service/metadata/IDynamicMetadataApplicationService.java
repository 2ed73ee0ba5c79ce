// Replacement of the shared HR module: generates form/entity metadata and extension apps/menus.
package kd.hdtc.hrdbs.business.application.service.metadata;

import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

public interface IDynamicMetadataApplicationService {
    MetadataGenResult generate(MetadataGenParam param);

    /** Id of the current ISV's extension of the app (id or number), created when missing. */
    String getOrCreateExtIsvAppId(String appId);

    /** Adds a menu for the form beside menuId in the ISV's extension of the app; returns that extension's id. */
    String createExtIsvMenu(String appId, String formId, String menuId, String menuName);
}

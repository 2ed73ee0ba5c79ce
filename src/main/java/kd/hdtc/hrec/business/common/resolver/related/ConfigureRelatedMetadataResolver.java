/*
 * Looks up enabled menu relation configuration records of type page whose source form is the given
 * form, and returns the runtime form metadata of the form the first such record points to.
 */
package kd.hdtc.hrec.business.common.resolver.related;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.menurelcfg.entity.IMenuRelCfgEntityService;

import org.apache.commons.lang.StringUtils;

/**
 * @description 菜单关联的配置列表
 */
public class ConfigureRelatedMetadataResolver implements RelatedMetadataResolver {

    /**
     * Service taken once per resolver instance from ServiceFactory and used for the record query.
     */
    private final IMenuRelCfgEntityService menuRelCfgEntityService = ServiceFactory.getService(IMenuRelCfgEntityService.class);

    @Override
    public List<FormMetadata> resolve(FormMetadata formMetadata) {
        List<FormMetadata> relatedFormMetadatas = new ArrayList<>();
        // All four conditions must hold: type page, this form as source, status C and enable 1.
        QFilter qFilter = new QFilter("type", "=", "page")
                .and("sourceform", "=", formMetadata.getId())
                .and("status", "=", "C")
                .and("enable", "=", "1");
        DynamicObject[] dys = menuRelCfgEntityService.loadDynamicObjectArray(qFilter.toArray());
        // Only the first matching record counts and later matches are ignored; with no match the
        // id falls back to an empty string, so the returned list stays empty.
        String relatedFormId = Arrays.stream(dys).map(dy -> dy.getString("form.id")).findFirst().orElse("");
        if (StringUtils.isNotBlank(relatedFormId)) {
            FormMetadata relatedFormMetadata = (FormMetadata)MetadataDao.readRuntimeMeta(relatedFormId, MetaCategory.Form);
            relatedFormMetadatas.add(relatedFormMetadata);
        }
        return relatedFormMetadatas;
    }

    @Override
    public String getName() {
        return CONFIGRELATED;
    }
}

/*
 * Resolves a query-list form to the forms behind its query entity: every joined entity plus the
 * main entity, looked up by number and read as runtime form metadata.
 */
package kd.hdtc.hrec.business.common.resolver.related;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;

/**
 * @description 查询方案背后的列表
 */
public class QueryListRelatedMetadataResolver implements RelatedMetadataResolver {

    @Override
    public List<FormMetadata> resolve(FormMetadata formMetadata) {
        List<FormMetadata> formMetadataList = Lists.newArrayListWithExpectedSize(10);
        // The cast requires the form's entity to be a query entity type; the factory routes only
        // QueryListModel forms to this resolver.
        QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityTypeById(formMetadata.getEntityId());
        List<String> joinEntities = queryEntityType.getJoinEntitys().stream().map(JoinEntity::getEntityName).collect(Collectors.toList());
        // The main entity name is appended after the join entity names, so all ids are looked up
        // in one batch call.
        joinEntities.add(queryEntityType.getMainEntityType().getName());
        List<String> formIds = MetadataDao.getIdsByNumbers(joinEntities, MetaCategory.Form);
        for (String formId : formIds) {
            FormMetadata relatedFormMetadata = (FormMetadata)MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
            formMetadataList.add(relatedFormMetadata);
        }
        return formMetadataList;
    }

    @Override
    public String getName() {
        return QUERYCONFIG;
    }
}

/*
 * Collects the forms referenced by embedded form controls on a form and returns their runtime
 * metadata, one entry per distinct referenced form id.
 */
package kd.hdtc.hrec.business.common.resolver.related;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @description 内嵌控件关联元数据
 */
public class EmbedRelatedMetadataResolver implements RelatedMetadataResolver {

    @Override
    public List<FormMetadata> resolve(FormMetadata formMetadata) {
        // A set, so a form embedded by several controls is read and returned only once; result
        // order follows the hash set, not the order of the controls.
        Set<String> embedFormIds = Sets.newHashSetWithExpectedSize(16);
        formMetadata.getItems().stream().filter(EmbedFormAp.class::isInstance).map(EmbedFormAp.class::cast).forEach(embedFormAp -> {
            // Controls without show parameters, or with an empty referenced form id, are skipped.
            if (embedFormAp.getShowParam() != null && StringUtils.isNotEmpty(embedFormAp.getShowParam().getRefFormId())) {
                String refFormId = embedFormAp.getShowParam().getRefFormId();
                embedFormIds.add(refFormId);
            }
        });
        List<FormMetadata> relatedFormMetadatas = Lists.newArrayListWithExpectedSize(embedFormIds.size());
        for (String embedFormId : embedFormIds) {
            FormMetadata relatedFormMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(embedFormId, MetaCategory.Form);
            relatedFormMetadatas.add(relatedFormMetadata);
        }
        return relatedFormMetadatas;
    }

    @Override
    public String getName() {
        return EMBEDCONTROL;
    }
}

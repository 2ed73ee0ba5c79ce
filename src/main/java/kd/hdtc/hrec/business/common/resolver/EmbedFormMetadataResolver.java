/*
 * Resolves the related metadata of a layout page given by its number. The runtime form is loaded
 * once in the constructor, and resolve then runs the shared five-pass resolution on it.
 */
package kd.hdtc.hrec.business.common.resolver;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrec.business.common.model.RelatedFormMetadata;

public class EmbedFormMetadataResolver extends AbstractFormMetadataResolver{

    private static final Log LOG = LogFactory.getLog(EmbedFormMetadataResolver.class);

    /**
     * 功能配置的元数据表单
     */
    private final FormMetadata formMetadata;

    /**
     * 布局页面标识，表单未找到时写入日志
     */
    private final String layoutNumber;

    /**
     * 根据布局页面标识读取表单元数据
     *
     * @param layoutNumber 布局页面标识
     */
    public EmbedFormMetadataResolver(String layoutNumber) {
        this.layoutNumber = layoutNumber;

        // 读取布局页面的运行时表单元数据
        this.formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(
                MetadataDao.getIdByNumber(layoutNumber, MetaCategory.Form), MetaCategory.Form);
    }

    @Override
    public List<RelatedFormMetadata> resolve() {

        // When the number matches no form, resolve returns an empty immutable list without
        // resolving anything.
        if (formMetadata == null) {
            // 记录日志
            LOG.warn("layoutNumber:{} entityFormMetadata is null", layoutNumber);
            return Collections.emptyList();
        }
        // The visited set starts with the layout's own id so that no later pass adds the layout
        // again, and a fresh set on each call keeps repeated resolve calls independent.
        Set<String> visitedFormIds = new HashSet<>();
        visitedFormIds.add(formMetadata.getId());
        return doResolve(formMetadata, visitedFormIds);
    }
}

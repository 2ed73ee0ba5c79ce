/*
 * Maps a form model type string to the related-metadata resolver that handles it, using one shared
 * read-only map built when the class loads.
 */
package kd.hdtc.hrec.business.common.resolver.related;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @description 关联元数据解析器工厂
 */
public class RelatedMetadataResolverFactory {
    private static final Map<String, RelatedMetadataResolver> MODEL_TYPE_RESOLVER;
    static {
        Map<String, RelatedMetadataResolver> modelType2ResolverTmp = new HashMap<>();
        QueryListRelatedMetadataResolver queryListRelatedMetadataResolver = new QueryListRelatedMetadataResolver();
        ReportRelatedMetadataResolver reportRelatedMetadataResolver = new ReportRelatedMetadataResolver();
        EmbedRelatedMetadataResolver embedRelatedMetadataResolver = new EmbedRelatedMetadataResolver();
        // The four form model types share one embed resolver instance, so resolvers must keep no
        // per-call state.
        modelType2ResolverTmp.put("BaseFormModel", embedRelatedMetadataResolver);
        modelType2ResolverTmp.put("DynamicFormModel", embedRelatedMetadataResolver);
        modelType2ResolverTmp.put("BillFormModel", embedRelatedMetadataResolver);
        modelType2ResolverTmp.put("WidgetFormModel", embedRelatedMetadataResolver);
        modelType2ResolverTmp.put("QueryListModel", queryListRelatedMetadataResolver);
        modelType2ResolverTmp.put("ReportFormModel", reportRelatedMetadataResolver);
        MODEL_TYPE_RESOLVER = Collections.unmodifiableMap(modelType2ResolverTmp);
    }


    /**
     * Returns null for any model type not registered above; the configure-related resolver is
     * never returned from here.
     */
    public static RelatedMetadataResolver getRelatedMetadataResolver(String modelType) {
        return MODEL_TYPE_RESOLVER.get(modelType);
    }
}

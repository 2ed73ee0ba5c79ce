/*
 * Report-model resolver whose resolve always returns an empty immutable list, whatever form is
 * passed, and whose name is the report resource constant.
 */
package kd.hdtc.hrec.business.common.resolver.related;

import java.util.Collections;
import java.util.List;

import kd.bos.metadata.form.FormMetadata;

public class ReportRelatedMetadataResolver implements RelatedMetadataResolver {

    @Override
    public List<FormMetadata> resolve(FormMetadata formMetadata) {
        return Collections.emptyList();
    }

    @Override
    public String getName() {
        return REPORTRESOURCE;
    }
}

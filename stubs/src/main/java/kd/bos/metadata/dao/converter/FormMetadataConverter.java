// Stand-in of the host platform: turns a designer map (see FormMetadata.buildDesignMeta) into a FormMetadata.
package kd.bos.metadata.dao.converter;

import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.FormMetadata;

public class FormMetadataConverter {

    public AbstractMetadata convertTo(Map<String, Object> designMeta) {
        return FormMetadata.fromDesignMeta(designMeta);
    }
}

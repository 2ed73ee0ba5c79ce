/*
 * Pairs one preset data id, which can be of any object type, with a data type string.
 */
package kd.hdtc.hrec.business.domain.taskoperate.bo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * 预置数据业务对象
 *
 */
public class PresetDataBo {
    private Object id;

    private String dataType;

    public PresetDataBo(Object id, String dataType) {
        this.id = id;
        this.dataType = dataType;
    }

    /**
     * Builds one entry per id in list order, all sharing dataType; for example, ids [1, 2] with
     * type T give the two entries (1, T) and (2, T). A null or empty idList returns an immutable
     * empty list, so callers must not add to that result.
     */
    public static List<PresetDataBo> assemblePresetDataBo(List<Object> idList, String dataType) {
        if (CollectionUtils.isEmpty(idList)) {
            return Collections.emptyList();
        } else {
            List<PresetDataBo>presetDataBoList = new ArrayList(idList.size());
            idList.forEach((id) -> {
                presetDataBoList.add(new PresetDataBo(id, dataType));
            });
            return presetDataBoList;
        }
    }

    public Object getId() {
        return this.id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public String getDataType() {
        return this.dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * Equal by id text and data type, so an id read back from JSON as another number type still
     * matches the same id.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PresetDataBo)) {
            return false;
        }
        PresetDataBo other = (PresetDataBo) obj;
        return String.valueOf(id).equals(String.valueOf(other.id)) && Objects.equals(dataType, other.dataType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(String.valueOf(id), dataType);
    }
}

/*
 * Groups the preset data entries produced under one number with an operation type, and can nest
 * further results of the same kind as sub-data, forming a tree. DataResultBo holds these results
 * and writes them to and reads them from JSON.
 */
package kd.hdtc.hrec.business.domain.taskoperate.bo;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrec.common.enums.OperateTypeEnum;

/**
 * 预置数据结果
 *
 */
public class PresetDataResultBo {
    private String number;
    /**
     * Package-private, unlike the other fields. It is null whenever a constructor or setIdList is
     * given null, and the methods below handle that case.
     */
    List<PresetDataBo> idList;
    private String operateType;
    private List<PresetDataResultBo> subDataList = new ArrayList(4);

    public PresetDataResultBo(String number, List<PresetDataBo> idList) {
        this.number = number;
        this.idList = idList;
        // Without an explicit type, the result is marked with the TECH code.
        this.operateType = OperateTypeEnum.TECH.getCode();
    }

    public PresetDataResultBo(String number, List<PresetDataBo> idList, String operateType) {
        this.number = number;
        this.idList = idList;
        this.operateType = operateType;
    }

    public List<Object> getIdOnlyList() {
        if (CollectionUtils.isEmpty(this.idList)) {
            // A null or empty list yields the shared immutable empty list rather than a new list.
            return Collections.EMPTY_LIST;
        } else {
            return this.idList.stream().map(PresetDataBo::getId).collect(Collectors.toList());
        }
    }

    public void addSubData(PresetDataResultBo presetDataResultBo) {
        this.subDataList.add(presetDataResultBo);
    }

    /**
     * A null argument leaves idList untouched. Otherwise the current and new entries are merged
     * through a HashSet, so an entry equal by the set's rules appears only once. The rebuilt list
     * follows set iteration order, not insertion order.
     */
    public void addAndRemoveDuplicateIdToList(List<PresetDataBo> idList) {
        if (idList == null) {
            return;
        }
        Set<PresetDataBo> idSet = Sets.newHashSet();
        if (this.idList != null) {
            idSet.addAll(this.idList);
        }

        idSet.addAll(idList);
        this.idList = Lists.newArrayList(idSet);
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<PresetDataBo> getIdList() {
        return this.idList;
    }

    public void setIdList(List<PresetDataBo> idList) {
        this.idList = idList;
    }

    public String getOperateType() {
        return this.operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public List<PresetDataResultBo> getSubDataList() {
        return this.subDataList;
    }

    public void setSubDataList(List<PresetDataResultBo> subDataList) {
        this.subDataList = subDataList;
    }
}

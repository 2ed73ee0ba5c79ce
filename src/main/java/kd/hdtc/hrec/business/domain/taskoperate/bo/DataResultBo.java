/*
 * Collects the outcome of a task operation as two lists, metadata results and preset data results,
 * which callers fill through the add methods and read back as read-only views. resultDataBoToJson
 * writes both lists into one JSON object under the keys dataList and metaList. The two static
 * analysis methods each parse that text and pull out one key, so the key names on both sides must
 * stay in step.
 */
package kd.hdtc.hrec.business.domain.taskoperate.bo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.hdtc.hrec.common.enums.MetadataTypeEnum;

/**
 * 元数据结果。
 *
 */
public class DataResultBo {
    /**
     * Both lists start empty with a small initial capacity and are only appended to; nothing in
     * this class removes entries.
     */
    private final List<MetadataDataResultBo> metadataDataResultBoList = new ArrayList<>(4);
    private final List<PresetDataResultBo>    presetDataResultBoList = new ArrayList<>(4);

    /**
     * This overload passes no type, so the entry keeps the default type that MetadataDataResultBo
     * assigns.
     */
    public void addMetadataDataResultBo(String metadataNumber, String metadataId, String versionNumber) {
        MetadataDataResultBo metadataDataResultBo = new MetadataDataResultBo(metadataNumber, metadataId);
        metadataDataResultBo.setVersionNumber(versionNumber);
        metadataDataResultBoList.add(metadataDataResultBo);
    }

    /**
     * 新增元数据结果信息。
     *
     * @param metadataNumber 元数据编号
     * @param metadataId     元数据标识
     * @param versionNumber  元数据版本编号
     * @param type           类型
     */
    public void addMetadataDataResultBo(String metadataNumber, String metadataId, String versionNumber, String type) {
        MetadataDataResultBo metadataDataResultBo = new MetadataDataResultBo(metadataNumber, metadataId, type);
        metadataDataResultBo.setVersionNumber(versionNumber);
        metadataDataResultBoList.add(metadataDataResultBo);
    }

    /**
     * 新增元数据结果信息。
     *
     * @param metadataNumber 元数据编号
     * @param metadataId     元数据标识
     * @param versionNumber  元数据版本编号
     * @param metadataTypeEnum 元数据类型
     */
    public void addMetadataResultBo(String metadataNumber, String metadataId,
                                    String versionNumber, MetadataTypeEnum metadataTypeEnum) {
        // The enum is reduced to its code string, so a null metadataTypeEnum fails here before
        // anything is added to the list.
        MetadataDataResultBo metadataDataResultBo =
            new MetadataDataResultBo(metadataNumber, metadataId, metadataTypeEnum.getCode());
        metadataDataResultBo.setVersionNumber(versionNumber);
        metadataDataResultBoList.add(metadataDataResultBo);
    }

    public void addPresetDataResultBo(PresetDataResultBo presetDataResultBo) {
        presetDataResultBoList.add(presetDataResultBo);
    }

    /**
     * The returned view reflects later additions but throws on any attempt to change it.
     */
    public List<MetadataDataResultBo> getMetadataDataResultBoList() {
        return Collections.unmodifiableList(metadataDataResultBoList);
    }

    public List<PresetDataResultBo> getPresetDataResultBoList() {
        return Collections.unmodifiableList(presetDataResultBoList);
    }

    /**
     * Entries are serialised through their getters, so a field without a getter is left out of the
     * text.
     */
    public String resultDataBoToJson() {
        JSONObject json = new JSONObject();
        json.put("dataList", presetDataResultBoList);
        json.put("metaList", metadataDataResultBoList);
        return json.toJSONString();
    }

    public static List<PresetDataResultBo> analysisJsonToData(String jsonString) {
        JSONObject json = JSONObject.parseObject(jsonString);
        return JSON.parseArray(json.getString("dataList"), PresetDataResultBo.class);
    }

    /**
     * Parses the whole string again on each call, so reading both lists from the same text parses
     * it twice.
     */
    public static List<MetadataDataResultBo> analysisJsonToMeta(String jsonString) {
        JSONObject json = JSONObject.parseObject(jsonString);
        return JSON.parseArray(json.getString("metaList"), MetadataDataResultBo.class);
    }
}

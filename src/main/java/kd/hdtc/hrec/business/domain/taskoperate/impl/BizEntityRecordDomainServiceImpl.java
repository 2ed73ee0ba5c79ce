/*
 * Keeps one hrec_bizentityrecord row per business entity number and folds each new operation
 * result into it. saveBizEntityRecord loads or creates the row, then mergeResult parses the stored
 * result JSON into two insertion-ordered maps, one of metadata keyed by metadata number and one of
 * preset data keyed by data number. It applies the new result on top and serializes a rebuilt
 * DataResultBo back to JSON. Metadata entries are replaced by newer ones, while preset data
 * entries with the same number have their id lists combined.
 */
package kd.hdtc.hrec.business.domain.taskoperate.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.taskoperate.IBizEntityRecordDomainService;
import kd.hdtc.hrec.business.domain.taskoperate.bo.DataResultBo;
import kd.hdtc.hrec.business.domain.taskoperate.bo.MetadataDataResultBo;
import kd.hdtc.hrec.business.domain.taskoperate.bo.PresetDataResultBo;
import kd.hdtc.hrec.business.domain.taskoperate.entity.IBizEntityRecordEntityService;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description: kd.hdtc.hrec.business.domain.taskoperate.impl
 */

public class BizEntityRecordDomainServiceImpl implements IBizEntityRecordDomainService {

	/**
	 * Fields read by both queries; result holds the merged JSON that is rewritten on every save.
	 */
	private static final String QUERY_FIELD = "bizentitynumber,result,modifier,modifytime";
	private final IBizEntityRecordEntityService bizEntityRecordEntityService = ServiceFactory
			.getService(IBizEntityRecordEntityService.class);

	@Override
	public void saveBizEntityRecord(String bizEntityNumber, DataResultBo dataResultBo) {

		QFilter qFilter = new QFilter("bizentitynumber", "=", bizEntityNumber);
		DynamicObject recordDy = bizEntityRecordEntityService.queryOne(QUERY_FIELD, new QFilter[] {qFilter});
		// With no existing row, a new object carrying only the entity number is used, so its
		// result is empty and the merge starts from nothing.
		if (recordDy == null) {
			recordDy = BusinessDataServiceHelper.newDynamicObject("hrec_bizentityrecord");
			recordDy.set("bizentitynumber", bizEntityNumber);
		}
		String mergedResultJson = mergeResult(recordDy.getString("result"), dataResultBo);
		recordDy.set("result", mergedResultJson);
		bizEntityRecordEntityService.save(recordDy);

	}

	/**
	 * Merges the existing data result with the new data result.
	 *
	 * @param existingResultJson The JSON string containing the existing data result.
	 * @param newDataResultBo    The new data result object to be merged.
	 * @return The merged data result as a JSON string.
	 */
	private String mergeResult(String existingResultJson, DataResultBo newDataResultBo) {
		// LinkedHashMap keeps the order in which keys first appear, so stored entries keep their
		// place, new keys go at the end, and replacing the value of an existing key does not move
		// it.
		Map<String, MetadataDataResultBo> metaMap = new LinkedHashMap<>();
		Map<String, PresetDataResultBo> dataMap = new LinkedHashMap<>();

		// Load existing metadata and data from the existing result JSON
		if (HRStringUtils.isNotEmpty(existingResultJson)) {
			loadExistingMeta(existingResultJson, metaMap);
			loadExistingData(existingResultJson, dataMap);
		}

		// Merge new metadata and data
		mergeMetadataResult(newDataResultBo.getMetadataDataResultBoList(), metaMap);
		mergePresetDataResult(newDataResultBo.getPresetDataResultBoList(), dataMap);

		// Build the merged result JSON
		return buildMergedResultJson(metaMap, dataMap);
	}

	/**
	 * Loads the existing metadata from the given result JSON and populates the metadata map.
	 *
	 * @param resultJson The JSON string containing the result data.
	 * @param metaMap    The map to store the metadata, keyed by metadata number.
	 */
	private void loadExistingMeta(String resultJson, Map<String, MetadataDataResultBo> metaMap) {
		List<MetadataDataResultBo> metaList = DataResultBo.analysisJsonToMeta(resultJson);
		if (metaList != null) {
			for (MetadataDataResultBo meta : metaList) {
				// If the stored list repeats a metadata number, the last entry for it wins.
				metaMap.put(meta.getMetadataNumber(), meta);
			}
		}
	}

	/**
	 * Loads the existing data from the given result JSON and populates the data map.
	 *
	 * @param resultJson The JSON string containing the result data.
	 * @param dataMap    The map to store the data, keyed by data number.
	 */
	private void loadExistingData(String resultJson, Map<String, PresetDataResultBo> dataMap) {
		List<PresetDataResultBo> dataList = DataResultBo.analysisJsonToData(resultJson);
		if (dataList != null) {
			for (PresetDataResultBo data : dataList) {
				dataMap.put(data.getNumber(), data);
			}
		}
	}

	/**
	 * Merges the new metadata result with the existing metadata map.
	 *
	 * @param newMetaList The list of new metadata result objects to be merged.
	 * @param metaMap     The existing map to store the metadata, keyed by metadata number.
	 */
	private void mergeMetadataResult(List<MetadataDataResultBo> newMetaList, Map<String, MetadataDataResultBo> metaMap) {
		for (MetadataDataResultBo newMeta : newMetaList) {
			// Last writer wins: stored metadata "A" at version 1 plus new metadata "A" at version
			// 2 leaves only the version 2 entry, still in A's original position.
			metaMap.put(newMeta.getMetadataNumber(), newMeta);
		}
	}

	/**
	 * Merges the new preset data result with the existing data map.
	 *
	 * @param newDataList The list of new preset data result objects to be merged.
	 * @param dataMap     The existing map to store the preset data, keyed by data number.
	 */
	private void mergePresetDataResult(List<PresetDataResultBo> newDataList,
			Map<String, PresetDataResultBo> dataMap) {
		for (PresetDataResultBo newData : newDataList) {
			// A number already present keeps its existing object and gets the new ids through
			// addAndRemoveDuplicateIdToList instead of being replaced.
			PresetDataResultBo existing = dataMap.get(newData.getNumber());
			if (existing != null) {
				existing.addAndRemoveDuplicateIdToList(newData.getIdList());
			} else {
				// An unseen number stores the new object itself, so a later entry with the same
				// number in the same list merges into it.
				dataMap.put(newData.getNumber(), newData);
			}
		}
	}

	/**
	 * Builds the merged result JSON from the provided metadata and data maps.
	 *
	 * @param metaMap The map containing the merged metadata, keyed by metadata number.
	 * @param dataMap The map containing the merged data, keyed by data number.
	 * @return The merged result as a JSON string.
	 */
	private String buildMergedResultJson(Map<String, MetadataDataResultBo> metaMap,
			Map<String, PresetDataResultBo> dataMap) {
		DataResultBo mergedResult = new DataResultBo();
		// Metadata is rebuilt from number, id, version number and type only; no other field of
		// these objects reaches the merged JSON.
		for (MetadataDataResultBo meta : metaMap.values()) {
			mergedResult.addMetadataDataResultBo(meta.getMetadataNumber(), meta.getMetadataId(),
					meta.getVersionNumber(), meta.getType());
		}
		// Preset data objects are passed whole, id lists included.
		for (PresetDataResultBo data : dataMap.values()) {
			mergedResult.addPresetDataResultBo(data);
		}
		return mergedResult.resultDataBoToJson();
	}

	@Override
	public DynamicObject getBizEntityRecordById(Long id) {
		// Reads by primary key, using the same field list as saveBizEntityRecord.
		return bizEntityRecordEntityService.queryOne(QUERY_FIELD, id);
	}

}

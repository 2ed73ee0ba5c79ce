/*
 * Builds the rows for a bill view list. Enabled template configs are matched to form templates by
 * number, bills whose inherit path contains a template id are added, and only source bills (empty
 * masterid) become rows. Extension bills (a masterid and type "2") are not shown, but they feed
 * two lookups keyed by masterid: whether a source bill has been extended, and the latest date one
 * of its extensions was modified. Each row is tied back to its config by id or by inherit path.
 * Extended or non-preset bills are listed first by date, and the rest follow by app index and
 * number.
 */
package kd.hdtc.hrec.business.domain.entityobject.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.entityobject.IBillTemplateRelService;
import kd.hdtc.hrec.business.domain.entityobject.entity.IBillTmpConfigEntityService;
import kd.hdtc.hrec.business.domain.entityobject.entity.IFormMetaEntityService;
import kd.hdtc.hrec.business.external.entity.IHbssHrCloudAppEntityService;
import kd.hdtc.hrec.common.constants.ExtConfigListConstants;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class BillTemplateRelServiceImpl implements IBillTemplateRelService {
    private final IFormMetaEntityService formMetaEntityService =
            ServiceFactory.getService(IFormMetaEntityService.class);
    private final IBillTmpConfigEntityService billTmpConfigEntityService =
            ServiceFactory.getService(IBillTmpConfigEntityService.class);
    private final IHbssHrCloudAppEntityService hbssHrCloudAppEntityService =
            ServiceFactory.getService(IHbssHrCloudAppEntityService.class);
    /**
     * The queries return only these columns, so every field the helpers read later (inheritpath,
     * masterid, type, isv, modifydate) must stay in this list.
     */
    private static final String SELECT_FIELDS = "id,number,name,modeltype,masterid,type,isv,basedatafield,isextended,isinherit,inheritpath,modifydate";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_BIZCLOUD = "bizcloud";
    private static final String FIELD_BILLCLASSTYPE = "billclasstype";
    private static final String ENTITY_BILLVIEWLIST = "hrec_billviewlist";
    private static final String ENTRY_ENTITY = "entryentity";
    private static final String VIEW_BILL_NUMBER = "billnumber";
    private static final String VIEW_BILL_NAME = "billname";
    private static final String VIEW_IS_PRESET_BILL = "ispresetbill";
    private static final String VIEW_EXT_STATUS = "extstatus";
    private static final String VIEW_ISV = "isv";
    private static final String PROP_INHERIT_PATH = "inheritpath";
    private static final String FIELD_ID = "id";
    private static final String FIELD_NUMBER = "number";
    private static final String FIELD_MASTER_ID = "masterid";
    private static final String FIELD_ENABLE = "enable";
    private static final String ENABLE_YES = "1";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_ISV = "isv";
    /**
     * Marks an extension bill: only rows that have a masterid and this type count as extensions in
     * the status and date maps.
     */
    private static final String EXT_TYPE = "2";
    private static final String FIELD_MODIFY_DATE = "modifydate";
    private static final String FIELD_BIZAPP = "bizapp";
    private static final String FIELD_INDEX = "index";
    /**
     * Group keys: every group 0 row is listed before any group 1 row, whatever its other sort
     * keys.
     */
    private static final int SORT_GROUP_FIRST = 0;
    private static final int SORT_GROUP_SECOND = 1;

    @Override
    public DynamicObjectCollection queryInheritedBills(List<String> entityNumberList) {
        // A null or empty list returns an empty untyped collection without querying.
        if (CollectionUtils.isEmpty(entityNumberList)) {
            return new DynamicObjectCollection();
        }
        // The numbers are first resolved to template ids, because the inherit path holds ids
        // rather than numbers.
        DynamicObject[] templates = this.formMetaEntityService.query(
                FIELD_ID,
                new QFilter[] {new QFilter(FIELD_NUMBER, "in", entityNumberList.toArray())});
        if (templates == null || templates.length == 0) {
            return new DynamicObjectCollection();
        }

        List<String> templateIds = new ArrayList<>(templates.length);
        for (DynamicObject template : templates) {
            templateIds.add(template.getString(FIELD_ID));
        }
        // The filter is null when every id is empty, and a query with no condition would match
        // everything, so the method returns early instead.
        QFilter inheritPathFilter = buildInheritPathFilter(templateIds);
        if (inheritPathFilter == null) {
            return new DynamicObjectCollection();
        }

        // Returns every bill whose inheritpath contains one of the ids as a substring; a template
        // itself is included only if its own inheritpath matches.
        DynamicObject[] inheritedBills = this.formMetaEntityService.query(
                SELECT_FIELDS,
                new QFilter[] {inheritPathFilter},
                FIELD_NUMBER);
        return toCollection(inheritedBills);
    }

    @Override
    public DynamicObjectCollection queryInheritedBill(String entityNumber) {
        // Wraps the single number in a one-item list and reuses the batch lookup.
        List<String> entityNumberList = new ArrayList<>(1);
        entityNumberList.add(entityNumber);
        return queryInheritedBills(entityNumberList);
    }

    @Override
    public DynamicObjectCollection queryBillEntityCol() {
        // Only configs with enable "1" take part; bizcloud, bizapp and billclasstype are read
        // later, so they must stay in this field list.
        DynamicObject[] tmpConfigs = this.billTmpConfigEntityService.query(
                "number,bizcloud,bizapp,billclasstype",
                new QFilter[] {new QFilter(FIELD_ENABLE, "=", ENABLE_YES)});
        if (tmpConfigs == null || tmpConfigs.length == 0) {
            return buildEmptyEntryCollection();
        }

        // Keyed by number: configs with an empty number are dropped, and for a duplicated number
        // the last one read wins.
        Map<String, DynamicObject> tmpConfigMap = new HashMap<>(tmpConfigs.length);
        for (DynamicObject tmpConfig : tmpConfigs) {
            String number = tmpConfig.getString(FIELD_NUMBER);
            if (StringUtils.isNotEmpty(number)) {
                tmpConfigMap.put(number, tmpConfig);
            }
        }
        if (tmpConfigMap.isEmpty()) {
            return buildEmptyEntryCollection();
        }

        DynamicObject[] templates = this.formMetaEntityService.query(
                SELECT_FIELDS,
                new QFilter[] {new QFilter(FIELD_NUMBER, "in", tmpConfigMap.keySet().toArray())});
        if (templates == null || templates.length == 0) {
            return buildEmptyEntryCollection();
        }

        // LinkedHashMap keeps template order, which matters because matchTemplateConfig returns
        // the first id it finds in an inherit path.
        Map<String, DynamicObject> templateIdConfigMap = new LinkedHashMap<>(templates.length);
        DynamicObjectCollection allBills = new DynamicObjectCollection();
        Set<String> templateIds = new HashSet<>(templates.length);
        for (DynamicObject template : templates) {
            String templateId = template.getString(FIELD_ID);
            String number = template.getString(FIELD_NUMBER);
            DynamicObject tmpConfig = tmpConfigMap.get(number);
            // A template with no config for its number still goes into allBills and templateIds,
            // so it becomes a row, only without cloud, class type or app index.
            if (tmpConfig != null) {
                templateIdConfigMap.put(templateId, tmpConfig);
            }
            templateIds.add(templateId);
            allBills.add(template);
        }
        if (templateIdConfigMap.isEmpty()) {
            return buildEmptyEntryCollection();
        }

        // Only templates that have a config drive the inherit lookup, and ids already in
        // templateIds are skipped so a template matched by both queries is listed once.
        QFilter inheritPathFilter = buildInheritPathFilter(new ArrayList<>(templateIdConfigMap.keySet()));
        if (inheritPathFilter != null) {
            DynamicObject[] inheritedBills = this.formMetaEntityService.query(
                    SELECT_FIELDS,
                    new QFilter[] {inheritPathFilter});
            if (inheritedBills != null) {
                for (DynamicObject bill : inheritedBills) {
                    if (!templateIds.contains(bill.getString(FIELD_ID))) {
                        allBills.add(bill);
                    }
                }
            }
        }
        return buildViewCollection(allBills, templateIdConfigMap);
    }

    /**
     * All lookups are built from the full bill set before filtering, because extension bills are
     * dropped as rows but still set the status and sort date of their source bill.
     */
    private DynamicObjectCollection buildViewCollection(DynamicObjectCollection bills,
                                                        Map<String, DynamicObject> templateIdConfigMap) {
        DynamicObjectCollection result = buildEmptyEntryCollection();
        Map<String, Integer> statusMap = buildExtStatusMap(bills);
        Map<String, Date> extModifyDateMap = buildExtModifyDateMap(bills);
        Map<String, Integer> appIndexMap = buildAppIndexMap();
        // 排除拓展单据相关行，仅展示源单据
        List<DynamicObject> sourceBills = filterSourceBills(bills);
        if (sourceBills.isEmpty()) {
            return result;
        }
        DynamicObjectType entryType = result.getDynamicObjectType();
        List<SortableBillRow> sortableRows = new ArrayList<>(sourceBills.size());
        for (DynamicObject bill : sourceBills) {
            DynamicObject tmpConfig = resolveTemplateConfig(bill, templateIdConfigMap);
            String srcId = bill.getString(FIELD_ID);
            String isv = bill.getString(FIELD_ISV);
            // A bill is preset only when its isv equals this fixed value; any other isv, null
            // included, is non-preset.
            boolean preset = "kingdee".equals(isv);
            // Every source bill has an entry, since both this map and filterSourceBills use the
            // empty-masterid test; the default only guards the lookup.
            int extStatus = statusMap.getOrDefault(srcId, ExtConfigListConstants.INIT_STATUS);

            DynamicObject row = new DynamicObject(entryType);
            row.set(VIEW_BILL_NUMBER, bill.getString(FIELD_NUMBER));
            row.set(VIEW_BILL_NAME, bill.getString(FIELD_NAME));
            row.set(VIEW_IS_PRESET_BILL, preset);
            row.set(VIEW_EXT_STATUS, extStatus);
            row.set(VIEW_ISV, isv);

            // MAX_VALUE places a row after all indexed rows in group 1 when it has no config, no
            // bizapp, or an app missing from the cloud list.
            int appIndex = Integer.MAX_VALUE;
            if (tmpConfig != null) {
                DynamicObject bizcloud = tmpConfig.getDynamicObject(FIELD_BIZCLOUD);
                row.set(FIELD_BIZCLOUD, bizcloud == null ? null : bizcloud.getPkValue());
                row.set(FIELD_BILLCLASSTYPE, tmpConfig.getString(FIELD_BILLCLASSTYPE));
                DynamicObject bizapp = tmpConfig.getDynamicObject(FIELD_BIZAPP);
                if (bizapp != null && bizapp.getPkValue() != null) {
                    appIndex = appIndexMap.getOrDefault(bizapp.getPkValue().toString(), Integer.MAX_VALUE);
                }
            }

            // Worked order: an extended preset bill whose newest extension is later comes first,
            // then a non-preset bill with an earlier modifydate, both in group 0 sorted by date
            // descending. Then come two unextended preset bills in group 1: the one with app index
            // 1 before the one with index 3, with ties broken by number.
            boolean firstGroup = extStatus == ExtConfigListConstants.EXT_STATUS || !preset;
            // A preset bill sorts by its newest extension date, which is null when it has none; a
            // non-preset bill sorts by its own modifydate.
            Date sortModifyDate = preset ? extModifyDateMap.get(srcId) : bill.getDate(FIELD_MODIFY_DATE);
            sortableRows.add(new SortableBillRow(
                    row,
                    firstGroup ? SORT_GROUP_FIRST : SORT_GROUP_SECOND,
                    sortModifyDate,
                    appIndex,
                    bill.getString(FIELD_NUMBER)));
        }

        // List.sort is stable, so rows that are equal on every key keep their order from
        // sourceBills.
        sortableRows.sort(BILL_ROW_COMPARATOR);
        for (SortableBillRow sortableRow : sortableRows) {
            result.add(sortableRow.row);
        }
        return result;
    }

    /**
     * Returns the config of the first template id, in map order, that appears anywhere in the
     * inherit path as a substring; returns null when the path is empty or no id occurs.
     */
    private DynamicObject matchTemplateConfig(String inheritPath, Map<String, DynamicObject> templateIdConfigMap) {
        // 拓展单据没有任何关联配置信息，仅根据 inheritpath 中包含目标单据配置的模板id进行过滤
        if (StringUtils.isEmpty(inheritPath)) {
            return null;
        }
        for (Map.Entry<String, DynamicObject> entry : templateIdConfigMap.entrySet()) {
            if (inheritPath.contains(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    // 直接配置的单据按模板 id 匹配；继承单据仅根据 inheritpath 向上解析对应配置模板。
    private DynamicObject resolveTemplateConfig(DynamicObject bill,
                                                Map<String, DynamicObject> templateIdConfigMap) {
        // A direct id match wins, so a configured template keeps its own config even if its
        // inherit path also contains another configured template's id.
        String billId = bill.getString(FIELD_ID);
        DynamicObject tmpConfig = templateIdConfigMap.get(billId);
        if (tmpConfig != null) {
            return tmpConfig;
        }
        return matchTemplateConfig(bill.getString(PROP_INHERIT_PATH), templateIdConfigMap);
    }

    private DynamicObjectCollection buildEmptyEntryCollection() {
        // Rows must be built from the entry item type of hrec_billviewlist so the view fields set
        // in buildViewCollection exist; the cast requires entryentity to be an entry property.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(ENTITY_BILLVIEWLIST);
        EntryProp entryProp = (EntryProp) mainType.findProperty(ENTRY_ENTITY);
        DynamicObjectType entryType = entryProp.getDynamicCollectionItemPropertyType();
        return new DynamicObjectCollection(entryType, null);
    }

    private Map<String, Integer> buildExtStatusMap(DynamicObjectCollection bills) {
        Map<String, Integer> statusMap = new LinkedHashMap<>();
        if (CollectionUtils.isEmpty(bills)) {
            return statusMap;
        }
        // A bill with a masterid and type "2" marks its master as extended, and a bill without a
        // masterid is a source; a masterid with any other type counts as neither.
        Set<String> extendedMasterIds = new HashSet<>(bills.size());
        Set<String> sourceIds = new LinkedHashSet<>(bills.size());
        for (DynamicObject bill : bills) {
            String masterId = bill.getString(FIELD_MASTER_ID);
            if (StringUtils.isNotEmpty(masterId)) {
                if (EXT_TYPE.equals(bill.getString(FIELD_TYPE))) {
                    extendedMasterIds.add(masterId);
                }
            } else {
                sourceIds.add(bill.getString(FIELD_ID));
            }
        }
        // Example: source ids 10 and 20 plus one extension with masterid 10 give 10 -> EXT_STATUS
        // and 20 -> INIT_STATUS.
        for (String srcId : sourceIds) {
            statusMap.put(srcId, extendedMasterIds.contains(srcId)
                    ? ExtConfigListConstants.EXT_STATUS
                    : ExtConfigListConstants.INIT_STATUS);
        }
        return statusMap;
    }

    private Map<String, Date> buildExtModifyDateMap(DynamicObjectCollection bills) {
        Map<String, Date> modifyDateMap = new HashMap<>();
        if (CollectionUtils.isEmpty(bills)) {
            return modifyDateMap;
        }
        for (DynamicObject bill : bills) {
            String masterId = bill.getString(FIELD_MASTER_ID);
            // Only extension rows with a masterid are considered, and a null modifydate is skipped
            // rather than clearing an earlier date.
            if (StringUtils.isEmpty(masterId) || !EXT_TYPE.equals(bill.getString(FIELD_TYPE))) {
                continue;
            }
            Date modifyDate = bill.getDate(FIELD_MODIFY_DATE);
            if (modifyDate == null) {
                continue;
            }
            Date exist = modifyDateMap.get(masterId);
            // Keeps the latest date per masterid, so a master whose two extensions were modified
            // at different times maps to the later one.
            if (exist == null || modifyDate.after(exist)) {
                modifyDateMap.put(masterId, modifyDate);
            }
        }
        return modifyDateMap;
    }

    private Map<String, Integer> buildAppIndexMap() {
        Map<String, Integer> appIndexMap = new HashMap<>();
        // Maps each app id to its index, keeping the smallest when an app id appears in several
        // cloud rows; apps without a pk are ignored.
        DynamicObject[] cloudApps = this.hbssHrCloudAppEntityService.queryAllHrCloud();
        if (cloudApps == null || cloudApps.length == 0) {
            return appIndexMap;
        }
        for (DynamicObject cloudApp : cloudApps) {
            DynamicObject app = cloudApp.getDynamicObject("app");
            if (app != null && app.getPkValue() != null) {
                String appId = app.getPkValue().toString();
                int index = cloudApp.getInt(FIELD_INDEX);
                Integer exist = appIndexMap.get(appId);
                if (exist == null || index < exist) {
                    appIndexMap.put(appId, index);
                }
            }
        }
        return appIndexMap;
    }

    private List<DynamicObject> filterSourceBills(DynamicObjectCollection bills) {
        List<DynamicObject> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(bills)) {
            return result;
        }
        for (DynamicObject bill : bills) {
            // Source bills are exactly those with an empty masterid, the same test
            // buildExtStatusMap uses.
            if (StringUtils.isEmpty(bill.getString(FIELD_MASTER_ID))) {
                result.add(bill);
            }
        }
        return result;
    }

    /**
     * Joins one like %id% clause per non-empty id with OR; for example, ids 10 and 20 give
     * inheritpath like %10% or inheritpath like %20%. Returns null when no id is usable, which
     * callers must check.
     */
    private QFilter buildInheritPathFilter(List<String> templateIds) {
        QFilter inheritPathFilter = null;
        for (String templateId : templateIds) {
            if (templateId == null || templateId.isEmpty()) {
                continue;
            }
            QFilter filter = new QFilter(PROP_INHERIT_PATH, "like", "%" + templateId + "%");
            inheritPathFilter = inheritPathFilter == null ? filter : inheritPathFilter.or(filter);
        }
        return inheritPathFilter;
    }

    private DynamicObjectCollection toCollection(DynamicObject[] dys) {
        // Null or empty input gives an empty collection, never null.
        DynamicObjectCollection collection = new DynamicObjectCollection();
        if (dys != null && dys.length > 0) {
            Collections.addAll(collection, dys);
        }
        return collection;
    }

    /**
     * Compares group first. Group 0 then sorts by date, newest first with null dates last. Group 1
     * sorts by app index ascending, then by number ascending with null numbers last.
     */
    private static final Comparator<SortableBillRow> BILL_ROW_COMPARATOR = (a, b) -> {
        if (a.group != b.group) {
            return Integer.compare(a.group, b.group);
        }
        if (a.group == SORT_GROUP_FIRST) {
            return compareModifyDateDesc(a.modifyDate, b.modifyDate);
        }
        int appIndexCmp = Integer.compare(a.appIndex, b.appIndex);
        if (appIndexCmp != 0) {
            return appIndexCmp;
        }
        return compareNullableAsc(a.number, b.number);
    };

    /**
     * A null sorts after any date; otherwise the later date comes first because the arguments are
     * compared in reverse.
     */
    private static int compareModifyDateDesc(Date d1, Date d2) {
        if (d1 == null && d2 == null) {
            return 0;
        }
        if (d1 == null) {
            return 1;
        }
        if (d2 == null) {
            return -1;
        }
        return d2.compareTo(d1);
    }

    /**
     * Natural string order, with nulls placed last.
     */
    private static int compareNullableAsc(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return 0;
        }
        if (s1 == null) {
            return 1;
        }
        if (s2 == null) {
            return -1;
        }
        return s1.compareTo(s2);
    }

    /**
     * Pairs a finished view row with sort keys computed once, so the comparator needs no lookups.
     */
    private static class SortableBillRow {
        private final DynamicObject row;
        private final int group;
        private final Date modifyDate;
        private final int appIndex;
        private final String number;

        private SortableBillRow(DynamicObject row, int group, Date modifyDate, int appIndex,
                                String number) {
            this.row = row;
            this.group = group;
            this.modifyDate = modifyDate;
            this.appIndex = appIndex;
            this.number = number;
        }
    }
}

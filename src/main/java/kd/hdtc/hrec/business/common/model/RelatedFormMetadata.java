/*
 * Describes one form or entity found while resolving a function's metadata. It wraps either a
 * FormMetadata or an EntityMetadata, records which key led to it and under which resolve rule, and
 * carries three classification flags. The static predicates and fromFormMetadata derive those
 * flags from the model type using three fixed type sets, and the resolver may later change
 * businessObject through its setter. The identity getters read from whichever wrapped object is
 * present, preferring the form, and toString builds on them.
 */
package kd.hdtc.hrec.business.common.model;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

/**
 * <h3>关联元数据</h3>
 */

public class RelatedFormMetadata {

    /**
     * 功能配置下的元数据(二选一)
     */
    private FormMetadata formMetadata;

    /**
     * 功能配置下的实体元数据(二选一)
     */
    private EntityMetadata entityMetadata;

    /**
     * 关联元数据
     */
    private String relateMetadata = "";

    /**
     * 单据解析规则 MenuRelated/ConfigRelated/LayoutEntity
     * @see #resolveType
     */
    private String resolveRule = "";

    /**
     * 是否为公共单据实体
     */
    private boolean businessObject;

    /**
     * 布局页面（是否为公共单据布局页面）
     */
    private boolean layoutPage;

    /**
     * 是否为公共单据布局过滤列表
     */
    private boolean filterList;

    /**
     * 是否扩展
     */
    private boolean extended;

    /**
     * This set and the two below are matched against the exact model type string, so a null or
     * differently cased type matches none of them and yields false.
     */
    private static final Set<String> BUSINESS_OBJECT_TYPES = Sets.newHashSet(
            "BaseFormModel",
            "BillFormModel"
    );

    private static final Set<String> LAYOUT_PAGE_TYPES = Sets.newHashSet(
            "BaseFormModel",
            "BillFormModel",
            "DynamicFormModel",
            "WidgetFormModel"
    );

    private static final Set<String> FILTER_LIST_TYPES = Sets.newHashSet(
            "BaseFormModel",
            "BillFormModel",
            "QueryListModel",
            "ReportFormModel"
    );

    /**
     * Only the form is set and entityMetadata stays null; the flags are taken as given and are not
     * checked against the form's model type.
     */
    public RelatedFormMetadata(FormMetadata formMetadata, String relateMetadata,
                               String resolveRule,
                               boolean businessObject, boolean layoutPage, boolean filterList) {
        this.formMetadata = formMetadata;
        this.relateMetadata = relateMetadata;
        this.resolveRule = resolveRule;
        this.businessObject = businessObject;
        this.layoutPage = layoutPage;
        this.filterList = filterList;
    }

    /**
     * For objects built here getFormMetadata returns null, while getId, getKey, getName and
     * getModelType answer from the entity.
     */
    public RelatedFormMetadata(EntityMetadata entityMetadata, String relateMetadata,
            String resolveRule,
            boolean businessObject, boolean layoutPage, boolean filterList) {
    	this.entityMetadata = entityMetadata;
    	this.relateMetadata = relateMetadata;
    	this.resolveRule = resolveRule;
    	this.businessObject = businessObject;
    	this.layoutPage = layoutPage;
    	this.filterList = filterList;
    }
    
    /**
     * 表单元数据是否代表公共单据实体
     */
    public static boolean isBusinessObjectType(FormMetadata fm) {
        // 单据模型为 基础单据或业务单据时，元数据标识和实体标识相同的元数据，为公共单据实体元数据
        return BUSINESS_OBJECT_TYPES.contains(fm.getModelType()) && fm.getId().equals(fm.getEntityId());
    }

    /**
     * 表单元数据是否代表布局页面
     */
    public static boolean isLayoutPageType(FormMetadata fm) {
        // Unlike isBusinessObjectType there is no id check; for example a DynamicFormModel form
        // gives true here but false for the business-object test.
        return LAYOUT_PAGE_TYPES.contains(fm.getModelType());
    }

    /**
     * 表单元数据是否代表过滤列表
     */
    public static boolean isFilterListType(FormMetadata fm) {
        return FILTER_LIST_TYPES.contains(fm.getModelType());
    }

    /**
     * Computes the same three flags as the static predicates in one pass. Example: a BillFormModel
     * form whose id equals its entity id gives true, true, true; the same model type with a
     * different entity id gives false, true, true; a QueryListModel form gives false, false, true.
     */
    public static RelatedFormMetadata fromFormMetadata(FormMetadata formMetadata, String relateMetadata,
                                                       String resolveRule) {
        String modelType = formMetadata.getModelType();
        boolean businessObject = BUSINESS_OBJECT_TYPES.contains(modelType) && formMetadata.getId().equals(formMetadata.getEntityId());
        boolean layout = LAYOUT_PAGE_TYPES.contains(modelType);
        boolean filter = FILTER_LIST_TYPES.contains(modelType);

        return new RelatedFormMetadata(formMetadata, relateMetadata, resolveRule, businessObject, layout, filter);
    }

    public FormMetadata getFormMetadata() {
        return formMetadata;
    }

    public void setFormMetadata(FormMetadata formMetadata) {
        this.formMetadata = formMetadata;
    }

    public String getRelateMetadata() {
        return relateMetadata;
    }

    public void setRelateMetadata(String relateMetadata) {
        this.relateMetadata = relateMetadata;
    }

    public String getResolveRule() {
        return resolveRule;
    }

    public void setResolveRule(String resolveRule) {
        this.resolveRule = resolveRule;
    }

    public EntityMetadata getEntityMetadata() {
		return entityMetadata;
	}

	public void setEntityMetadata(EntityMetadata entityMetadata) {
		this.entityMetadata = entityMetadata;
	}

	public boolean isBusinessObject() {
        return businessObject;
    }

    public void setBusinessObject(boolean businessObject) {
        this.businessObject = businessObject;
    }

    public boolean isLayoutPage() {
        return layoutPage;
    }

    public boolean isFilterList() {
        return filterList;
    }

    /**
     * Tries the form first and then the entity, and returns an empty string rather than null when
     * neither is set; getKey, getName and getModelType use the same order.
     */
    public String getId() {
        if (formMetadata != null) {
            return formMetadata.getId();
        }
        if (entityMetadata != null) {
            return entityMetadata.getId();
        }
        return "";
    }
    
    public String getKey() {
        if (formMetadata != null) {
            return formMetadata.getKey();
        }
        if (entityMetadata != null) {
            return entityMetadata.getKey();
        }
        return "";
    }

    /**
     * toString is called on the name, so whichever object is present must supply a non-null name.
     */
    public String getName() {
        if (formMetadata != null) {
            return formMetadata.getName().toString();
        }
        if (entityMetadata != null) {
            return entityMetadata.getName().toString();
        }
        return "";
    }

    public String getModelType() {
        if (formMetadata != null) {
            return formMetadata.getModelType();
        }
        if (entityMetadata != null) {
            return entityMetadata.getModelType();
        }
        return "";
    }

    /**
     * Looks the rule code up in resolveType; for example LayoutEntity yields its label, while a
     * code not in the map is returned unchanged.
     */
    public String getResolveRuleName() {
        return resolveType.getOrDefault(getResolveRule(), getResolveRule());
    }

    /**
     * Joins the identity fields, rule label, relate key and the three flags with single spaces, so
     * an empty value leaves a doubled space but every field keeps its position.
     */
    @Override
    public String toString() {
        return getId() + " " + getKey() + " " + getName() + " " + getModelType() + " " + getResolveRuleName() + " " + getRelateMetadata() + " "
                + businessObject + " " + layoutPage + " " + filterList;
    }

    /**
     * Maps each resolve rule code to a Chinese display label. It is filled once by the static
     * block below and afterwards only read, by getResolveRuleName.
     */
    private static final Map<String, String> resolveType = new HashMap<>();

    static {
        resolveType.put("EmbedControl", "嵌入页控件解析");
        resolveType.put("QueryConfig", "查询配置解析");
        resolveType.put("ReportResource", "报表数据源解析");
        resolveType.put("MenuRelated", "菜单配置解析");
        resolveType.put("ConfigRelated", "元数据关联配置解析");
        resolveType.put("LayoutEntity", "布局关联实体解析");
        resolveType.put("RootTableEntity", "带数据表根实体解析");
    }

    public boolean isExtended() {
        return extended;
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
    }
}

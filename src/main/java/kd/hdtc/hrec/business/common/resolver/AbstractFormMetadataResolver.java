/*
 * Builds the list of forms and entities related to one function form through five ordered passes
 * that share a result list and a set of seen ids. The passes add the form itself, then forms from
 * its model-type resolver, then configured relations plus one model-type pass over each of them,
 * then entities behind layout pages, and finally table-backed root entities of inherited business
 * objects. Later passes read what earlier ones added, and a seen id is never added again, so the
 * first pass to find a form fixes its rule and key.
 */
package kd.hdtc.hrec.business.common.resolver;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrec.business.common.model.RelatedFormMetadata;
import kd.hdtc.hrec.business.common.resolver.related.ConfigureRelatedMetadataResolver;
import kd.hdtc.hrec.business.common.resolver.related.RelatedMetadataResolver;
import kd.hdtc.hrec.business.common.resolver.related.RelatedMetadataResolverFactory;

/**
 *@description：元数据解析器基类，该类为解析特定元数据信息
 */
public abstract class AbstractFormMetadataResolver {

    /**
     * 解析关联的元数据
     * @return 关联的元数据集合
     */
    public abstract List<RelatedFormMetadata> resolve();

    /**
     * 功能配置的元数据表单实体，该实体表单的布局页面不一定在功能配置上，需要查询布局关联的业务实体，
     * 若实体为公共单据实体则取布局关联的实体表单为目标表单，若布局关联的实体表单不为公共单据实体
     * 则取功能配置实体表单为目标表单
     *
     * @param formMetadata 功能配置关联的表单元数据
     * @return 目标表单元数据集合
     */
    protected List<RelatedFormMetadata> doResolve(FormMetadata formMetadata, Set<String> uniqueForm) {

        // The list belongs to this call and is returned, while uniqueForm belongs to the caller
        // and keeps every id added here after the call returns.
        List<RelatedFormMetadata> result = Lists.newArrayListWithCapacity(16);

        // 1.添加功能元数据
        addSelfMetadata(result, formMetadata, uniqueForm);
        // 2.根据元数据类型解析
        resolveByModelType(result, formMetadata, uniqueForm);
        // 3.获取功能配置关联的元数据
        resolveByConfigureRelated(result, formMetadata, uniqueForm);
        // 4.解析布局页面关联的业务实体表单为公共单据实体，并添加
        resolveLayoutEntity(result, uniqueForm);
        // 5.解析带数据表根实体
        resolveRootEntityInheritance(result, uniqueForm);

        return result;
    }

    /**
     * 添加功能元数据
     */
    private void addSelfMetadata(List<RelatedFormMetadata> result, FormMetadata formMetadata, Set<String> uniqueForm) {
        // The root form is recorded with MenuRelated as both its relate key and its rule, and it
        // is added even if its id is already in uniqueForm.
        RelatedFormMetadata relatedFormMetadata = new RelatedFormMetadata(formMetadata, "MenuRelated", "MenuRelated",
                RelatedFormMetadata.isBusinessObjectType(formMetadata), RelatedFormMetadata.isLayoutPageType(formMetadata),
                RelatedFormMetadata.isFilterListType(formMetadata));

        result.add(relatedFormMetadata);
        uniqueForm.add(formMetadata.getId());
    }

    /**
     * 根据模型类型解析
     * @see RelatedMetadataResolverFactory
     */
    private void resolveByModelType(List<RelatedFormMetadata> result, FormMetadata formMetadata, Set<String> uniqueForm) {
        // When the factory returns no resolver for the model type, this pass adds nothing.
        RelatedMetadataResolver resolver = RelatedMetadataResolverFactory.getRelatedMetadataResolver(formMetadata.getModelType());
        if (resolver != null) {
            List<FormMetadata> metadataList = resolver.resolve(formMetadata);
            collectResolvedMetadata(result, metadataList, formMetadata.getKey(), resolver.getName(), uniqueForm);
        }
    }

    /**
     * 通过功能配置的元数据关联配置解析
     * @see ConfigureRelatedMetadataResolver
     */
    private void resolveByConfigureRelated(List<RelatedFormMetadata> result, FormMetadata formMetadata, Set<String> uniqueForm) {

        // 解析功能配置的元数据关联配置
        ConfigureRelatedMetadataResolver configureResolver = new ConfigureRelatedMetadataResolver();
        // The configured forms are collected before the nested pass, so a form that is both
        // configured and found again below keeps the configuration rule.
        List<FormMetadata> configureFormList = configureResolver.resolve(formMetadata);
        collectResolvedMetadata(result, configureFormList, formMetadata.getKey(), configureResolver.getName(), uniqueForm);

        // 按照模型类型，递归解析
        for (FormMetadata configureForm : configureFormList) {

            // The loop walks the raw list, which may hold nulls that collectResolvedMetadata
            // skipped, so the model type is read only after this check.
            if (configureForm == null) {
                continue;
            }

            RelatedMetadataResolver resolver = RelatedMetadataResolverFactory.getRelatedMetadataResolver(configureForm.getModelType());
            if (resolver != null) {
                List<FormMetadata> nestedMetadataList = resolver.resolve(configureForm);
                // Forms found by this nested pass are attributed to the root form's key, not to
                // the configured form that produced them, and the nesting goes only one level
                // deep.
                collectResolvedMetadata(result, nestedMetadataList, formMetadata.getKey(), resolver.getName(), uniqueForm);
            }
        }
    }

    /**
     * 解析布局页面关联的实体
     * <p color="red">这里要注意 添加的元数据要判断为布局页面,否则不用添加</p>
     */
    private void resolveLayoutEntity(List<RelatedFormMetadata> result, Set<String> uniqueForm) {

        // Selects layout-only base or bill forms, meaning their id differs from their entity id
        // and their entity has not been seen; entries built from an entity are skipped because
        // they have no form. The list is taken before the loop, so entries added below are not
        // revisited.
        List<RelatedFormMetadata> layoutRelatedList = result.stream()
                .filter(rm -> rm.getFormMetadata() != null
                        && StringUtils.equalsAny(rm.getFormMetadata().getModelType(), "BaseFormModel", "BillFormModel")
                        // 布局页面表单标识等于实体标识，不属于布局页面(不包括公共单据实体)
                        && !rm.getFormMetadata().getId().equals(rm.getFormMetadata().getEntityId())
                        // 如果布局页面表单实体与该布局关联过，则跳过
                        && !uniqueForm.contains(rm.getFormMetadata().getEntityId())
                )
                .collect(Collectors.toList());

        for (RelatedFormMetadata layoutRelated : layoutRelatedList) {
            // 这里的表单元数据可能为：基础页面和单据页面
            FormMetadata layoutFormMetadata = layoutRelated.getFormMetadata();
            // If no form is found for the layout's entity id, or an earlier layout already added
            // it, the layout stays in the result but no entity entry is added for it.
            FormMetadata entityFormMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(layoutFormMetadata.getEntityId(), MetaCategory.Form);
            if (entityFormMetadata != null && !uniqueForm.contains(entityFormMetadata.getId())) {
                // 布局不是由嵌入页控件发现，且实体表单为过滤列表类型时，才作为过滤列表
                boolean filterList = !RelatedMetadataResolver.EMBEDCONTROL.equals(layoutRelated.getResolveRule()) && RelatedFormMetadata.isFilterListType(entityFormMetadata);
                uniqueForm.add(entityFormMetadata.getId());
                result.add(new RelatedFormMetadata(entityFormMetadata, layoutFormMetadata.getKey(), "LayoutEntity",
                        RelatedFormMetadata.isBusinessObjectType(entityFormMetadata),
                        RelatedFormMetadata.isLayoutPageType(entityFormMetadata),
                        filterList));
            }
        }
    }

    /**
     * Adds each non-null, unseen form with the given key and rule and marks it as seen, so a form
     * repeated in metadataList is added once. A form reached through EmbedControl never counts as
     * a filter list: a BillFormModel found by that rule gets false, while the same form found by
     * MenuRelated gets true.
     */
    private void collectResolvedMetadata(List<RelatedFormMetadata> result, List<FormMetadata> metadataList, String relateKey, String resolveRule, Set<String> uniqueForm) {
        for (FormMetadata metadata : metadataList) {
            // 1.过滤空元数据，避免重复解析
            if (metadata == null || uniqueForm.contains(metadata.getId())) {
                continue;
            }

            boolean filterList = !RelatedMetadataResolver.EMBEDCONTROL.equals(resolveRule) && RelatedFormMetadata.isFilterListType(metadata);
            result.add(new RelatedFormMetadata(metadata, relateKey, resolveRule,
                    RelatedFormMetadata.isBusinessObjectType(metadata),
                    RelatedFormMetadata.isLayoutPageType(metadata),
                    filterList));
            uniqueForm.add(metadata.getId());
        }
    }

    /**
     * 通过叶子节点寻找其所有父节点，找到根实体表单元数据为带数据表的根实体。<br />
     * 有 N 个元数据节点，最大单继承层次为 M，则时间复杂度为 O(n*m)。</br>
     */
    private void resolveRootEntityInheritance(List<RelatedFormMetadata> result, Set<String> uniqueForm) {

        // 带继承的实体
        Map<EntityMetadata, List<String>> entity2ParentIds = Maps.newHashMapWithExpectedSize(16);
        // 所有父节点元数据id
        Set<String> allParentIds = Sets.newHashSetWithExpectedSize(16);
        Map<String, RelatedFormMetadata> leafEntityRelatedMap = Maps.newHashMapWithExpectedSize(16);
        // 从嵌入页面发现的实体
        Set<String> embedSourceLeafEntityIds = Sets.newHashSetWithExpectedSize(16);

        // Only entries currently flagged as business objects are examined, so this pass depends on
        // the flags set by earlier passes. An entity qualifies only when its root entity has a
        // non-blank table name.
        result.stream().filter(RelatedFormMetadata::isBusinessObject).forEach(rm -> {
            FormMetadata fm = rm.getFormMetadata();
            EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(fm.getEntityId(), MetaCategory.Entity);
            // 带继承
            // 父节点实体有定义带数据表的实体
            if (entityMetadata != null && StringUtils.isNotBlank(entityMetadata.getRootEntity().getTableName())) {
                // 父节点元数据id列表倒序，优先查询接近根节点的实体
                List<String> parentIdList = Arrays.asList(entityMetadata.getInheritPath().split(","));
                // Arrays.asList returns a fixed-size list backed by the split array, which
                // Collections.reverse can reorder in place; for example the path "p1,p2,p3"
                // becomes [p3, p2, p1].
                Collections.reverse(parentIdList);
                entity2ParentIds.put(entityMetadata, parentIdList);
                allParentIds.addAll(parentIdList);
                leafEntityRelatedMap.put(entityMetadata.getId(), rm);
                if (RelatedMetadataResolver.EMBEDCONTROL.equals(rm.getResolveRule())) {
                    embedSourceLeafEntityIds.add(entityMetadata.getId());
                }
            }
        });

        if (entity2ParentIds.isEmpty()) {
            return;
        }

        // 父节点是否被非原生嵌入页控件发现
        Map<String, Boolean> parentHasNonEmbedLeaf = Maps.newHashMapWithExpectedSize(allParentIds.size());
        // A parent ends up true if any leaf not from EmbedControl uses it, and false only if every
        // leaf that uses it came from EmbedControl. put overwrites a false and putIfAbsent never
        // overwrites a true, so a parent shared by an embed leaf and a menu leaf is true in either
        // order.
        entity2ParentIds.forEach((entityMetadata, parentIds) -> {
            // 该叶子实体是否来自于嵌入页控件
            boolean isEmbedLeaf = embedSourceLeafEntityIds.contains(entityMetadata.getId());
            for (String parentId : parentIds) {
                if (!isEmbedLeaf) {
                    parentHasNonEmbedLeaf.put(parentId, true);
                } else {
                    parentHasNonEmbedLeaf.putIfAbsent(parentId, false);
                }
            }
        });

        Map<String, EntityMetadata> parentEntityMap = Maps.newHashMapWithExpectedSize(allParentIds.size());
        Map<String, RelatedFormMetadata> parentRelatedMap = Maps.newHashMapWithExpectedSize(allParentIds.size());
        // 找到父节点
        for (String parentId : allParentIds) {
            // Each distinct parent is read once even when several leaves share it. A parent whose
            // root has no table is left out of parentEntityMap, which cuts the chains walked
            // below.
            EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(parentId, MetaCategory.Entity);
            if (entityMetadata != null && StringUtils.isNotBlank(entityMetadata.getRootEntity().getTableName())) {
                parentEntityMap.put(entityMetadata.getId(), entityMetadata);
                // 跳过已发现的元数据
                if (!uniqueForm.contains(entityMetadata.getId())) {
                    // Both flags take the same value. Parents are added with businessObject false
                    // and may be promoted at the end.
                    boolean layoutPage = parentHasNonEmbedLeaf.getOrDefault(entityMetadata.getId(), true);
                    boolean filterList = parentHasNonEmbedLeaf.getOrDefault(entityMetadata.getId(), true);
                    RelatedFormMetadata parentRelated = new RelatedFormMetadata(entityMetadata, entityMetadata.getKey(),
                            "RootTableEntity", false, layoutPage, filterList);
                    result.add(parentRelated);
                    uniqueForm.add(entityMetadata.getId());
                    parentRelatedMap.put(entityMetadata.getId(), parentRelated);
                }
            }
        }

        // 已经在功能中发现的所有实体对象对象
        entity2ParentIds.forEach((entityMetadata, parentIds) -> {
            // 按照继承顺序，取根节点索引的实体对象
            EntityMetadata rootEntity = null;
            // Keeps the last parent reached before the first one missing from parentEntityMap. For
            // example, with [p3, p2, p1] and only p3 and p2 mapped, rootEntity is p2; if p3 is
            // missing, rootEntity stays null and the leaf is left unchanged.
            for (String parentId : parentIds) {
                EntityMetadata currentParentEntity = parentEntityMap.get(parentId);
                if (currentParentEntity == null) {
                    break;
                }
                rootEntity = currentParentEntity;
            }

            if (rootEntity != null) {
                RelatedFormMetadata leafRelated = leafEntityRelatedMap.get(entityMetadata.getId());
                if (leafRelated != null) {
                    // The leaf gives up the business-object role, and the root takes it only if it
                    // was added in this pass, because parentRelatedMap skips parents that were
                    // already in uniqueForm.
                    leafRelated.setBusinessObject(false);
                }
                RelatedFormMetadata rootRelated = parentRelatedMap.get(rootEntity.getId());
                if (rootRelated != null) {
                    rootRelated.setBusinessObject(true);
                }
            }
        });
    }

}

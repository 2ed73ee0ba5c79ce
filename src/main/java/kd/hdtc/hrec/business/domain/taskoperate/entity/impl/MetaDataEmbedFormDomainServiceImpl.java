/*
 * Reads a form's designer metadata and extracts the embedded-form controls it contains.
 * getEmbedFormMetaDataList walks the formmeta Items list, keeps entries of type EmbedFormAp and
 * turns each usable one into an EmbedMetaDataBean. getEmbedFormMetaDataMap checks each bean's
 * referenced entity against a logic entity, using the inheritance path in that entity's own
 * metadata, and fills one result bean from the matches. Every metadata read goes through
 * formMetaMap, which yields an empty map when the metadata or its formmeta part is absent.
 */
package kd.hdtc.hrec.business.domain.taskoperate.entity.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.bo.MetadataBo;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrec.business.domain.extcase.bean.EmbedMetaDataBean;
import kd.hdtc.hrec.business.domain.taskoperate.entity.IMetaDataEmbedFormDomainService;

public class MetaDataEmbedFormDomainServiceImpl implements IMetaDataEmbedFormDomainService {
    private static final Log LOG = LogFactory.getLog(MetaDataEmbedFormDomainServiceImpl.class);

    /**
     * Compared against each item's _Type_ value to select embedded-form controls.
     */
    String EMBED_FORM_AP = "EmbedFormAp";

    /**
     * 获取嵌入表单和扩展表单充源实体
     */
    @Override
    public List<EmbedMetaDataBean> getEmbedFormMetaDataList(String metaDataNumber) {
        List<HashMap<String, Object>> itemsMetaList = itemsMetaDataList(metaDataNumber);
        return itemsMetaList.stream()
                .filter(item -> Objects.equals(item.get("_Type_"), EMBED_FORM_AP))
                .map(item -> {
                    Object showParamObj = item.get("ShowParam");
                    // Items whose ShowParam is missing or not a HashMap map to null and are
                    // dropped by the nonNull filter below.
                    if (!(showParamObj instanceof HashMap)) {
                        return null;
                    }
                    HashMap<String, Object> showParam = (HashMap<String, Object>) showParamObj;
                    // Only controls naming both RefFormId and RefEntityNumber produce a bean.
                    if (showParam != null && showParam.containsKey("RefFormId") && showParam.containsKey("RefEntityNumber")) {
                        EmbedMetaDataBean bean = new EmbedMetaDataBean();
                        // 标准字段的嵌入表单，需要特殊处理一下
                        if ("hom_multiembedframe".equals(String.valueOf(showParam.get("RefFormNumber")))) {
                            Object paramItems = showParam.get("ParamItems");
                            if (!(paramItems instanceof List)) {
                                return null;
                            }
                            List<HashMap<String, Object>> paramItemsList = (List<HashMap<String, Object>>) paramItems;
                            for (HashMap<String, Object> paramItem : paramItemsList) {
                                if ("entity".equals(paramItem.get("Key").toString())) {
                                    // The regex strips one leading and one trailing double quote,
                                    // e.g. an Expr of "abc" including its quotes becomes abc.
                                    bean.setRefEntityNumber(Objects.toString(paramItem.get("Expr"), "").replaceAll("^\"|\"$", ""));
                                }
                                if ("detailpage".equals(paramItem.get("Key").toString())) {
                                    String embMetaDataNumber = Objects.toString(paramItem.get("Expr"), "").replaceAll("^\"|\"$", "");
                                    bean.setRefFormNumber(embMetaDataNumber);
                                    Map<String, Object> metaDataMap = formMetaMap(embMetaDataNumber);
                                    bean.setRefEntityId(Objects.toString(metaDataMap.get("EntityId"), ""));
                                }
                            }
                        } else {
                            bean.setRefEntityNumber(Objects.toString(showParam.get("RefEntityNumber"), ""));
                            bean.setRefFormId(Objects.toString(showParam.get("RefFormId"), ""));
                            bean.setRefFormNumber(Objects.toString(showParam.get("RefFormNumber"), ""));
                        }
                        // The control's Key becomes the container number on every bean, in both
                        // branches.
                        bean.setContainerFlexNumber(Objects.toString(item.get("Key"), ""));
                        return bean;
                    }
                    return null;
                }).filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * 排除掉是嵌入父级表单的元数据
     */
    @Override
    public EmbedMetaDataBean getEmbedFormMetaDataMap(String metaDataNumber, String logicEntity) {
        // Returned with isEmbedForm false and the other fields unset when the form has no embedded controls.
        EmbedMetaDataBean embedMetaDataBean = new EmbedMetaDataBean();
        embedMetaDataBean.setIsEmbedForm(false);
        List<EmbedMetaDataBean> embedFormMetaDataBeanList = getEmbedFormMetaDataList(metaDataNumber);
        Map<String, MetadataBo> logicEntityMap = MetadataUtils.getMetadataBoByNumberMap(Collections.singleton(logicEntity));

        if (embedFormMetaDataBeanList == null || embedFormMetaDataBeanList.isEmpty()){
            return embedMetaDataBean;
        }
        // The first key of the metadata map found for logicEntity is the entity matched against.
        return getExtendMetaDataBean(embedFormMetaDataBeanList, logicEntityMap.keySet().iterator().next(),embedMetaDataBean);
    }


    private EmbedMetaDataBean getExtendMetaDataBean (List<EmbedMetaDataBean> viewMetaDataBeanList,String logicEntity,EmbedMetaDataBean embedMetaDataBean){
        // Starts as false and becomes true only when some bean's entity is, or inherits from, the
        // logic entity.
        embedMetaDataBean.setIsEmbedForm(false);
        viewMetaDataBeanList.forEach(viewEmbedMetaDataBean -> {
            // The return below only ends this lambda call, so the loop keeps going and each later
            // match overwrites the form fields; the last match in list order wins.
            if (containsInheritPath(viewEmbedMetaDataBean.getRefEntityNumber(), logicEntity,embedMetaDataBean)){
                embedMetaDataBean.setRefFormId(viewEmbedMetaDataBean.getRefFormId());
                embedMetaDataBean.setRefFormNumber(viewEmbedMetaDataBean.getRefFormNumber());
                embedMetaDataBean.setContainerFlexNumber(viewEmbedMetaDataBean.getContainerFlexNumber());
                return;
            }
        });
        return embedMetaDataBean;
    }

    /**
     * 判断是否包含继承路径
     */
    private Boolean containsInheritPath(String metaDataNumber, String logicEntity,EmbedMetaDataBean embedMetaDataBean) {
        LOG.info("containsInheritPathList metaDataNumber:{}", metaDataNumber);
        Map<String, Object> metaDataMap = formMetaMap(metaDataNumber);
        // The match set is the comma-split InheritPath plus the entity's own EntityId; e.g.
        // InheritPath A,B with EntityId C matches logic entity B or C but not D. A missing
        // InheritPath or EntityId counts as empty text, which matches no logic entity.
        String[] inheritPath = Objects.toString(metaDataMap.get("InheritPath"), "").split(",");
        List<String> inheritPathList = new ArrayList<>(Arrays.asList(inheritPath));
        inheritPathList.add(Objects.toString(metaDataMap.get("EntityId"), ""));
        // On a match the entity id and number are written into the shared result bean as a side
        // effect.
        if (inheritPathList.contains(logicEntity)){
            embedMetaDataBean.setIsEmbedForm(true);
            embedMetaDataBean.setRefEntityId(metaDataMap.get("EntityId").toString());
            embedMetaDataBean.setRefEntityNumber(metaDataNumber);
            return true;
        }
        return false;
    }

    /**
     * 获取Items标准字段列表
     */
    private List<HashMap<String, Object>> itemsMetaDataList(String metaDataNumber) {
        Map<String, Object> formMetaMap = formMetaMap(metaDataNumber);
        Object itemsObject = formMetaMap.get("Items");
        // A missing or non-list Items value yields an empty list, so callers get no beans rather
        // than an error.
        if (!(itemsObject instanceof List)) {
            return Collections.emptyList();
        }
        return (List<HashMap<String, Object>>) itemsObject;
    }

    /**
     * 获取标准字段Map
     */
    private Map<String, Object> formMetaMap(String metaDataNumber) {
        Map<String, Object> metaDataMap = MetadataUtils.getDesignerMetadata(metaDataNumber);
        if (metaDataMap != null && metaDataMap.containsKey("formmeta")) {
            return (Map<String, Object>) metaDataMap.get("formmeta");
        }
        return Collections.emptyMap();
    }

}

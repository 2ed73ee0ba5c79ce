/*
 * Generates the PC layout form metadata for a person file model entity and passes its number on to
 * later steps. doOperate fills a MetadataGenParam with one form plugin, base settings taken from
 * the modelEntityNumber run parameter, and a list operation column that holds a modify button. It
 * then calls the generator service. On success the result is recorded on the operate result and
 * stored in the task context under mPCLayoutNumber and premRelateEntityNumber.
 * ErManFileEmbedOperateServiceImpl reads mPCLayoutNumber, so this step must run before it.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common.person;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FormPluginParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ListOperationColItemParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ListParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrec.business.domain.taskoperate.AbstractOperateService;
import kd.hdtc.hrec.business.domain.taskoperate.context.TaskRunContext;
import kd.hdtc.hrec.common.enums.MetadataTypeEnum;

/**
 * 人员档案PC端布局元数据生成
 */
public class ErManPCLayoutMetadataServiceImpl extends AbstractOperateService {

    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService = ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    /**
     * Form plugin class registered on the generated layout, enabled, with its class name as its
     * description.
     */
    private static final String PLUGIN = "kd.sdk.hr.hspm.formplugin.reform.manage.ERManFileCommonAttPlugin";

    private static final String SUFFIX_REFORM = "ly";

    private static final String BIZ_UNIT_ID = "4SSHIHKI0J/V";

    /**
     * Localized label for the modify button, resolved when the instance is created; it is
     * protected, so a subclass that overrides getListOperationColItemParamList can reuse it.
     */
    protected String MODIFY_OP_NAME =ResManager.loadKDString("修改", "PersonInfoMetadataNewServiceImpl_4", "hdtc-hrdbs-business", new Object[0]);


    @Override
    protected void doOperate() {
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        addFormPlugin(metadataGenParam);
        BaseParam baseParam = new BaseParam();
        metadataGenParam.setBaseParam(baseParam);
        String modelEntityNumber = getRunParamStrByKey("modelEntityNumber");
        // Every hrpi in the model number becomes hspm and _ly is appended, so hrpi_abc gives
        // hspm_abc_ly.
        baseParam.setMetadataNumber(modelEntityNumber.replace("hrpi", "hspm") + "_" + SUFFIX_REFORM);
        String metaEntityName = EntityMetadataCache.getDataEntityType(modelEntityNumber).getDisplayName().getLocaleValue();
        baseParam.setMetadataName(metaEntityName);
        // Both the parent id and the entity id point to the model entity's entity metadata.
        baseParam.setParentId(MetadataDao.getIdByNumber(modelEntityNumber, MetaCategory.Entity));
        baseParam.setRefEntityNumber("");
        baseParam.setBizUnitId(BIZ_UNIT_ID);
        baseParam.setType(MetadataGenTypeEnum.PC_LAYOUT_METADATA);
        // 表单
        baseParam.setModelType("BaseFormModel");
        baseParam.setAppId("hspm");
        baseParam.setEntityId(MetadataDao.getIdByNumber(modelEntityNumber, MetaCategory.Entity));

        // 添加列表操作
        ListParam listParam = new ListParam();
        listParam.setListOperationColItemParamList(getListOperationColItemParamList());
        metadataGenParam.setListParam(listParam);

        MetadataGenResult result = dynamicMetadataApplicationService.generate(metadataGenParam);
        // On failure the generator's throwable is wrapped in a business exception, and no context
        // values are set.
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"), new Object[0]);
        }

        getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(), result.getVersionNumber(), MetadataTypeEnum.METADATA);
        // The embed step reads this key to find the form to embed, and premRelateEntityNumber
        // receives the same number.
        TaskRunContext.get().addContextValue(Collections.singletonMap("mPCLayoutNumber", result.getEntityNumber()));
        TaskRunContext.get().addContextValue(Collections.singletonMap("premRelateEntityNumber", result.getEntityNumber()));
    }

    /**
     * 在列表操作列增加修改按钮
     * @return 列表操作列项参数
     */
    protected List<ListOperationColItemParam> getListOperationColItemParamList(){
        // Adds only the modify item; a subclass can override this method to add more column items.
        List<ListOperationColItemParam> listOperationColItemParamList = Lists.newArrayListWithExpectedSize(10);
        listOperationColItemParamList.add(structOperationColItem("modify", MODIFY_OP_NAME));
        return listOperationColItemParamList;
    }

    private ListOperationColItemParam structOperationColItem(String operationKey, String operationName) {
        ListOperationColItemParam listOperationColItemParam = new ListOperationColItemParam();
        // Places the item under the list grid's operation column, identified by the id gridview,
        // the key listoperationcolumnap and the type ListOperationColumnAp.
        listOperationColItemParam.setParentId("gridview");
        listOperationColItemParam.setParentKey("listoperationcolumnap");
        listOperationColItemParam.setParentType("ListOperationColumnAp");
        listOperationColItemParam.setOperationKey(operationKey);
        listOperationColItemParam.setOperationName(operationName);
        listOperationColItemParam.setType("OperationColItem");
        return listOperationColItemParam;
    }

    private void addFormPlugin(MetadataGenParam metadataGenParam) {
        List<FormPluginParam> formPluginParamList = Lists.newArrayListWithExpectedSize(10);
        // Loops over a one-element list, so exactly one enabled plugin entry is produced; more
        // class names in the list would add more entries.
        for (String plugin : Lists.newArrayList(PLUGIN)) {
            FormPluginParam formPluginParam = new FormPluginParam();
            formPluginParam.setClassName(plugin);
            formPluginParam.setDescription(plugin);
            formPluginParam.setEnable(Boolean.TRUE);
            formPluginParamList.add(formPluginParam);
        }
        metadataGenParam.setFormPluginParamList(formPluginParamList);
    }
}

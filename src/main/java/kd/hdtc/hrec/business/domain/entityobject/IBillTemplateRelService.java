/*
 * Contract for reading bill templates and their entry configuration: inheritable templates outside
 * a given exclusion list, one inheritable template by number, and the bill keys and numbers held
 * in entries.
 */
package kd.hdtc.hrec.business.domain.entityobject;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * @description 单据模板和模板分录配置服务接口
 */
public interface IBillTemplateRelService {

    /**
     * 获取可继承迁移的可用单据模板的id,name
     */
    DynamicObjectCollection queryInheritedBills(List<String> qfWithoutInheritBills);


    DynamicObjectCollection queryInheritedBill(String number);

    /**
     * @return DynamicObjectCollection
     * @description 获取分录中的单据key和number集合
     */
    DynamicObjectCollection queryBillEntityCol();
}

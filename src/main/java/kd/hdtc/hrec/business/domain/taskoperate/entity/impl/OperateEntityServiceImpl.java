/*
 * Serves hrec_operate records from the base service's cache, loading a fixed field set and
 * re-keying the records by operate number.
 */
package kd.hdtc.hrec.business.domain.taskoperate.entity.impl;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrec.business.domain.taskoperate.entity.IOperateEntityService;

public class OperateEntityServiceImpl extends AbstractBaseEntityService implements IOperateEntityService {
    private static final String ALL_FIELD = "number,operatetype,serviceclass,param,mappingrule,scenetype,allowrollback,existrule";

    public OperateEntityServiceImpl(){
        super("hrec_operate");
    }

    @Override
    public Map<String, DynamicObject> getAllOpDynamicObjectMap() {
        // The cached map's keys are discarded and each record is re-keyed by its number field.
        // With duplicate numbers the first record the stream reaches keeps the slot, e.g. two
        // records numbered OP1 leave only the earlier one.
        Map<Object, DynamicObject> operateMap = getMapFromCache(ALL_FIELD, null);
        return operateMap.entrySet()
                .stream()
                .map(entry -> entry.getValue())
                .collect(Collectors.toMap(dy -> dy.getString("number"), Function.identity(), (o1, o2) -> o1));
    }
}

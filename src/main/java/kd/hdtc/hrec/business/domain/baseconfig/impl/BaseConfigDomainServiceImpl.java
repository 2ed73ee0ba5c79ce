/*
 * Reads base configuration rows, matching their number field against the key and returning their
 * value field. Single lookups return an empty string when nothing matches, batch lookups return a
 * map that holds only the keys found, and set lookups split one stored value with a regular
 * expression.
 */
package kd.hdtc.hrec.business.domain.baseconfig.impl;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrec.business.domain.baseconfig.entity.IBaseConfigEntityService;

/**
 * description: 基础配置领域服务
 *
 */
public class BaseConfigDomainServiceImpl implements IBaseConfigDomainService {

    /**
     * Obtained once for each instance from the module's ServiceFactory.
     */
    private final IBaseConfigEntityService baseConfigEntityService = ServiceFactory.getService(IBaseConfigEntityService.class);
    /**
     * Only the number and value fields are loaded.
     */
    private static final String SELECT_PROPERTIES = "number,value";


    /**
     * 根据编码查询val
     *
     * @param key 配置key
     * @return value
     */
    @Override
    public String getValueByKey(String key) {
        // A blank key and a missing row both yield an empty string, so callers cannot tell them
        // apart.
        if (StringUtils.isEmpty(key)) {
            return "";
        }
        // 从DB查询数据
        final DynamicObject result = baseConfigEntityService.queryOne(SELECT_PROPERTIES
                , new QFilter("number", "=", key).toArray());
        if (ObjectUtils.isEmpty(result)) {
            return "";
        }
        return result.getString("value");
    }

    /**
     * 根据key 批量获取value值
     *
     * @param keyList 查询key集合
     * @return 返回多key 值集合(若基础配置存在对应key没有key值，则不会保存，则获取不到结构内)
     */
    @Override
    public Map<String, String> getValueByKeyList(List<String> keyList) {
        // Each empty case returns a new mutable map, never a shared instance.
        if (CollectionUtils.isEmpty(keyList)) {
            return new HashMap<>();
        }
        // 从DB查询数据
        DynamicObject[] result = baseConfigEntityService.query(SELECT_PROPERTIES
                , new QFilter("number", "in", keyList).toArray());
        // Keys with no row are simply absent from the map. If two rows share a number, the first
        // one met is kept.
        if (ObjectUtils.isEmpty(result)) {
            return new HashMap<>();
        }
        // 返回值处理
        return Arrays.stream(result)
                .collect(Collectors.toMap(
                        config -> config.getString("number"),
                        config -> config.getString("value"),
                        (k1, k2) -> k1
                        ));

    }

    @Override
    public Set<String> getValueSetByKey(String valueKey, String regex) {
        // A blank key or a blank regex gives a new empty set, and nothing is queried.
        if (StringUtils.isEmpty(valueKey) || StringUtils.isEmpty(regex)) {
            return new HashSet<>();
        }

        final String valueSetStr = getValueByKey(valueKey);
        // The linked set keeps the split order and drops repeats, so "a,b,a" split by "," gives
        // [a, b]. Because regex is a regular expression, characters such as "|" must be escaped,
        // and String.split drops trailing empty items.
        Set<String> valueSet = Sets.newLinkedHashSetWithExpectedSize(16);
        if (StringUtils.isNotEmpty(valueSetStr)) {
            String[] values = valueSetStr.split(regex);
            valueSet.addAll(Arrays.asList(values));
        }

        return valueSet;
    }
}

/*
 * Reads configuration values by key: one at a time, in batches as a key-to-value map, or as a set
 * of items split from one stored value.
 */
package kd.hdtc.hrec.business.domain.baseconfig;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * description: 基础配置领域服务
 *
 */
public interface IBaseConfigDomainService {
    /**
     * 根据编码查询val
     *
     * @param key 配置key
     * @return value
     */
    String getValueByKey(String key);

    /**
     * 根据key 批量获取value值
     *
     * @param keyList 查询key集合
     * @return 返回多key 值集合(若基础配置存在对应key没有key值，则不会保存，则获取不到结构内)
     */
    Map<String, String> getValueByKeyList(List<String> keyList);

    /**
     * Splits the value stored under valueKey with the regular expression regex and returns the
     * resulting items.
     */
    Set<String> getValueSetByKey(String valueKey, String regex);
}

/*
 * Turns each source code into a map of generated codes. The main code sits under
 * CURRENT_ENTITY_NUMBER_FUNC_COIN, and any extra codes sit under their own keys.
 */
package kd.hdtc.hrec.business.domain.baseconfig;

import java.util.Map;
import java.util.Set;

/**
 * description:编码生成领域服务
 * 根据source编码生成不同的编码，不同编码的区别为编码前缀不同
 *
 */
public interface INumberGenerateDomainService {

    /**
     * Inner-map key for the main generated code; an extra function registered under this same key
     * would overwrite it.
     */
    String CURRENT_ENTITY_NUMBER_FUNC_COIN = "current_entity_number_func";

    /**
     * 根据原编码生成业务编码
     *
     * @param sourceNumbers 原始编码dyn.number
     * @return key: Map<key,String> value ： string->编码
     */
    Map<String, Map<String, String>> generateMulBySourceNumber(Set<String> sourceNumbers);

    /**
     * 根据原编码生成业务编码
     *
     * @param sourceNumbers 原始编码dyn.number
     * @param params        扩展参数
     * @return key: Map<key,String> value ： string->编码
     */
    Map<String, Map<String, String>> generateMulBySourceNumber(Set<String> sourceNumbers, Map<String, Object> params);
}

/*
 * Generates codes through a template that subclasses adjust with the protected hooks. For each
 * source code, the optional main function runs first, then the ISV prefix is added, then the
 * result is shortened by SplitNumberUtil to getLargestLength. The outcome is stored as the main
 * code, and each extra function is then applied to that final main code. currentIsv and
 * isKingdeeISV are instance fields that each generate call overwrites before addIsvPrefix reads
 * them, so concurrent calls on one instance share them.
 */
package kd.hdtc.hrec.business.domain.baseconfig.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrec.business.common.util.SplitNumberUtil;
import kd.hdtc.hrec.business.domain.baseconfig.INumberGenerateDomainService;

/**
 * description:编码生成领域服务
 * 根据source编码生成不同的编码，不同编码的区别为编码前缀不同
 *
 */
public class NumberGenerateDomainServiceImpl implements INumberGenerateDomainService {

    /**
     * Default budget for the shortened main code.
     */
    private final static int LARGEST_LENGTH = 20;

    /**
     * Holds a usable value only after a generate call has set it from ISVServiceHelper.
     */
    private boolean isKingdeeISV = true;

    private String currentIsv;

    /**
     * 根据原编码生成业务编码
     *
     * @param sourceNumbers 原始编码dyn.number
     * @return key: Map<each,String> value ： string->编码
     */
    @Override
    public Map<String, Map<String, String>> generateMulBySourceNumber(Set<String> sourceNumbers) {
        // Empty or null input gives null rather than an empty map.
        if (CollectionUtils.isEmpty(sourceNumbers)) {
            return null;
        }
        Map<String, Map<String, String>> result = new HashMap<>(sourceNumbers.size());
        // Both fields must be set before the loop, because addIsvPrefix reads them for every code.
        currentIsv = ISVServiceHelper.getISVInfo().getId();
        isKingdeeISV = ISVServiceHelper.isKingdeeISV();
        for (String sourceNumber : sourceNumbers) {
            Map<String, String> numberMap = new HashMap<>(4);
            String number = sourceNumber;
            // 获取主需计函数
            Function<String, String> mainFunc = getMainFunc();
            // The main function hook is fetched again for each source code. With no hook, the
            // source code passes through unchanged.
            if (mainFunc != null) {
                number = mainFunc.apply(number);
            }
            // ISV 隔离生成编码
            number = addIsvPrefix(number);

            // 长度特殊处理
            number = dealLargeNumber(number);

            // 主编码放入Map中
            numberMap.put(CURRENT_ENTITY_NUMBER_FUNC_COIN, number);

            // 获取多配计函数，若存在则放入Map中
            Map<String, Function<String, String>> mulFunc = getMulFunc();
            // Extra functions receive the prefixed and shortened main code, not the source code,
            // and null functions are skipped.
            if (CollectionUtils.isNotEmpty(mulFunc)) {
                for (Map.Entry<String, Function<String, String>> funcEntry : mulFunc.entrySet()) {
                    if (funcEntry.getValue() != null) {
                        numberMap.put(funcEntry.getKey(), funcEntry.getValue().apply(number));
                    }
                }
            }
            // Outer keys are the original source codes, so each one appears only once.
            result.put(sourceNumber, numberMap);
        }

        return result;
    }

    @Override
    public Map<String, Map<String, String>> generateMulBySourceNumber(Set<String> sourceNumbers, Map<String, Object> params) {
        // Follows the same steps as the overload without params, except that the extra functions
        // come from getMulFunc(params).
        if (CollectionUtils.isEmpty(sourceNumbers)) {
            return null;
        }
        Map<String, Map<String, String>> result = new HashMap<>(sourceNumbers.size());
        currentIsv = ISVServiceHelper.getISVInfo().getId();
        isKingdeeISV = ISVServiceHelper.isKingdeeISV();
        for (String sourceNumber : sourceNumbers) {
            String number = sourceNumber;
            Map<String, String> numberMap = new HashMap<>(4);
            // 获取主需计函数
            Function<String, String> mainFunc = getMainFunc();
            if (mainFunc != null) {
                number = mainFunc.apply(sourceNumber);
            }
            // ISV 隔离生成编码
            number = addIsvPrefix(number);
            // 长度特殊处理
            number = dealLargeNumber(number);
            // 主编码放入Map中
            numberMap.put(CURRENT_ENTITY_NUMBER_FUNC_COIN, number);
            // 获取多配计函数，若存在则放入Map中
            Map<String, Function<String, String>> mulFunc = getMulFunc(params);
            // Null functions are skipped, and a function keyed CURRENT_ENTITY_NUMBER_FUNC_COIN
            // would replace the main code.
            if (CollectionUtils.isNotEmpty(mulFunc)) {
                for (Map.Entry<String, Function<String, String>> funcEntry : mulFunc.entrySet()) {
                    if (funcEntry.getValue() == null) {
                        continue;
                    }
                    numberMap.put(funcEntry.getKey(), funcEntry.getValue().apply(number));
                }
            }
            result.put(sourceNumber, numberMap);
        }
        return result;
    }

    /**
     * Hook for transforming the source code; the default null means no change.
     */
    protected Function<String, String> getMainFunc() {
        return null;
    }

    /**
     * Hook for extra codes in the overload without params; the default null adds none.
     */
    protected Map<String, Function<String, String>> getMulFunc() {
        return null;
    }

    /**
     * Subclasses can override this to change the shortening budget used by dealLargeNumber.
     */
    protected int getLargestLength() {
        return LARGEST_LENGTH;
    }

    /**
     * Hook for extra codes that can depend on params; the default null adds none.
     */
    protected Map<String, Function<String, String>> getMulFunc(Map<String, Object> params) {
        return null;
    }

    private String addIsvPrefix(String number) {
        // The code is left unchanged for Kingdee ISVs, for empty codes, or when it already starts
        // with the ISV id and an underscore, so ISV "ab" turns "abc_x" into "ab_abc_x".
        // Otherwise, ISV "xy" turns "hr_emp" into "xy_hr_emp".
        if (isKingdeeISV || StringUtils.isEmpty(number) || number.startsWith(currentIsv + '_')) {
            return number;
        } else {
            return currentIsv + '_' + number;
        }
    }

    /**
     * Empty codes are returned as is. Otherwise, a code longer than the budget is cut so that its
     * total length equals the budget, for example 20 characters by default.
     */
    public String dealLargeNumber(String number) {
        int largestLength = getLargestLength();
        if (StringUtils.isEmpty(number)) {
            return number;
        }
        return SplitNumberUtil.getSplitNumber(number, largestLength);
    }


}

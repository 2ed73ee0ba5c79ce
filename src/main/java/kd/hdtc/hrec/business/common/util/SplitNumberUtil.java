/*
 * Shortens codes to a length budget while keeping their ISV and application prefixes, a head and a
 * tail, and builds container numbers capped at 25 characters. getSplitNumber strips at most one
 * ISV prefix and one application prefix and charges each against the budget. It then keeps half of
 * the remaining budget from the front and the rest minus one from the end, and appends one check
 * digit. Application numbers come from BizAppService and are cached per thread.
 */
package kd.hdtc.hrec.business.common.util;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.devportal.api.BizAppService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 拆分字符串编码各部分，保留开头及结尾信息，长度由具体服务类调用时传参
 */
public class SplitNumberUtil {

    /**
     * The cache lasts for the whole life of the thread and is never cleared here. An empty result
     * is not stored, so the service is queried again on the next call.
     */
    private static final ThreadLocal<Set<String>> NUMBER_LIST_THREAD_LOCAL
            = ThreadLocal.withInitial(() -> new HashSet<>(16));

    private static final int NUMBER_MAX_LENGTH = 25;

    private static final int HASH_SUFFIX_LENGTH = 3;

    /**
     * 获取拆分后的编码，编码长度指定
     *
     * @param number           编码
     * @param maxLength 最大保留长度
     * @return 拆分后的编码
     */
    public static String getSplitNumber(String number, int maxLength) {
        // Null or empty codes, and codes that already fit the budget, are returned unchanged.
        if (StringUtils.isEmpty(number) || number.length() <= maxLength) {
            return number;
        }
        String isv = ISVServiceHelper.getISVInfo().getId();
        String isvPrefix = isv + "_";
        StringBuilder sb = new StringBuilder();
        StringBuilder dealStr = new StringBuilder(number);
        // The lowercase copy is used only for the ISV prefix test. The output is built from
        // dealStr, which keeps the original case.
        number = number.toLowerCase(Locale.ROOT);
        if (number.startsWith(isvPrefix)) {
            sb.append(isvPrefix);
            dealStr.delete(0, isvPrefix.length());
            maxLength = maxLength - isvPrefix.length();
        }
        Set<String> appNumbers = getAppNumbers();
        if (CollectionUtils.isNotEmpty(appNumbers)) {
            // Only the first application prefix that matches in the set's iteration order is kept.
            // This test compares against the original-case text.
            for (String appNumber : appNumbers) {
                String appStartStr = appNumber + "_";
                if (dealStr.indexOf(appStartStr) != 0) {
                    continue;
                }
                sb.append(appStartStr);
                dealStr.delete(0, appStartStr.length());
                maxLength = maxLength - appStartStr.length();
                break;
            }
        }

        // The parts always total the original budget: prefixes, then headLength characters, then
        // tailLength characters, then one digit. For example, with a budget of 20 and a
        // 30-character code with no prefixes, headLength is 10 and tailLength is 9, giving 10 + 9 + 1 =
        // 20 characters.
        int headLength = maxLength / 2;
        int tailLength = maxLength - headLength - 1;

        sb.append(dealStr.substring(0, headLength));
        sb.append(dealStr.substring(dealStr.length() - tailLength, dealStr.length()));
        // The appended digit is the length of the stripped remainder modulo 10, for example 0 for
        // 30 characters. This tells apart some codes that share the same head and tail.
        sb.append(dealStr.length() % 10);
        return sb.toString();
    }

    /**
     * Returns the per-thread set of application numbers and loads it on the first non-empty fetch.
     * It may return an empty set, which makes the caller skip prefix matching.
     */
    private static Set<String> getAppNumbers() {
        Set<String> appNumbers = NUMBER_LIST_THREAD_LOCAL.get();
        if (CollectionUtils.isNotEmpty(appNumbers)) {
            return appNumbers;
        }
        BizAppService bizAppService = ServiceFactory.getService(BizAppService.class);
        DynamicObjectCollection appInfoList = bizAppService.getAllBizApps();
        if (CollectionUtils.isNotEmpty(appInfoList)) {
            appNumbers = appInfoList.stream().map(info -> info.getString("number")).collect(Collectors.toSet());
            NUMBER_LIST_THREAD_LOCAL.set(appNumbers);
        }
        return appNumbers;
    }

    /**
     * 构建容器编码，截取成25位
     * @param prefix 实体编码前缀
     * @param suffix 任务号
     * @return 截取后的编码
     */
    public static String buildContainerNumber(String prefix, String suffix) {
        final String fullNumber = prefix + '_' + suffix;

        // 如果总长度在限制内，直接返回完整编码
        if (fullNumber.length() <= NUMBER_MAX_LENGTH) {
            return fullNumber;
        }

        // 计算可用于后缀的长度
        int prefixLen = prefix.length() + 1; // +1 for underscore
        // For example, prefix "abc" with a 30-character suffix gives prefixLen 4 and availableLen
        // 25 - 4 - 3 = 18, so the result is 3 + 1 + 18 + 3 = 25 characters. The prefix must be at
        // most 21 characters, or availableLen becomes negative and substring throws. Masking with
        // 0xFFF keeps the hash between 0 and 4095, so %03x always yields exactly three hex digits.
        int availableLen = NUMBER_MAX_LENGTH - prefixLen - HASH_SUFFIX_LENGTH;

        // 生成三位16进制哈希值
        String hashSuffix = String.format("%03x", suffix.hashCode() & 0xFFF);

        // 组合结果：前缀 + 下划线 + 截取的后缀部分 + 三位哈希
        return prefix + '_' + suffix.substring(0, availableLen) + hashSuffix;
    }
}

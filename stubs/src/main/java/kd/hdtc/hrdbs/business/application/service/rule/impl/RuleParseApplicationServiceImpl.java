// Replacement of the shared HR module: evaluates the small mapping-rule form on run-parameter JSON.
package kd.hdtc.hrdbs.business.application.service.rule.impl;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hdtc.hrdbs.business.application.service.rule.IRuleParseApplicationService;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;

public class RuleParseApplicationServiceImpl implements IRuleParseApplicationService {

    @Override
    public boolean match(String runParamJson, String rule) {
        if (rule == null || rule.trim().isEmpty()) {
            return true;
        }
        Map<String, Object> params = runParamJson == null || runParamJson.trim().isEmpty()
                ? new JSONObject() : JSON.parseObject(runParamJson);
        Parser p = new Parser(rule, params);
        boolean result = p.or();
        p.skipSpace();
        if (p.pos < rule.length()) {
            throw p.error();
        }
        return result;
    }

    private static final class Parser {
        private final String text;
        private final Map<String, Object> params;
        private int pos;

        Parser(String text, Map<String, Object> params) {
            this.text = text;
            this.params = params;
        }

        boolean or() {
            boolean v = and();
            while (take("||")) {
                boolean r = and();
                v = v || r;
            }
            return v;
        }

        boolean and() {
            boolean v = term();
            while (take("&&")) {
                boolean r = term();
                v = v && r;
            }
            return v;
        }

        boolean term() {
            if (take("(")) {
                boolean v = or();
                if (!take(")")) {
                    throw error();
                }
                return v;
            }
            if (take("!") && !text.startsWith("=", pos)) {
                return !term();
            }
            String key = word();
            Object value = lookup(key);
            if (take("==")) {
                return textOf(value).equals(literal());
            }
            if (take("!=")) {
                return !textOf(value).equals(literal());
            }
            return truthy(value);
        }

        String literal() {
            skipSpace();
            if (pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'')) {
                char q = text.charAt(pos);
                int end = text.indexOf(q, pos + 1);
                if (end < 0) {
                    throw error();
                }
                String s = text.substring(pos + 1, end);
                pos = end + 1;
                return s;
            }
            return word();
        }

        String word() {
            skipSpace();
            int start = pos;
            while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))
                    && "()&|!=".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            if (start == pos) {
                throw error();
            }
            return text.substring(start, pos);
        }

        boolean take(String token) {
            skipSpace();
            if (text.startsWith(token, pos)) {
                pos += token.length();
                return true;
            }
            return false;
        }

        void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        @SuppressWarnings("unchecked")
        Object lookup(String key) {
            if (params.containsKey(key)) {
                return params.get(key);
            }
            Object cur = params;
            for (String part : key.split("\\.")) {
                if (!(cur instanceof Map)) {
                    return null;
                }
                cur = ((Map<String, Object>) cur).get(part);
            }
            return cur;
        }

        HRDBSBizException error() {
            return new HRDBSBizException("invalid mapping rule at " + pos + ": " + text);
        }
    }

    private static String textOf(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof Map || v instanceof Collection) {
            return JSON.toJSONString(v);
        }
        return v.toString();
    }

    private static boolean truthy(Object v) {
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        if (v instanceof Map) {
            return !((Map<?, ?>) v).isEmpty();
        }
        if (v instanceof Collection) {
            return !((Collection<?>) v).isEmpty();
        }
        String s = v.toString().trim();
        return !s.isEmpty() && !"false".equalsIgnoreCase(s) && !"0".equals(s);
    }
}

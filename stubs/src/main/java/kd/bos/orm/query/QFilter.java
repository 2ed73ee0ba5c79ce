// Stand-in of the host platform: a query condition evaluated on stored rows (dotted paths, and/or, order-by).
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * Rows are tested in memory here through test and testAll, whereas the platform's QFilter is
 * turned into SQL and evaluated by the database.
 */
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"and", filter});
        }
        return this;
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"or", filter});
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** This condition, then its and/or parts from left to right. */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (Object[] nest : nests) {
            QFilter f = (QFilter) nest[1];
            result = "and".equals(nest[0]) ? result && f.test(row) : result || f.test(row);
        }
        return result;
    }

    /** True when every non-null filter holds (null or empty array = every row). */
    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testOwn(DynamicObject row) {
        List<Object> found = row.getPathValues(property);
        if (found.isEmpty()) {
            found.add(null);
        }
        // A missing path counts as one null value, and a negative operator holds when the positive
        // check fails, so null != "x" is true here, unlike SQL, where any comparison with NULL is
        // unknown.
        boolean negative = cp.startsWith("not") || "!=".equals(cp) || "<>".equals(cp) || "is not null".equals(cp);
        for (Object v : found) {
            boolean m = matchOne(v);
            if (negative != m) {
                return true;
            }
        }
        return false;
    }

    /** For negative operators this answers the positive question (is it equal / in / like / null). */
    private boolean matchOne(Object v) {
        switch (cp) {
            case "=":
            case "==":
            case "!=":
            case "<>":
                return same(v, value);
            case "in":
            case "not in":
                for (Object o : toList(value)) {
                    if (same(v, o)) {
                        return true;
                    }
                }
                return false;
            case "like":
            case "not like":
            // ftlike, the platform's full-text match, is treated here as a plain LIKE pattern, and
            // the regex match is case-sensitive whatever the database collation would do.
            case "ftlike":
                return v != null && value != null && like(str(v), str(value));
            case "is null":
            case "is not null":
                return v == null || "".equals(str(v));
            case ">":
                return v != null && compare(v, value) > 0;
            case ">=":
                return v != null && compare(v, value) >= 0;
            case "<":
                return v != null && compare(v, value) < 0;
            case "<=":
                return v != null && compare(v, value) <= 0;
            default:
                throw new IllegalArgumentException("unsupported operator: " + cp);
        }
    }

    static List<Object> toList(Object value) {
        List<Object> out = new ArrayList<>();
        if (value instanceof Collection) {
            out.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                out.add(Array.get(value, i));
            }
        } else {
            out.add(value);
        }
        return out;
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        return v;
    }

    private static String str(Object v) {
        v = plain(v);
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).stripTrailingZeros().toPlainString();
        }
        return v.toString();
    }

    private static BigDecimal num(Object v) {
        v = plain(v);
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Equality as a database would see it: ids by value, null as "" / 0 / false. */
    static boolean same(Object stored, Object wanted) {
        // Unlike SQL, a null here matches "", 0 and false, and "= null" matches null values; for
        // example same(null, 0) compares num(null), which is zero, with 0 and holds.
        Object a = plain(stored);
        Object b = plain(wanted);
        if (b instanceof Boolean || a instanceof Boolean) {
            return DynamicObject.toBoolean(a) == DynamicObject.toBoolean(b);
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = DynamicObject.toDate(a);
            Date db = DynamicObject.toDate(b);
            return da == null ? db == null : db != null && da.getTime() == db.getTime();
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal na = num(a);
            BigDecimal nb = num(b);
            if (na != null && nb != null) {
                return na.compareTo(nb) == 0;
            }
        }
        String sa = a == null ? "" : str(a);
        String sb = b == null ? "" : str(b);
        return sa.equals(sb);
    }

    /** Order of two values: numbers, dates, booleans by value, else text; null first. */
    public static int compare(Object x, Object y) {
        Object a = plain(x);
        Object b = plain(y);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            return DynamicObject.toDate(a).compareTo(DynamicObject.toDate(b));
        }
        if (a instanceof Number || b instanceof Number || a instanceof Boolean) {
            BigDecimal na = num(a);
            BigDecimal nb = num(b);
            if (na != null && nb != null) {
                return na.compareTo(nb);
            }
        }
        return str(a).compareTo(str(b));
    }

    private static boolean like(String text, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                re.append(".*");
            } else if (c == '_') {
                re.append('.');
            } else {
                re.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    /** Sorts rows in place by an order-by text such as "index", "seq desc" or "a asc, b desc" (stable). */
    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String field = words[0];
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<DynamicObject> c = (r1, r2) -> compare(r1.get(field), r2.get(field));
            if (desc) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        if (cmp != null) {
            rows.sort(cmp);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(property).append(' ').append(cp).append(' ')
                .append(value != null && value.getClass().isArray() ? toList(value) : value);
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return sb.append(')').toString();
    }
}

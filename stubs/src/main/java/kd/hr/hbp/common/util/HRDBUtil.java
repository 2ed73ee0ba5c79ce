// Stand-in of the host platform: SQL queries, answered from the in-memory store for the SQL the code gives.
package kd.hr.hbp.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public final class HRDBUtil {
    private static final String BIZAPP_ID_BY_NUMBER = "select fid from t_meta_bizapp where fnumber=?";

    private HRDBUtil() {
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        String s = sql == null ? "" : sql.trim().replaceAll("\\s+", " ").toLowerCase();
        // Only this one statement is answered, from the Store; the platform helper runs any SQL on
        // the route's database.
        if (!BIZAPP_ID_BY_NUMBER.equals(s)) {
            throw new UnsupportedOperationException("SQL not known to the stand-in: " + sql);
        }
        List<Row> rows = new ArrayList<>();
        QFilter f = new QFilter("number", "=", params == null || params.length == 0 ? null : params[0]);
        for (DynamicObject app : Store.load("bos_devportal_bizapp", "id", f.toArray(), null)) {
            Map<String, Object> values = new LinkedHashMap<>();
            values.put("fid", app.getPkValue());
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }
}

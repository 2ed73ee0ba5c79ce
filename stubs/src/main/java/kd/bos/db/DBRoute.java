// Stand-in of the host platform: names of the databases (one store here).
package kd.bos.db;

public class DBRoute {
    public static final DBRoute meta = new DBRoute("meta");

    public DBRoute(String name) {
    }
}

// Stand-in of the host platform: a closable iterator of query rows.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterator<Row>, Iterable<Row>, AutoCloseable {
    private final Iterator<Row> it;

    public DataSet(List<Row> rows) {
        this.it = rows.iterator();
    }

    @Override
    public boolean hasNext() {
        return it.hasNext();
    }

    @Override
    public Row next() {
        return it.next();
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /**
     * Empty in this stub; the platform's close releases the query's resources.
     */
    @Override
    public void close() {
    }
}

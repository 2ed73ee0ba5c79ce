// Stand-in of the host platform: a transaction handle; rollback undoes the writes made while it was innermost.
package kd.bos.db.tx;

import java.util.ArrayList;
import java.util.List;

public class TXHandle implements AutoCloseable {
    private final List<Runnable> undo = new ArrayList<>();
    private boolean rollback;
    private boolean closed;
    private final TXHandle outer;

    TXHandle(TXHandle outer) {
        this.outer = outer;
    }

    /** Called by the store: how to take back one write made under this handle. */
    public void addUndo(Runnable r) {
        undo.add(r);
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.remove(this);
        if (rollback) {
            for (int i = undo.size() - 1; i >= 0; i--) {
                undo.get(i).run();
            }
        } else if (outer != null) {
            outer.undo.addAll(undo);
        }
        undo.clear();
    }
}

// Stand-in of the host platform: transactions per thread; each requiresNew handle commits or rolls back on its own.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public final class TX {
    private static final ThreadLocal<Deque<TXHandle>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    private TX() {
    }

    public static TXHandle requiresNew() {
        TXHandle h = new TXHandle(null);
        STACK.get().push(h);
        return h;
    }

    /** Joins the open transaction: on commit its writes become the outer handle's to undo. */
    public static TXHandle required() {
        TXHandle h = new TXHandle(current());
        STACK.get().push(h);
        return h;
    }

    /** The innermost open handle of this thread, or null. */
    public static TXHandle current() {
        return STACK.get().peek();
    }

    static void remove(TXHandle h) {
        STACK.get().remove(h);
    }
}

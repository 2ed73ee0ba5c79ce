// Stand-in of the host platform: a logger printing to standard error with {} filled.
package kd.bos.logging;

import java.io.PrintStream;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String msg, Object... args) {
        print("INFO", msg, args);
    }

    public void warn(String msg, Object... args) {
        print("WARN", msg, args);
    }

    public void error(String msg, Object... args) {
        print("ERROR", msg, args);
    }

    public void error(Throwable t) {
        print("ERROR", String.valueOf(t), new Object[] {t});
    }

    private void print(String level, String msg, Object[] args) {
        StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(" - ");
        int used = 0;
        String m = msg == null ? "null" : msg;
        int from = 0;
        int at;
        while ((at = m.indexOf("{}", from)) >= 0 && args != null && used < args.length) {
            sb.append(m, from, at).append(args[used++]);
            from = at + 2;
        }
        sb.append(m.substring(from));
        // Every level goes straight to standard error with no level filtering, unlike the platform
        // logger, which writes through its configured logging setup.
        PrintStream err = System.err;
        err.println(sb);
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable && used < args.length) {
            ((Throwable) args[args.length - 1]).printStackTrace(err);
        }
    }
}

// Stand-in of the host platform: unique id generator.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public final class ID {
    /**
     * Ids here count up from the start time in milliseconds times 1000 and are unique only within
     * one JVM run, unlike the platform's generator.
     */
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() * 1000L);

    private ID() {
    }

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }

    public static String genStringId() {
        return Long.toString(genLongId(), 36).toUpperCase();
    }
}

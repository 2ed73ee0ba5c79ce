// Stand-in of the host platform: makes objects from class names (new instances and singletons).
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public final class TypesContainer {
    private static final Map<String, Object> SINGLETONS = new HashMap<>();

    private TypesContainer() {
    }

    private static Class<?> getOrRegister(String className) {
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            return Class.forName(className, true, cl != null ? cl : TypesContainer.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("class not found: " + className, e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T createInstance(String className) {
        try {
            java.lang.reflect.Constructor<?> c = getOrRegister(className).getDeclaredConstructor();
            c.setAccessible(true);
            return (T) c.newInstance();
        } catch (ReflectiveOperationException e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException("cannot create " + className, cause);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getOrRegisterSingletonInstance(String className) {
        synchronized (SINGLETONS) {
            Object o = SINGLETONS.get(className);
            if (o == null) {
                o = createInstance(className);
                SINGLETONS.put(className, o);
            }
            return (T) o;
        }
    }
}

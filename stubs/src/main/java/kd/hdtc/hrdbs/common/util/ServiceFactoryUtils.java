// Replacement of the shared HR module: finds service implementations by scanning packages on the classpath.
package kd.hdtc.hrdbs.common.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class ServiceFactoryUtils {
    private ServiceFactoryUtils() {
    }

    /**
     * For each package key and its ".impl" subpackage: every concrete class there is read (not
     * instantiated) and the simple name of each interface it implements that is declared in one of
     * those packages, or that it names itself, is mapped to the class name. First class (by name) wins.
     */
    public static Map<String, String> getServiceInfo(Map<String, String> packages) {
        Set<String> scanned = new LinkedHashSet<>();
        for (String p : packages.keySet()) {
            scanned.add(p);
            scanned.add(p + ".impl");
        }
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = ServiceFactoryUtils.class.getClassLoader();
        }
        Set<String> classNames = new TreeSet<>();
        for (String p : scanned) {
            classNames.addAll(classesIn(cl, p));
        }
        Map<String, String> out = new HashMap<>();
        for (String name : classNames) {
            Class<?> c;
            try {
                c = Class.forName(name, false, cl);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            if (c.isInterface() || Modifier.isAbstract(c.getModifiers())) {
                continue;
            }
            Set<Class<?>> direct = new HashSet<>();
            Collections.addAll(direct, c.getInterfaces());
            for (Class<?> i : allInterfaces(c)) {
                String pkg = i.getPackage() == null ? "" : i.getPackage().getName();
                if (scanned.contains(pkg) || direct.contains(i)) {
                    out.putIfAbsent(i.getSimpleName(), name);
                }
            }
        }
        return out;
    }

    private static Set<Class<?>> allInterfaces(Class<?> c) {
        Set<Class<?>> out = new LinkedHashSet<>();
        List<Class<?>> todo = new ArrayList<>();
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            Collections.addAll(todo, k.getInterfaces());
        }
        while (!todo.isEmpty()) {
            Class<?> i = todo.remove(0);
            if (out.add(i)) {
                Collections.addAll(todo, i.getInterfaces());
            }
        }
        return out;
    }

    /** Top-level class names directly in a package, from directories and jars. */
    private static Set<String> classesIn(ClassLoader cl, String pkg) {
        Set<String> out = new TreeSet<>();
        String path = pkg.replace('.', '/');
        try {
            Enumeration<URL> urls = cl.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(URLDecoder.decode(url.getFile(), "UTF-8")).listFiles();
                    for (File f : files == null ? new File[0] : files) {
                        addClass(out, pkg, f.getName());
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String e = entries.nextElement().getName();
                        if (e.startsWith(path + "/") && e.indexOf('/', path.length() + 1) < 0) {
                            addClass(out, pkg, e.substring(path.length() + 1));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot scan package " + pkg, e);
        }
        return out;
    }

    private static void addClass(Set<String> out, String pkg, String file) {
        if (file.endsWith(".class") && file.indexOf('$') < 0 && !"package-info.class".equals(file)) {
            out.add(pkg + "." + file.substring(0, file.length() - ".class".length()));
        }
    }
}

/*
 * Finds service implementations by simple class name and wraps them in cglib proxies that send
 * every call through ExceptionInterceptor. On the first lookup, SERVICE_MAP is filled once from
 * the packages listed in SCAN_PACKAGE_MAP. getService(Class) proxies a TypesContainer singleton
 * and createInstance proxies a new instance; both depend on getServiceName to turn the simple name
 * into an implementation class name.
 */
package kd.hdtc.hrec.business.common;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.ServiceFactoryUtils;
import kd.hdtc.hrec.business.common.interceptor.ExceptionInterceptor;

import net.sf.cglib.proxy.Enhancer;

/**
 * Description 服务工厂
 */
public class ServiceFactory {
    private static final Log LOG = LogFactory.getLog(ServiceFactory.class);
    private static final boolean USE_PROXY = true;
    private static final Map<String, String> SERVICE_MAP = new HashMap<>();
    /**
     * Read outside the lock by initServiceMap; being volatile, a thread that sees true also sees
     * the map entries written before the flag was set.
     */
    private static volatile boolean inited = false;
    /**
     * The keys are the package names passed to ServiceFactoryUtils.getServiceInfo when SERVICE_MAP
     * is filled.
     */
    private static final Map<String, String> SCAN_PACKAGE_MAP = ImmutableMap.<String,String>builder()
            .put("kd.hdtc.hrec.business.domain.taskoperate","")
            .put("kd.hdtc.hrec.business.domain.taskoperate.entity","")
            .put("kd.hdtc.hrec.business.domain.entityobject","")
            .put("kd.hdtc.hrec.business.domain.entityobject.entity","")
            .put("kd.hdtc.hrec.business.domain.baseconfig","")
            .put("kd.hdtc.hrec.business.domain.baseconfig.entity","")
            .put("kd.hdtc.hrec.business.domain.extcase","")
            .put("kd.hdtc.hrec.business.domain.extcase.entity","")
            .put("kd.hdtc.hrec.business.external.entity","")
            .put("kd.hdtc.hrec.business.external","")
            .put("kd.hdtc.hrec.business.domain.menurelcfg.entity","")
            .put("kd.hdtc.hrec.business.domain","")
            .build();

    /**
     * 初始化服务映射表
     */
    private static void initServiceMap() {
        // This unlocked check keeps lookups off the lock once the map is filled.
        if (!inited) {
            synchronized (ServiceFactory.class) {
                // Checked again under the lock so two threads racing past the first check fill the
                // map only once.
                if (!inited) {
                    SERVICE_MAP.putAll(ServiceFactoryUtils.getServiceInfo(SCAN_PACKAGE_MAP));
                    // Set only after putAll succeeds, so if getServiceInfo throws, the flag stays
                    // false and the next lookup retries.
                    inited = true;
                    LOG.info("ServiceFactory inited, {} service inited", SERVICE_MAP.size());
                }
            }
        }
    }

    public static <T> T getService(Class<T> clazz) {
        // The lookup key is only the simple name, so the implementation is chosen by
        // clazz.getSimpleName() and not by the package. cglib then subclasses clazz, so clazz must
        // be a type cglib can extend.
        return createProxyService(getService(clazz.getSimpleName()), clazz);
    }

    public static <T> T createInstance(Class<T> clazz) {
        return createProxyService(TypesContainer.createInstance(getServiceName(clazz.getSimpleName())), clazz);
    }

    /**
     * 获取服务
     *
     * @param serviceName 服务名称
     * @return 服务
     */
    public static Object getService(String serviceName) {
        // Unlike getService(Class), this returns the bare singleton, with no proxy and no
        // exception handling.
        return TypesContainer.getOrRegisterSingletonInstance(getServiceName(serviceName));
    }

    private static String getServiceName(String serviceName) {
        initServiceMap();
        String className = SERVICE_MAP.get(serviceName);
        // Any name not found after the scan fails here with a localized message that contains the
        // requested name.
        if (className == null) {
            throw new RuntimeException(String.format(Locale.ROOT,
                    ResManager.loadKDString("%s对应的服务实现未找到",
                            "ServiceFactory_0", "hdtc-hrec-common", new Object[]{}),serviceName));
        }
        return className;
    }

    private static <T> T createProxyService(Object obj, Class<T> clazz) {
        Enhancer enhancer = new Enhancer();
        enhancer.setSuperclass(clazz);
        // Each proxy gets its own interceptor holding the target object, and its calls are
        // forwarded to that object.
        enhancer.setCallback(new ExceptionInterceptor(obj));
        return (T) enhancer.create();
    }
}

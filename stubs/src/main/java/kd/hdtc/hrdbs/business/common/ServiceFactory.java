// Replacement of the shared HR module: finds the module's own services by package scan and keeps one of each.
package kd.hdtc.hrdbs.business.common;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.exception.ErrorCode;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.ServiceFactoryUtils;

public final class ServiceFactory {
    private static final String[] PACKAGES = {
        "kd.hdtc.hrdbs.business.application.service.metadata",
        "kd.hdtc.hrdbs.business.application.service.rule",
        "kd.hdtc.hrdbs.business.domain.metadata",
        "kd.hdtc.hrdbs.business.domain.metadata.entity",
    };
    private static volatile Map<String, String> services;

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        String className = serviceMap().get(type.getSimpleName());
        if (className == null) {
            throw new HRDBSBizException(new ErrorCode("hrdbs.serviceNotFound", "No service implements %s."), type.getName());
        }
        return type.cast(TypesContainer.getOrRegisterSingletonInstance(className));
    }

    private static Map<String, String> serviceMap() {
        if (services == null) {
            synchronized (ServiceFactory.class) {
                if (services == null) {
                    Map<String, String> packages = new HashMap<>();
                    for (String p : PACKAGES) {
                        packages.put(p, "");
                    }
                    services = ServiceFactoryUtils.getServiceInfo(packages);
                }
            }
        }
        return services;
    }
}

// Stand-in of the host platform: the platform's own service lookup (BizAppService).
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.devportal.api.BizAppService;
import kd.bos.devportal.api.BizAppServiceImpl;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(BizAppService.class, new BizAppServiceImpl());
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        // Only BizAppService is registered here, so any other type throws, though the platform
        // serves many more.
        if (service == null) {
            throw new KDException(new ErrorCode("ServiceFactory", "No service " + type.getName() + "."));
        }
        return (T) service;
    }
}

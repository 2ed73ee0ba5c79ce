/*
 * Forwards each proxied call to the wrapped object and standardizes its failures. The deepest
 * cause is rethrown unchanged if it is a KDException; otherwise it is logged and replaced by an
 * HDTCSysException with a generic localized message.
 */
package kd.hdtc.hrec.business.common.interceptor;

import java.lang.reflect.Method;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.exception.HDTCSysException;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

/**
 * Description 异常拦截器
 */
public class ExceptionInterceptor implements MethodInterceptor {
    private static final Log LOG = LogFactory.getLog(ExceptionInterceptor.class);
    private Object sourceObj;

    public ExceptionInterceptor(Object sourceObj) {
        this.sourceObj = sourceObj;
    }

    @Override
    public Object intercept(Object obj, Method method, Object[] args, MethodProxy methodProxy) throws Throwable {
        try {
            // The call goes through reflection on sourceObj, so a failure inside the target
            // arrives wrapped in InvocationTargetException, which is why the root cause is
            // unwrapped below.
            return method.invoke(sourceObj, args);
        } catch (Exception ex) {
            Throwable throwable = getTargetEx(ex);
            // Only the innermost cause is tested, so a KDException whose own cause is a different
            // exception is handled by that cause's type.
            if (throwable instanceof KDException) {
                throw throwable;
            } else {
                LOG.error(throwable);
                throw new HDTCSysException(throwable,
                        new ErrorCode("", ResManager.loadKDString("当前操作出现错误，请联系管理员或稍后重试。 ",
                                "ExceptionInterceptor_0", "hdtc-hrdbs-common", new Object[]{})), new Object[]{});
            }
        }
    }

    /**
     * Follows getCause to the end of the chain. For example, InvocationTargetException, then
     * IllegalStateException, then KDException returns the KDException.
     */
    public Throwable getTargetEx(Throwable ex) {
        if (ex.getCause() == null) {
            return ex;
        }
        return getTargetEx(ex.getCause());
    }
}

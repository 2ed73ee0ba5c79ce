/*
 * Business exception of this app: a KDException whose error code carries the given message, with
 * the original cause kept when one is passed.
 */
package kd.hdtc.hrec.common.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * @description 扩展配置业务异常
 */
public class HRECBizException extends KDException {

    private static final long serialVersionUID = 1L;

    private static final String ERROR_CODE = "hrec.bizException";

    public HRECBizException(Throwable cause, String message) {
        super(cause, new ErrorCode(ERROR_CODE, message), new Object[0]);
    }
}

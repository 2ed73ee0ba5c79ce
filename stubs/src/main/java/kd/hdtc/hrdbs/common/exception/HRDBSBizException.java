// Replacement of the shared HR module: HRDBSBizException, a KDException carrying a message or an error code.
package kd.hdtc.hrdbs.common.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class HRDBSBizException extends KDException {
    private static final long serialVersionUID = 1L;

    public HRDBSBizException(String message) {
        super(new ErrorCode("", message));
    }

    public HRDBSBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public HRDBSBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}

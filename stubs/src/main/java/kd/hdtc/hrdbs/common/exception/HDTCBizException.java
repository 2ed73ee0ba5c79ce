// Replacement of the shared HR module: HDTCBizException, a KDException carrying a message or an error code.
package kd.hdtc.hrdbs.common.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class HDTCBizException extends KDException {
    private static final long serialVersionUID = 1L;

    public HDTCBizException(String message) {
        super(new ErrorCode("", message));
    }
}

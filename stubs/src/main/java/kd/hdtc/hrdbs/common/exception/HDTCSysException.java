// Replacement of the shared HR module: HDTCSysException, a KDException carrying a message or an error code.
package kd.hdtc.hrdbs.common.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class HDTCSysException extends KDException {
    private static final long serialVersionUID = 1L;

    public HDTCSysException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}

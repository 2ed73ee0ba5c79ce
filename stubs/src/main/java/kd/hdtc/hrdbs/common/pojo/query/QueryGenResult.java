// Replacement of the shared HR module: outcome of generatePlatformQuery.
package kd.hdtc.hrdbs.common.pojo.query;

import com.alibaba.fastjson.annotation.JSONField;
import java.io.Serializable;

public class QueryGenResult implements Serializable {

    private boolean success;
    private String extQueryNumber;
    private String extQueryId;
    private String extQueryListNumber;
    private String extQueryListId;
    private String message;
    private Throwable throwable;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getExtQueryNumber() {
        return extQueryNumber;
    }

    public void setExtQueryNumber(String extQueryNumber) {
        this.extQueryNumber = extQueryNumber;
    }

    public String getExtQueryId() {
        return extQueryId;
    }

    public void setExtQueryId(String extQueryId) {
        this.extQueryId = extQueryId;
    }

    public String getExtQueryListNumber() {
        return extQueryListNumber;
    }

    public void setExtQueryListNumber(String extQueryListNumber) {
        this.extQueryListNumber = extQueryListNumber;
    }

    public String getExtQueryListId() {
        return extQueryListId;
    }

    public void setExtQueryListId(String extQueryListId) {
        this.extQueryListId = extQueryListId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @JSONField(serialize = false, deserialize = false)
    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

}

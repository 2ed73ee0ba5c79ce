/*
 * Result of a model check: the error messages in the order they were found. No error means the
 * check passed.
 */
package kd.hdtc.hrec.common.pojo.entityobject;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 校验结果
 */
public class ValidateResultBo {

    private final List<String> errorList = new ArrayList<>();

    public void addError(String error) {
        errorList.add(error);
    }

    public List<String> getErrorList() {
        return errorList;
    }

    public boolean isSuccess() {
        return errorList.isEmpty();
    }
}

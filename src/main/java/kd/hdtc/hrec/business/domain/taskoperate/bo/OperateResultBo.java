/*
 * Accumulates the outcome of an operation: a success flag that starts true, a list of messages and
 * a DataResultBo for the data produced.
 */
package kd.hdtc.hrec.business.domain.taskoperate.bo;

import com.google.common.collect.Lists;

import java.util.List;

import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 操作结果。
 *
 */
public class OperateResultBo {
    private boolean success = true;
    private List<String> messageList = Lists.newArrayList();
    private DataResultBo dataResultBo = new DataResultBo();

    public boolean isSuccess() {
        return success;
    }

    public void error(String message) {
        // Nothing here sets the flag back to true, so one error marks the whole result failed.
        this.success = false;
        this.addMessage(message);
    }

    /**
     * 添加附带消息
     */
    public void addMessage(String message) {
        // Null or empty messages are dropped, yet error still clears the success flag for them.
        if (StringUtils.isNotEmpty(message)) {
            messageList.add(message);
        }
    }

    public DataResultBo getDataResultBo() {
        return dataResultBo;
    }

    public List<String> getMessageList() {
        return messageList;
    }

    @Override
    public String toString() {
        return "OperateResultBo{" +
                "success=" + success +
                ", messageList=" + messageList +
                '}';
    }
}

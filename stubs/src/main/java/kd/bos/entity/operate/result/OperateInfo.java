// Stand-in of the host platform: a plain operation message.
package kd.bos.entity.operate.result;

public class OperateInfo implements IOperateInfo {
    private final String message;

    public OperateInfo(String message, Object pkValue) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}

// Stand-in of the host platform: runs the "save" and "delete" operations on the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.Store;

public final class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    /** All rows or none: a failure rolls back this operation's writes and is reported in the result. */
    public static OperationResult executeOperate(String operation, String entity, DynamicObject[] objs, OperateOption option) {
        OperationResult result = new OperationResult();
        TXHandle tx = TX.required();
        try {
            for (DynamicObject obj : objs == null ? new DynamicObject[0] : objs) {
                if ("save".equals(operation)) {
                    if (Store.get(entity, obj.getPkValue()) == null) {
                        // a new row takes the entity defaults where unset: enabled, status "C"
                        obj.getValues().putIfAbsent("enable", "1");
                        obj.getValues().putIfAbsent("status", "C");
                    }
                    Store.save(entity, obj);
                } else if ("delete".equals(operation)) {
                    Store.delete(entity, obj.getPkValue());
                } else {
                    throw new IllegalArgumentException("unsupported operation: " + operation);
                }
                result.getSuccessPkIds().add(obj.getPkValue());
            }
        } catch (RuntimeException e) {
            tx.markRollback();
            result.setSuccess(false);
            result.getSuccessPkIds().clear();
            result.getAllErrorOrValidateInfo().add(new OperateInfo(String.valueOf(e.getMessage()), null));
        } finally {
            tx.close();
        }
        return result;
    }
}

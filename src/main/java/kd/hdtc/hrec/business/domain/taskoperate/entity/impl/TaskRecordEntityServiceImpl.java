/*
 * Creates, reads and completes rows of the hrec_taskrecord entity, where each row's id is the task
 * id supplied by the caller. createNewTaskRecord writes a fresh pending record, queryTaskRecord
 * reads back the run-related fields, and the two save methods each write in a new transaction of
 * their own, so their outcome does not depend on the caller's transaction.
 */
package kd.hdtc.hrec.business.domain.taskoperate.entity.impl;

import com.google.common.collect.ImmutableMap;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.util.DateTimeUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrec.business.domain.taskoperate.entity.ITaskRecordEntityService;

public class TaskRecordEntityServiceImpl extends AbstractBaseEntityService implements ITaskRecordEntityService {

	/**
	 * Field list read by queryTaskRecord; starttime and endtime are not part of it.
	 */
	private static final String RUN_TASK_PROPERTIES = "execstatus,exectype,extcase,execparam,execctx,exectime";

	public TaskRecordEntityServiceImpl() {
		super("hrec_taskrecord");
	}

	@Override
	public void createNewTaskRecord(long taskId, long extCaseId, String runParamStr, String callbackServiceName) {
		DynamicObject taskRecordDynamicObject = generateEmptyDynamicObject();
		// One generated string id serves as both number and name, so the two are equal when the
		// record is created.
		taskRecordDynamicObject.set("number", ID.genStringId());
		taskRecordDynamicObject.set("name", taskRecordDynamicObject.get("number"));
		taskRecordDynamicObject.set("execparam", runParamStr);
		// A new record is pending: exectime 0 and execstatus "0"; successTaskRecord later sets
		// execstatus "1" and fills exectime.
		taskRecordDynamicObject.set("exectime", 0);
		taskRecordDynamicObject.set("execstatus", "0");
		taskRecordDynamicObject.set("exectype", "0");
		taskRecordDynamicObject.set("enable", "1");
		taskRecordDynamicObject.set("status", "C");
		taskRecordDynamicObject.set("starttime", new Date());
		// The id is the caller's taskId rather than a generated one, so later lookups filter on id
		// equal to taskId.
		taskRecordDynamicObject.set("id", taskId);
		taskRecordDynamicObject.set("execctx", JsonUtils.toStr(ImmutableMap.of("callbackService", callbackServiceName)));
		taskRecordDynamicObject.set("extcase", extCaseId);
		DynamicObjectUtils.addAuditInfo(taskRecordDynamicObject);
		super.save(taskRecordDynamicObject);
	}

	@Override
	public DynamicObject queryTaskRecord(long taskId) {
		QFilter qFilter = new QFilter("id", "=", taskId);
		return super.queryOne(RUN_TASK_PROPERTIES, qFilter.toArray());
	}

	@Override
	public void saveContextInTrans(DynamicObject taskRecordDynamicObject) {
		// The save runs in a new transaction; if it throws, the transaction is marked for rollback
		// and the exception is not rethrown, so the caller gets no signal.
		try (TXHandle txHandle = TX.requiresNew()) {
			try {
				super.save(taskRecordDynamicObject);
			} catch (Exception e) {
				txHandle.markRollback();
			}
		}
	}

	/**
	 * 更新任务记录为成功状态
	 */
	@Override
	public void successTaskRecord(long taskId) {
		DynamicObject taskRecordDynamicObject = super.queryOne("execstatus,starttime,endtime,exectime",
				new QFilter("id", "=", taskId).toArray());
		taskRecordDynamicObject.set("execstatus", "1");
		taskRecordDynamicObject.set("endtime", new Date());
		// exectime is the difference between the stored starttime and the endtime just set,
		// computed by DateTimeUtils.dateDiff with unit "s".
		long execTime = DateTimeUtils.dateDiff("s", taskRecordDynamicObject.getDate("starttime"),
				taskRecordDynamicObject.getDate("endtime"));
		taskRecordDynamicObject.set("exectime", execTime);
		// Same isolated save as saveContextInTrans: a failure rolls back only this write and is
		// not rethrown.
		try (TXHandle txHandle = TX.requiresNew()) {
			try {
				super.save(taskRecordDynamicObject);
			} catch (Exception e) {
				txHandle.markRollback();
			}
		}
	}
}

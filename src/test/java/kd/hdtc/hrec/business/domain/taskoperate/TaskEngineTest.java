/*
 * Drives the task engine end to end. generateTaskRecord turns an ext case into a task record plus
 * one detail per matching operate, runTask executes the details in index order through
 * StepOperate, and retry resumes a failed run. Other tests cover the ext-case and operate lookups
 * and how service proxies surface errors. StepOperate's static RUNS and FAILING collections are
 * shared across tests, so setUp clears them along with the store.
 */
package kd.hdtc.hrec.business.domain.taskoperate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.common.exception.HDTCSysException;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.extcase.entity.IExtCaseEntityService;
import kd.hdtc.hrec.business.domain.taskoperate.entity.IOperateEntityService;

public class TaskEngineTest {
    private final ITaskRecordDomainService taskService = ServiceFactory.getService(ITaskRecordDomainService.class);

    @Before
    public void setUp() {
        Store.reset();
        StepOperate.RUNS.clear();
        StepOperate.FAILING.clear();
    }

    /**
     * Saves an hrec_operate row whose service class is StepOperate and whose mapping rule decides
     * whether the step is generated for a run parameter; returns its id.
     */
    static long operate(String number, String rule) {
        DynamicObject op = BusinessDataServiceHelper.newDynamicObject("hrec_operate");
        op.set("number", number);
        op.set("name", number);
        op.set("serviceclass", StepOperate.class.getName());
        op.set("mappingrule", rule);
        return (Long) Store.save(op).getPkValue();
    }

    /** A case whose entries run the given operate ids at the given seqs. */
    static long extCase(long[] operateIds, int[] seqs) {
        DynamicObject extCase = BusinessDataServiceHelper.newDynamicObject("hrec_extcase");
        extCase.set("serviceclass", "x");
        // Entry i pairs operateIds[i] with seqs[i], so both arrays must have the same length.
        for (int i = 0; i < operateIds.length; i++) {
            DynamicObject entry = extCase.getDynamicObjectCollection("entryentity").addNew();
            entry.set("seq", seqs[i]);
            entry.set("operate", operateIds[i]);
        }
        return (Long) Store.save(extCase).getPkValue();
    }

    /**
     * Details are read back sorted by index, the order the engine runs them in.
     */
    private static List<DynamicObject> details(long taskId) {
        return Arrays.asList(BusinessDataServiceHelper.load("hrec_taskdetail", "index,execstatus,errormsg,errormsg_tag,operate,result",
                new QFilter[] {new QFilter("task", "=", taskId)}, "index"));
    }

    private static DynamicObject record(long taskId) {
        return Store.get("hrec_taskrecord", taskId);
    }

    @Test
    public void generatesOneDetailPerMatchingOperateInSeqOrder() {
        // The seqs put op_a (1) before op_b (2); op_b's empty rule matches any parameter, while
        // op_c's "kind == y" fails against kind x and gets no detail.
        long b = operate("op_b", "");
        long a = operate("op_a", "kind == x");
        long skipped = operate("op_c", "kind == y");
        long caseId = extCase(new long[] {b, a, skipped}, new int[] {2, 1, 3});

        long taskId = taskService.generateTaskRecord(caseId, "{\"kind\":\"x\"}", "handler.Cls");

        DynamicObject record = record(taskId);
        // A freshly generated record has status "0", and its execctx holds the handler class
        // passed in.
        assertEquals("0", record.getString("execstatus"));
        assertTrue(record.getString("execctx").contains("handler.Cls"));
        List<String> numbers = details(taskId).stream()
                .map(d -> d.getDynamicObject("operate").getString("number")).collect(Collectors.toList());
        assertEquals(Arrays.asList("op_a", "op_b"), numbers);
    }

    @Test
    public void failingStepStopsTheRunAndRetrySkipsFinishedSteps() {
        long caseId = extCase(new long[] {operate("op_1", ""), operate("op_2", ""), operate("op_3", "")}, new int[] {1, 2, 3});
        long taskId = taskService.generateTaskRecord(caseId, "{\"bizEntityNumber\":\"kd_bd1\"}", "handler.Cls");
        StepOperate.FAILING.add("op_2");

        // op_1 finishes ("1"), op_2 throws and is marked "2" with a traceId-prefixed message, and
        // op_3 never runs and stays "0"; runTask returns false and leaves the record at "0".
        assertFalse(taskService.runTask(taskId));
        List<DynamicObject> details = details(taskId);
        assertEquals("1", details.get(0).getString("execstatus"));
        assertEquals("2", details.get(1).getString("execstatus"));
        String trace = details.get(1).getString("errormsg_tag");
        assertTrue(trace, trace.startsWith("traceId:") && trace.contains("message:step op_2 broke"));
        assertEquals("0", details.get(2).getString("execstatus"));
        assertEquals("0", record(taskId).getString("execstatus"));

        StepOperate.FAILING.clear();
        StepOperate.RUNS.clear();
        // retry starts from the first detail not at "1", so RUNS shows only op_2 and op_3.
        taskService.retry(taskId);
        assertEquals(Arrays.asList("op_2", "op_3"), StepOperate.RUNS);
        assertEquals("1", record(taskId).getString("execstatus"));
        assertTrue(details(taskId).stream().allMatch(d -> "1".equals(d.getString("execstatus"))));
        // each successful step merged its result into the business entity record
        DynamicObject bizRecord = BusinessDataServiceHelper.loadSingle("hrec_bizentityrecord",
                new QFilter[] {new QFilter("bizentitynumber", "=", "kd_bd1")});
        // The record is found by the bizEntityNumber from the run parameter, kd_bd1.
        assertTrue(bizRecord.getString("result").contains("meta_op_3"));
    }

    @Test
    public void unknownTaskIsRejected() {
        try {
            // No task with id 404 was saved, so runTask throws with the id in its message.
            taskService.runTask(404L);
            fail();
        } catch (HRDBSBizException e) {
            assertEquals("task is not exist, taskId : 404", e.getMessage());
        }
    }

    @Test
    public void caseLookupsKeepTheLaterSeqAndTheFirstOperatePerNumber() {
        long first = operate("op_dup", "");
        long other = operate("op_other", "");
        // A second operate row reuses the number op_dup; the all-operates map keeps the first
        // saved one, checked against the id first.
        operate("op_dup", "rule_of_second");
        // The first operate appears at seqs 3 and 1; the map keeps index 3 for op_dup, and
        // op_other keeps its 2.
        long caseId = extCase(new long[] {first, other, first}, new int[] {3, 2, 1});
        IExtCaseEntityService extCases = ServiceFactory.getService(IExtCaseEntityService.class);

        Map<String, DynamicObject> ops = extCases.getOpDynamicObjectMap(caseId);
        assertEquals(3, ops.get("op_dup").getInt("index"));
        assertEquals(2, ops.get("op_other").getInt("index"));
        // An unknown case id gives null rather than an error.
        assertNull(extCases.queryById(999L));
        // The unknown id 999 in the candidate list is passed over and the stored case is returned.
        assertEquals(caseId, extCases.getMatchExtCase("any_form", Arrays.asList(caseId, 999L)).getLong("id"));

        Map<String, DynamicObject> all = ServiceFactory.getService(IOperateEntityService.class).getAllOpDynamicObjectMap();
        assertEquals(first, all.get("op_dup").getLong("id"));
    }

    @Test
    public void proxiesPassKdExceptionsAndWrapOthers() {
        IExtCaseEntityService extCases = ServiceFactory.getService(IExtCaseEntityService.class);
        try {
            // A missing case here throws HDTCSysException, which the check confirms is a
            // KDException.
            extCases.getOpDynamicObjectMap(404L);
            fail();
        } catch (HDTCSysException e) {
            assertTrue(e instanceof KDException);
        }
        try {
            // Asking for an unregistered service name fails with a RuntimeException whose message
            // carries the name.
            ServiceFactory.getService("INoSuchService");
            fail();
        } catch (RuntimeException e) {
            assertEquals("INoSuchService对应的服务实现未找到", e.getMessage());
        }
    }
}

/*
 * Checks that saving business entity records twice for the same entity number merges them into one
 * row. The newer metadata version replaces the older one, and the preset-data ids are joined
 * without repeats. Store.reset() empties the saved rows before each test, so the row count starts
 * from zero.
 */
package kd.hdtc.hrec.business.domain.taskoperate;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.taskoperate.bo.DataResultBo;
import kd.hdtc.hrec.business.domain.taskoperate.bo.MetadataDataResultBo;
import kd.hdtc.hrec.business.domain.taskoperate.bo.PresetDataBo;
import kd.hdtc.hrec.business.domain.taskoperate.bo.PresetDataResultBo;

public class BizEntityRecordTest {
    private final IBizEntityRecordDomainService service = ServiceFactory.getService(IBizEntityRecordDomainService.class);

    @Before
    public void setUp() {
        Store.reset();
    }

    /**
     * Builds a result with one metadata entry for kd_bd1 at the given version and one
     * hrcs_permrelat preset-data entry whose ids carry the "add" action.
     */
    private static DataResultBo result(String version, Object... ids) {
        DataResultBo bo = new DataResultBo();
        bo.addMetadataDataResultBo("kd_bd1", "m1", version, "metadata");
        bo.addPresetDataResultBo(new PresetDataResultBo("hrcs_permrelat", PresetDataBo.assemblePresetDataBo(Arrays.asList(ids), "add")));
        return bo;
    }

    @Test
    public void newerMetadataReplacesOlderAndIdsJoinWithoutRepeats() {
        service.saveBizEntityRecord("kd_bd1", result("v1", 1L, 2L));
        // Second save under the same number; the id sets {1,2} and {2,3} overlap at 2.
        service.saveBizEntityRecord("kd_bd1", result("v2", 2L, 3L));

        List<DynamicObject> rows = Store.rows("hrec_bizentityrecord");
        assertEquals(1, rows.size());
        String json = service.getBizEntityRecordById((Long) rows.get(0).getPkValue()).getString("result");
        List<MetadataDataResultBo> metas = DataResultBo.analysisJsonToMeta(json);
        assertEquals(1, metas.size());
        assertEquals("v2", metas.get(0).getVersionNumber());
        List<PresetDataResultBo> data = DataResultBo.analysisJsonToData(json);
        assertEquals(1, data.size());
        // {1,2} joined with {2,3} gives {1,2,3}, so 3; keeping the repeated 2 would give 4.
        assertEquals(3, data.get(0).getIdList().size());
    }
}

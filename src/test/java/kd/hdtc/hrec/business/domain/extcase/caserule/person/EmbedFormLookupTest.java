/*
 * Checks how the embedded-form lookup service reports the embeds on the managed-file host forms.
 * setUp builds the host data and effects case 1401 naming only the PC form, which then embeds the
 * model through the hspm_perhobby_ly layout. The tests query that form, the other host forms, and
 * entity numbers that do and do not match the embed.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.bos.metadata.form.control.embedform.EmbedFormShowParam;
import kd.bos.orm.Store;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.extcase.bean.EmbedMetaDataBean;
import kd.hdtc.hrec.business.domain.taskoperate.entity.IMetaDataEmbedFormDomainService;

/** The embedded-form lookup on a managed-file form that a person-file case extended. */
public class EmbedFormLookupTest {
    /**
     * Fetched from the service factory for each test instance. Its lookups read the metadata that
     * the setUp effect saved.
     */
    private final IMetaDataEmbedFormDomainService service = ServiceFactory.getService(IMetaDataEmbedFormDomainService.class);

    @Before
    public void setUp() {
        Store.reset();
        PersonFixtures.host();
        // Only hspm_ermanfilereform is named, so the my-file and mobile host forms get no embed.
        // mulline is false and the attach type is "assign".
        assertTrue(PersonFixtures.effect(PersonFixtures.PF_CASE, PersonFileCaseTest.rule("hspm_ermanfilereform", false, "assign")));
    }

    @Test
    public void listsTheEmbeddedFormsOfTheExtendedForm() {
        List<EmbedMetaDataBean> embeds = service.getEmbedFormMetaDataList("hspm_ermanfilereform");
        assertEquals(1, embeds.size());
        assertEquals("embedformap_perhobby", embeds.get(0).getContainerFlexNumber());
        assertEquals("hspm_perhobby_ly", embeds.get(0).getRefFormNumber());
        assertEquals(PersonFixtures.MODEL, embeds.get(0).getRefEntityNumber());
    }

    @Test
    public void tellsWhetherAnEmbedBelongsToTheEntity() {
        EmbedMetaDataBean model = service.getEmbedFormMetaDataMap("hspm_ermanfilereform", PersonFixtures.MODEL);
        assertTrue(model.getIsEmbedForm());
        assertEquals("hspm_perhobby_ly", model.getRefFormNumber());
        // HRPI_PERHOBBY_ID is the id PersonFixtures.entity derives from the model number:
        // upper-cased, with "_ID" appended.
        assertEquals("HRPI_PERHOBBY_ID", model.getRefEntityId());

        // hrpi_assignment is not the entity the embed refers to, so the bean answers false and has
        // no form number.
        EmbedMetaDataBean other = service.getEmbedFormMetaDataMap("hspm_ermanfilereform", "hrpi_assignment");
        assertFalse(other.getIsEmbedForm());
        assertNull(other.getRefFormNumber());
        // a form with no embedded form at all answers false, not null
        assertFalse(service.getEmbedFormMetaDataMap("hspm_ermanfilemob", PersonFixtures.MODEL).getIsEmbedForm());
        // an embed whose entity is gone belongs to no entity
        FormMetadata host = (FormMetadata) MetadataDao.readMeta("HSPM_MYERMANFILEREFORM_ID", MetaCategory.Form);
        // Adds an embed to the my-file form, which setUp left without one, naming hrpi_gone, for
        // which no metadata exists. As that is the form's only embed, the lookup must answer
        // false.
        EmbedFormAp gone = new EmbedFormAp();
        gone.setId("embed_gone_id");
        gone.setKey("embed_gone");
        gone.setParentId(host.getId());
        EmbedFormShowParam showParam = gone.createShowParam();
        showParam.setRefFormId("GONE_ID");
        showParam.setRefFormNumber("hrpi_gone");
        showParam.setRefEntityNumber("hrpi_gone");
        host.getItems().add(gone);
        MetadataDao.save(host);
        assertFalse(service.getEmbedFormMetaDataMap("hspm_myermanfilereform", PersonFixtures.MODEL).getIsEmbedForm());
    }
}

/*
 * Tests validateData on a model whose "treeentryentity" rows describe fields by datatype, number,
 * name, type, config, status and ISV. setUp reads the current ISV id and adds root and billhead
 * rows, so the first row a test adds is row 3 in messages, since rows count from 1. Each error is
 * one formatted message, collected in row order.
 */
package kd.hdtc.hrec.business.domain.entityobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.common.msgEnum.BizModelMsgEnum;
import kd.hdtc.hrec.common.pojo.entityobject.ValidateResultBo;

public class EntityConfigValidateTest {
    private final IEntityConfigDomainService service = ServiceFactory.getService(IEntityConfigDomainService.class);
    private String isv;
    private DynamicObject model;

    @Before
    public void setUp() {
        Store.reset();
        // Current ISV id, used as each row's fieldisv and as the "isv_" prefix that valid numbers
        // need.
        isv = ISVServiceHelper.getISVInfo().getId();
        model = new DynamicObject();
        model.set("name", "Model");
        row("root", "", "", "", "", "");
        row("billhead", "", "", "", "", "");
    }

    /**
     * Appends in call order; the row's position decides the row number quoted in messages.
     */
    private DynamicObject row(String dataType, String number, String name, String type, String config, String status) {
        DynamicObject row = model.getDynamicObjectCollection("treeentryentity").addNew();
        row.set("datatype", dataType);
        row.set("fieldnumber", number);
        row.set("fieldname", name);
        row.set("fieldtype", type);
        row.set("fieldconfig", config);
        row.set("fieldstatus", status);
        row.set("fieldisv", isv);
        return row;
    }

    /**
     * Formats a message template with arguments in the same way as the service, so whole strings
     * can be compared.
     */
    private static String msg(BizModelMsgEnum e, Object... args) {
        return String.format(e.get(), args);
    }

    @Test
    public void aGoodModelGivesNoErrors() {
        // Valid rows: lowercase numbers with the ISV prefix, and the TextField carries a MaxLength
        // config.
        row("headfield", isv + "_f1", "F1", "DateField", "", "0");
        row("entity", "", "Entry", "", "", "");
        row("entityfield", isv + "_e1", "E1", "TextField", "{\"MaxLength\":50}", "0");

        ValidateResultBo result = service.validateData(model);

        assertTrue(result.getErrorList().toString(), result.isSuccess());
    }

    @Test
    public void anEmptyNameIsTheOnlyError() {
        row("headfield", isv + "_f1", "F1", "DateField", "", "0");
        model.set("name", "");

        // The field row is valid, so the empty model name gives only NAME_NOT_EMPTY, which quotes
        // no row number.
        assertEquals(Collections.singletonList(BizModelMsgEnum.NAME_NOT_EMPTY.get()), service.validateData(model).getErrorList());
    }

    @Test
    public void eachBadRowGivesItsMessageWithItsRowNumber() {
        // Row 3 lacks a name, row 4 the prefix, row 5 is too long, row 6 has upper case, row 7 a
        // TextField without config, row 8 lacks both number and name, and row 9 puts an attachment
        // panel in an entry.
        row("entity", "", "", "", "", "");                                           // 3
        row("headfield", "f1", "F1", "DateField", "", "0");                         // 4
        row("headfield", isv + "_abcdefghijklmnopq", "F2", "DateField", "", "0");   // 5
        row("headfield", isv + "_F3", "F3", "DateField", "", "0");                  // 6
        row("headfield", isv + "_f4", "F4", "TextField", "", "0");                  // 7
        row("headfield", "", "", "DateField", "", "2");                             // 8
        row("entityfield", isv + "_p1", "P1", "AttachmentPanelAp", "", "0");        // 9
        // Row 10 belongs to another ISV and gives no prefix error, and rows 11 and 12 give none at
        // all.
        row("headfield", "f10", "F10", "DateField", "", "0").set("fieldisv", "other");
        row("headfield", "F11", "F11", "DateField", "", "2");                       // 11: existing field
        row("headfield", "", "", "", "", "0").set("sync", true);                    // 12: synced
        // A null number on row 13 yields three errors, empty, prefix and pattern, while row 14 of
        // another ISV yields only the empty and pattern errors.
        row("headfield", null, "F13", "DateField", "", "0");                       // 13: no number at all
        row("headfield", null, "F14", "DateField", "", "0").set("fieldisv", "other");

        String number = BizModelMsgEnum.FIELD_NUMBER.get();
        String name = BizModelMsgEnum.FIELD_NAME.get();
        assertEquals(Arrays.asList(
                msg(BizModelMsgEnum.NOT_EMPTY_MSG, 3, name),
                msg(BizModelMsgEnum.ISV_PREFIX_MSG, 4, isv + "_"),
                msg(BizModelMsgEnum.NUMBER_LENGTH_MSG, 5),
                msg(BizModelMsgEnum.FIELD_NUMBER_PATTERN_MSG, 6),
                msg(BizModelMsgEnum.NOT_EMPTY_MSG, 7, BizModelMsgEnum.FIELD_CONFIG.get()),
                msg(BizModelMsgEnum.NOT_EMPTY_MSG, 8, number + "," + name),
                msg(BizModelMsgEnum.ATTACHPANEL_NOT_SUPPORT, 9),
                msg(BizModelMsgEnum.NOT_EMPTY_MSG, 13, number),
                msg(BizModelMsgEnum.ISV_PREFIX_MSG, 13, isv + "_"),
                msg(BizModelMsgEnum.FIELD_NUMBER_PATTERN_MSG, 13),
                msg(BizModelMsgEnum.NOT_EMPTY_MSG, 14, number),
                msg(BizModelMsgEnum.FIELD_NUMBER_PATTERN_MSG, 14)),
                service.validateData(model).getErrorList());
    }
}

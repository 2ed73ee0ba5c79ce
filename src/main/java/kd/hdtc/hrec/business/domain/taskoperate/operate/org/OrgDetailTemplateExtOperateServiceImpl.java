/*
 * Extends the batch organization form by moving the incoming entry fields onto its "fs_baseinfo"
 * container, using the conversion that the abstract parent provides.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.org;

public class OrgDetailTemplateExtOperateServiceImpl extends AbstractOtherExtOperateService {

    private static final String ENTITY_NUMBER = "homs_batchorgentity";
    private static final String CONTAINER_NUMBER = "fs_baseinfo";

    @Override
    protected String entityNumber() {
        return ENTITY_NUMBER;
    }

    @Override
    protected String containerNumber() {
        return CONTAINER_NUMBER;
    }
}

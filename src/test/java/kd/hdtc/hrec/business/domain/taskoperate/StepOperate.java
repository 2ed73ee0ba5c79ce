package kd.hdtc.hrec.business.domain.taskoperate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.hdtc.hrec.common.enums.MetadataTypeEnum;

/**
 * Test operate: records its run, throws while its number is in FAILING, else reports one metadata result.
 */
public class StepOperate extends AbstractOperateService {
    public static final List<String> RUNS = new ArrayList<>();
    public static final Set<String> FAILING = new HashSet<>();

    @Override
    protected void doOperate() {
        String number = getOperateBo().getNumber();
        RUNS.add(number);
        if (FAILING.contains(number)) {
            throw new IllegalStateException("step " + number + " broke");
        }
        getOperateResultBo().getDataResultBo().addMetadataResultBo("meta_" + number, "id_" + number, null, MetadataTypeEnum.METADATA);
    }
}

// Replacement of the shared HR module: generates a query entity and its list.
package kd.hdtc.hrdbs.business.application.service.metadata;

import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;

public interface IDynamicQueryApplicationService {
    QueryGenResult generatePlatformQuery(QueryGenParam param);
}

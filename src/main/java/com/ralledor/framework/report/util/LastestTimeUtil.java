/*
 * Fetches the newest available time id for a resource spec and period from a REST service and
 * returns it as a long. Inputs are validated first, and the period in minutes is mapped to its
 * period name for the URL path. A failed call or bad response surfaces as a ServiceException.
 */
package com.ralledor.framework.report.util;

import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.ralledor.framework.report.model.Period;
import com.utraffic.cbb.common.log.UTrafficLogger;
import com.utraffic.cbb.common.log.UTrafficLoggerFactory;
import com.utraffic.cbb.sdk.check.SecurityCheck;

public class LastestTimeUtil {
    private static final UTrafficLogger logger = UTrafficLoggerFactory.getLogger(LastestTimeUtil.class);
    public static long getLatestDateTime(String resSpecid, String peirodMinutes)
        throws ServiceException {
        // The resource spec id must be numeric and the period supported before either is put into
        // the request path; otherwise the call fails at once.
        if (!SecurityCheck.isNumber(resSpecid) || !Period.isSupport(peirodMinutes)) {
            logger.error("[Commonerror]: getLatestDateTime invalid request");
            throw new ServiceException("wrong peirodMinutes : " + peirodMinutes);
        }

        try {
            RestfulParametes params = new RestfulParametes();
            String peirodName = Period.getPeriod(peirodMinutes).getPeriodName();
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                    .get("/rest/utraffic/svc-calculator/v1/datatime/resspecid/" + resSpecid + "/period/"
                            + peirodName, params);
            // Only a 200 status with a non-null body is accepted. A body that is not a plain
            // integer makes Long.parseLong throw NumberFormatException, which is not caught here.
            if (null == response || 200 != response.getStatus() || null == response.getResponseContent()) {
                logger.error("[ServiceException]: query last timeid failed!");
                throw new ServiceException("query last timeid failed!");
            } else {
                logger.warn("[Commoninfo]: getLatestDateTime time = {}", response.getResponseContent());
                long timeid = Long.parseLong(response.getResponseContent());
                logger.warn("[Commoninfo]: max timeid is: {}", timeid);
                return timeid;
            }
        } catch (ServiceException e) {
            logger.error("[ServiceException]: getLatestDateTime error {}", e.getMessage());
            throw  new ServiceException(e);
        }
    }

}

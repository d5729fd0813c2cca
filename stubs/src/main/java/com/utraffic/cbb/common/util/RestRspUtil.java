/*
 * Stand-in for the platform's RestRspUtil: binds a REST response's JSON body to a type.
 */
package com.utraffic.cbb.common.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

public final class RestRspUtil {

    private RestRspUtil() {
    }

    public static <T> T getContent(RestfulResponse response, Class<T> type) throws ServiceException {
        if (response == null || response.getStatus() != 200) {
            throw new ServiceException("rest call failed: " + (response == null ? "no response" : response.getStatus()));
        }
        try {
            return JsonUtil.fromJson(response.getResponseContent(), type);
        } catch (IllegalArgumentException e) {
            throw new ServiceException(e);
        }
    }
}

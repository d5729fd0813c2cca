/*
 * Maps two kinds of history-data request onto the HistoryDQRequest used for data queries, field by
 * field. Both convertRequest overloads reject null input with a ServiceException. Each copies the
 * type, time window, period, properties, indicators and filter directly, and builds the order and
 * range objects only when the source carries them. They differ in two ways: the Request form also
 * passes its start iterator on as the page token, and the HistoryDataReq form narrows its record
 * range to int.
 */
package com.ralledor.framework.report.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.utraffic.cbb.common.log.UTrafficLogger;
import com.utraffic.cbb.common.log.UTrafficLoggerFactory;
import com.utraffic.cbb.data.history.HistoryDataReq;
import com.utraffic.cbb.data.history.RecordRange;
import com.utraffic.cbb.dataquery.history.req.Column;
import com.utraffic.cbb.dataquery.history.req.DQOrder;
import com.utraffic.cbb.dataquery.history.req.DQRange;
import com.utraffic.cbb.dataquery.history.req.HistoryDQRequest;
import com.utraffic.cbb.dataquery.history.req.Order;
import com.utraffic.cbb.dataquery.history.req.Range;
import com.utraffic.cbb.dataquery.history.req.Request;

import java.util.Arrays;

public class HistoryDQConvertUtil {

    private static final UTrafficLogger logger = UTrafficLoggerFactory.getLogger(HistoryDQConvertUtil.class);

    /**
     * Converts a query request into a history data query request.
     *
     * @param historyDataReq request to convert
     * @return HistoryDQRequest
     * @throws ServiceException if the request is null
     */
    public static HistoryDQRequest convertRequest(Request historyDataReq) throws ServiceException {
        // A null request is logged and turned into a checked ServiceException, so callers never
        // receive a half-filled query.
        if (null == historyDataReq) {
            logger.error("[NULL]: convertRequest encount null param.");
            throw new ServiceException("convertRequest encount null param.");
        }

        HistoryDQRequest request = new HistoryDQRequest();
        request.setResSpecType(historyDataReq.getType());
        request.setStartTime(historyDataReq.getStartTime());
        request.setEndTime(historyDataReq.getEndTime());
        request.setPeriod(historyDataReq.getPeriod());
        request.setInvProperties(historyDataReq.getProperties());
        request.setIndicators(historyDataReq.getIndicators());
        // The start iterator becomes the page token; the HistoryDataReq overload has no
        // counterpart and leaves the page token unset.
        request.setPageToken(historyDataReq.getStartItr());
        request.setDqFilter(historyDataReq.getFilter());

        // The order is optional, and with none the query's order stays unset. The order type is
        // copied even when no column is given, and a single column is wrapped in a one-element
        // fixed-size list from Arrays.asList.
        if (null != historyDataReq.getOrder()) {
            DQOrder dqOrder = new DQOrder();
            Order order = historyDataReq.getOrder();
            dqOrder.setOrderType(order.getType());
            if(null != order.getColumn()) {
                dqOrder.setOrderColumn(Arrays.asList(new Column[] {order.getColumn()}));
            }
            request.setOrder(dqOrder);
        }

        // Range start and end become the start and end indexes; without a range the query's range
        // stays unset.
        if(null != historyDataReq.getRange()) {
            DQRange dqRange = new DQRange();
            Range range = historyDataReq.getRange();
            dqRange.setStartIndex(range.getStart());
            dqRange.setEndIndex(range.getEnd());
            request.setRange(dqRange);
        }

        return request;
    }

    /**
     * Converts a history data request into a history data query request.
     *
     * @param historyDataReq request to convert
     * @return HistoryDQRequest
     * @throws ServiceException if the request is null
     */
    public static HistoryDQRequest convertRequest(HistoryDataReq historyDataReq) throws ServiceException {
        if (null == historyDataReq) {
            logger.error("[NULL]: convertRequest encount null param.");
            throw new ServiceException("convertRequest encount null param.");
        }

        HistoryDQRequest request = new HistoryDQRequest();
        request.setResSpecType(historyDataReq.getType());
        request.setStartTime(historyDataReq.getStartTime());
        request.setEndTime(historyDataReq.getEndTime());
        request.setPeriod(historyDataReq.getPeriod());
        request.setInvProperties(historyDataReq.getProperties());
        request.setIndicators(historyDataReq.getIndicators());
        request.setDqFilter(historyDataReq.getFilter());

        if(null != historyDataReq.getOrder()){
            DQOrder dqOrder = new DQOrder();
            Order order = historyDataReq.getOrder();
            dqOrder.setOrderType(order.getType());
            if(null != order.getColumn()) {
                dqOrder.setOrderColumn(Arrays.asList(new Column[] {order.getColumn()}));
            }
            request.setOrder(dqOrder);
        }

        if(null != historyDataReq.getRange()){
            DQRange dqRange = new DQRange();
            RecordRange range = historyDataReq.getRange();
            // Start and end are narrowed with an int cast, so values beyond the int range do not
            // come through unchanged.
            dqRange.setStartIndex((int) range.getStart());
            dqRange.setEndIndex((int) range.getEnd());
            request.setRange(dqRange);
        }
        return request;
    }
}

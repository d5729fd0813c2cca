/*
 * Reads a JSON request body from a ROA HTTP context into a typed DTO and validates analysis query
 * DTOs. getRequestDtoFromContext reads the body up to its declared length, and getQueryObject
 * decodes, sanitizes and binds it; failures are logged and turned into a null result. Each check
 * method returns 1 when the request is acceptable and -1 otherwise, logging the reason first. All
 * check methods except checkAnalyzeDataReqDto first call checkAnalyzeDataReqDto, which checks the
 * period and the time span, and then add their own rules on object count, conditions, grouping or
 * ordering.
 */
package com.ralledor.framework.report.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.json.JsonSanitizer;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.SameCompareReqDto;
import com.ralledor.framework.report.dto.SortOrders;
import com.ralledor.framework.report.dto.XCondition;
import com.ralledor.framework.report.model.Period;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CheckRequestUtil
 *
 */
public class CheckRequestUtil {
    /**
     * Shared by every static method here; each rejection path logs through it before returning -1
     * or null.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(CheckRequestUtil.class);
    
    /**
     * get request from http
     *
     * @param context   http context from ROA
     * @param valueType specific type of request
     * @param <T> specific body of request
     * @return request
     */
    public static <T> T getRequestDtoFromContext(HttpContext context, Class<T> valueType) {
        // Starts empty so that when the content length is unknown (-1) no body is read and an
        // empty array is handed to parsing.
        byte[] b = new byte[0];
        // try-with-resources closes the servlet input stream on every path, including the early
        // return after parsing.
        try (ServletInputStream in = context.getHttpServletRequest().getInputStream()) {
            // The servlet API reports -1 when the length is not known, which skips reading
            // entirely.
            int len = context.getHttpServletRequest().getContentLength();
            if (len != -1) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Clamping to zero means any negative length other than -1 skips the loop and
                // yields an empty body.
                int remaining = Math.max(len, 0);
                while (remaining > 0) {
                    // Asks for at most the bytes still owed, so nothing past the declared length
                    // is consumed; for a length of 10000 the reads are 4096, 4096 and 1808.
                    int read = in.read(buffer, 0, Math.min(buffer.length, remaining));
                    // The stream ended before the declared length; what was read so far is kept
                    // and parsed.
                    if (read == -1) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    remaining -= read;
                }
                // Only logs; parsing still runs on the empty array.
                if (len > 0 && out.size() == 0) {
                    LOGGER.error("[Commonerror]: there is no more data because the end of the stream has been reached.");
                }
                b = out.toByteArray();
            }
            // A ServiceException from parsing lands in the catch below, so callers see null rather
            // than an exception.
            return getQueryObject(b, valueType);
        } catch (IOException e) {
            LOGGER.error("[IOException]: Get Body error, IOException.");
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: json parse error, ServiceException.");
        }
        // Reached only after an I/O or parse failure; callers must handle a null DTO.
        return null;
    }
    
    /**
     * Decodes the bytes as UTF-8, lets JsonSanitizer rewrite the text into well-formed JSON, then
     * binds it with a fresh ObjectMapper per call.
     */
    protected static <T> T getQueryObject(byte[] in, Class<T> valueType) throws ServiceException {
        ObjectMapper mapper = new ObjectMapper();
        try {
            String json = new String(in, StandardCharsets.UTF_8);
            return mapper.readValue(JsonSanitizer.sanitize(json), valueType);
        } catch (JsonProcessingException e) {
            LOGGER.error("[Commonerror]: {}", e.getMessage());
            // Rethrows as a ServiceException carrying status 400 so the caller can tell a bad body
            // from an I/O failure.
            throw new ServiceException("JsonProcessingException", HttpServletResponse.SC_BAD_REQUEST);
        }
    }
    
    /**
     * check SameCompareReqDto;
     *
     * @param request object which request body map
     * @return only one object and one condition is correct, or other situation is illegal
     */
    public static int checkSameCompareReqDto(SameCompareReqDto request) {
        // Copies the current window into dateFrom and dateTo so the shared check validates the
        // current range; this changes the caller's request object.
        request.setDateFrom(request.getCurDateFrom());
        request.setDateTo(request.getCurDateTo());
        int check;
        check = checkAnalyzeDataReqDto(request);
        if (check < 0) {
            return -1;
        }
        
        long curDateFrom = request.getCurDateFrom();
        long curDateTo = request.getCurDateTo();
        long preDateFrom = request.getPreDateFrom();
        long preDateTo = request.getPreDateTo();
        // Both windows must have positive bounds and equal lengths; for example current 7200000 to
        // 10800000 and previous 3600000 to 7200000 are each 3600000 long and pass.
        if ((curDateFrom <= 0) || (curDateTo <= 0) || (preDateFrom <= 0) || (preDateTo <= 0)) {
            LOGGER.error("[CommonError]: current time or Previous time is illegal.");
            return -1;
        }
        
        //compare longer, it needs equal( length ==)
        if (curDateTo - curDateFrom != preDateTo - preDateFrom) {
            LOGGER.error("[CommonError]: current time length don't equals Previous time length.");
            return -1;
        }
        
        // Exactly one object is required; an empty or null list and a list of any other size are
        // logged separately.
        if (request.getObjList() == null || request.getObjList().isEmpty()) {
            LOGGER.error("[CommonError]: ObjList illegal, and ObjList is null");
            return -1;
        }
        int num = request.getObjList().size();
        if (num != 1) {
            LOGGER.error("[CommonError]: ObjList.size illegal, and ObjList.size is " + num);
            return -1;
        }
        
        // Exactly one condition is required, with the same two-step empty and size check as the
        // object list.
        List<XCondition> icondition = request.getIcondition();
        if (icondition == null || icondition.isEmpty()) {
            LOGGER.error("[CommonError]: icondition illegal, and icondition is empty");
            return -1;
        }
        num = icondition.size();
        if (num != 1) {
            LOGGER.error("[CommonError]: icondition.size illegal, and icondition.size is " + num);
            return -1;
        }
        return 1;
    }
    
    /**
     * check RingCompareReqDto;
     *
     * @param request object which request body map
     * @return only one object and one condition is correct, or other situation is illegal
     */
    public static int checkRingCompareReqDto(AnalyzeDataReqDto request) {
        int check;
        check = checkAnalyzeDataReqDto(request);
        if (check < 0) {
            return -1;
        }
        
        // Unlike the same-period comparison, the dates are not copied, so the request's own
        // dateFrom and dateTo are checked by the shared rule.
        if (request.getObjList() == null || request.getObjList().isEmpty()) {
            LOGGER.error("[CommonError]: ObjList illegal, and ObjList is empty.");
            return -1;
        }
        int num = request.getObjList().size();
        if (num != 1) {
            LOGGER.error("[CommonError]: ObjList.size illegal, and ObjList.size is " + num);
            return -1;
        }
        
        List<XCondition> icondition = request.getIcondition();
        if (icondition == null || icondition.isEmpty()) {
            LOGGER.error("[CommonError]: icondition illegal, and icondition is empty");
            return -1;
        }
        num = icondition.size();
        if (num != 1) {
            LOGGER.error("[CommonError]: icondition.size illegal, and icondition.size is " + num);
            return -1;
        }
        return 1;
    }
    
    /**
     * for checking IndicatorCompareReqDto;
     *
     * @param request object which request body map
     * @return only one object and at least one condition is correct, or other situation is illegal
     */
    public static int checkIndicatorCompareReqDto(AnalyzeDataReqDto request) {
        int check;
        check = checkAnalyzeDataReqDto(request);
        if (check < 0) {
            return -1;
        }
        
        if (request.getObjList() == null || request.getObjList().isEmpty()) {
            LOGGER.error("[CommonError]: ObjList illegal, and ObjList is empty.");
            return -1;
        }
        int num = request.getObjList().size();
        if (num != 1) {
            LOGGER.error("[CommonError]: ObjList.size illegal, and ObjList.size is " + num);
            return -1;
        }
        
        // Any number of conditions above zero is accepted here, unlike the ring and same-period
        // checks that need exactly one.
        List<XCondition> icondition = request.getIcondition();
        if (icondition == null || icondition.isEmpty()) {
            LOGGER.error("[CommonError]: icondition illegal, and icondition is empty.");
            return -1;
        }
        return 1;
    }
    
    /**
     * for checking AnalyzeGroupReqDto;
     *
     * @param request object which request body map
     * @return conditions and groupBys not empty is correct, or other situation is illegal
     */
    public static int checkAnalyzeGroupReqDto(AnalyzeDataReqDto request) {
        int check;
        check = checkAnalyzeDataReqDto(request);
        if (check < 0) {
            return -1;
        }
        
        // The object list is not checked for grouping; only non-empty conditions and group-by
        // fields are required.
        List<XCondition> icondition = request.getIcondition();
        if (icondition == null || icondition.isEmpty()) {
            LOGGER.error("[CommonError]: icondition illegal, and icondition is empty.");
            return -1;
        }
        
        List<String> groupBys = request.getGroupBy();
        if (groupBys == null || groupBys.isEmpty()) {
            LOGGER.error("[CommonError]: groupBys illegal, and groupBys is empty.");
            return -1;
        }
        return 1;
    }
    
    /**
     * for checking AnalyzeTopNReqDto;
     *
     * @param request object which request body map
     * @return parameters are correct, or other situation is illegal
     */
    public static int checkAnalyzeTopNReqDto(AnalyzeDataReqDto request) {
        int check;
        check = checkAnalyzeDataReqDto(request);
        if (check < 0) {
            return -1;
        }
        
        // With no objects the topN limit must lie in 1 to 1000; with objects the list may hold up
        // to 30 entries and topN is not checked.
        if (request.getObjList() == null || request.getObjList().isEmpty()) {
            int topN = request.getTopN();
            if ((topN > 1000) || (topN <= 0)) {
                LOGGER.error("[CommonError]: topN illegal, and topN is " + topN);
                return -1;
            }
        } else {
            int num = request.getObjList().size();
            if (num > 30) {
                LOGGER.error("[CommonError]: ObjList.size illegal, and ObjList.size is " + num);
                return -1;
            }
        }
    
        // Sort orders and a non-blank result type are both mandatory for a topN query.
        List<SortOrders> orders = request.getOrders();
        if (orders == null || orders.isEmpty()) {
            LOGGER.error("[CommonError]: orders illegal, and orders is empty.");
            return -1;
        }
        
        String resType = request.getResType();
        if (resType == null || resType.isEmpty()) {
            LOGGER.error("[CommonError]: resType illegal, and resType is empty.");
            return -1;
        }
    
        List<XCondition> icondition = request.getIcondition();
        if (icondition == null || icondition.isEmpty()) {
            LOGGER.error("[CommonError]: icondition illegal, and icondition is empty.");
            return -1;
        }
        
        // A single condition is required; two or more are rejected even though the list is not
        // empty.
        int num = icondition.size();
        if (num != 1) {
            LOGGER.error("[CommonError]: icondition.size illegal, and icondition.size is " + num);
            return -1;
        }
        return 1;
    }
    
    /**
     * for checking AnalyzeCompareReqDto;
     *
     * @param request object which request body map
     * @return conditions not empty and one to ten objects is correct, or other situation is illegal
     */
    public static int checkAnalyzeCompareReqDto(AnalyzeDataReqDto request) {
        int check;
        check = checkAnalyzeDataReqDto(request);
        if (check < 0) {
            return -1;
        }
    
        List<XCondition> icondition = request.getIcondition();
        if (icondition == null || icondition.isEmpty()) {
            LOGGER.error("[CommonError]: icondition illegal, and icondition is empty.");
            return -1;
        }
    
        // Accepts from 1 to 10 objects; 11 or more are rejected.
        if (request.getObjList() == null || request.getObjList().isEmpty()) {
            LOGGER.error("[CommonError]: ObjList illegal, and ObjList is empty.");
            return -1;
        }
        int num = request.getObjList().size();
        
        if (num > 10) {
            LOGGER.error("[CommonError]: ObjList.size illegal, and ObjList.size is " + num);
            return -1;
        }
        return 1;
    }
    
    /**
     * for checking AnalyzeDataReqDto;
     * check period and time ranges >> historical data query
     *
     * @param request object which request body map
     * @return the period matches and the timeRange correct, or other situation is illegal
     */
    public static int checkAnalyzeDataReqDto(AnalyzeDataReqDto request) {
        // Returns -1 for a null request instead of throwing.
        if (request == null) {
            LOGGER.error("[CommonError]:request is null");
            return -1;
        }
        
        // A period made only of whitespace counts as missing.
        String period = request.getPeriod();
        if (period == null || period.trim().isEmpty()) {
            LOGGER.error("[CommonError]:period is null");
            return -1;
        }
        long dateFrom = request.getDateFrom();
        long dataTo = request.getDateTo();
        // The span must be strictly positive, so equal start and end values are rejected as well
        // as reversed ones.
        long time = dataTo - dateFrom;
        if (time <= 0) {
            LOGGER.error("[CommonError]: dataTo must greater than dateFrom");
            return -1;
        }
        // Each supported period caps the span in milliseconds; a span exactly equal to the cap
        // still passes because only strictly greater values fail.
        Period periodObj = Period.getPeriod(period);
        switch (periodObj) {
            case Second_30: {
                // 1000 * 60 * 60 = 3,600,000 ms, one hour.
                long max_Second_30 = 1000 * 60 * 60L;// 30s,one hour
                if (time > max_Second_30) {
                    LOGGER.error("[CommonError]: query range too long");
                    return -1;
                }
                break;
            }
            case Minute_1:
            case Minute_5: {
                // Minute_1 and Minute_5 share this 43,200,000 ms cap.
                long max_Minute_5 = 1000 * 60 * 60 * 12L;// 5min,twelve hours
                if (time > max_Minute_5) {
                    LOGGER.error("[CommonError]: query range too long");
                    return -1;
                }
                break;
            }
            case Minute_15:
            case Minute_30:
            case Hour: {
                // Minute_15, Minute_30 and Hour share the 86,400,000 ms cap.
                long max_Hour = 1000 * 60 * 60 * 24L;// hour,for 24 hours, different from period
                if (time > max_Hour) {
                    LOGGER.error("[CommonError]: query range too long");
                    return -1;
                }
                break;
            }
            case Day: {
                // The int product 86,400,000 fits, and the trailing 31L makes the last
                // multiplication long, giving 2,678,400,000 without overflow.
                long max_Day = 1000 * 60 * 60 * 24 * 31L;// day,for 31 days
                if (time > max_Day) {
                    LOGGER.error("[CommonError]: query range too long");
                    return -1;
                }
                break;
            }
            case Week: {
                // 604,800,000 as an int times 24L gives 14,515,200,000 ms.
                long max_Week = 1000 * 60 * 60 * 24 * 7 * 24L;// week, for 24 weeks
                if (time > max_Week) {
                    LOGGER.error("[CommonError]: query range too long");
                    return -1;
                }
                break;
            }
            case Month: {
                // 86,400,000 times 366L gives 31,622,400,000 ms.
                long max_Month = 1000 * 60 * 60 * 24 * 366L;//month ,for 12 months
                if (time > max_Month) {
                    LOGGER.error("[CommonError]: query range too long");
                    return -1;
                }
                break;
            }
            case Year: {
                // Five times the 366-day span gives 158,112,000,000 ms.
                long max_Year = 1000 * 60 * 60 * 24 * 366L * 5;// year， for 5 years
                if (time > max_Year) {
                    LOGGER.error("[CommonError]: query range too long");
                    return -1;
                }
                break;
            }
            // Any period value not listed above is rejected.
            default:
                LOGGER.error("[CommonError]: query period is illegal");
                return -1;
        }
        return 1;
    }
}

/*
 * Sends history-data queries as JSON in a POST to a fixed REST path and maps the reply to
 * HistoryDQResponse. The request is serialized into a RestfulParametes with a JSON content-type
 * header, and the qryHistoryData overloads chain from request to parameters to parameters plus
 * options. Each overload rejects null input with a ServiceException before anything is sent.
 */
package com.ralledor.framework.report.service;

import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.utraffic.cbb.common.log.UTrafficLogger;
import com.utraffic.cbb.common.log.UTrafficLoggerFactory;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.common.util.RestRspUtil;
import com.utraffic.cbb.dataquery.history.req.HistoryDQRequest;
import com.utraffic.cbb.dataquery.history.resp.HistoryDQResponse;

public class HistoryDQService {
	private static final UTrafficLogger logger = UTrafficLoggerFactory.getLogger(HistoryDQService.class);
	
	/** 组合URL */
	public static final String HISTORY_DATA_QRY_URL = "/rest/perfolapservice/v2/historydata/datas";

	/**
	 * 构造请求参数
	 * 封装请求头和请求体
	 ** @param historyDataReq    请求
	 ** @return     请求参数
	 ** @throws ServiceException 序列化失败
	 */
	public static RestfulParametes buildHisdataDQParams(HistoryDQRequest historyDataReq) throws ServiceException {
		try {
			RestfulParametes restfulParametes = new RestfulParametes();
			// 设置包头
			restfulParametes.putHttpContextHeader("Content-Type", "application/json");
			
			 // JsonUtil.toJson failures arrive as IllegalArgumentException, which the catch below
			 // turns into the checked ServiceException that callers declare.
			 restfulParametes.setRawData(JsonUtil.toJson(historyDataReq));    //设置包体
			 
			return restfulParametes;
		} catch (IllegalArgumentException e) {
			logger.error("[ServiceException]: historyData req toJson failed.");
			throw new com.huawei.bsp.remoteservice.exception.ServiceException("historyData req toJson failed.");  //NOSONAR
		}
	}
	/**
	 * 查询历史数据-V2版本的
	 ** @param historyDataReq    请求
	 ** @return     响应
	 ** @throws ServiceException 异常
	 */
	public static HistoryDQResponse qryHistoryData(HistoryDQRequest historyDataReq)
			throws com.huawei.bsp.remoteservice.exception.ServiceException {  //NOSONAR
		if (historyDataReq == null) {
			logger.error("[NULL]: qryHistoryData encount invalid historyDataReq");
			throw new com.huawei.bsp.remoteservice.exception.ServiceException(
					"qryHistoryData encount invalid historyDataReq");  //NOSONAR
		}
		
		// A serialization ServiceException from buildHisdataDQParams propagates unchanged.
		return qryHistoryData(buildHisdataDQParams(historyDataReq));    //NOSONAR
	}
	/**
	 * 查询历史数据
	 * 
	 * @param restfulParametes  //请求参数
	 * 
	 * @return 响应
	 * @throws ServiceException
	 */
	public static HistoryDQResponse qryHistoryData(RestfulParametes restfulParametes) throws ServiceException {  //NOSONAR
		// Delegates with null options.
		return qryHistoryData(restfulParametes, null);
	}
	public static HistoryDQResponse qryHistoryData(RestfulParametes restfulParametes, RestfulOptions restfulOptions)  //NOSONAR
			throws ServiceException {
		if (restfulParametes == null) {
			logger.error("[NULL]: qryHistoryData encount invalid restfulParametes");
			throw new com.huawei.bsp.remoteservice.exception.ServiceException(
					"qryHistoryData encount invalid restfulParametes");  //NOSONAR
		}

		// A new RestAdapter is built around RestfulBackendProxy.getRestful() on each call; the
		// body and headers come entirely from restfulParametes.
		RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(
				HISTORY_DATA_QRY_URL, restfulParametes, restfulOptions);
	
		// The raw response and the target class go to RestRspUtil.getContent, which produces the
		// returned object.
		return RestRspUtil.getContent(response, HistoryDQResponse.class);  //NOSONAR
	}

}

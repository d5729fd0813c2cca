/*
 * Widens a report query's time range to whole calendar months or years, anchored on the latest
 * data time rather than on the query's own end. The constructor only stores its inputs; adapter
 * must run before getDate_from and getDate_to, which otherwise return 0. adapter looks up the
 * DataPeriod whose code equals the query's period and picks a history length. The static helpers
 * then build the boundary instants in the JVM's default time zone and calendar.
 */
package com.ralledor.framework.report.service;

import com.ralledor.framework.report.dto.DataPeriod;
import com.ralledor.framework.report.dto.QueryConditionDto;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeAdaptting {

	/**
	 * Epoch milliseconds, as it is passed straight to new Date.
	 */
	private long latestDataTime;
	
	/**
	 * date_from and date_to first hold the query's range, then the adapted bounds if a matching
	 * period is found.
	 */
	private long date_from;
	
	private long date_to;
	
	private DataPeriod dataPeriod;
	
	/**
	 * A range longer than 1.5 intervals of the period counts as spanning several periods.
	 */
	private static final double FACTOR = 1.5;
	
	/**
	 * Codes compared against DataPeriod.getPeriod() to choose month or year boundaries.
	 */
	public static final String MONTH = "M";
	public static final String YEAR = "y";
	/**
	 * 用于计算 1月、1年 需要到时间点或时间段
	 */
	List<DataPeriod> periods;
	
	protected QueryConditionDto queryParam = null;
	
	protected static final Logger LOGGER =  LoggerFactory.getLogger(TimeAdaptting.class);
	
	public TimeAdaptting(long latestDataTime, QueryConditionDto queryParams, List<DataPeriod> periods) {
		this.latestDataTime = latestDataTime;
		this.queryParam = queryParams;
		this.periods = periods;
	}
	
	/**
	 * 判断是否需要进行时间适配
	 */
	public void adapter() {
		this.date_from = queryParam.getDateFrom();
		this.date_to = queryParam.getDateTo();
		this.dataPeriod = this.getPeriod();
		// With no matching period the query's range is returned unchanged.
		if(dataPeriod == null) {
			return ;
		}
		// 计算查询的间隔数
		boolean isMulti = (((double)(date_to - date_from)) / (dataPeriod.getInterval() * 1000L) > FACTOR);
		// 需要循环月或者年
		int history = isMulti ? dataPeriod.getHistory() : 1;
		// The interval is multiplied by 1000 against a millisecond range, so it is taken as
		// seconds. For example, an interval of 2592000 and a 60-day range give 2.0 > 1.5, so the
		// period's history count is used; a 30-day range gives 1.0, so only one period is covered.
		this._calcTime(history);
	}
	
	private void _calcTime(int history) {
		LOGGER.info("before timeAdapter...,date_from:{},date_to:{}", this.date_from, this.date_to);
		LOGGER.info("before timeAdapter...,latestDataTime:{},history:{}", this.latestDataTime, history);
		Date _to = new Date(this.latestDataTime);
		Calendar cal = Calendar.getInstance();
		cal.setTime(_to);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		// Codes other than "M" and "y" leave the query's range unchanged even though a period
		// matched.
		if (MONTH.equals(dataPeriod.getPeriod())) {
			// 数据到达所在月的月末
			this.date_to = getMonthTo(year, month).getTime();
			// 数据到达月往前推 历史时长
			this.date_from = getMonthFrom(year, month, history).getTime();
		} else if (YEAR.equals(dataPeriod.getPeriod())) {
			// 数据到达年末
			this.date_to = getYearTo(year).getTime();
			// 数据到达年往前推 历史时长
			this.date_from = getYearFrom(year, history).getTime();
		}
		LOGGER.info("behind timeAdapter...,date_from:{},date_to:{}", this.date_from, this.date_to);
	}

	private DataPeriod getPeriod() {
		// The first period whose code equals the query's period wins; a null periods list throws
		// NullPointerException.
		for(DataPeriod period : periods) {
			if(period.getPeriod().equals(queryParam.getPeriod())) {
				return period;
			}
		}
		return null;
	}

	/**
	 * 根据数据所在月份推测数据所在月的月末时间
	 * @param year 数据所在年
	 * @param month
	 * @return
	 */
	private static Date getMonthTo(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		// Day 1 is set before the maximum is read, so a current day such as 31 cannot roll the
		// calendar past a shorter target month.
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 0);
		// 计算当月最后一天
		int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The result is the month's last day at 23:59:59.000.
		cal.set(Calendar.DAY_OF_MONTH, lastDay);
		return cal.getTime();
	}

	/**
	 * 根据数据所在月份推前推月份
	 * @param year 数据所在年
	 * @param month 数据所在月
	 * @param history 历史月份
	 * @return
	 */
	private static Date getMonthFrom(int year, int month, int history) {
		Calendar cal = Calendar.getInstance();
		// The lenient Calendar normalizes negative months. Month index 1 with history 3 gives -1,
		// which resolves to December of the previous year, so the window covers three whole
		// months.
		cal.set(year, month - history + 1, 1, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * 推测数据所在时间年末时间
	 * @param year
	 * @return
	 */
	private static Date getYearTo(int year) {
		Calendar cal = Calendar.getInstance();
	    // Calendar months are zero-based, so 11 is December.
	    cal.set(year, 11, 31, 23, 59, 59);
	    cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}


	/**
	 * 数据所在时间提前历史年份
	 * @param year
	 * @param history 历史年份
	 */
	private static Date getYearFrom(int year, int history) {
		Calendar cal = Calendar.getInstance();
		// History 1 gives the start of the same year; history 3 starts two years earlier.
		cal.set(year - history + 1, 0, 1, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public long getDate_from() {
		return date_from;
	}

	public long getDate_to() {
		return date_to;
	}
	
}

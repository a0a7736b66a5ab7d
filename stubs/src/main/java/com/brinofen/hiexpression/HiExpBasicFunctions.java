/*
 * Stands in for the platform class com.brinofen.hiexpression.HiExpBasicFunctions:
 * the flow engine's date functions on yyyyMMdd dates.
 */
package com.brinofen.hiexpression;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class HiExpBasicFunctions {
	private static final DateTimeFormatter DATE = DateTimeFormatter.BASIC_ISO_DATE;

	/** args: {日期, "+"或"-", "d"或"m", 数量}，返回移动后的日期 */
	public static String CALCDATE(String expr, String[] args) {
		LocalDate date = LocalDate.parse(args[0], DATE);
		long n = Long.parseLong(args[3]);
		if ("-".equals(args[1])) {
			n = -n;
		}
		date = "m".equals(args[2]) ? date.plusMonths(n) : date.plusDays(n);
		return date.format(DATE);
	}

	/** 月末返回"1"，否则"0" */
	public static String ISMONTHEND(String[] args) {
		LocalDate date = LocalDate.parse(args[0], DATE);
		return date.getDayOfMonth() == date.lengthOfMonth() ? "1" : "0";
	}
}

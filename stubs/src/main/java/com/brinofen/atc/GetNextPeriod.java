/*
 * Stands in for the platform component com.brinofen.atc.GetNextPeriod: sets the
 * body fields named by BegDate and EndDate to the first and last day of the
 * period (Period "M": the month) after the one of CurTime.
 */
package com.brinofen.atc;

import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class GetNextPeriod {
	public int execute(HiATLParam argsMap, HiMessageContext ctx) {
		DateTimeFormatter fmt = DateTimeFormatter.BASIC_ISO_DATE;
		LocalDate next = LocalDate.parse(argsMap.get("CurTime"), fmt).plusMonths(1).withDayOfMonth(1);
		HiETF root = ctx.getCurrentMsg().getBody();
		root.setChildValue(argsMap.get("BegDate"), next.format(fmt));
		root.setChildValue(argsMap.get("EndDate"), next.withDayOfMonth(next.lengthOfMonth()).format(fmt));
		return 0;
	}
}

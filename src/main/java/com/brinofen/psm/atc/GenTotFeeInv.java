/*
 * Rolls the fee details of accounting date AC_DT into monthly per-merchant totals in PSMTINVO.
 * PSMTFEDT serves as a working table: it is emptied, filled with that day's PSMTPFSH rows whose
 * user province is not '99', and then summed by merchant and the other grouping columns. Each
 * summed group is merged into the PSMTINVO row for its merchant and month (the yyyymm of AC_DT).
 * Amounts and counts are added to an existing row, or a new row is inserted from the group's
 * values. A message code is added and 0 returned on every path, failures included.
 */
package com.brinofen.psm.atc;

import com.brinofen.acmentity.HiInvoInfo;
import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.basetools.HiBaseUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenTotFeeInv {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		Logger log = HiLog.getLogger(ctx.getCurrentMsg());

		HiETF GWA = HiATCUtils.getGWA(ctx);
		String acDt = GWA.getChildValue("AC_DT");

		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		// 首先清空表PSMTFEDT
		String trunPsmtfedt = "TRUNCATE TABLE PSMTFEDT";
		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + trunPsmtfedt + "]");
		}
		// Truncating first means the grouped query below sees only rows copied in this run;
		// anything left in the working table from before is discarded.
		dbUtil.execUpdate(trunPsmtfedt);

		// 将PSMTPFSH中服务费日期为当前日期(AC_DT)且用户归属省不为'99'的数据插入到表PSMTFEDT中
		String instPsmtfedt = "INSERT INTO PSMTFEDT("
				+ "JRN_NO,CHG_FEE_DT,MERC_FEE_MOD,CHG_FEE_FLG,MERC_TYP,MERC_ID,CLR_MERC,"
				+ "MERC_PROV,MERC_CITY,MERC_CITY_NM,USR_PROV,USR_CITY,USR_CITY_NM,USR_NO,"
				+ "MBL_NO,ORD_NO,ORD_TYP,FEE_DRT_FLG,ORD_CAP_TYP,TOT_ORD_AMT,MERC_CLR_AMT,"
				+ "TOT_FEE_AMT,TOT_TX_NUM,TOT_ORD_NUM,FEE_DT,SPLT_DT,AGENT_MERC_ID,USR_SPLT_AMT,"
				+ "MERC_SPLT_AMT,AGT_SPLIT_AMT,TM_SMP,POS_BAT_NO,POS_JRN,TX_DT,TX_TM"
				+ ") SELECT "
				+ "JRN_NO,CHG_FEE_DT,MERC_FEE_MOD,CHG_FEE_FLG,MERC_TYP,MERC_ID,CLR_MERC,"
				+ "MERC_PROV,MERC_CITY,MERC_CITY_NM,USR_PROV,USR_CITY,USR_CITY_NM,USR_NO,"
				+ "MBL_NO,ORD_NO,ORD_TYP,FEE_DRT_FLG,ORD_CAP_TYP,TOT_ORD_AMT,MERC_CLR_AMT,"
				+ "TOT_FEE_AMT,TOT_TX_NUM,TOT_ORD_NUM,FEE_DT,SPLT_DT,AGENT_MERC_ID,USR_SPLT_AMT,"
				+ "MERC_SPLT_AMT,AGT_SPLIT_AMT,TM_SMP,POS_BAT_NO,POS_JRN,TX_DT,TX_TM"
				+ " FROM PSMTPFSH WHERE FEE_DT = ? AND USR_PROV != '99'";

		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + instPsmtfedt + "][" + acDt + "]");
		}
		// 执行更新操作
		dbUtil.execUpdateBind(instPsmtfedt, new String[] { acDt });

		// 按商户等分组汇总PSMTFEDT中当前日期(acDt)的数据
		String sqlPsmtfedt = "SELECT SUM(MERC_CLR_AMT) AS MERC_CLR_AMT,"
				+ "SUM(TOT_FEE_AMT) AS TOT_FEE_AMT,SUM(TOT_TX_NUM) AS TOT_TX_NUM,"
				+ "SUM(TOT_ORD_NUM) AS TOT_ORD_NUM,SUM(TOT_ORD_AMT) AS TOT_ORD_AMT,"
				+ "MERC_PROV,FEE_DRT_FLG,MERC_CITY,MERC_CITY_NM,"
				+ "MERC_ID,CLR_MERC,ORD_CAP_TYP,FEE_DRT_FLG"
				+ " FROM PSMTFEDT WHERE FEE_DT = ?"
				+ " GROUP BY MERC_ID,MERC_PROV,FEE_DRT_FLG,CLR_MERC,MERC_CITY,MERC_CITY_NM,ORD_CAP_TYP";

		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + sqlPsmtfedt + "][" + acDt + "]");
		}
		// 执行查询操作
		List psmtfedtList = dbUtil.execQueryBind(sqlPsmtfedt,
				new String[] { acDt });

		// 如果查询出来的数据为空,则直接返回
		if (null == psmtfedtList || psmtfedtList.size() == 0) {
			HiATCUtils.addMsg(ctx, "PSM00000", new String[0]);
			return 0;
		}

		Map fedtMap = null;
		String feeDrtFlg = null;
		String mercId = null;
		String mercProv = null;
		String totFeeAmt = null;
		String totOrdAmt = null;
		String totTxNum = null;
		String clrMerc = null;
		String mercClrAmt = null;
		String totOrdNum = null;
		String capTyp = null;
		String yyyymm = null;
		String qryInvo = null;
		// 该对象存放根据商户ID和月份查询出的PSMTINVO的一条记录,
		// 作用:用于将该记录的TOT_ORD_AMT, TOT_FEE_AMT, TOT_TX_NUM, TOT_ORD_NUM, MERC_CLR_AMT累加后更新该条记录
		HiInvoInfo invoObj = null;
		HiAmt objTotOrdAmt = null;
		HiAmt objTotFeeAmt = null;
		HiAmt objTotTxNum = null;
		HiAmt objTotOrdNum = null;
		HiAmt objMercClrAmt = null;
		ArrayList<String> condList = null;
		int retCd = 0;
		// The PSMTINVO lookup runs again for each group, so each group is merged into whatever row
		// the lookup returns at that moment for its merchant and month.
		for (int i = 0; i < psmtfedtList.size(); i++) {
			fedtMap = (Map) psmtfedtList.get(i);
			feeDrtFlg = (String) fedtMap.get("FEE_DRT_FLG");
			mercId = (String) fedtMap.get("MERC_ID");
			mercProv = (String) fedtMap.get("MERC_PROV");
			totFeeAmt = (String) fedtMap.get("TOT_FEE_AMT");
			totOrdAmt = (String) fedtMap.get("TOT_ORD_AMT");
			totTxNum = (String) fedtMap.get("TOT_TX_NUM");
			clrMerc = (String) fedtMap.get("CLR_MERC");
			mercClrAmt = (String) fedtMap.get("MERC_CLR_AMT");
			totOrdNum = (String) fedtMap.get("TOT_ORD_NUM");
			capTyp = (String) fedtMap.get("ORD_CAP_TYP");

			// 取出acDt的前六位
			yyyymm = acDt.substring(0, 6);

			// 根据acDt和mercId查询相对应的月份和商户ID对应的PSMTINVO记录
			qryInvo = "SELECT * FROM PSMTINVO WHERE MERC_ID = ? AND INV_YYYYMM = ?";

			if (log.isInfoEnabled()) {
				log.info("Execute SQL:[" + qryInvo + "][" + mercId + "]" + yyyymm
						+ "]");
			}

			List invoList = dbUtil.execQueryBind(qryInvo, new String[] {
					mercId, yyyymm });
			// A fresh HiInvoInfo for each group keeps values from the previous group out of this
			// insert or update.
			invoObj = new HiInvoInfo();
			// 如果查询的记录不为空,取第一条记录
			if (null != invoList && invoList.size() != 0) {
				// MapToObj copies the first matching PSMTINVO row into the object, so the object
				// starts from the stored values before the sums are added.
				HiATCUtils.MapToObj((HashMap) invoList.get(0), invoObj);
				objTotOrdAmt = new HiAmt(invoObj.getTOT_ORD_AMT());
				objTotFeeAmt = new HiAmt(invoObj.getTOT_FEE_AMT());
				objTotTxNum = new HiAmt(invoObj.getTOT_TX_NUM());
				objTotOrdNum = new HiAmt(invoObj.getTOT_ORD_NUM());
				objMercClrAmt = new HiAmt(invoObj.getMERC_CLR_AMT());

				// A null group sum is skipped, which leaves the stored total unchanged. Otherwise
				// HiAmt.add combines them: a stored fee total of 10 plus a group sum of 2.5 is
				// written back as 12.5 in value.
				if (null != totFeeAmt) {
					objTotFeeAmt = objTotFeeAmt.add(new HiAmt(totFeeAmt));
				}
				if (null != totOrdAmt) {
					objTotOrdAmt = objTotOrdAmt.add(new HiAmt(totOrdAmt));
				}
				if (null != totTxNum) {
					objTotTxNum = objTotTxNum.add(new HiAmt(totTxNum));
				}
				if (null != totOrdNum) {
					objTotOrdNum = objTotOrdNum.add(new HiAmt(totOrdNum));
				}
				if (null != mercClrAmt) {
					objMercClrAmt = objMercClrAmt.add(new HiAmt(mercClrAmt));
				}

				// 设置相加后的值
				invoObj.setTOT_ORD_AMT(objTotOrdAmt.toString());
				invoObj.setTOT_FEE_AMT(objTotFeeAmt.toString());
				invoObj.setMERC_CLR_AMT(objMercClrAmt.toString());
				invoObj.setTOT_TX_NUM(objTotTxNum.toString());
				invoObj.setTOT_ORD_NUM(objTotOrdNum.toString());

				// 设置主键
				invoObj.setINV_YYYYMM(invoObj.getINV_YYYYMM());
				invoObj.setMERC_ID(invoObj.getMERC_ID());

				// 加入更新条件字段列表
				condList = new ArrayList<String>();
				// The update matches on month and merchant, the same pair the lookup used.
				condList.add("INV_YYYYMM");
				condList.add("MERC_ID");

				// 更新数据
				retCd = HiBaseUtils.updateRecord(ctx, invoObj, condList);
				// 如果更新失败
				if (retCd <= 0) {
					// A result of zero or less stops the loop with the update failure code. Groups
					// already written earlier are not undone here.
					HiATCUtils.addMsg(ctx, "PSM00003", new String[0]);
					return 0;
				}
			} else {
				// When no row exists for the month, the group's own sums and grouping values are
				// stored as they are, nulls included.
				invoObj.setFEE_DRT_FLG(feeDrtFlg);
				invoObj.setINV_YYYYMM(yyyymm);
				invoObj.setCLR_MERC(clrMerc);
				invoObj.setMERC_ID(mercId);
				invoObj.setMERC_PROV(mercProv);
				invoObj.setTOT_FEE_AMT(totFeeAmt);
				invoObj.setTOT_ORD_AMT(totOrdAmt);
				invoObj.setTOT_TX_NUM(totTxNum);
				invoObj.setMERC_CLR_AMT(mercClrAmt);
				invoObj.setTOT_ORD_NUM(totOrdNum);
				invoObj.setORD_CAP_TYP(capTyp);

				// 插入到PSMTINVO表
				retCd = HiBaseUtils.insertRecord(ctx, invoObj);
				// An insert result of zero or less stops the loop with the insert failure code.
				if (retCd <= 0) {
					HiATCUtils.addMsg(ctx, "PSM00008", new String[0]);
					return 0;
				}
			}
		}
		HiATCUtils.addMsg(ctx, "PSM00000", new String[0]);
		return 0;
	}
}

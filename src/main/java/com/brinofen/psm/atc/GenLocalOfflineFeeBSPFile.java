/*
 * Loads one day's offline merchant transactions and refunds into fee staging tables, then builds
 * per-merchant fee totals for a batch. execute runs the steps in a fixed order. Fee-mode '1' rows
 * from LPSTOFP and LPSTRVS go into PSMTPFSH with a user and merchant share of the fee, and
 * UpdateSpltInfo then runs on them. Fee-mode '2' and '3' rows are reloaded into an emptied
 * PSMTTLFE, together with the rows held in PSMTTLDF, and grouped into PSMTLCDR records keyed by
 * BAT_NO and BAT_SEQ. Mode '3' records are then priced through ComputeMerchFee, and mode '2'
 * records take their fee account settings from URMTMFEE. All steps share the GWA dates AC_DT and
 * LAST_AC_DT, the message body and the context's database utility.
 */
package com.brinofen.psm.atc;

import com.brinofen.acmentity.HiLcdrInfo;
import com.brinofen.acmentity.HiMfeeInfo;
import com.brinofen.acmentity.HiMinfInfo;
import com.brinofen.atc.GetNextPeriod;
import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.basetools.HiBaseUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hiexpression.HiExpBasicFunctions;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.urm.atc.ComputeMerchFee;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GenLocalOfflineFeeBSPFile {
	/**
	 * Entry point. It returns 0 after adding PSM00000 only when every step succeeds. A non-zero
	 * result from either PSMTPFSH import or from truncatePsmttldf ends the run early with 0, and a
	 * failure in any other step returns -1. The step helpers add their own message codes before
	 * returning -1.
	 */
	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		int retCd = 0;
		// 从LPSTOFP表中把包含线下形式的商户对应的交易数据导入到PSMTPFSH表中
		retCd = expFromTbLpstofpToTbPsmtpfsh(argsMap, ctx);
		if (retCd != 0) {
			return 0;
		}
		retCd = expFromTbLpstrvsToTbPsmtpfsh(argsMap, ctx);
		if (retCd != 0) {
			return 0;
		}

		// 调用拆分交易流水业务逻辑组件UpdateSpltInfo
		retCd = UpdateSpltInfo.execute(argsMap, ctx);
		if (retCd != 0) {
			return -1;
		}

		// The batch number is read from the body only after UpdateSpltInfo has run, and every
		// PSMTLCDR step below works on that value.
		HiMessage msg = ctx.getCurrentMsg();
		HiETF root = msg.getBody();
		// 读取返回BSP处理批次号
		HiETF inp = root.getChildNode("BSP_INF");
		// If the body has no BSP_INF node, inp is null and this call throws a NullPointerException
		// before any PSMTTLFE work starts.
		String batNo = inp.getChildValue("BAT_NO");

		// 从LPSTOFP表中把包含线下形式的商户对应的交易数据导入到PSMTTLFE表中
		// 清空限额费率商户费用表
		truncatePsmttlfe(argsMap, ctx);
		retCd = expFromTbLpstofpToTbPsmttlfe(argsMap, ctx);
		if (retCd != 0) {
			return -1;
		}

		// 把PSMTTLDF 插入到 PSMTTLFE
		// 清空PSMTTLDF表
		retCd = instToPsmttlfe(argsMap, ctx);
		if (retCd != 0) {
			return -1;
		}
		retCd = truncatePsmttldf(argsMap, ctx);
		if (retCd != 0) {
			return 0;
		}

		// 把计算手续费后发生额相加存入PSMTLCDR表
		retCd = sumFromTbPsmttlfeToTbPsmtlcdr(argsMap, ctx, batNo);
		if (retCd != 0) {
			return -1;
		}
		// 计费
		retCd = computeTxnFee(argsMap, ctx, batNo);
		if (retCd != 0) {
			return -1;
		}
		// 更新PSMTLCDR表
		retCd = updPsmtlcdr(argsMap, ctx, batNo);
		if (retCd != 0) {
			return -1;
		}

		HiATCUtils.addMsg(ctx, "PSM00000", new String[0]);
		return 0;
	}

	/**
	 * 从LPSTOFP表中把包含线下形式的商户对应的交易数据导入到PSMTPFSH表中
	 */
	public static int expFromTbLpstofpToTbPsmtpfsh(HiATLParam argsMap,
			HiMessageContext ctx) throws HiException {
		// Returns 0 on every path that reaches the end.
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiETF root = msg.getBody();
		HiETF GWA = HiATCUtils.getGWA(ctx);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String batDt = GWA.getChildValue("AC_DT");
		String lastAcDt = GWA.getChildValue("LAST_AC_DT");
		// preDate is derived from AC_DT through CALCDATE with the arguments "-", "m", "1". It
		// becomes the CurTime from which GetNextPeriod computes a monthly period.
		String preDate = HiExpBasicFunctions.CALCDATE(batDt, new String[] {
				batDt, "-", "m", "1" });
		// 获取下个拆分周期的拆分结束日期
		argsMap.put("CurTime", preDate);
		argsMap.put("Period", "M");
		argsMap.put("BegDate", "BEG_DT");
		argsMap.put("EndDate", "END_DT");
		GetNextPeriod period = new GetNextPeriod();
		period.execute(argsMap, ctx);
		// GetNextPeriod leaves END_DT in the message body, and that value is stamped on every
		// inserted row as SPLT_DT.
		String spltDate = root.getGrandChildValue("END_DT");
		String tmSmp = HiBaseUtils.getTimStamper();

		// The user's share is 70% of the fee truncated to two decimals, and the merchant gets the
		// rest, so the two always add up to FEE_AMT. For example, FEE_AMT 10.05 gives 7.035,
		// truncated to 7.03 for the user, and 3.02 for the merchant. Each source order becomes one
		// row with counts of 1 and ORD_TYP '06'.
		String sqlExpToPsmtpfsh = "INSERT INTO PSMTPFSH(JRN_NO,CHG_FEE_DT,MERC_FEE_MOD,"
				+ "CHG_FEE_FLG,MERC_TYP,MERC_ID,CLR_MERC,MERC_PROV,MERC_CITY,MERC_CITY_NM,"
				+ "USR_PROV,USR_CITY,USR_CITY_NM,USR_NO,ORD_NO,ORD_TYP,POS_BAT_NO,POS_JRN,"
				+ "ORD_CAP_TYP,TOT_ORD_AMT,MERC_CLR_AMT,TOT_FEE_AMT,TOT_TX_NUM,TOT_ORD_NUM,"
				+ "FEE_DT,TX_DT,TX_TM,FEE_DRT_FLG,USR_SPLT_AMT,MERC_SPLT_AMT,SPLT_DT,TM_SMP) "
				+ "SELECT ORD_NO AS JRN_NO,CHG_FEE_DT,MERC_FEE_MOD,CHG_FEE_FLG,MERC_TYP,"
				+ "MERC_ID,CLR_MERC,MERC_PROV,MERC_CITY,MERC_CITY_NM,USR_PROV,USR_CITY,"
				+ "USR_CITY_NM,USR_NO,ORD_NO,'06' AS ORD_TYP,POS_BAT_NO,POS_JRN,ORD_CAP_TYP,"
				+ "TX_AMT AS ORD_AMT,TX_AMT AS MCUR_CLR_AMT, FEE_AMT AS TOT_FEE_AMT,1 AS"
				+ " TOT_TX_NUM,1 AS TOT_ORD_NUM,AC_DT AS FEE_DT,TX_DT,TX_TM,'D' AS FEE_DRT_FLG,"
				+ "TRUNC(FEE_AMT * 0.7,2) AS USR_SPLT_AMT,FEE_AMT - TRUNC(FEE_AMT * 0.7,2)"
				+ " AS MERC_SPLT_AMT,? AS SPLT_DT,? AS TM_SMP "
				+ "FROM  LPSTOFP " + "WHERE AC_DT > ? AND AC_DT <= ? "
				+ "AND MERC_FEE_MOD = '1' AND PROC_RSL = '00' "
				+ "AND FEE_AMT != 0";

		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + sqlExpToPsmtpfsh + "][" + spltDate
					+ "][" + tmSmp + "][" + lastAcDt + "][" + batDt + "]");
		}
		// The bind order follows the placeholders: SPLT_DT, TM_SMP, then the half-open window
		// (LAST_AC_DT, AC_DT]. Rows dated exactly LAST_AC_DT are left out, and rows dated AC_DT
		// are taken.
		dbUtil.execUpdateBind(sqlExpToPsmtpfsh, new String[] { spltDate, tmSmp,
				lastAcDt, batDt });
		return 0;
	}

	/**
	 * 从LPSTRVS表中把包含退货退款的交易数据导入到PSMTPFSH表中
	 */
	public static int expFromTbLpstrvsToTbPsmtpfsh(HiATLParam argsMap,
			HiMessageContext ctx) throws HiException {
		// Mirrors the LPSTOFP import for refund rows and always returns 0 at the end. Amounts are
		// negated so that they offset the original entries in PSMTPFSH.
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiETF root = msg.getBody();
		HiETF GWA = HiATCUtils.getGWA(ctx);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String batDt = GWA.getChildValue("AC_DT");
		String lastAcDt = GWA.getChildValue("LAST_AC_DT");
		String preDate = HiExpBasicFunctions.CALCDATE(batDt, new String[] {
				batDt, "-", "m", "1" });

		// 获取下个拆分周期的拆分结束日期
		argsMap.put("CurTime", preDate);
		argsMap.put("Period", "M");
		argsMap.put("BegDate", "BEG_DT");
		argsMap.put("EndDate", "END_DT");
		GetNextPeriod period = new GetNextPeriod();
		period.execute(argsMap, ctx);
		String spltDate = root.getGrandChildValue("END_DT");
		String tmSmp = HiBaseUtils.getTimStamper();
		// Every amount is negated, and the fee split is computed as in the forward import before
		// negation. FEE_AMT 10.05 gives USR_SPLT_AMT -7.03 and MERC_SPLT_AMT -3.02. TOT_TX_NUM
		// stays 1 while TOT_ORD_NUM is -1. A row is taken only when BIL_STS is '1' and either
		// TXN_ATTR '2' has RFD_FEE_PRC_MOD '0' or '2', or TXN_ATTR '3' has mode '0'.
		String sqlExpToPsmtpfsh = "INSERT INTO PSMTPFSH(JRN_NO,CHG_FEE_DT,MERC_FEE_MOD,"
				+ "CHG_FEE_FLG,MERC_ID,MERC_TYP,MERC_PROV,MERC_CITY,MERC_CITY_NM,USR_PROV,"
				+ "USR_CITY,USR_CITY_NM,ORD_CAP_TYP,TOT_ORD_AMT,MERC_CLR_AMT,TOT_FEE_AMT,"
				+ "TOT_TX_NUM,TOT_ORD_NUM,FEE_DT,TX_DT,TX_TM,FEE_DRT_FLG,USR_SPLT_AMT,"
				+ "MERC_SPLT_AMT,SPLT_DT,TM_SMP) "
				+ "SELECT JRN_NO,FEE_DT AS CHG_FEE_DT,MERC_FEE_MOD,CHG_FEE_FLG,MERC_ID,"
				+ "'4' AS MERC_TYP,MERC_PROV,MERC_CITY,MERC_CITY_NM,USR_PROV,USR_CITY,"
				+ "USR_CITY_NM,'1' AS ORD_CAP_TYP,0 - TX_AMT AS TOT_ORD_AMT,"
				+ "0 - TX_AMT AS MCUR_CLR_AMT, 0 - FEE_AMT AS TOT_FEE_AMT,1 AS TOT_TX_NUM,"
				+ "-1 AS TOT_ORD_NUM,AC_DT AS FEE_DT,TX_DT,TX_TM,'D' AS FEE_DRT_FLG,"
				+ "0 - TRUNC(FEE_AMT * 0.7,2) AS USR_SPLT_AMT,"
				+ "0 - (FEE_AMT - TRUNC(FEE_AMT * 0.7,2)) AS MERC_SPLT_AMT,? AS SPLT_DT,? AS TM_SMP "
				+ "FROM  LPSTRVS " + " WHERE AC_DT > ? AND AC_DT <= ? "
				+ "AND MERC_FEE_MOD = '1' AND FEE_AMT != 0 "
				+ "AND BIL_STS = '1' AND ((TXN_ATTR = '2' AND "
				+ "(RFD_FEE_PRC_MOD = '0' OR RFD_FEE_PRC_MOD = '2')) OR "
				+ " (TXN_ATTR = '3' AND RFD_FEE_PRC_MOD = '0'))";

		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + sqlExpToPsmtpfsh + "][" + spltDate
					+ "][" + tmSmp + "][" + lastAcDt + "][" + batDt + "]");
		}
		dbUtil.execUpdateBind(sqlExpToPsmtpfsh, new String[] { spltDate, tmSmp,
				lastAcDt, batDt });
		return 0;
	}

	/**
	 * 从LPSTOFP表中把包含线下形式的商户对应的交易数据导入到PSMTTLFE表中
	 */
	public static int expFromTbLpstofpToTbPsmttlfe(HiATLParam argsMap,
			HiMessageContext ctx) throws HiException {
		// Unlike the PSMTPFSH imports, this one selects on CHG_FEE_DT rather than AC_DT, within
		// the same half-open window (LAST_AC_DT, AC_DT]. It always returns 0 at the end.
		HiETF GWA = HiATCUtils.getGWA(ctx);
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String lastAcDt = GWA.getChildValue("LAST_AC_DT");
		String acDt = GWA.getChildValue("AC_DT");

		// A row qualifies in either of two cases: mode '2' with a non-zero fee, or mode '3' with
		// any fee, including zero. It also needs LP_ORD_STS 'N', or 'R' together with
		// RFD_FEE_PRC_MOD '0'.
		String sqlInst = "INSERT INTO PSMTTLFE(ORD_NO,ORD_DT,BAT_NO,CLR_DT,CLR_TM,AC_DT,"
				+ "OFP_TX_TYP,TX_TYP,BUS_TYP,SUB_AC,MERC_ID,POS_TRM,POS_TRM_SEQ,POS_BAT_NO,"
				+ "POS_JRN,TERM_REF_NO,TX_DT,TX_TM,TX_AMT,OD_LMT,FEE_AMT,COMM_FEE,PROC_RSL,"
				+ "MSG_CD,CRD_OWN_FLG,KEY_IDX,KEY_VER,TAC,TAC_AMT,POS_TX_TYP,POS_TRM_ID,"
				+ "TRM_LOG,TRM_TX_DT,TRM_TX_TM,CRD_BAL,USR_NO,ORD_CAP_TYP,USR_PROV,USR_CITY,"
				+ "USR_CITY_NM,AC_PROV,AC_CITY,AC_ORG,MERC_PROV,MERC_CITY,MERC_CITY_NM,"
				+ "MERC_ABBR,MERC_TYP,CLR_MERC,POS_TYP,STL_DT,CHG_FEE_FLG,FEE_TYP,"
				+ "RFD_FEE_PRC_MOD,MERC_FEE_MOD,CHG_FEE_DT,LP_ORD_STS,RFD_GRS,RFD_FEE_GRS,"
				+ "RFD_DT,REAL_MERC_ID,REAL_MERC_NM,ACQ_ORG_CD,FWD_ORG_CD,TM_SMP) "
				+ "SELECT ORD_NO,ORD_DT,BAT_NO,CLR_DT,CLR_TM,AC_DT,OFP_TX_TYP,"
				+ "TX_TYP,BUS_TYP,SUB_AC,MERC_ID,POS_TRM,POS_TRM_SEQ,POS_BAT_NO,"
				+ "POS_JRN,TERM_REF_NO,TX_DT,TX_TM,TX_AMT,OD_LMT,FEE_AMT,COMM_FEE,PROC_RSL,"
				+ "MSG_CD,CRD_OWN_FLG,KEY_IDX,KEY_VER,TAC,TAC_AMT,POS_TX_TYP,POS_TRM_ID,"
				+ "TRM_LOG,TRM_TX_DT,TRM_TX_TM,CRD_BAL,USR_NO,ORD_CAP_TYP,USR_PROV,"
				+ "USR_CITY,USR_CITY_NM,AC_PROV,AC_CITY,AC_ORG,MERC_PROV,MERC_CITY,"
				+ "MERC_CITY_NM,MERC_ABBR,MERC_TYP,CLR_MERC,POS_TYP,STL_DT,CHG_FEE_FLG,"
				+ "FEE_TYP,RFD_FEE_PRC_MOD,MERC_FEE_MOD,CHG_FEE_DT,LP_ORD_STS,RFD_GRS,"
				+ "RFD_FEE_GRS,RFD_DT,REAL_MERC_ID,REAL_MERC_NM,ACQ_ORG_CD,FWD_ORG_CD,TM_SMP "
				+ "FROM LPSTOFP "
				+ "WHERE CHG_FEE_DT > ? AND CHG_FEE_DT <= ? "
				+ "AND ((MERC_FEE_MOD = '2' AND FEE_AMT != 0) OR MERC_FEE_MOD = '3') "
				+ "AND (LP_ORD_STS = 'N' OR (LP_ORD_STS = 'R' AND RFD_FEE_PRC_MOD = '0'))";
		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + sqlInst + "][" + lastAcDt + "][" + acDt
					+ "]");
		}
		dbUtil.execUpdateBind(sqlInst, new String[] { lastAcDt, acDt });
		return 0;
	}

	/**
	 * 从LPSTRVS表中把包含退货退款的交易数据导入到PSMTTLFE表中
	 */
	public static int expFromTbLpstrvsToTbPsmttlfe(HiATLParam argsMap,
			HiMessageContext ctx) throws HiException {
		// Copies LPSTRVS rows with BIL_STS '1' whose AC_DT falls in (LAST_AC_DT, AC_DT] into
		// PSMTTLFE. It always returns 0 at the end.
		HiETF GWA = HiATCUtils.getGWA(ctx);
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String lastAcDt = GWA.getChildValue("LAST_AC_DT");
		String acDt = GWA.getChildValue("AC_DT");
		// Only the listed columns are filled. Every other PSMTTLFE column takes its database
		// default.
		String sqlInst = "INSERT INTO PSMTTLFE("
				+ " SUB_AC,MERC_ID,MERC_ABBR,REAL_MERC_NM,CLR_MERC,POS_TRM,"
				+ "POS_TRM_SEQ, POS_JRN,POS_TRM_ID,TRM_LOG,FEE_AMT,COMM_FEE,"
				+ "TRM_TX_DT,TRM_TX_TM, TX_DT,TX_TM,AC_DT,TX_AMT,MSG_CD,USR_PROV,"
				+ "USR_CITY,USR_CITY_NM, MERC_PROV,MERC_CITY,MERC_CITY_NM,CHG_FEE_FLG,"
				+ "MERC_FEE_MOD,TXN_ATTR,TM_SMP) "
				+ "SELECT  SUB_AC,MERC_ID,MERC_ABBR,REAL_MERC_NM,CLR_MERC,POS_TRM,"
				+ "POS_TRM_SEQ, POS_JRN,POS_TRM_ID,TRM_LOG,FEE_AMT,COMM_FEE,"
				+ "TRM_TX_DT,TRM_TX_TM, TX_DT,TX_TM,AC_DT,TX_AMT,MSG_CD,USR_PROV,"
				+ "USR_CITY,USR_CITY_NM, MERC_PROV,MERC_CITY,MERC_CITY_NM,CHG_FEE_FLG,"
				+ "MERC_FEE_MOD,TXN_ATTR,TM_SMP "
				+ "FROM LPSTRVS "
				+ "WHERE BIL_STS = '1' AND AC_DT > ? AND AC_DT <= ?";
		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + sqlInst + "][" + lastAcDt + "][" + acDt
					+ "]");
		}
		dbUtil.execUpdateBind(sqlInst, new String[] { lastAcDt, acDt });
		return 0;
	}
	
	/**
	 * 更新PSMTTLFE表的退货费用处理方式和返费形式
	 */
	public static int updatePsmttlfe(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		// Copies each merchant's current refund fee handling from URMTMINF and fee mode from
		// URMTMFEE onto PSMTTLFE rows with TXN_ATTR '2' and the current AC_DT. It returns 0, or
		// throws 220205 on SQLException.
		HiETF GWA = HiATCUtils.getGWA(ctx);
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String lastAcDt = GWA.getChildValue("LAST_AC_DT");
		String acDt = GWA.getChildValue("AC_DT");
		
		// One row is returned per refund line, so a merchant with several refunds is looked up and
		// updated once per line, each time with the same values.
		String sqlMercId = "SELECT MERC_ID FROM PSMTTLFE WHERE TXN_ATTR='2' AND AC_DT=?"; 
		
		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + sqlMercId + "][" + acDt
					+ "]");
		}
		
		PreparedStatement stmt = null;
		try {
			Connection conn = ctx.getDataBaseUtil().getConnection();
			stmt = conn.prepareStatement(sqlMercId);
			stmt.setString(1,acDt);
			ResultSet rs = stmt.executeQuery();
			String mercId = " ";
			String rfdFeePrcMod = " ";
			String mercFeeMod = " ";
			while ((rs != null) && (rs.next())) {
				mercId = rs.getString("MERC_ID");
				
				// 取得商户信息表中商户的退货费用处理方式
				String sqlRfdMod = "SELECT RFD_FEE_PRC_MOD FROM URMTMINF WHERE MERC_ID = ?";
				if (log.isInfoEnabled()) {
					log.info("Execute SQL:[" + sqlRfdMod + "][" + mercId + "]");
				}
				HiMinfInfo merchInfoObj = new HiMinfInfo();
				List merchInfoList = dbUtil.execQueryBind(sqlRfdMod,
						new String[] { mercId });
				// A merchant missing from URMTMINF is skipped and its PSMTTLFE rows keep their
				// values. Only the first matching row is used.
				if ((0 == merchInfoList.size()) || (null == merchInfoList)) {
					continue;
				} else {
					HiATCUtils.MapToObj((HashMap) merchInfoList.get(0),
							merchInfoObj);
				}
				rfdFeePrcMod = merchInfoObj.getRFD_FEE_PRC_MOD();
				
				// 取得商户费用表中商户的返费形式
				String sqlFeeMod = "SELECT MERC_FEE_MOD FROM URMTMFEE WHERE MERC_ID=?";
				if (log.isInfoEnabled()) {
					log.info("Execute SQL:[" + sqlFeeMod + "][" + mercId + "]");
				}
				HiMfeeInfo mfeeInfoObj = new HiMfeeInfo();
				List mfeeInfoList = dbUtil.execQueryBind(sqlFeeMod,
						new String[] { mercId });
				// A merchant with no URMTMFEE row is skipped as well, even when its refund mode
				// was found above.
				if ((0 == mfeeInfoList.size()) || (null == mfeeInfoList)) {
					continue;
				} else {
					HiATCUtils.MapToObj((HashMap) mfeeInfoList.get(0),
							mfeeInfoObj);
				}
				mercFeeMod = mfeeInfoObj.getMERC_FEE_MOD();
				
				// 更新PSMTTLFE表中指定交易日期指定商户的退货费用处理方式和返费形式
				String updPsmttlfe = "UPDATE PSMTTLFE SET RFD_FEE_PRC_MOD = ?,MERC_FEE_MOD = ? " +
						"WHERE MERC_ID = ? AND TXN_ATTR='2' AND AC_DT = ?";

				if (log.isInfoEnabled()) {
					log.info("Execute SQL:[" + updPsmttlfe + "][" + rfdFeePrcMod
							+ "][" + mercFeeMod + "][" + mercId + "][" + acDt
							+ "]");
				}
				// The update covers all of this merchant's refund rows for the date, not only the
				// row that is currently being read.
				dbUtil.execUpdateBind(updPsmttlfe, new String[] { rfdFeePrcMod,
						mercFeeMod, mercId, acDt });
			}
		} catch (SQLException e) {
			// The statement is closed before rethrowing, because the normal close at the end is
			// not reached on this path.
			ctx.getDataBaseUtil().close(stmt);
			throw HiException.makeException("220205",e);
		}
		
		ctx.getDataBaseUtil().close(stmt);
		return 0;
	}

	/**
	 * 把计算手续费后发生额相加存入PSMTLCDR表
	 */
	public static int sumFromTbPsmttlfeToTbPsmtlcdr(HiATLParam argsMap,
			HiMessageContext ctx, String batNo) throws HiException {
		// Groups the current date's mode '2' and '3' PSMTTLFE rows and inserts one PSMTLCDR record
		// per group, numbered from 1 within batNo. It returns -1 with PSM00008 on a failed insert
		// and throws 220205 on any exception.
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiETF GWA = HiATCUtils.getGWA(ctx);
		String batDt = GWA.getChildValue("AC_DT");
		// SUM(1) counts the rows in each group, and MCUR_AMT repeats the TX_AMT sum. For example,
		// three rows of one merchant with TX_AMT 100, 50 and 25 and FEE_AMT 1, 0.5 and 0.25 yield
		// TOT_ORD_NUM 3, TOT_ORD_AMT 175 and TOT_FEE 1.75. Only rows whose CHG_FEE_DT equals AC_DT
		// are grouped.
		String sumPsmttlfe = "SELECT SUM(1) AS TOT_ORD_NUM,SUM(TX_AMT) AS TOT_ORD_AMT,"
				+ "SUM(TX_AMT) AS MCUR_AMT,SUM(FEE_AMT) AS TOT_FEE,MERC_ID,MERC_PROV,"
				+ "MERC_CITY,MERC_TYP,MERC_CITY_NM,MERC_FEE_MOD,ORD_CAP_TYP,FEE_TYP "
				+ "FROM PSMTTLFE WHERE CHG_FEE_DT = ? AND (MERC_FEE_MOD = '2' OR MERC_FEE_MOD = '3') "
				+ "GROUP BY MERC_ID,MERC_PROV,MERC_CITY,MERC_CITY_NM,MERC_TYP,MERC_FEE_MOD,ORD_CAP_TYP,FEE_TYP";
		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + sumPsmttlfe + "][" + batDt + "]");
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection conn = ctx.getDataBaseUtil().getConnection();
			stmt = conn.prepareStatement(sumPsmttlfe);
			stmt.setString(1, batDt);
			rs = stmt.executeQuery();
			// The counter starts at 1 and increases only after a successful insert, so BAT_SEQ
			// values run 1, 2, 3 and so on in result order. Together with BAT_NO they form the key
			// used by the later updates.
			int i = 1;
			while ((rs != null) && (rs.next())) {
				HiLcdrInfo lcdrObj = new HiLcdrInfo();
				lcdrObj.setTOT_ORD_NUM(rs.getString("TOT_ORD_NUM"));
				lcdrObj.setTOT_ORD_AMT(rs.getString("TOT_ORD_AMT"));
				lcdrObj.setMCUR_AMT(rs.getString("MCUR_AMT"));
				lcdrObj.setTOT_FEE_AMT(rs.getString("TOT_FEE"));
				lcdrObj.setMERC_ID(rs.getString("MERC_ID"));
				lcdrObj.setORD_CAP_TYP(rs.getString("ORD_CAP_TYP"));
				lcdrObj.setCHG_FEE_DT(batDt);
				lcdrObj.setMERC_PROV(rs.getString("MERC_PROV"));
				lcdrObj.setMERC_FEE_MOD(rs.getString("MERC_FEE_MOD"));
				lcdrObj.setFEE_TYP(rs.getString("FEE_TYP"));
				lcdrObj.setMERC_CITY(rs.getString("MERC_CITY"));
				lcdrObj.setMERC_CITY_NM(rs.getString("MERC_CITY_NM"));
				lcdrObj.setBAT_NO(batNo);
				lcdrObj.setBAT_SEQ(String.valueOf(i));
				lcdrObj.setTOT_FEE_AMT(rs.getString("TOT_FEE"));
				lcdrObj.setMERC_TYP(rs.getString("MERC_TYP"));
				lcdrObj.setAC_DT(batDt);
				lcdrObj.setDO_FLG("Y");
				lcdrObj.setSTATUS("U");
				lcdrObj.setTXN_STS("U");

				// Exactly one inserted row counts as success. Any other count stops the run at
				// this group, and the groups already inserted remain.
				int retCd = HiBaseUtils.insertRecord(ctx, lcdrObj);
				if (retCd != 1) {
					ctx.getDataBaseUtil().close(stmt);
					HiATCUtils.addMsg(ctx, "PSM00008", new String[0]);
					return -1;
				}
				i++;
			}
		} catch (Exception e) {
			ctx.getDataBaseUtil().close(stmt);
			throw HiException.makeException("220205",e);
		}
		ctx.getDataBaseUtil().close(stmt);
		return 0;
	}

	/**
	 * 计费
	 */
	public static int computeTxnFee(HiATLParam argsMap, HiMessageContext ctx,
			String batNo) throws HiException {
		// Prices every mode '3' PSMTLCDR record of the batch by passing its totals to
		// ComputeMerchFee through an INP_DAT node in the message body. Each record is then updated
		// by BAT_NO and BAT_SEQ.
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiETF root = msg.getBody();
		// FOR UPDATE locks the selected records while they are read, and ORDER BY MERC_ID
		// processes them merchant by merchant.
		String sqlLcdrInfo = "SELECT * FROM PSMTLCDR WHERE BAT_NO = ? "
				+ "AND MERC_FEE_MOD = '3' ORDER BY MERC_ID FOR UPDATE";
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection conn = ctx.getDataBaseUtil().getConnection();
			stmt = conn.prepareStatement(sqlLcdrInfo);
			stmt.setString(1, batNo);
			rs = stmt.executeQuery();
			while ((rs != null) && (rs.next())) {
				// The node is reused if it exists, or appended if not. It is removed at the end of
				// each pass, so every record starts from a fresh node.
				HiETF mercInfo = root.getChildNode("INP_DAT");
				if (null == mercInfo) {
					mercInfo = root.appendNode("INP_DAT");
				}
				mercInfo.setChildValue("MERC_ID", rs.getString("MERC_ID"));
				mercInfo.setChildValue("CAP_TYP", rs.getString("ORD_CAP_TYP"));
				mercInfo.setChildValue("TX_MOD", rs.getString("ORD_TX_MOD"));
				mercInfo.setChildValue("FEE_TYP", rs.getString("FEE_TYP"));
				mercInfo.setChildValue("TOT_ORD_AMT",
						rs.getString("TOT_ORD_AMT"));
				mercInfo.setChildValue("TOT_ORD_CNT",
						rs.getString("TOT_ORD_NUM"));
				mercInfo.setChildValue("TOT_RCV_AMT1", rs.getString("MCUR_AMT"));
				mercInfo.setChildValue("TOT_RCV_AMT2", rs.getString("INV_AMT"));
				mercInfo.setChildValue("TOT_RCV_AMT3", rs.getString("USTL_AMT"));
				// The totals come from PSMTLCDR columns. ORD_TX_MOD, INV_AMT and USTL_AMT are read
				// here, although the sum step does not set them.
				mercInfo.setChildValue("TOT_CALL_FLG", "2");
				ComputeMerchFee.execute(argsMap, ctx);

				// 取得处理结果
				HiETF outFeeInfo = HiBaseUtils.getOutputData(ctx);
				log.info("mercInfo:" + mercInfo);
				log.info("outFeeInfo:" + outFeeInfo);
				// 判断处理结果是否成功
				if ((!StringUtils.isBlank(mercInfo.getChildValue("MSG_CD")))
						&& (!StringUtils.equals(
								mercInfo.getChildValue("MSG_CD").substring(3),
								"00000"))) {
					// This branch is reached when ComputeMerchFee left a non-blank MSG_CD on
					// INP_DAT whose text from index 3 onward is not "00000". For example,
					// "PSM00000" passes, while "URM20042" compares "20042" and marks the record
					// DO_FLG 'N'. A MSG_CD shorter than three characters throws, and the catch
					// below turns that into 220205.
					HiLcdrInfo lcdrObje = new HiLcdrInfo();
					lcdrObje.setDO_FLG("N");
					lcdrObje.setBAT_NO(rs.getString("BAT_NO"));
					lcdrObje.setBAT_SEQ(rs.getString("BAT_SEQ"));
					ArrayList<String> condList = new ArrayList<String>();
					condList.add("BAT_NO");
					condList.add("BAT_SEQ");
					int retCd = HiBaseUtils.updateRecord(ctx, lcdrObje,
							condList);
					if (retCd <= 0) {
						ctx.getDataBaseUtil().close(stmt);
						HiATCUtils.addMsg(ctx, "PSM00003", new String[0]);
						return -1;
					}
				} else {
					// A passing or blank result code with no output data is treated as a failure
					// and reported as PSM00011.
					if (null == outFeeInfo) {
						ctx.getDataBaseUtil().close(stmt);
						HiATCUtils.addMsg(ctx, "PSM00011", new String[0]);
						return -1;
					}
					HiLcdrInfo lcdrObje = new HiLcdrInfo();
					// The same ORD_FEE goes into CASH_FEE when ORD_CAP_TYP is "1" and into PPD_FEE
					// otherwise. It also replaces TOT_FEE_AMT, overwriting the raw fee sum.
					if (StringUtils.equals(rs.getString("ORD_CAP_TYP"), "1")) {
						lcdrObje.setCASH_FEE(outFeeInfo.getChildValue("ORD_FEE"));
					} else {
						lcdrObje.setPPD_FEE(outFeeInfo.getChildValue("ORD_FEE"));
					}
					lcdrObje.setTOT_FEE_AMT(outFeeInfo.getChildValue("ORD_FEE"));
					lcdrObje.setBAT_NO(rs.getString("BAT_NO"));
					lcdrObje.setBAT_SEQ(rs.getString("BAT_SEQ"));
					lcdrObje.setFEE_IN_AC(outFeeInfo.getChildValue("FEE_IN_AC"));
					lcdrObje.setFEE_AC_TYP(outFeeInfo
							.getChildValue("FEE_IAC_TYP"));
					lcdrObje.setFEE_CAP_TYP(outFeeInfo
							.getChildValue("FEE_AC_CAP"));
					ArrayList<String> condList = new ArrayList<String>();
					condList.add("BAT_NO");
					condList.add("BAT_SEQ");

					int retCd = HiBaseUtils.updateRecord(ctx, lcdrObje,
							condList);
					// Here only a count of zero is a failure, while the failure branch above also
					// rejects negative counts.
					if (retCd == 0) {
						ctx.getDataBaseUtil().close(stmt);
						HiATCUtils.addMsg(ctx, "PSM00003", new String[0]);
						return -1;
					}
				}
				// Removing the node clears MSG_CD and the other inputs, so the next record's check
				// never sees a stale result code.
				root.removeChildNode(mercInfo);
			}
		} catch (Exception e) {
			ctx.getDataBaseUtil().close(stmt);
			throw HiException.makeException("220205",e);
		}
		ctx.getDataBaseUtil().close(stmt);
		return 0;
	}

	/**
	 * 更新PSMTLCDR表
	 */
	public static int updPsmtlcdr(HiATLParam argsMap, HiMessageContext ctx,
			String batNo) throws HiException {
		// Fills FEE_IN_AC, FEE_AC_TYP and FEE_CAP_TYP on every mode '2' PSMTLCDR record of the
		// batch from the merchant's URMTMFEE setting. It returns -1 at the first record without a
		// setting or with a failed update.
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiETF root = msg.getBody();
		HiETF GWA = HiATCUtils.getGWA(ctx);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String acDt = GWA.getChildValue("AC_DT");

		String sqlLcdrInfo = "SELECT * FROM PSMTLCDR WHERE BAT_NO = ? AND MERC_FEE_MOD = '2'";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = ctx.getDataBaseUtil().getConnection();
		try {
			stmt = conn.prepareStatement(sqlLcdrInfo);
			stmt.setString(1, batNo);
			rs = stmt.executeQuery();
			String mercId = " ";
			String feeTyp = " ";
			String ordCapTyp = " ";
			HiMfeeInfo feeObj = new HiMfeeInfo();
			while ((rs != null) && (rs.next())) {
				mercId = rs.getString("MERC_ID");
				feeTyp = rs.getString("FEE_TYP");
				ordCapTyp = rs.getString("ORD_CAP_TYP");

				// The setting must match merchant, capital type and fee type, and be effective on
				// AC_DT, with EFF_DT <= AC_DT < EXP_DT. With AC_DT 20240310, a setting from
				// 20240301 to 20240310 is not taken, because its end date is exclusive.
				String qryFeeInfo = "SELECT * FROM URMTMFEE WHERE MERC_ID = ? AND CAP_TYP = ? "
						+ "AND FEE_TYP = ? AND (EFF_DT <= ? AND EXP_DT > ?)";
				if (log.isInfoEnabled()) {
					log.info("Execute SQL:[" + qryFeeInfo + "][" + mercId + ","
							+ ordCapTyp + "," + feeTyp + "," + acDt + ","
							+ acDt + "]");
				}

				// 取得商户费用设置
				List feeList = dbUtil.execQueryBind(qryFeeInfo, new String[] {
						mercId, ordCapTyp, feeTyp, acDt, acDt });
				if ((null == feeList) || (feeList.size() == 0)) {
					// 未找到商户对应的费用信息
					ctx.getDataBaseUtil().close(stmt);
					HiATCUtils.addMsg(ctx, "URM20042", new String[0]);
					return -1;
				}

				// Only the first matching setting is used. The same feeObj is filled again for
				// each record.
				HiATCUtils.MapToObj((Map) feeList.get(0), feeObj);

				// 更新商户每日手续费表
				HiLcdrInfo lcdrObje = new HiLcdrInfo();
				lcdrObje.setBAT_NO(rs.getString("BAT_NO"));
				lcdrObje.setBAT_SEQ(rs.getString("BAT_SEQ"));
				// The source and target names differ: FEE_IAC_TYP goes to FEE_AC_TYP and
				// FEE_AC_CAP goes to FEE_CAP_TYP, the same mapping computeTxnFee uses for
				// ComputeMerchFee's output.
				lcdrObje.setFEE_IN_AC(feeObj.getFEE_IN_AC());
				lcdrObje.setFEE_AC_TYP(feeObj.getFEE_IAC_TYP());
				lcdrObje.setFEE_CAP_TYP(feeObj.getFEE_AC_CAP());
				ArrayList<String> condList = new ArrayList<String>();
				condList.add("BAT_NO");
				condList.add("BAT_SEQ");
				int retCd = HiBaseUtils.updateRecord(ctx, lcdrObje, condList);
				if (retCd == 0) {
					ctx.getDataBaseUtil().close(stmt);
					HiATCUtils.addMsg(ctx, "PSM00003", new String[0]);
					return -1;
				}
			}
		} catch (SQLException e) {
			// Only SQLException is wrapped as 220205. Other exceptions pass through without this
			// close.
			ctx.getDataBaseUtil().close(stmt);
			throw HiException.makeException("220205",e);
		}
		ctx.getDataBaseUtil().close(stmt);
		return 0;
	}
	

	/**
	 * 把PSMTTLFE表的费用划入PSMTTLDF
	 */
	public static int instToPsmttldf(HiATLParam argsMap, HiMessageContext ctx,
			String mercId, 
			String capTyp, 
			String feeTyp,
			String mercFeeMod) throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		// INSERT with SELECT * requires PSMTTLDF to have the same columns in the same order as
		// PSMTTLFE.
		String instPsmttldf = "INSERT INTO PSMTTLDF " +
				"SELECT * FROM PSMTTLFE WHERE MERC_ID = ? AND CAP_TYP = ? AND FEE_TYP = ? AND MERC_FEE_MOD = '3'";
		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + instPsmttldf + "][" + mercId + "]["
					+ capTyp + "][" + feeTyp + "]");
		}

		int retCd = dbUtil.execUpdateBind(instPsmttldf, new String[] {
				mercId, capTyp, feeTyp });
		// Only a negative count fails. Copying zero rows counts as success.
		if (retCd < 0) {
			HiATCUtils.addMsg(ctx, "PSM00008", new String[0]);
			return -1;
		}
		return 0;
	}
	
	/**
	 * 把PSMTTLDF表的费用划入PSMTTLFE
	 */
	public static int instToPsmttlfe(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiETF GWA = HiATCUtils.getGWA(ctx);
		String batDt = GWA.getChildValue("AC_DT");
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		
		// Both placeholders receive AC_DT, so the copied rows are restamped with the current AC_DT
		// and CHG_FEE_DT. That is what lets the sum step, which filters on CHG_FEE_DT = AC_DT,
		// include them in this batch.
		String instPsmttlfe = "INSERT INTO PSMTTLFE(ORD_NO,ORD_DT,BAT_NO,CLR_DT,CLR_TM,AC_DT,"
				+ "CLR_JRN_NO,CLR_STS,OFP_TX_TYP,TX_TYP,BUS_TYP,SUB_AC,MERC_ID,POS_TRM,"
				+ "POS_TRM_SEQ,POS_BAT_NO,POS_JRN,TERM_REF_NO,TX_DT,TX_TM,TX_AMT,"
				+ "OD_LMT,FEE_AMT,COMM_FEE,PROC_RSL,MSG_CD,CRD_OWN_FLG,KEY_IDX,KEY_VER,"
				+ "TAC,TAC_AMT,POS_TX_TYP,POS_TRM_ID,TRM_LOG,TRM_TX_DT,TRM_TX_TM,"
				+ "CRD_BAL,USR_NO,ORD_CAP_TYP,USR_PROV,USR_CITY,USR_CITY_NM,AC_PROV,"
				+ "AC_CITY,AC_ORG,MERC_PROV,MERC_CITY,MERC_CITY_NM,MERC_ABBR,MERC_TYP,"
				+ "CLR_FLG,CLR_MERC,POS_TYP,STL_DT,CHG_FEE_FLG,FEE_TYP,RFD_FEE_PRC_MOD,"
				+ "MERC_FEE_MOD,CHG_FEE_DT,LP_ORD_STS,RFD_GRS,RFD_FEE_GRS,RFD_DT,"
				+ "REAL_MERC_ID,REAL_MERC_NM,ACQ_ORG_CD,FWD_ORG_CD,TM_SMP) "
				+ "SELECT ORD_NO,ORD_DT,BAT_NO,CLR_DT,CLR_TM,? AS AC_DT,CLR_JRN_NO,"
				+ "CLR_STS,OFP_TX_TYP,TX_TYP,BUS_TYP,SUB_AC,MERC_ID,POS_TRM,POS_TRM_SEQ,"
				+ "POS_BAT_NO,POS_JRN,TERM_REF_NO,TX_DT,TX_TM,TX_AMT,OD_LMT,FEE_AMT,"
				+ "COMM_FEE,PROC_RSL,MSG_CD,CRD_OWN_FLG,KEY_IDX,KEY_VER,TAC,TAC_AMT,"
				+ "POS_TX_TYP,POS_TRM_ID,TRM_LOG,TRM_TX_DT,TRM_TX_TM,CRD_BAL,USR_NO,"
				+ "ORD_CAP_TYP,USR_PROV,USR_CITY,USR_CITY_NM,AC_PROV,AC_CITY,AC_ORG,"
				+ "MERC_PROV,MERC_CITY,MERC_CITY_NM,MERC_ABBR,MERC_TYP,CLR_FLG,CLR_MERC,"
				+ "POS_TYP,STL_DT,CHG_FEE_FLG,FEE_TYP,RFD_FEE_PRC_MOD,MERC_FEE_MOD,"
				+ "? AS CHG_FEE_DT,LP_ORD_STS,RFD_GRS,"
				+ "RFD_FEE_GRS,RFD_DT,REAL_MERC_ID,REAL_MERC_NM,ACQ_ORG_CD,"
				+ "FWD_ORG_CD,TM_SMP FROM PSMTTLDF";
		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + instPsmttlfe + "][" + batDt + "]");
		}

		// The array carries AC_DT twice, once for each placeholder. Zero copied rows counts as
		// success.
		int retCd = dbUtil.execUpdateBind(instPsmttlfe, new String[] {batDt, batDt });
		if (retCd < 0) {
			HiATCUtils.addMsg(ctx, "PSM00008", new String[0]);
			return -1;
		}
		return 0;
	}

	/**
	 * Empties the holding table after its rows have been copied into PSMTTLFE, so the next run
	 * does not copy them again. It returns 0 without checking the result of the statement.
	 */
	public static int truncatePsmttldf(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		String truncatePsmttldf = "TRUNCATE TABLE PSMTTLDF";

		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + truncatePsmttldf + "]");
		}
		dbUtil.execUpdateBind(truncatePsmttldf, new String[0]);
		return 0;
	}
	
	/**
	 * Must run before the LPSTOFP import into PSMTTLFE. Running it afterwards would erase the rows
	 * that the sum step needs.
	 */
	public static int truncatePsmttlfe(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		String truncatePsmttlfe = "TRUNCATE TABLE PSMTTLFE";

		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + truncatePsmttlfe + "]");
		}
		dbUtil.execUpdateBind(truncatePsmttlfe, new String[0]);
		return 0;
	}
}

/*
 * Builds monthly per-merchant summary rows in MKMTMSUM from the RPMTCLRL clearing records of the
 * month so far. The accounting date AC_DT from the GWA area sets the period. One grouped query
 * returns one row per merchant, province and city, and each row becomes one insert whose balance
 * is net cash plus net prepaid. A message code is added to the context on every path, and the
 * method returns 0 on success, on an empty result and on a failed insert alike.
 */
package com.brinofen.psm.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;

public class CardInv {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {

		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiETF GWA = HiATCUtils.getGWA(ctx);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		String acDt = GWA.getChildValue("AC_DT");
		// The period starts on the first day of AC_DT's month: the first six characters (yyyymm)
		// plus "01", so yyyymmdd gives yyyymm01. AC_DT must hold at least six characters or
		// substring throws.
		String startDt = acDt.substring(0, 6) + "01";

		// 从数据库查询数据
		// 查询条件:ORD_CAP_TYP = '2',POST_DT(入账日期)大于等于月初且小于等于AC_DT,订单类型不等于'03'(ORD_TYP!='03'),
		// 缴费不为0,或者现金不为0
		// 查询字段:条目总数,商户ID,商户归属地,商户归属市,当月现金总额,当月缴费总额
		// 按照商户ID,商户归属地,商户归属市分组
		String sqlOrdCapTyp = "SELECT COUNT(*) AS TXN_TOT_CNT,"
				+ "MERC_ID,MERC_PROV,MERC_CITY,"
				+ "SUM(CASE WHEN TXN_ATTR IN ('0','1') THEN CUR_CLR_CASH ELSE 0 - CUR_CLR_CASH END) AS  CUR_CLR_CASH,"
				+ "SUM(CASE WHEN TXN_ATTR IN ('0','1') THEN CUR_CLR_PPD ELSE 0 - CUR_CLR_PPD END) AS CUR_CLR_PPD"
				+ " FROM RPMTCLRL WHERE ORD_CAP_TYP = '2' AND POST_DT >= ? AND POST_DT <= ? AND ORD_TYP != '03' AND (CUR_CLR_PPD != 0 OR CUR_CLR_CASH != 0)"
				+ " GROUP BY MERC_ID,MERC_PROV,MERC_CITY";

		if (log.isInfoEnabled()) {
			log.info(
					"Execute SQL:[" + sqlOrdCapTyp + "][" + startDt + "][" + acDt + "]");
		}
		// Rows with TXN_ATTR '0' or '1' add to the sums and all others subtract, so cash rows of
		// 100 (attr '0') and 30 (attr '2') net to 70 for their group.
		List<HashMap> ordCapTypList = dbUtil.execQueryBind(sqlOrdCapTyp,
				new String[] { startDt, acDt });
		// 如果查询得出的数据为空,则直接返回
		if (null == ordCapTypList || ordCapTypList.size() == 0) {
			HiATCUtils.addMsg(ctx, "PSM00000", new String[0]);
			return 0;
		}
		String curClrCash = null;
		String curClrPpd = null;
		String curAcBal = null;
		String txnTotCnt = null;
		double douCurClrCash = 0.0;
		double douCurClrPpd = 0.0;
		double douCurAcBal = 0.0;
		HashMap ordCapTypMap = null;
		String mercId = null;
		String mercProv = null;
		String mercCity = null;
		String sqlExpToMkmtmsum = "INSERT INTO MKMTMSUM("
				+ "MERC_ID,MERC_PROV,MERC_CITY,CUR_AC_BAL,MKT_ID,CAP_TYP,CAP_ID_TYP,CAP_ID,"
				+ "IS_INV_FLG,PERD_BEG_DT,PERD_END_DT,CAP_NM,TXN_TOT_CNT,INV_STS,UPD_DT,ISS_ID"
				+ ")VALUES(?,?,?,?,'0100010001','2','0','99','Y',?,?,?,?,'0',?,'99')";
		String sqlCapNm = "SELECT PROV_NM FROM CMMTPCOP WHERE PROV_CD = '99'";
		String capNm = null;
		List<HashMap> capNmList = null;
		int num = ordCapTypList.size();
		for (int i = 0; i < num; i++) {
			ordCapTypMap = ordCapTypList.get(i);
			// 取当前现金
			curClrCash = (String) ordCapTypMap.get("CUR_CLR_CASH");
			douCurClrCash = NumberUtils.toDouble(curClrCash);
			// 取当前缴费
			curClrPpd = (String) ordCapTypMap.get("CUR_CLR_PPD");
			// With net cash 70 and net prepaid 5, the balance below is 75.0 and is bound to
			// CUR_AC_BAL as the string "75.0".
			douCurClrPpd = NumberUtils.toDouble(curClrPpd);
			// 求和操作
			douCurAcBal = douCurClrCash + douCurClrPpd;
			// 转换成字符串
			curAcBal = Double.toString(douCurAcBal);
			// 取商户ID
			mercId = (String) ordCapTypMap.get("MERC_ID");
			// 取商户归属地
			mercProv = (String) ordCapTypMap.get("MERC_PROV");
			// A null province or city is stored as a single space instead of null.
			if (null == mercProv) {
				mercProv = " ";
			}

			// 取商户归属市
			mercCity = (String) ordCapTypMap.get("MERC_CITY");
			if (null == mercCity) {
				mercCity = " ";
			}

			// 取条目总数
			txnTotCnt = (String) ordCapTypMap.get("TXN_TOT_CNT");

			// 每次插入数据库的时候，再从数据库里面取出cap_nm存入mkmtmsum
			if (log.isInfoEnabled()) {
				log.info("Execute SQL:[" + sqlCapNm + "]");
			}
			// get(0) below needs the CMMTPCOP lookup to return at least one row; an empty list
			// throws.
			capNmList = dbUtil.execQuery(sqlCapNm);
			capNm = (String) capNmList.get(0).get("PROV_NM");

			if (log.isInfoEnabled()) {
				log.info("Execute SQL:[" + sqlExpToMkmtmsum + "][" + mercId + "]["
						+ mercProv + "][" + mercCity + "][" + curAcBal + "]["
						+ startDt + "][" + acDt + "][" + capNm + "][" + txnTotCnt
						+ "][" + acDt + "]");
			}

			// 插入数据到mkmtmsum表里面
			int retCd = dbUtil.execUpdateBind(sqlExpToMkmtmsum,
					new String[] { mercId, mercProv, mercCity, curAcBal, startDt,
							acDt, capNm, txnTotCnt, acDt });
			// 如果插入失败的话,则返回错误
			if (retCd <= 0) {
				// An insert reporting no row stops the loop at once with the failure code. Rows
				// inserted in earlier iterations are not undone here.
				HiATCUtils.addMsg(ctx, "PSM00008", new String[0]);
				return 0;
			}
		}
		HiATCUtils.addMsg(ctx, "PSM00000", new String[0]);
		return 0;
	}
}

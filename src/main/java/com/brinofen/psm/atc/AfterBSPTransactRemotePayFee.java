/*
 * Builds settlement rows for the batch accounting date. It reads the day's successful fee-charge
 * records and recomputes each record's fee from its matching detail rows. For each customer
 * province, city, city name and fee-mode group with a non-zero fee, it inserts one settlement row,
 * then adds a balancing row for whatever part of the record's total fee is left over. It then
 * copies detail rows of failed or not-done charge records into a separate table and runs the
 * profit-split update. execute fixes this order, and every step shares the connection and the
 * AC_DT value held by the message context.
 */
package com.brinofen.psm.atc;

import com.brinofen.acmentity.HiPfshInfo;
import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.basetools.HiBaseUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.lang.StringUtils;

/**
 * 委托扣费交易处理，具体功能：<br/>
 * 1.查询PSMTRMDR中当日收费成功且业务处理成功的记录<br/>
 * 2.根据PSMTRMDR记录查询条件查询PSMTTRFE表，重新计算相关手续费<br/>
 * 3.根据2中计算出来的费用生成PSMTPFSH结算表记录<br/>
 * 4.将失败记录对应的PSMTTRFE记录插入PSMTTRDF<br/>
 * 5.更新分润信息<br/>
 */
public class AfterBSPTransactRemotePayFee {
	/**
	 * Shared zero used only as a comparison target; every accumulator starts from its own new
	 * HiAmt instead.
	 */
	private static final HiAmt zero = new HiAmt(0);

	public AfterBSPTransactRemotePayFee() {
	}

	/**
	 * 主控处理过程
	 */
	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		int retCd = 0;

		ResultSet rsRmdr = qryProcFeeSuceessFrmPsmtrmdr(argsMap, ctx);
		// A null charge-record set ends the run as a success with no settlement work, after all
		// database resources are closed.
		if (null == rsRmdr) {
			ctx.getDataBaseUtil().closeAll();
			HiATCUtils.addMsg(ctx, "PSM00000");
			return 0;
		}
		// 开始结算处理
		retCd = insrtToPsmtpfsh(argsMap, ctx, rsRmdr);
		// Settlement must finish before failed records are copied; insrtToPsmtpfsh returns -1 only
		// after adding PSM00008, so the message is already set when this returns -1.
		if (retCd != 0) {
			return -1;
		}

		// instToPsmttrdf likewise adds PSM00008 before returning -1.
		retCd = instToPsmttrdf(argsMap, ctx);
		if (retCd != 0) {
			return -1;
		}

		// 更新分润信息
		retCd = UpdateSpltInfo.execute(argsMap, ctx);
		// A non-zero result from the split update still returns 0, but without adding PSM00000.
		if (retCd != 0) {
			return 0;
		}
		HiATCUtils.addMsg(ctx, "PSM00000");
		return 0;
	}

	/**
	 * 查询PSMTRMDR中当日收费成功且业务处理成功的记录
	 * 
	 * @param ctx
	 *            业务环境
	 */
	public static ResultSet qryProcFeeSuceessFrmPsmtrmdr(HiATLParam argsMap,
			HiMessageContext ctx) throws HiException {

		Logger log = HiLog.getLogger(ctx.getCurrentMsg());

		HiETF GWA = HiATCUtils.getGWA(ctx);
		// AC_DT in the shared GWA node is the batch date; only rows whose fee date equals it and
		// whose STATUS and TXN_STS are both 'S' are selected.
		String batDt = GWA.getChildValue("AC_DT");

		String qryRmdr = "SELECT * FROM PSMTRMDR WHERE CHG_FEE_DT = ? AND STATUS = 'S' AND TXN_STS = 'S'";
		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + qryRmdr + "][" + batDt + "]");
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Connection conn = ctx.getDataBaseUtil().getConnection();
			stmt = conn.prepareStatement(qryRmdr);
			stmt.setString(1, batDt);
			// On success the statement stays open because the returned result set depends on it,
			// and the closeAll in insrtToPsmtpfsh releases it; on failure only the statement is
			// closed before the exception is wrapped.
			rs = stmt.executeQuery();
		} catch (Exception e) {
			// 关闭语句
			ctx.getDataBaseUtil().close(stmt);
			throw HiException.makeException("220205", e);
		}

		return rs;
	}

	/**
	 * 根据PSMTRMDR中记录的要素查询PSMTTRFE中相应的记录，要素包括<br/>
	 * feeDt 费率日期<br/>
	 * mercId 商户号<br/>
	 * capTyp 渠道<br/>
	 * txMod 网关常量<br/>
	 */
	public static ResultSet qryTbPsmttrfe(String feeDt, String mercId,
			String capTyp, String txMod, HiATLParam argsMap,
			HiMessageContext ctx) throws HiException {
		Logger log = HiLog.getLogger(ctx.getCurrentMsg());

		// Only fee modes 2 and 3 are read, and the ORDER BY puts rows with the same mode and
		// customer location next to each other, which the grouping loop in insrtToPsmtpfsh needs
		// because it detects a group boundary by comparing each row with the previous one.
		String qryTrfe = "SELECT * FROM PSMTTRFE WHERE FEE_DT = ? AND MERC_ID = ? AND ORD_CAP_TYP = ? AND TX_MOD = ? AND (MERC_FEE_MOD = '2' OR MERC_FEE_MOD = '3') ORDER BY MERC_FEE_MOD,USR_PROV,USR_CITY,USR_CITY_NM";
		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + qryTrfe + "][" + feeDt + "," + mercId
					+ "," + capTyp + "," + txMod + "]");
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Connection conn = ctx.getDataBaseUtil().getConnection();
			stmt = conn.prepareStatement(qryTrfe);
			stmt.setString(1, feeDt);
			stmt.setString(2, mercId);
			stmt.setString(3, capTyp);
			stmt.setString(4, txMod);
			rs = stmt.executeQuery();
		} catch (Exception e) {
			// 关闭语句
			ctx.getDataBaseUtil().close(stmt);
			throw HiException.makeException("220205", e);
		}

		// The caller closes this statement through rsTrfe.getStatement() once the record's groups
		// are written.
		return rs;
	}

	/**
	 * 插入到PSMTPFSH表中
	 */
	public static int insrtToPsmtpfsh(HiATLParam argsMap,
			HiMessageContext ctx, ResultSet rsRmdr) throws HiException {

		HiETF GWA = HiATCUtils.getGWA(ctx);
		String batDt = GWA.getChildValue("AC_DT");

		// Suffix for journal numbers, local to one call and bumped for every settlement or
		// balancing row written, so jrnNo is "99" + batDt + j; for example, the third row written
		// gets "99" + batDt + "3".
		int j = 1;
		try {
			while (rsRmdr != null && rsRmdr.next()) {
				HiAmt netFeeAmt = new HiAmt(0); // 差额
				HiAmt totFeeAmt = new HiAmt(0); // TOT_FEE_AMT(总手续费)
				HiAmt totMcurAmt = new HiAmt(0); // MCUR_AMT(总商户清算金额)

				totFeeAmt = new HiAmt(rsRmdr.getString("TOT_FEE_AMT"));
				// netFeeAmt starts at the record's total fee, and each written group's fee is
				// subtracted; for example, a total of 10.00 split into 3.33 and 6.66 leaves 0.01
				// for writeNetFee.
				netFeeAmt = totFeeAmt;
				totMcurAmt = new HiAmt(rsRmdr.getString("MCUR_AMT"));

				// 总手续费或总商户清算金额为0时不分摊
				if (totFeeAmt.compareTo(zero) == 0
						|| totMcurAmt.compareTo(zero) == 0) {
					// Skipping here also keeps the mode-3 share from dividing by a zero merchant
					// total.
					continue;
				}
				HiAmt feeAmt = new HiAmt(0);

				String feeDt = rsRmdr.getString("CHG_FEE_DT");// 费率日期
				String mercId = rsRmdr.getString("MERC_ID"); // 商户编号
				String capTyp = rsRmdr.getString("ORD_CAP_TYP");// 渠道
				String txMod = rsRmdr.getString("ORD_TX_MOD");// 网关常量
				ResultSet rsTrfe = qryTbPsmttrfe(feeDt, mercId, capTyp, txMod,
						argsMap, ctx);
				if (rsTrfe == null) {
					continue;
				}

				HiAmt mcurAmt = new HiAmt(0);
				String tmpUsrProv = null;
				String tmpUsrCity = null;
				String tmpUsrCityNm = null;
				String tmpMercFeeMod = null;
				// writeFlg stays false until a row has been accumulated, so the first row never
				// flushes an empty group; the tmp values hold the previous row's group key.
				boolean writeFlg = false;
				// Keeps the mode of the last accepted row, which decides how the final group's fee
				// is computed after the loop.
				String feeMod = null;
				HiAmt totOrdAmt = new HiAmt(0);
				int totTxNum = 0;
				int totOrdNum = 0;

				while (rsTrfe != null && rsTrfe.next()) {
					// 当手续费分摊方式为2,3时，当分摊金额不等于零才计算
					if (null == rsTrfe.getString("MCUR_AMT")
							|| new HiAmt(rsTrfe.getString("MCUR_AMT"))
									.compareTo(zero) == 0) {
						continue;
					} else {
						String rfdFeeProMod = rsTrfe.getString("RFD_FEE_PRC_MOD");
						String txnAttr = rsTrfe.getString("TXN_ATTR");
						
						feeMod = rsTrfe.getString("MERC_FEE_MOD");
						String mercFeeMod = rsTrfe.getString("MERC_FEE_MOD");
						String usrProv = rsTrfe.getString("USR_PROV");// 客户所在省
						String usrCity = rsTrfe.getString("USR_CITY");// 客户所在市
						String usrCityNm = rsTrfe.getString("USR_CITY_NM");// 客户所在市名称

						// A change in any of the four key columns closes the previous group;
						// StringUtils.equals treats two nulls as equal, so rows with null location
						// fields group together.
						if (!(StringUtils.equals(usrProv, tmpUsrProv)
								&& StringUtils.equals(usrCity, tmpUsrCity)
								&& StringUtils.equals(usrCityNm, tmpUsrCityNm) && StringUtils
									.equals(mercFeeMod, tmpMercFeeMod))) {

							// 写数据库
							if (writeFlg) {
								if (StringUtils.equals(tmpMercFeeMod, "3")) {
									// Mode 3 takes a proportional share: the group's merchant
									// amount over the record's total merchant amount, times the
									// record's total fee, passed to roundDown with scale 2; for
									// example, 300 of 1000 with a fee of 10.00 gives 3.00.
									feeAmt = HiBaseUtils.roundDown(mcurAmt
											.div(totMcurAmt).mul(totFeeAmt), 2,
											true);
								}

								netFeeAmt = netFeeAmt.sub(feeAmt);// 计算差额

								// A zero-fee group writes no row and uses no journal number; the
								// group counters are just reset.
								if (feeAmt.compareTo(zero) == 0) {
									mcurAmt = new HiAmt(0);
									totOrdAmt = new HiAmt(0);
									totOrdNum = 0;
									totTxNum = 0;
								} else {
								String jrnNo = "99" + batDt + String.valueOf(j);
								j++;

								// The group key passed in is the previous row's tmp values,
								// because rsTrfe already points at the first row of the next
								// group.
								int retCd = writePsmtpfsh(argsMap, ctx, feeAmt,
										rsTrfe, rsRmdr, tmpUsrProv,
										tmpUsrCity, tmpUsrCityNm, totOrdAmt,
										totOrdNum, totTxNum, jrnNo,mcurAmt);
								if (retCd != 0) {
									ctx.getDataBaseUtil().closeAll();
									HiATCUtils.addMsg(ctx, "PSM00008");
									return -1;
								}
								}

								// Reset so the current row starts the new group; that row is
								// accumulated just below.
								mcurAmt = new HiAmt(0);
								totOrdAmt = new HiAmt(0);
								totOrdNum = 0;
								totTxNum = 0;
								feeAmt = new HiAmt(0);
								
							}

						}
						
						// 累加数量及金额
						if (StringUtils.equals(txnAttr, "0")) {
							// Attribute '0' counts one more order and adds its amount, while '1'
							// adds the amount without counting an order.
							totOrdNum++;
							totOrdAmt = totOrdAmt
									.add(new HiAmt(rsTrfe.getString("ORD_AMT")));

						} else if (StringUtils.equals(txnAttr, "1")) {
							totOrdAmt = totOrdAmt.add(new HiAmt(rsTrfe
									.getString("ORD_AMT")));
						} else if (StringUtils.equals(txnAttr, "2")) {
							// Attribute '2' removes one order and subtracts the amount, and any
							// other attribute, null included, subtracts the amount only.
							totOrdNum--;
							totOrdAmt = totOrdAmt.sub(new HiAmt(rsTrfe
									.getString("ORD_AMT")));
						} else {
							totOrdAmt = totOrdAmt.sub(new HiAmt(rsTrfe
									.getString("ORD_AMT")));
						}

						// Every accepted row counts as one transaction, whatever its attribute.
						totTxNum++;

						if (StringUtils.equals(txnAttr, "0") || StringUtils.equals(txnAttr, "1")) {
							// The group's merchant amount grows for attributes '0' and '1' and
							// shrinks otherwise; mode 3 divides this sum by the record's MCUR_AMT.
							mcurAmt = mcurAmt.add(new HiAmt(rsTrfe
									.getString("MCUR_AMT")));
						} else {
							mcurAmt = mcurAmt.sub(new HiAmt(rsTrfe
									.getString("MCUR_AMT")));
						}

						// Mode 2 builds the fee directly from CUR_CLR_FEE: for attribute '2',
						// refund modes '0' and '2' subtract and others add; for '3', only '0'
						// subtracts; all other attributes add. For example, a 1.00 sale fee
						// followed by a '2' row with mode '0' and fee 0.20 gives 0.80.
						if (StringUtils.equals(mercFeeMod, "2")) {
							if (StringUtils.equals(txnAttr, "2")) {
								if (StringUtils.equals(rfdFeeProMod, "0")) {
									feeAmt = feeAmt.sub(new HiAmt(rsTrfe
											.getString("CUR_CLR_FEE")));
								} else if (StringUtils.equals(rfdFeeProMod, "2")) {
									feeAmt = feeAmt.sub(new HiAmt(rsTrfe
											.getString("CUR_CLR_FEE")));
								} else {
									feeAmt = feeAmt.add(new HiAmt(rsTrfe
											.getString("CUR_CLR_FEE")));
								}
							} else if (StringUtils.equals(txnAttr, "3")) {
								if (StringUtils.equals(rfdFeeProMod, "0")) {
									feeAmt = feeAmt.sub(new HiAmt(rsTrfe
											.getString("CUR_CLR_FEE")));
								} else {
									feeAmt = feeAmt.add(new HiAmt(rsTrfe
											.getString("CUR_CLR_FEE")));
								}
							} else {
								feeAmt = feeAmt.add(new HiAmt(rsTrfe
										.getString("CUR_CLR_FEE")));
							}
							
						}

						// Store this row's key so the next row can detect a boundary, and mark the
						// group as non-empty.
						tmpUsrProv = usrProv;
						tmpUsrCity = usrCity;
						tmpUsrCityNm = usrCityNm;
						tmpMercFeeMod = mercFeeMod;
						writeFlg = true;

					}

				}

				// The last group is flushed the same way after the loop; if no row was accepted,
				// feeMod is null and feeAmt stays zero, so the whole total fee ends up in the
				// balancing row.
				if (StringUtils.equals(feeMod, "3")) {
					feeAmt = HiBaseUtils.roundDown(
							mcurAmt.div(totMcurAmt).mul(totFeeAmt), 2, true);
				}
				netFeeAmt = netFeeAmt.sub(feeAmt);// 计算差额

				if (feeAmt.compareTo(zero) == 0) {
					mcurAmt = new HiAmt(0);
				} else {

				String jrnNo = "99" + batDt + String.valueOf(j);
				j++;
				// writePsmtpfsh reads only rsRmdr columns, so it doesn't matter that rsTrfe is now
				// past its last row.
				int retCd = writePsmtpfsh(argsMap, ctx, feeAmt, rsTrfe, rsRmdr,
						tmpUsrProv, tmpUsrCity, tmpUsrCityNm, totOrdAmt,
						totOrdNum, totTxNum, jrnNo,mcurAmt);
				if (retCd != 0) {
					ctx.getDataBaseUtil().closeAll();
					HiATCUtils.addMsg(ctx, "PSM00008");
					return -1;
				}
				}
				// Close this record's detail query before moving on, so only one detail statement
				// is open at a time.
				ctx.getDataBaseUtil().close(rsTrfe.getStatement());
				mcurAmt = new HiAmt(0);
				// Any remainder from rounding or unmatched rows becomes a balancing row with its
				// own journal number.
				if (netFeeAmt.compareTo(zero) != 0) {
					String jrnNo = "99" + batDt + String.valueOf(j);
					j++;
					int retCd = writeNetFee(ctx, netFeeAmt, batDt, jrnNo);
					if (retCd != 0) {
						ctx.getDataBaseUtil().closeAll();
						HiATCUtils.addMsg(ctx, "PSM00008");
						return -1;
					}
					netFeeAmt = new HiAmt(0);
				}
			}

		} catch (Exception e) {
			ctx.getDataBaseUtil().closeAll();
			throw HiException.makeException("220205", e);
		}

		// closeAll also releases the charge-record statement left open by
		// qryProcFeeSuceessFrmPsmtrmdr.
		ctx.getDataBaseUtil().closeAll();
		return 0;
	}

	/**
	 * 插入PSMTPFSH表纪录
	 */
	public static int writePsmtpfsh(HiATLParam argsMap, HiMessageContext ctx,
			HiAmt feeAmt, ResultSet rsTrfe, ResultSet rsRmdr, String usrProv,
			String usrCity, String usrCityNm, HiAmt totOrdAmt, int totOrdNum,
			int totTxNum, String jrnNo,HiAmt mcurAmt) throws HiException {

		HiPfshInfo pfshObj = new HiPfshInfo();

		try {
			// Merchant and channel columns come from the charge record, and CHG_FEE_DT fills both
			// CHG_FEE_DT and FEE_DT; the group fee goes to TOT_FEE_AMT and USR_SPLT_AMT, and the
			// group merchant sum to MERC_CLR_AMT.
			pfshObj.setCHG_FEE_DT(rsRmdr.getString("CHG_FEE_DT"));
			pfshObj.setCLR_MERC(rsRmdr.getString("CLR_MERC"));
			pfshObj.setFEE_DRT_FLG(rsRmdr.getString("FEE_DRT_FLG"));
			pfshObj.setFEE_DT(rsRmdr.getString("CHG_FEE_DT"));
			pfshObj.setMERC_CITY(rsRmdr.getString("MERC_CITY"));
			pfshObj.setMERC_CITY_NM(rsRmdr.getString("MERC_CITY_NM"));
			pfshObj.setMERC_CLR_AMT(mcurAmt.toString());
			pfshObj.setMERC_FEE_MOD(rsRmdr.getString("MERC_FEE_MOD"));
			pfshObj.setMERC_ID(rsRmdr.getString("MERC_ID"));
			pfshObj.setMERC_PROV(rsRmdr.getString("MERC_PROV"));
			pfshObj.setMERC_TYP(rsRmdr.getString("MERC_TYP"));
			pfshObj.setORD_CAP_TYP(rsRmdr.getString("ORD_CAP_TYP"));
			pfshObj.setTOT_FEE_AMT(feeAmt.toString());
			pfshObj.setJRN_NO(jrnNo);
			pfshObj.setTOT_ORD_AMT(totOrdAmt.toString());
			pfshObj.setTOT_ORD_NUM(String.valueOf(totOrdNum));
			pfshObj.setTOT_TX_NUM(String.valueOf(totTxNum));
			pfshObj.setUSR_CITY(usrCity);
			pfshObj.setUSR_CITY_NM(usrCityNm);
			pfshObj.setUSR_PROV(usrProv);
			pfshObj.setUSR_SPLT_AMT(feeAmt.toString());

			int retCd = HiBaseUtils.insertRecord(ctx, pfshObj);
			// An insert count of zero or less counts as failure and returns -1 with PSM00008;
			// exceptions close all resources and are rethrown wrapped.
			if (retCd <= 0) {
				HiATCUtils.addMsg(ctx, "PSM00008");
				return -1;
			}
		} catch (Exception e) {
			ctx.getDataBaseUtil().closeAll();
			throw HiException.makeException("220205", e);
		}

		return 0;
	}

	/**
	 * 插入差额PSMTPFSH表纪录
	 */
	public static int writeNetFee(HiMessageContext ctx, HiAmt netFee,
			String batDt, String jrnNo) throws HiException {

		HiPfshInfo pfshObj = new HiPfshInfo();
		// Uses fixed location values instead of a customer group and sets only the fee, both
		// dates, the C flag, journal number and channel; merchant columns are left unset.
		pfshObj.setUSR_PROV("99");
		pfshObj.setUSR_CITY("001");
		pfshObj.setUSR_CITY_NM("\ufffd\ufffd\ufffd\ufffd");
		pfshObj.setTOT_FEE_AMT(netFee.toString());
		pfshObj.setCHG_FEE_DT(batDt);
		pfshObj.setFEE_DT(batDt);
		pfshObj.setFEE_DRT_FLG("C");
		pfshObj.setJRN_NO(jrnNo);
		pfshObj.setORD_CAP_TYP("1");

		int retCd = HiBaseUtils.insertRecord(ctx, pfshObj);
		if (retCd <= 0) {
			HiATCUtils.addMsg(ctx, "PSM00008");
			return -1;
		}
		return 0;
	}

	/**
	 * 将PSMTRMDR中失败记录对应的PSMTTRFE记录插入PSMTTRDF
	 */
	public static int instToPsmttrdf(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {

		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);

		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		// No date filter applies here: any record not done or failed in either status is selected,
		// and FOR UPDATE locks those rows for the current transaction.
		String qryFailRecord = "SELECT * FROM PSMTRMDR WHERE DO_FLG = 'N' OR STATUS = 'F' OR TXN_STS = 'F' FOR UPDATE";
		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + qryFailRecord + "]");
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Connection conn = ctx.getDataBaseUtil().getConnection();
			stmt = conn.prepareStatement(qryFailRecord);
			rs = stmt.executeQuery();

			while (rs != null && rs.next()) {
				String mercId = rs.getString("MERC_ID");
				String capTyp = rs.getString("ORD_CAP_TYP");
				String txMod = rs.getString("ORD_TX_MOD");
				String feeTyp = rs.getString("FEE_TYP");

				// Copies, column for column, every detail row matching the record's merchant,
				// channel, mode and fee type, whatever its fee date.
				String instPsmttrdf = "INSERT INTO PSMTTRDF"
						+ "(JRN_NO,TX_CD,TX_TYP,BUS_TYP,AC_PAY_FLG,REC_STS,CLR_STS1,"
						+ "CLR_STS2,MERC_ID,MERC_NM,MERC_ABBR,MERC_TRD_CLS,MERC_ORD_NO,"
						+ "ORD_DT,MERC_PROV,MERC_CITY,MERC_CITY_NM,ORD_NO,CRE_DT,"
						+ "CRE_TM,ORD_TYP,MERC_TYP,POST_DT,POST_TM,TX_SYS_DT,USR_NO,"
						+ "USR_PROV,USR_CITY,USR_CITY_NM,MBL_NO,ORD_CAP_TYP,ORD_AMT,"
						+ "TXN_ATTR,RFD_APL_JRN,MERC_DC_FLG,MCUR_AMT,CUR_CLR_FEE,"
						+ "CUR_CLR_CASH,CUR_CLR_CFEE,CUR_CLR_PPD,CUR_CLR_PFEE,CUR_CLR_LM,"
						+ "CUR_CLR_LFEE,CUR_CLR_COP,CUR_CLR_COP_FEE,CUR_CLR_POI,"
						+ "CUR_CLR_POI_FEE,CUR_CLR_EXT1,CUR_CLR_EFEE1,CUR_CLR_EXT2,"
						+ "CUR_CLR_EFEE2,MERC_RCV_AMT2,MERC_RCV_FEE2,MERC_RCV_AMT3,"
						+ "CLR_MERC_ID,TX_MOD,PAY_CNL,FEE_TYP,CHG_FEE_FLG,FEE_DT,"
						+ "MERC_FEE_MOD,CNT_FEE_FLG,TM_SMP,USR_PAY_DT,USR_PAY_TM,"
						+ "USR_PAY_ACDT,RFD_FEE_PRC_MOD) "

						+ "SELECT "
						+ "JRN_NO,TX_CD,TX_TYP,BUS_TYP,AC_PAY_FLG,REC_STS,CLR_STS1,"
						+ "CLR_STS2,MERC_ID,MERC_NM,MERC_ABBR,MERC_TRD_CLS,MERC_ORD_NO,"
						+ "ORD_DT,MERC_PROV,MERC_CITY,MERC_CITY_NM,ORD_NO,CRE_DT,"
						+ "CRE_TM,ORD_TYP,MERC_TYP,POST_DT,POST_TM,TX_SYS_DT,USR_NO,"
						+ "USR_PROV,USR_CITY,USR_CITY_NM,MBL_NO,ORD_CAP_TYP,ORD_AMT,"
						+ "TXN_ATTR,RFD_APL_JRN,MERC_DC_FLG,MCUR_AMT,CUR_CLR_FEE,"
						+ "CUR_CLR_CASH,CUR_CLR_CFEE,CUR_CLR_PPD,CUR_CLR_PFEE,CUR_CLR_LM,"
						+ "CUR_CLR_LFEE,CUR_CLR_COP,CUR_CLR_COP_FEE,CUR_CLR_POI,"
						+ "CUR_CLR_POI_FEE,CUR_CLR_EXT1,CUR_CLR_EFEE1,CUR_CLR_EXT2,"
						+ "CUR_CLR_EFEE2,MERC_RCV_AMT2,MERC_RCV_FEE2,MERC_RCV_AMT3,"
						+ "CLR_MERC_ID,TX_MOD,PAY_CNL,FEE_TYP,CHG_FEE_FLG,FEE_DT,"
						+ "MERC_FEE_MOD,CNT_FEE_FLG,TM_SMP,USR_PAY_DT,USR_PAY_TM,"
						+ "USR_PAY_ACDT,RFD_FEE_PRC_MOD"
						+ " FROM PSMTTRFE WHERE MERC_ID = ? AND ORD_CAP_TYP = ? AND TX_MOD = ? AND FEE_TYP = ?";

				if (log.isInfoEnabled()) {
					log.info("Execute SQL:[" + instPsmttrdf + "]" + "["
							+ mercId + "]" + "[" + capTyp + "]" + "[" + txMod
							+ "]" + "[" + feeTyp + "]");
				}
				// The four values bind in order to the four placeholders; a negative result is a
				// failure, while copying zero rows still counts as success.
				int retCd = dbUtil.execUpdateBind(instPsmttrdf, new String[] {
						mercId, capTyp, txMod,feeTyp });
				if (retCd < 0) {
					ctx.getDataBaseUtil().close(stmt);
					HiATCUtils.addMsg(ctx, "PSM00008");
					return -1;
				}

			}
		} catch (Exception e) {
			ctx.getDataBaseUtil().close(stmt);
			throw HiException.makeException("220205", e);
		}

		// Only the statement is closed here; under JDBC, closing it also closes the failed-record
		// result set.
		ctx.getDataBaseUtil().close(stmt);
		return 0;

	}

}

/*
 * Splits each fee record of the accounting day among an agent, a user and a merchant, and writes
 * the three shares back. The AC_DT value from GWA drives two locking queries: PSMTPFSH rows for
 * that fee date, then, for each row, the PSMTAGNT row whose date range covers that day, which
 * supplies the agent rate and agent merchant. The method returns 0 with PSM00000 once the scan
 * ends, or -1 with PSM00003 when an update changes no row.
 */
package com.brinofen.psm.atc;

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

public class UpdateSpltInfoAgn {

	/**
	 * Shared zero used to skip fee rows whose total fee amount is zero.
	 */
	private final static HiAmt zero = new HiAmt(0);

	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {

		String sqlPsmtPfsh;
		String sqlPsmtAgnt;
		PreparedStatement stmtPfsh = null;
		PreparedStatement stmtAgnt = null;
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiETF GWA = HiATCUtils.getGWA(ctx);
		String batDt = GWA.getChildValue("AC_DT");

		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		// FOR UPDATE holds locks on the selected rows so that the later updates by ROWID act on
		// rows that stay unchanged meanwhile.
		sqlPsmtPfsh = "SELECT ROWID,A.* FROM PSMTPFSH A WHERE FEE_DT = ? FOR UPDATE";
		sqlPsmtAgnt = "SELECT ROWID,A.* FROM PSMTAGNT A WHERE MERC_ID = ? AND EFF_DT<=? AND EXP_DT>=? FOR UPDATE";

		if (log.isInfoEnabled())
			log.info("Execute SQL:[" + sqlPsmtPfsh + "][" + batDt + "]");
		
		// Working values for one fee row; they are reset to zero and blanks after each row.
		HiAmt usrSpltAmt = new HiAmt(0);
		HiAmt merchSpltAmt = new HiAmt(0);
		HiAmt agntSpltAmt = new HiAmt(0);
		HiAmt agntFeeRate = new HiAmt(0);
		HiAmt feeAmt = new HiAmt(0);
		String rowId =" ";
		String mercNo = " " ;
		String mercAgnt = " ";
		String merc_typ = " ";
		try{
			Connection conn = ctx.getDataBaseUtil().getConnection();
			stmtPfsh = conn.prepareStatement(sqlPsmtPfsh);
			stmtPfsh.setString(1, batDt);
			ResultSet rs = stmtPfsh.executeQuery();
			while(rs!=null && rs.next()){
				mercNo = rs.getString("MERC_ID");
				feeAmt  = new HiAmt(rs.getString("TOT_FEE_AMT"));
				merc_typ = rs.getString("MERC_TYP");
				// Rows with a null merchant or a zero total fee get no split and go straight to
				// the reset below.
				if(mercNo != null && !StringUtils.isBlank(feeAmt.toString()) && feeAmt.compareTo(zero) != 0){
					//根据使用ID 获取代理信息
					stmtAgnt = conn.prepareStatement(sqlPsmtAgnt);
					stmtAgnt.setString(1, mercNo);
					stmtAgnt.setString(2, batDt);
					stmtAgnt.setString(3, batDt);
					ResultSet rsAgnt = stmtAgnt.executeQuery();
					//获取商家-代理费率，根据使用分润 商家-代理、用户-代理  用户-商家
					//计算
					//更新
					if(rsAgnt!=null && rsAgnt.next()){
						agntFeeRate = new HiAmt(rsAgnt.getString("AGT_FEE_RATE"));
						// The stored rate is a percentage: 30 becomes 0.30, so a fee of 10.00
						// gives an agent share of 3.00.
						agntFeeRate= HiBaseUtils.roundDown(agntFeeRate.div(new HiAmt[] {new HiAmt(100)}), 2, true);
						mercAgnt = rsAgnt.getString("AGT_MERC_ID");
						agntSpltAmt = HiBaseUtils.roundDown(feeAmt.mul(new HiAmt[] {agntFeeRate}), 2, true);
						if(merc_typ=="" || merc_typ == null) {
							ctx.getDataBaseUtil().close(stmtAgnt);
							continue;
						}
						// Types 1 and 3 give the user the whole remainder and leave the merchant
						// share at zero. Types 2 and 4 give the user 70% and the merchant the
						// rest, so 7.00 splits into 4.90 and 2.10. Other types keep both shares at
						// zero.
						if("1".equals(merc_typ) || "3".equals(merc_typ)){
							usrSpltAmt = feeAmt.sub(new HiAmt[] {agntSpltAmt});
						}else if("2".equals(merc_typ) || "4".equals(merc_typ)){
							usrSpltAmt = HiBaseUtils.roundDown(feeAmt.sub(new HiAmt[] {agntSpltAmt}).mul(new HiAmt[]{new HiAmt(0.7)}), 2, true);
							merchSpltAmt = feeAmt.sub(new HiAmt[] {agntSpltAmt}).sub(new HiAmt[] {usrSpltAmt});
						}
						
						rowId  = rs.getString("ROWID");
						String updPsmtPfsh = "UPDATE PSMTPFSH SET AGENT_MERC_ID = ?,AGT_SPLIT_AMT = ?,MERC_SPLT_AMT = ?,USR_SPLT_AMT = ? WHERE ROWID = ?";
						if (log.isInfoEnabled())
							log.info("Execute SQL:[" + updPsmtPfsh + "][" + mercAgnt + "][" + agntSpltAmt + "][" + merchSpltAmt + "][" + usrSpltAmt + "]["+rowId + "]");
						
						// The update runs through dbUtil rather than conn, and a count of zero or
						// less is treated as failure, ending the batch with -1.
						int retCd=dbUtil.execUpdateBind(updPsmtPfsh, new String[]{mercAgnt,agntSpltAmt.toString(),merchSpltAmt.toString(),usrSpltAmt.toString(),rowId});
						if (retCd <= 0){
							ctx.getDataBaseUtil().close(stmtAgnt);
							ctx.getDataBaseUtil().close(stmtPfsh);
							HiATCUtils.addMsg(ctx, "PSM00003", new String[0]);
							return -1;
						}
					}
				}
				// Resetting here keeps one row's shares from carrying into the next, which matters
				// because a type 1 or 3 row never assigns the merchant share.
				usrSpltAmt = new HiAmt(0);
				merchSpltAmt = new HiAmt(0);
				agntSpltAmt = new HiAmt(0);
				agntFeeRate = new HiAmt(0);
				feeAmt = new HiAmt(0);
				rowId = " ";
				mercNo = " " ;
				mercAgnt = " ";
				merc_typ = " ";
				ctx.getDataBaseUtil().close(stmtAgnt);
			}
		}catch(Exception e){
			ctx.getDataBaseUtil().close(stmtAgnt);
			ctx.getDataBaseUtil().close(stmtPfsh);
			// Any failure, SQL errors included, is rethrown as code 220205 with the cause
			// attached.
			throw HiException.makeException("220205", e);
		}
		
		
		ctx.getDataBaseUtil().close(stmtPfsh);
		HiATCUtils.addMsg(ctx, "PSM00000", new String[0]);
		return 0;
	}

}

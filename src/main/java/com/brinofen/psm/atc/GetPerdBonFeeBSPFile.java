/*
 * Creates one pending HiRedrInfo record for each merchant whose next settlement date equals AC_DT
 * and whose period amount from GetPerdBon is usable. Merchants are read from URMTMSTL through a
 * JDBC statement on the context's connection. For each merchant, the settlement period from the
 * day after LAST_STL_DT up to AC_DT is passed to GetPerdBon through argsMap. All records carry the
 * BAT_NO from the BSP_INF node of the message body and get consecutive BAT_SEQ values.
 */
package com.brinofen.psm.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.basetools.HiBaseUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hiexpression.HiExpBasicFunctions;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.mkm.atc.GetPerdBon;
import com.brinofen.psm.entity.HiRedrInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class GetPerdBonFeeBSPFile {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {

		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiETF root = msg.getBody();
		HiETF GWA = HiATCUtils.getGWA(ctx);

		String batDt = GWA.getChildValue("AC_DT");

		// 从root中获取BSP文件里的BSP_INF节点里的BAT_NO
		String batNo = root.getChildNode("BSP_INF").getChildValue("BAT_NO");

		// 根据batDt从数据库里面获取数据
		String sqlMercId = "SELECT MERC_ID,USR_NO,LAST_STL_DT FROM URMTMSTL WHERE NEXT_STL_DT = ?";

		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + sqlMercId + "][" + batDt + "]");
		}

		PreparedStatement stmt = null;
		String mercId = " ";
		String usrNo = " ";
		String lastStlDt = " ";
		String acAmt = " ";
		try {
			Connection conn = ctx.getDataBaseUtil().getConnection();
			stmt = conn.prepareStatement(sqlMercId);
			stmt.setString(1, batDt);
			ResultSet rs = stmt.executeQuery();
			// i is the batch sequence. It grows only after a successful insert, so skipped
			// merchants leave no gaps and three inserted records get 1, 2 and 3.
			int i = 1;
			while (rs != null && rs.next()) {
				// 获取商户id
				mercId = rs.getString("MERC_ID");
				// 获取用户号
				usrNo = rs.getString("USR_NO");
				// 获取上次结算日期
				lastStlDt = rs.getString("LAST_STL_DT");
				// 上次结算日期为空、为空格或者长度不为8的时候,直接赋值为batDt,否则取其后一天
				String lstStlDt = " ";
				// When the stored date fails this check, the period both starts and ends on AC_DT.
				if (lastStlDt == null || lastStlDt == " "
						|| lastStlDt.length() != 8) {
					lstStlDt = batDt;
				} else {
					String[] operArgs = { lastStlDt, "+", "d", "1" };
					lstStlDt = HiExpBasicFunctions.CALCDATE(lastStlDt, operArgs);
				}
				// 清空map里的东西
				argsMap.clear();
				// 再输出日志
				if (log.isInfoEnabled()) {
					log.info("MERC_ID:[" + mercId + "],STL_BEG_DT:[" + lstStlDt
							+ "],STL_END_DT:[" + batDt + "]");
				}
				argsMap.put("MERC_ID", mercId);
				argsMap.put("STL_BEG_DT", lstStlDt);
				argsMap.put("STL_END_DT", batDt);
				// 调用GetPerdBon处理
				GetPerdBon perBon = new GetPerdBon();
				acAmt = perBon.execute(argsMap, ctx);
				// 金额有效时插入一条HiRedrInfo记录
				if (acAmt == null || acAmt.equals("-1") || acAmt.equals("")) {
					continue;
				} else {
					HiRedrInfo redrObj = new HiRedrInfo();
					redrObj.setAC_DT(batDt);
					redrObj.setBAT_NO(batNo);
					redrObj.setBAT_SEQ(String.valueOf(i));
					redrObj.setDO_FLG("Y");
					redrObj.setMERC_ID(mercId);
					redrObj.setUSR_NO(usrNo);
					redrObj.setSTATUS("U");
					redrObj.setTXN_AMT(acAmt);
					redrObj.setTXN_STS("U");
					redrObj.setLST_STL_DT(lstStlDt);

					int retCd = HiBaseUtils.insertRecord(ctx, redrObj);
					if (retCd < 1) {
						// The statement is closed before every exit shown: here, in the
						// SQLException handler, and after the loop.
						ctx.getDataBaseUtil().close(stmt);
						HiATCUtils.addMsg(ctx, "PSM00008", new String[0]);
						// -1 is returned only here, after the insert failure code is added; the
						// other normal exit returns 0.
						return -1;
					}
					i++;
				}
			}
		} catch (SQLException e) {
			ctx.getDataBaseUtil().close(stmt);
			// SQL errors from preparing, executing or reading the query are rethrown as
			// HiException with code 220205.
			throw HiException.makeException("220205", e);
		}
		ctx.getDataBaseUtil().close(stmt);
		HiATCUtils.addMsg(ctx, "PSM00000", new String[0]);
		return 0;
	}
}

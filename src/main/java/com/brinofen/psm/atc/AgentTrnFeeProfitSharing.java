/*
 * Turns the day's fee-sharing records into agent payout rows for one batch, and stamps each row
 * with the request's batch number and a running sequence number. execute first sums the agent
 * share per merchant, agent and capital type from PSMTPFSH. Depending on the agent's fee mode, it
 * inserts each sum into PSMTAGTS or into the holding table PSMTAGTM. It then renumbers and moves
 * all rows from PSMTAGTF into PSMTAGTS, and on a month-end accounting date does the same for
 * PSMTAGTM. The static batSeq counter is shared by all steps, so the sequence numbers run on
 * across the tables in call order.
 */
package com.brinofen.psm.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hiexpression.HiExpBasicFunctions;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class AgentTrnFeeProfitSharing {
    /**
     * Running sequence number for the current batch; every inserted or renumbered row takes the
     * current value and then increments it, so it must be reset before each run.
     */
    private static int batSeq = 1;

    /**
     * Runs the three steps in a fixed order and stops the run as soon as any step returns
     * non-zero. The success message PSM00000 is added only when all steps finish.
     */
    public static int execute(HiATLParam gParam, HiMessageContext ctx)
            throws HiException {
        HiMessage msg = ctx.getCurrentMsg();
        HiETF root = msg.getBody();
        // GWA处理
        HiETF GWA = HiATCUtils.getGWA(ctx);
        Logger log = HiLog.getLogger(msg);
        String batNo = root.getChildNode("BSP_INF").getChildValue("BAT_NO");
        // Resets the shared counter so this batch's sequence starts at 1 whatever earlier runs
        // left in the static field.
        batSeq = 1;
        
        // 判断会计日期是否为月末
        String isMonEnd = HiExpBasicFunctions.ISMONTHEND(new String[]{GWA.getChildValue("AC_DT")});
        // 对PSMTPFSH表按商户、代理商、渠道进行代理商资金分润的求和统计,并按代理商分润模式将统计结果插入到PSMTAGTS或PSMTAGTM表中
        int retCd = processTablePsmtpfsh(GWA, log, ctx, batNo);
        if (retCd != 0) {
            return 0;
        }
        // Runs after the PSMTPFSH step, so the moved PSMTAGTF rows get sequence numbers that
        // continue after the ones just inserted.
        retCd = exportPsmtagtf(log, ctx, batNo);
        if (retCd != 0) {
            return 0;
        }
        
        // 如果是月结日则将PSMTAGTM表中的数据插入到PSMTAGTS表中
        if ("1".equals(isMonEnd)) {
        	retCd = exportPsmtAgtm(log, ctx, batNo);
        	if (retCd != 0) {
        		return 0;
        	}
        }      
        
        HiATCUtils.addMsg(ctx, "PSM00000", new String[0]);
        return 0;
    }

    /**
     * Reads the daily sums grouped by merchant, agent and capital type, and looks up each
     * merchant's agent record valid on the accounting date. It inserts one row per sum into the
     * table picked by the agent fee mode. Returns 0 on success; returns -1 after adding PSM00008
     * when an insert affects no row. Any other exception is rethrown as 220205.
     */
    public static int processTablePsmtpfsh(HiETF GWA, Logger log,
            HiMessageContext ctx, String batNo) throws HiException {
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        
        // 对PSMTPFSH表当日同一商户、代理商、渠道下代理商资金分润进行求和统计
        String batDt = GWA.getChildValue("AC_DT");
        String acDt = GWA.getChildValue("AC_DT");
        // Rows with a zero agent share are left out before grouping, so a group appears only if at
        // least one of its rows has a non-zero agent share.
        String sumPsmtPfshRmt  = "SELECT SUM(USR_SPLT_AMT) USR_SPLT_AMT,SUM(MERC_SPLT_AMT) MERC_SPLT_AMT," +
				"SUM(AGT_SPLIT_AMT) AGT_SPLIT_AMT,MERC_ID,AGENT_MERC_ID,ORD_CAP_TYP " +
				" FROM PSMTPFSH  WHERE FEE_DT = ? AND AGT_SPLIT_AMT != 0  GROUP BY MERC_ID,AGENT_MERC_ID,ORD_CAP_TYP";
		
		// Matches the agent record whose effective range covers the accounting date on both ends,
		// and locks it for the rest of the transaction.
		String sqlPsmtAgnt = "SELECT ROWID,A.* FROM PSMTAGNT A WHERE MERC_ID = ? AND EFF_DT<=? AND EXP_DT >= ? FOR UPDATE";
        
		if (log.isDebugEnabled()) {
            log.info("Execute SQL:[" + sumPsmtPfshRmt + "][" + batDt + "]");
        }
        PreparedStatement stmt = null;
        PreparedStatement stmtAgnt = null;
        String mercId = null;
        String agntMercId=null;
        String capType=null;
        try {
            Connection conn = ctx.getDataBaseUtil().getConnection();
            stmt = conn.prepareStatement(sumPsmtPfshRmt);
            stmt.setString(1, batDt);             
			ResultSet rs = stmt.executeQuery();
			while (rs != null && rs.next()) {
				String agntMercAmt = rs.getString("AGT_SPLIT_AMT");
				mercId = rs.getString("MERC_ID");
				agntMercId = rs.getString("AGENT_MERC_ID");			
				capType  = rs.getString("ORD_CAP_TYP");
				// A null or blank sum falls back to zero, so the insert still gets a numeric
				// amount string.
				HiAmt agntSpltAmt = new HiAmt(0);
				if (!StringUtils.isBlank(agntMercAmt)) {
					agntSpltAmt = new HiAmt(agntMercAmt);
				}
				// Groups with a null merchant id are skipped without a lookup or insert, and
				// batSeq does not advance for them.
				if (mercId != null) {
					stmtAgnt = conn.prepareStatement(sqlPsmtAgnt);
					stmtAgnt.setString(1, mercId);
					stmtAgnt.setString(2, acDt);
					stmtAgnt.setString(3, acDt);
					ResultSet rsAgnt = stmtAgnt.executeQuery();
					// Only the first matching agent record is used. If none matches, nothing is
					// inserted for this group and the sequence number is not consumed.
					if (rsAgnt != null && rsAgnt.next()) {
						String pfshDt = batDt;						
						String mercNm = rsAgnt.getString("MERC_NM");
						String agtUsrNo = rsAgnt.getString("AGT_USR_NO");
						String agtAcNo = rsAgnt.getString("AGT_AC_NO");
						String agtFeeMod = rsAgnt.getString("AGT_FEE_MOD");
						SimpleDateFormat df = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						// 获得当前时间作为时间戳
						Date tmSmp = new Date();
						String tmSmpstr = df.format(tmSmp);
						acDt = batDt;
						String instPsmtagts = "INSERT INTO PSMTAGTS(PFSH_DT,MERC_ID,MERC_NM,CAP_TYP,AGT_USR_NO,AGT_MERC_ID,AGT_AC_NO,AGENT_FEE_AMT,AC_DT,BAT_NO,BAT_SEQ,STATUS,DO_FLG,TXN_STS,TM_SMP)"
								+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
						String instPsmtagtm = "INSERT INTO PSMTAGTM(PFSH_DT,MERC_ID,MERC_NM,CAP_TYP,AGT_USR_NO,AGT_MERC_ID,AGT_AC_NO,AGENT_FEE_AMT,AC_DT,BAT_NO,BAT_SEQ,STATUS,DO_FLG,TXN_STS,TM_SMP)"
								+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
						// Fee mode "2" writes to PSMTAGTM, whose rows reach PSMTAGTS only on a
						// month-end run through exportPsmtAgtm.
						if ("2".equals(agtFeeMod)) {
							if (log.isInfoEnabled()) {
                                log.info("Execute SQL:[" + instPsmtagtm + "][" + pfshDt + "]["+ mercId + "]" 
                                		+ "["+ mercNm + "]" + "["+ capType + "]" + "["
                                		+ agtUsrNo + "]" + "["+ agntMercId + "]" + "["
                                		+ agtAcNo + "]"+"["+ agntMercAmt + "]"+"["+ acDt + "]"+"["
                                				+ batNo + "]"+"["+ batSeq + "]"+"["+ "U" + "]"+"["
                                						+"Y" + "]"+"["+ "U" + "]"+"["+ tmSmpstr + "]");
                            }
							// Every new row starts with STATUS "U", DO_FLG "Y" and TXN_STS "U",
							// and carries the current batSeq as its sequence number.
							int retCd = dbUtil.execUpdateBind(instPsmtagtm, new String[] { 
								pfshDt, mercId, mercNm, capType, agtUsrNo,
                                    agntMercId, agtAcNo, agntSpltAmt.toString(),
                                    acDt, batNo, Integer.toString(batSeq),"U",
									"Y", "U", tmSmpstr });
							
							// Zero or fewer affected rows counts as failure; both open statements
							// are closed here because this return skips the normal cleanup below.
							if (retCd <= 0) {
                                ctx.getDataBaseUtil().close(stmtAgnt);
                                ctx.getDataBaseUtil().close(stmt);
                                HiATCUtils.addMsg(ctx, "PSM00008",
                                        new String[0]);
                                return -1;
                            }
						} else if ("1".equals(agtFeeMod)) {
							if (log.isInfoEnabled()) {
                                log.info("Execute SQL:[" + instPsmtagts + "][" + pfshDt + "]["+ mercId + "]" 
                                		+ "["+ mercNm + "]" + "["+ capType + "]" + "["
                                		+ agtUsrNo + "]" + "["+ agntMercId + "]" + "["
                                		+ agtAcNo + "]"+"["+ agntMercAmt + "]"+"["+ acDt + "]"+"["
                                				+ batNo + "]"+"["+ batSeq + "]"+"["+ "U" + "]"+"["
                                						+"Y" + "]"+"["+ "U" + "]"+"["+ tmSmpstr + "]");
                            }
							int retCd = dbUtil.execUpdateBind(instPsmtagts, new String[] { 
								pfshDt, mercId, mercNm, capType, agtUsrNo,
                                    agntMercId, agtAcNo, agntSpltAmt.toString(),
                                    acDt, batNo, Integer.toString(batSeq),"U",
									"Y", "U", tmSmpstr });
							if (retCd <= 0) {
                                ctx.getDataBaseUtil().close(stmtAgnt);
                                ctx.getDataBaseUtil().close(stmt);
                                HiATCUtils.addMsg(ctx, "PSM00008",
                                        new String[0]);
                                return -1;
                            }					
						}
						// Advances once per group that matched an agent record, whichever branch
						// ran.
						batSeq++;
					}
					// The agent statement is prepared again for each group, so it is closed at the
					// end of every iteration.
					ctx.getDataBaseUtil().close(stmtAgnt);			
				}
			}				  		
        } catch (Exception e) {
            ctx.getDataBaseUtil().close(stmtAgnt);
            ctx.getDataBaseUtil().close(stmt);
            throw HiException.makeException("220205", e);
        }
        ctx.getDataBaseUtil().close(stmt);
        return 0;
    }
   
	/**
	 * Locks every PSMTAGTF row and renumbers each one with this run's batch number and the next
	 * batSeq value. It then copies the whole table into PSMTAGTS and empties it. Returns -1 with
	 * PSM00003 or PSM00008 on a failed step, and wraps other exceptions as 220205.
	 */
	public static int exportPsmtagtf(Logger log, HiMessageContext ctx, String batNo) throws HiException{    	
    	// 查询表前锁定	
    			String sqlPsmtagtf = "SELECT ROWID,A.* FROM PSMTAGTF A ORDER BY BAT_NO,BAT_SEQ FOR UPDATE";	
    			// 刷表
    			String updPsmtagtf = "UPDATE PSMTAGTF SET BAT_NO=?,BAT_SEQ=? ,TM_SMP=? WHERE ROWID=?";
    			// 拷表
    			String instPsmtagts = "INSERT INTO PSMTAGTS (PFSH_DT,MERC_ID,MERC_NM,AGT_USR_NO,AGT_MERC_ID,AGT_AC_NO,AGENT_FEE_AMT,AC_DT,BAT_NO,BAT_SEQ,STATUS ,"
    					+ "DO_FLG ,TXN_STS,TXN_AMT,MSG_CD ,CAP_TYP,TM_SMP)"
    					+ "SELECT PFSH_DT,MERC_ID,MERC_NM,AGT_USR_NO,AGT_MERC_ID,AGT_AC_NO,AGENT_FEE_AMT,AC_DT ,"
    					+ "BAT_NO,BAT_SEQ,STATUS,DO_FLG,TXN_STS,TXN_AMT,MSG_CD ,CAP_TYP,TM_SMP" + " FROM PSMTAGTF";
    			// 清表
    			String delPsmtagtf = "TRUNCATE TABLE PSMTAGTF";
    			
    			HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

    			PreparedStatement stmt = null;
    			String rowId = "";
    			if (log.isInfoEnabled()) {
    				log.info("Execute SQL:[" + sqlPsmtagtf + "]");
    			}
    			try {
    				Connection conn = ctx.getDataBaseUtil().getConnection();
    				stmt = conn.prepareStatement(sqlPsmtagtf);			
    				ResultSet rs = stmt.executeQuery();
    				// Rows are renumbered in their old batch and sequence order, so their relative
    				// order holds under the new numbering.
    				while (rs != null && rs.next()) {					
    					SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
    					// 获得当前时间作为时间戳
    					Date tmSmp = new Date();
    					String tmSmpstr = df.format(tmSmp);				
    					rowId = rs.getString("ROWID");
    					if (log.isInfoEnabled()) {
    						log.info("Execute SQL:[" + updPsmtagtf + "][" + batNo + "][" + batSeq + "][" + tmSmpstr + "]["
    								+ rowId + "]");
    					}
    					int updRetCd = dbUtil.execUpdateBind(updPsmtagtf,
    							new String[] { batNo, Integer.toString(batSeq), tmSmpstr, rowId });
    				
    					// Each update targets a single ROWID, so zero affected rows means that row
    					// could not be renumbered.
    					if (updRetCd <= 0) {
    						ctx.getDataBaseUtil().close(stmt);
    						HiATCUtils.addMsg(ctx, "PSM00003", new String[0]);
    						return -1;
    					}
    					batSeq++;   			  			
    				}   				   				    				   				   		
    				if (log.isInfoEnabled()) {
    					log.info("Execute SQL:[" + instPsmtagts + "]");
    				}
    				// Copies every row in one insert-select. Only a negative result is treated as
    				// failure, so an empty PSMTAGTF copying zero rows still succeeds.
    				int instRetCd = dbUtil.execUpdateBind(instPsmtagts, new String[]{});
    				
    				if (instRetCd < 0) {
    					ctx.getDataBaseUtil().close(stmt);
    					HiATCUtils.addMsg(ctx, "PSM00008", new String[0]);
    					return -1;
    				}
    				if (log.isInfoEnabled()) {
    					log.info("Execute SQL:[" + delPsmtagtf + "]");
    				}
    				// The table is emptied only after the copy succeeded, so a failed copy leaves
    				// the rows in place.
    				int delRetCd = dbUtil.execUpdate(delPsmtagtf);
    				if (delRetCd < 0) {
    					ctx.getDataBaseUtil().close(stmt);
    					HiATCUtils.addMsg(ctx, "PSM00003", new String[0]);
    					return -1;
    				}
    				
    			} catch (Exception e) {
    				ctx.getDataBaseUtil().close(stmt);
    				throw HiException.makeException("220205", e);
    			}
    			ctx.getDataBaseUtil().close(stmt);
    			return 0;
    }
   
    /**
     * Applies the same lock, renumber, copy and empty sequence to PSMTAGTM, which collects fee
     * mode "2" rows until a month-end run. It shares batSeq with the earlier steps, so its numbers
     * follow theirs.
     */
    public static int exportPsmtAgtm(Logger log, HiMessageContext ctx, String batNo) throws HiException {
    	// 查询表前锁定
    	String sqlPsmtagtm = "SELECT ROWID,A.* FROM PSMTAGTM A ORDER BY A.BAT_NO,A.BAT_SEQ FOR UPDATE";
    	// 刷表
    	String updPsmtagtm = "UPDATE PSMTAGTM SET BAT_NO=?,BAT_SEQ=? ,TM_SMP=? WHERE ROWID=?";
    	// 拷表   	
    	String instPsmtagts = "INSERT INTO PSMTAGTS (PFSH_DT,MERC_ID,MERC_NM,AGT_USR_NO,AGT_MERC_ID,AGT_AC_NO,AGENT_FEE_AMT,AC_DT,BAT_NO,BAT_SEQ,STATUS ,"
    			+ "DO_FLG ,TXN_STS,TXN_AMT,MSG_CD ,CAP_TYP,TM_SMP)"
    			+ "SELECT PFSH_DT,MERC_ID,MERC_NM,AGT_USR_NO,AGT_MERC_ID,AGT_AC_NO,AGENT_FEE_AMT,AC_DT ,"
    			+ "BAT_NO,BAT_SEQ,STATUS,DO_FLG,TXN_STS,TXN_AMT,MSG_CD ,CAP_TYP,TM_SMP" + " FROM PSMTAGTM";
    	// 清表
    	String delPsmtagtm = "TRUNCATE TABLE PSMTAGTM";
    	
    	HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
    	
    	PreparedStatement stmtAgtm = null;
    	PreparedStatement stmtAgts = null;
    	String rowId = "";
    	if (log.isInfoEnabled()) {
    		log.info("Execute SQL:[" + sqlPsmtagtm + "]");
    	}
    	try {
    		Connection conn = ctx.getDataBaseUtil().getConnection();
    		stmtAgtm = conn.prepareStatement(sqlPsmtagtm);
    		
    		ResultSet rs = stmtAgtm.executeQuery();
    		while (rs != null && rs.next()) {
    			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
    			Date tmSmp = new Date();
    			String tmSmpstr = df.format(tmSmp);
    			rowId = rs.getString("ROWID");
    			if (log.isInfoEnabled()) {
    				log.info("Execute SQL:[" + updPsmtagtm + "][" + batNo + "][" + batSeq + "][" + tmSmpstr + "]["
    						+ rowId + "]");
    			}
    			int retCd = dbUtil.execUpdateBind(updPsmtagtm,
    					new String[] { batNo, Integer.toString(batSeq), tmSmpstr, rowId });
    			
    			if (retCd <= 0) {
    				ctx.getDataBaseUtil().close(stmtAgtm);
    				HiATCUtils.addMsg(ctx, "PSM00003", new String[0]);
    				return -1;
    			}
    			// Each successful renumbering consumes one sequence number, continuing from
    			// wherever the earlier steps left the counter.
    			batSeq++;
    		}

    		if (log.isInfoEnabled()) {
    			log.info("Execute SQL:[" + instPsmtagts + "]");
    		}
    		// Unlike exportPsmtagtf, this copy runs through its own prepared statement, which is
    		// closed right after the result check.
    		stmtAgts = conn.prepareStatement(instPsmtagts); 
    		int retCd = stmtAgts.executeUpdate();

    		// Only a negative count is a failure, so zero rows copied from an empty PSMTAGTM is
    		// accepted.
    		if (retCd < 0) {
    			ctx.getDataBaseUtil().close(stmtAgts);
    			ctx.getDataBaseUtil().close(stmtAgtm);
    			HiATCUtils.addMsg(ctx, "PSM00003", new String[0]);
    			return -1;
    		}
    		ctx.getDataBaseUtil().close(stmtAgts);   		
    		if (log.isInfoEnabled()) {
    			log.info("Execute SQL:[" + delPsmtagtm + "]");
    		}
    		// Runs only after the copy statement succeeded and was closed, so the monthly rows are
    		// cleared only once they exist in PSMTAGTS.
    		int delRetCd = dbUtil.execUpdate(delPsmtagtm);
    		if (delRetCd < 0) {
    			ctx.getDataBaseUtil().close(stmtAgtm);
    			HiATCUtils.addMsg(ctx, "PSM00003", new String[0]);
    			return -1;
    		}
    		
    	} catch (Exception e) {
    		ctx.getDataBaseUtil().close(stmtAgtm);
    		throw HiException.makeException("220205", e);
    	}
    	ctx.getDataBaseUtil().close(stmtAgtm);
    	return 0;
    }
}

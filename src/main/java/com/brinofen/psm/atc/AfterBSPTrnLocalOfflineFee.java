/*
 * Posts the day's locally charged orders into the fee-split table PSMTPFSH, then copies the fee
 * elements of failed orders into PSMTTLDF, then runs the split-ratio update. Each PSMTLCDR row
 * that charged successfully on the batch date (AC_DT in the GWA) is matched with its PSMTTLFE
 * detail rows. Those rows are grouped by fee mode and user location, and one PSMTPFSH row is
 * written per group with a non-zero fee. Any fee left over after the groups goes into one extra
 * balancing row. Every step shares the context's database utility, which holds open statements
 * until a closeAll.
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

public class AfterBSPTrnLocalOfflineFee {
	/**
	 * Baseline for the zero checks below, which use compareTo instead of equals.
	 */
	private static final HiAmt zero = new HiAmt(0);
    
	/**
	 * Runs the three steps in a fixed order and stops at the first one that returns non-zero,
	 * returning -1. The steps add their own error messages. PSM00000 is added only when every step
	 * succeeds or when there is nothing to process.
	 */
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
        HiMessage msg = ctx.getCurrentMsg();
        Logger log = HiLog.getLogger(msg);
        ResultSet rsLcdr;
        int retCd = 0;
        // The statement behind this result set stays open. insrtToPsmtpfsh reads it row by row and
        // releases it with its closing closeAll.
        rsLcdr = qryProcFeeSuceessFrmPsmtlcdr(argsMap, ctx);
        // With no result set, the connection resources are released and the run counts as a
        // success, so the later steps are skipped.
        if (null == rsLcdr) {
            log.info("LCDR IS EMPTY!");
            ctx.getDataBaseUtil().closeAll();
            HiATCUtils.addMsg(ctx, "PSM00000");
            return 0;
        }
        // 所有模式都按使用地分拣
        // 1. 在PSMTPFSH里写笔数、金额等数据
        retCd = insrtToPsmtpfsh(argsMap, ctx, rsLcdr);
        // insrtToPsmtpfsh has already called closeAll by this point, whichever way it ended, so
        // rsLcdr is no longer usable.
        if (retCd != 0) return -1;    
        // 2. 失败记录的计费要素写入PSMTTLDF
        retCd = instToPsmttldf(argsMap, ctx);
        if (retCd != 0) return -1;
        // 3. 根据切分比，更新PSMTPFSH
        retCd = UpdateSpltInfo.execute(argsMap, ctx);
        if (retCd != 0) return -1;
        HiATCUtils.addMsg(ctx, "PSM00000");
        return 0;
    }

	//选拔出所有满足条件的已完成本地计费的订单当日执行的
    public static ResultSet qryProcFeeSuceessFrmPsmtlcdr(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
        HiETF GWA = HiATCUtils.getGWA(ctx);
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        String batDt = GWA.getChildValue("AC_DT");
        // Both STATUS and TXN_STS must be 'S'. Rows failing either one are handled by
        // instToPsmttldf instead.
        String qryLcdr = "SELECT * FROM PSMTLCDR WHERE CHG_FEE_DT = ? AND STATUS = 'S' AND TXN_STS = 'S'";
        if (log.isInfoEnabled()) {
            log.info("Execute SQL:[" + qryLcdr + "][" + batDt + "]");
        }
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Connection conn = ctx.getDataBaseUtil().getConnection();
            stmt = conn.prepareStatement(qryLcdr);
            stmt.setString(1, batDt);
            rs = stmt.executeQuery();
            return rs;
        } catch (Exception e) {
            ctx.getDataBaseUtil().close(stmt);
            throw HiException.makeException("220205", e);
        }
    }
        
	//选拔出所有满足条件的计费要素表中的记录
    public static ResultSet qryTbPsmttlfe(String feeDt, String mercId, String capTyp, HiATLParam argsMap, HiMessageContext ctx) throws HiException {
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        //按照手续费模式，使用地省，使用地市，使用地市名排序
        String qryTlfe = "SELECT * FROM PSMTTLFE WHERE CHG_FEE_DT = ? AND MERC_ID = ? AND ORD_CAP_TYP = ? AND (MERC_FEE_MOD = '2' OR MERC_FEE_MOD = '3') ORDER BY MERC_FEE_MOD,USR_PROV,USR_CITY,USR_CITY_NM";
        if (log.isInfoEnabled()) {
            log.info("Execute SQL:[" + qryTlfe + "][" + feeDt + "," + mercId + "," + capTyp + "]");
        }
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Connection conn = ctx.getDataBaseUtil().getConnection();
            stmt = conn.prepareStatement(qryTlfe);
            stmt.setString(1, feeDt);
            stmt.setString(2, mercId);
            stmt.setString(3, capTyp);
            rs = stmt.executeQuery();
            return rs;
        } catch (Exception e) {
            ctx.getDataBaseUtil().close(stmt);
            throw HiException.makeException("220205", e);
        }
    }
    

	//已经完成本地计费的订单写入PSMTPFSH,
	//数据来自LCDR和TLFE
    public static int insrtToPsmtpfsh(HiATLParam argsMap, HiMessageContext ctx, ResultSet rsLcdr) throws HiException {
        ResultSet rsTlfe;
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        HiETF GWA = HiATCUtils.getGWA(ctx);
        String batDt = GWA.getChildValue("AC_DT");
        String feeMod;
        HiAmt feeAmt;
        HiAmt totMcurAmt;
        HiAmt totFeeAmt;
        HiAmt txAmt;
        HiAmt totOrdAmt;
        HiAmt netFeeAmt;
        int retCd;
        int totTxNum;
        int totOrdNum;
        // Serial for journal numbers. It is shared across all LCDR rows in the run and goes up
        // once for every PSMTPFSH row written, balancing rows included.
        int j = 1;
        String jrnNo;
        try {
        	log.info("1");
            while (rsLcdr != null && rsLcdr.next()) {
            	log.info("2");
                netFeeAmt = new HiAmt(0);
                //总的手续费
                totFeeAmt = new HiAmt(0);
                //总的清算金额
                totMcurAmt = new HiAmt(0);
                // A null TOT_FEE_AMT or MCUR_AMT leaves the amount at zero, so the row is then
                // skipped by the check below.
                if(null != rsLcdr.getString("TOT_FEE_AMT")){
                	 totFeeAmt = new HiAmt(rsLcdr.getString("TOT_FEE_AMT"));
                }
                // The remainder starts at the full fee, and each group's fee is subtracted from
                // it. For example, a total of 50 with groups of 15 and 34.99 leaves 0.01 for
                // writeNetFee.
                netFeeAmt = totFeeAmt;
                if(null !=rsLcdr.getString("MCUR_AMT")){
                	totMcurAmt = new HiAmt(rsLcdr.getString("MCUR_AMT"));
                }
               
                //清算金额或手续费为零则跳过
                if(totFeeAmt.compareTo(zero) == 0 || totMcurAmt.compareTo(zero) == 0){
                	continue;
                }
                //应分润的总金额
                log.info("3");
                
                feeAmt = new HiAmt(0);
                String feeDt = rsLcdr.getString("CHG_FEE_DT");
                String mercId = rsLcdr.getString("MERC_ID");
                String capTyp = rsLcdr.getString("ORD_CAP_TYP");
                //按使用地统计交易额
                rsTlfe = qryTbPsmttlfe(feeDt, mercId, capTyp, argsMap, ctx);
                // On this path the detail statement is not closed individually. It is released by
                // the closeAll at the end.
                if (null == rsTlfe) continue;
                txAmt = new HiAmt(0);
                String tmpUsrProv = null;
                String tmpUsrCity = null;
                String tmpUsrCityNm = null;
                String tmpMercFeeMod = null;
                // Stays false until the first counted detail row, so the first change of key does
                // not flush an empty group.
                boolean writeFlg = false;
                feeMod = null;
                totOrdAmt = new HiAmt(0);
                totTxNum = 0;
                totOrdNum = 0;
                while (rsTlfe != null && rsTlfe.next()) {
                	log.info("4");
                    //交易金额非零的记录才记入报表
                    if ((null != rsTlfe.getString("TX_AMT")) && (new HiAmt(rsTlfe.getString("TX_AMT")).compareTo(zero) != 0)) {
                        String rfdFeeProMod = rsTlfe.getString("RFD_FEE_PRC_MOD");
                        String lpOrdSts = rsTlfe.getString("LP_ORD_STS");
                        // feeMod keeps the mode of the last counted row and is used after the loop
                        // to price the final group. mercFeeMod is used for the key comparison.
                        feeMod = rsTlfe.getString("MERC_FEE_MOD");
                        String mercFeeMod = rsTlfe.getString("MERC_FEE_MOD");
                        String usrProv = rsTlfe.getString("USR_PROV");   
                        String usrCity = rsTlfe.getString("USR_CITY");   
                        String usrCityNm = rsTlfe.getString("USR_CITY_NM");                       
                        log.info("5");
                        //使用地或手续费模式变化时，写出上一组
                        if (!StringUtils.equals(usrProv, tmpUsrProv) || !StringUtils.equals(usrCity, tmpUsrCity) || !StringUtils.equals(usrCityNm, tmpUsrCityNm) || !StringUtils.equals(mercFeeMod, tmpMercFeeMod)) {
                            if (writeFlg) {
                            	log.info("6");
                                // The keys still hold the previous group's values here, so the
                                // previous group's mode decides the pricing. In mode 3 the group
                                // fee is the group's share of the clearing amount applied to the
                                // total fee, passed through roundDown at scale 2. For example,
                                // txAmt 300 against totMcurAmt 1000 with totFeeAmt 50 gives 15.00.
                                if (StringUtils.equals(tmpMercFeeMod,"3")) {
                                	
                                    feeAmt = HiBaseUtils.roundDown(txAmt.div(totMcurAmt).mul(totFeeAmt), 2, true);
                                }    
                                
                                //差额
                                netFeeAmt = netFeeAmt.sub(feeAmt);
                                
                                // A zero-fee group writes no row and does not use a journal
                                // number. Its totals are discarded.
                                if (feeAmt.compareTo(zero) == 0) {
                                	log.info("7");
                                    txAmt = new HiAmt(0);
                                    totOrdNum = 0;
                                    totTxNum = 0; 
                                    totOrdAmt = new HiAmt(0);                                  
                                } else {
                                //写入PSMTPFSH
                                
                                log.info("8");
                                
                                // The journal number is "98", then the batch date, then the serial
                                // with no padding, so serial 3 yields "98", the date and "3".
                                jrnNo = "98" + batDt + String.valueOf(j);
                                j++;
                                retCd = writePsmtpfsh(argsMap, ctx, feeAmt, rsTlfe, rsLcdr, tmpUsrProv, tmpUsrCity, tmpUsrCityNm, totOrdAmt, totOrdNum, totTxNum, jrnNo, txAmt);
                                if (retCd != 0) {
                                	log.info("9");
                                    ctx.getDataBaseUtil().closeAll();
                                    HiATCUtils.addMsg(ctx, "PSM00008");
                                    return -1;
                                }
                                }
                                // Resets the accumulators for the new group. This runs whether or
                                // not a row was written, so the current row counts only toward the
                                // group it starts.
                                log.info("10");
                                txAmt = new HiAmt(0);
                                totOrdAmt = new HiAmt(0);
                                totOrdNum = 0;
                                totTxNum = 0;                                
                                feeAmt = new HiAmt(0);
                            }
                        }
                        //如果被整单撤销的R，取负 原笔金额/笔数
                        log.info("11");
                        // As an example, a normal row of 100 followed by an R row of 30 gives a
                        // total of 70 and an order count of 0.
                        if(StringUtils.equals(lpOrdSts, "R")){
                        	totOrdNum--;
                        	totTxNum--;
                        	totOrdAmt = totOrdAmt.sub(new HiAmt(rsTlfe.getString("TX_AMT")));
                        }
                        else{
                        	totOrdAmt = totOrdAmt.add(new HiAmt(rsTlfe.getString("TX_AMT")));
                        	totOrdNum++;
                        	totTxNum++;
                        }
                        
                        // txAmt moves in step with totOrdAmt. It is kept apart because it is the
                        // base for the mode 3 share and is stored as the clearing amount.
                        if(StringUtils.equals(lpOrdSts, "R")){
                        	txAmt = txAmt.sub(new HiAmt(rsTlfe.getString("TX_AMT")));
                        }else{
                        	txAmt = txAmt.add(new HiAmt(rsTlfe.getString("TX_AMT")));
                        }
                        
                        //直接累加清算应得手续费
                        if (StringUtils.equals(mercFeeMod, "2")) {
                            if(StringUtils.equals(lpOrdSts, "R")){
                                if(StringUtils.equals(rfdFeeProMod, "0")){
                                	feeAmt = feeAmt.sub(new HiAmt(rsTlfe.getString("FEE_AMT")));
                                }
                                else{
                                	feeAmt = feeAmt.add(new HiAmt(rsTlfe.getString("FEE_AMT")));
                                }
                            }
                            else{
                            	feeAmt = feeAmt.add(new HiAmt(rsTlfe.getString("FEE_AMT")));
                            }
                        }  
                        
                        // The keys are updated only after the flush check, so the next row is
                        // compared against the group this row belongs to.
                        tmpUsrProv = usrProv;
                        tmpUsrCity = usrCity;
                        tmpUsrCityNm = usrCityNm;  
                        tmpMercFeeMod = mercFeeMod;
                        writeFlg = true;                    	
                    } else {
                        log.info("44");
                    }
                }
                //计算计费部分
                log.info("12");
                
                log.info("txAmt:" + txAmt);
                log.info("totMcurAmt:" + totMcurAmt);
                log.info("totFeeAmt:" +totFeeAmt);
                log.info("feeMod:" + feeMod);
                
                // Flushes the last group, which the change check inside the loop never reaches.
                // The pricing rules are the same, and the mode comes from the last counted row.
                // When no row was counted, feeAmt stays zero and nothing is written.
                if (StringUtils.equals(feeMod,"3")) {
                	feeAmt = HiBaseUtils.roundDown(txAmt.div(totMcurAmt).mul(totFeeAmt), 2, true);
                }
                //总差额
                netFeeAmt = netFeeAmt.sub(feeAmt);
                
                log.info("after:");
                log.info("txAmt:" + txAmt);
                log.info("totMcurAmt:" + totMcurAmt);
                log.info("totFeeAmt:" +totFeeAmt);
                
                if (feeAmt.compareTo(zero) == 0) {
                	log.info("13");
                	txAmt = new HiAmt(0);
                	//跳过金额为0的记录
                } else {
                
                //写入PSMTPFSH 使用地的数量金额
                jrnNo = "98" + batDt + String.valueOf(j);
                j++;
                
                retCd = writePsmtpfsh(argsMap, ctx, feeAmt, rsTlfe, rsLcdr, tmpUsrProv, tmpUsrCity, tmpUsrCityNm, totOrdAmt, totOrdNum, totTxNum, jrnNo, txAmt);
                if (retCd != 0) {
                	log.info("14");
                	ctx.getDataBaseUtil().closeAll();
                    HiATCUtils.addMsg(ctx, "PSM00008");
                    return -1;
                }
                }
                
                // Releases this merchant's detail statement before the next LCDR row opens a new
                // one.
                ctx.getDataBaseUtil().close(rsTlfe.getStatement());
                txAmt = new HiAmt(0);

                // A balancing row is written only for a non-zero remainder. It takes the next
                // serial in the same journal sequence.
                if (netFeeAmt.compareTo(zero) != 0) {
                    // 差额写入PSMTPFSH
                    jrnNo = "98" + batDt + String.valueOf(j);
                    j++;
                    retCd = writeNetFee(ctx, netFeeAmt, batDt, jrnNo);
                    if (retCd != 0) {
                    	log.info("15");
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
        ctx.getDataBaseUtil().closeAll();
        return 0;
    }

	//写入PSMTPFSH
    public static int writePsmtpfsh(
            HiATLParam argsMap,
            HiMessageContext ctx, 
            
            //按照使用地得到的手续费
            HiAmt feeAmt, 
            ResultSet rsTlfe, 
            ResultSet rsLcdr, 
            
            //使用地
            String usrProv, 
            String usrCity, 
            String usrCityNm, 
            
            HiAmt totOrdAmt, 
            int totOrdNum, 
            int totTxNum, 
            String jrnNo,
            
            HiAmt mcurAmt) throws HiException {	
        // Builds one PSMTPFSH row from the current LCDR row and the group totals. rsLcdr must
        // still be positioned on that row. Returns 0 when insertRecord reports at least one row,
        // and otherwise -1 with PSM00008.
        HiPfshInfo pfshObj = new HiPfshInfo();
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        log.info("wirte pfsh");
        try {
        	//查询出来的原始数据
        	pfshObj.setCHG_FEE_DT(rsLcdr.getString("CHG_FEE_DT"));
        	pfshObj.setCLR_MERC(rsLcdr.getString("CLR_MERC"));
        	pfshObj.setFEE_DRT_FLG(rsLcdr.getString("FEE_DRT_FLG"));
        	pfshObj.setFEE_DT(rsLcdr.getString("CHG_FEE_DT"));
        	pfshObj.setMERC_CITY(rsLcdr.getString("MERC_CITY"));
        	pfshObj.setMERC_CITY_NM(rsLcdr.getString("MERC_CITY_NM"));
        	// The clearing amount recorded is the value the caller passes in, which is the group's
        	// net transaction amount, not the MCUR_AMT column.
        	pfshObj.setMERC_CLR_AMT(mcurAmt.toString());
        	pfshObj.setMERC_FEE_MOD(rsLcdr.getString("MERC_FEE_MOD"));
        	pfshObj.setMERC_ID(rsLcdr.getString("MERC_ID"));
        	pfshObj.setMERC_PROV(rsLcdr.getString("MERC_PROV"));
        	pfshObj.setMERC_TYP(rsLcdr.getString("MERC_TYP"));
        	pfshObj.setORD_CAP_TYP(rsLcdr.getString("ORD_CAP_TYP"));
        	pfshObj.setTOT_FEE_AMT(feeAmt.toString());
        	
        	//手工生成
        	pfshObj.setJRN_NO(jrnNo);
        	pfshObj.setTOT_ORD_AMT(totOrdAmt.toString());
        	pfshObj.setTOT_ORD_NUM(String.valueOf(totOrdNum));
        	pfshObj.setTOT_TX_NUM(String.valueOf(totTxNum));
        	pfshObj.setUSR_CITY(usrCity);
        	pfshObj.setUSR_CITY_NM(usrCityNm);
        	pfshObj.setUSR_PROV(usrProv);
        	
        	// The user-location part is 0.7 of the group fee, passed through roundDown at scale 2.
        	HiAmt usrSpltAmt = HiBaseUtils.roundDown(feeAmt.mul(new HiAmt(0.7)), 2, true);//使用地划分金额
        	
        	// The merchant gets the exact remainder, so the two parts always add up to feeAmt. For
        	// example, 10.01 gives 7.00 and 3.01.
        	HiAmt mercSpltAmt = feeAmt.sub(usrSpltAmt);
        	
        	pfshObj.setUSR_SPLT_AMT(usrSpltAmt.toString());
        	pfshObj.setMERC_SPLT_AMT(mercSpltAmt.toString());

            int retCd = HiBaseUtils.insertRecord(ctx, pfshObj);
            if (retCd > 0) return 0;
            HiATCUtils.addMsg(ctx, "PSM00008");
            return -1;
        } catch (Exception e) {
            ctx.getDataBaseUtil().closeAll();
            throw HiException.makeException("220205", e);
        }
    }

	//差额写入PSMTPFSH
    public static int writeNetFee(
            HiMessageContext ctx, 
            HiAmt netFee, 
            String batDt, 
            String jrnNo) throws HiException {
        // Writes the leftover fee as a standalone PSMTPFSH row under a fixed location code, with
        // no merchant or count fields set. It returns 0 on a positive insert count and -1 with
        // PSM00008 otherwise. The caller supplies the journal number.
        HiPfshInfo pfshObj = new HiPfshInfo();
        pfshObj.setUSR_PROV("99");
        pfshObj.setUSR_CITY("001");
        pfshObj.setUSR_CITY_NM("\ufffd\ufffd\ufffd\ufffd");
        pfshObj.setTOT_FEE_AMT(netFee.toString());
        pfshObj.setCHG_FEE_DT(batDt);
        pfshObj.setFEE_DT(batDt);
        // The direction flag and capture type are fixed constants here and are not copied from any
        // source row.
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
    
	//把失败记录对应的计费要素复制到PSMTTLDF
    public static int instToPsmttldf(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
        HiMessage msg = ctx.getCurrentMsg();
        Logger log = HiLog.getLogger(msg);
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        ResultSet rs;
        // Any one of these conditions selects the row, so it is the complement of the success
        // filter plus rows with DO_FLG 'N'. FOR UPDATE locks the selected rows for the rest of the
        // transaction.
        String qryFailRecord = "SELECT * FROM PSMTLCDR WHERE DO_FLG = 'N' OR STATUS = 'F' OR TXN_STS = 'F' FOR UPDATE";
        if (log.isInfoEnabled()) {
            log.info("Execute SQL:[" + qryFailRecord + "]");
        }
        PreparedStatement stmt = null;
        rs = null;
        try {
        	Connection conn = ctx.getDataBaseUtil().getConnection();
        	stmt = conn.prepareStatement(qryFailRecord);
            rs = stmt.executeQuery();
            String mercId; 
            String capTyp; 
            String feeTyp;
            while (rs != null && rs.next()) {
                mercId = rs.getString("MERC_ID");
                capTyp = rs.getString("ORD_CAP_TYP");
                feeTyp = rs.getString("FEE_TYP");
                int retCd;
                String instPsmttldf =  "INSERT INTO PSMTTLDF"+
                         "(ORD_NO,ORD_DT,BAT_NO,CLR_DT,CLR_TM,AC_DT,CLR_JRN_NO,CLR_STS,OFP_TX_TYP,TX_TYP,BUS_TYP,SUB_AC,MERC_ID,POS_TRM,POS_TRM_SEQ,POS_BAT_NO,POS_JRN,TERM_REF_NO,TX_DT,TX_TM,TX_AMT,OD_LMT,FEE_AMT,COMM_FEE,PROC_RSL,MSG_CD,CRD_OWN_FLG,KEY_IDX,KEY_VER,TAC,TAC_AMT,POS_TX_TYP,POS_TRM_ID,TRM_LOG,TRM_TX_DT,TRM_TX_TM,CRD_BAL,USR_NO,ORD_CAP_TYP,USR_PROV,USR_CITY,USR_CITY_NM,AC_PROV,AC_CITY,AC_ORG,MERC_PROV,MERC_CITY,MERC_CITY_NM,MERC_ABBR,MERC_TYP,CLR_FLG,CLR_MERC,POS_TYP,STL_DT,CHG_FEE_FLG,FEE_TYP,RFD_FEE_PRC_MOD,MERC_FEE_MOD,CHG_FEE_DT,LP_ORD_STS,RFD_GRS,RFD_FEE_GRS,RFD_DT,REAL_MERC_ID,REAL_MERC_NM,ACQ_ORG_CD,FWD_ORG_CD,TM_SMP)"+
                         "  SELECT ORD_NO,ORD_DT,BAT_NO,CLR_DT,CLR_TM,AC_DT,CLR_JRN_NO,CLR_STS,OFP_TX_TYP,TX_TYP,BUS_TYP,SUB_AC,MERC_ID,POS_TRM,POS_TRM_SEQ,POS_BAT_NO,POS_JRN,TERM_REF_NO,TX_DT,TX_TM,TX_AMT,OD_LMT,FEE_AMT,COMM_FEE,PROC_RSL,MSG_CD,CRD_OWN_FLG,KEY_IDX,KEY_VER,TAC,TAC_AMT,POS_TX_TYP,POS_TRM_ID,TRM_LOG,TRM_TX_DT,TRM_TX_TM,CRD_BAL,USR_NO,ORD_CAP_TYP,USR_PROV,USR_CITY,USR_CITY_NM,AC_PROV,AC_CITY,AC_ORG,MERC_PROV,MERC_CITY,MERC_CITY_NM,MERC_ABBR,MERC_TYP,CLR_FLG,CLR_MERC,POS_TYP,STL_DT,CHG_FEE_FLG,FEE_TYP,RFD_FEE_PRC_MOD,MERC_FEE_MOD,CHG_FEE_DT,LP_ORD_STS,RFD_GRS,RFD_FEE_GRS,RFD_DT,REAL_MERC_ID,REAL_MERC_NM,ACQ_ORG_CD,FWD_ORG_CD,TM_SMP"+
                         " FROM PSMTTLFE"+
                         " WHERE MERC_ID = ? AND ORD_CAP_TYP = ? AND FEE_TYP = ?";
                if (log.isInfoEnabled()) {
                    log.info("Execute SQL:[" + instPsmttldf + "][" + mercId + "][" + capTyp + "][" + feeTyp + "]");
                }
                // The insert runs through the utility's own bind call while the select cursor is
                // still open on the same context. A result of zero means no matching TLFE rows,
                // which is not treated as an error.
                retCd = dbUtil.execUpdateBind(instPsmttldf, mercId, capTyp, feeTyp);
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
        // Only this method's statement is closed here. The shared connection stays open for
        // UpdateSpltInfo, which execute calls next.
        ctx.getDataBaseUtil().close(stmt);
        return 0;	
    }
    
}

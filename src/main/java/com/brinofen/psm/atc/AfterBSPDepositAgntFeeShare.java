/*
 * Copies one batch's non-successful agent fee-share rows from staging table PSMTAGTS into
 * PSMTAGTF, then resets every non-successful PSMTAGTF row to pending. The batch number comes from
 * BSP_INF in the message body; every path returns 0, and the outcome is reported only as a PSM
 * code added to the context.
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
import com.brinofen.psm.HiPSMMessageCode;

import org.apache.commons.lang.StringUtils;

/**
 *     @实现功能：将暂存表PSMTAGTS中指定批次号下未成功的代理商分润数据登记到PSMTAGTF，并将PSMTAGTF中未成功的记录重置为待处理状态
 */
public class AfterBSPDepositAgntFeeShare {

	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		
		HiETF GWA = HiATCUtils.getGWA(ctx); 									//取公共区域
        HiETF root = msg.getBody();
        String batDt = GWA.getChildValue("AC_DT"); 								//取账务日期
        log.info("batDt=" + batDt);
        String batNo = root.getChildNode("BSP_INF").getChildValue("BAT_NO");   //取BSP返回的批次号
               
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        
        // Column-for-column copy that skips rows with TXN_STS 'S', so a batch of five rows with
        // two successes adds three rows.
        String instPsmtagtf = "INSERT INTO PSMTAGTF (PFSH_DT,MERC_ID,MERC_NM,AGT_USR_NO,AGT_MERC_ID,AGT_AC_NO,AGENT_FEE_AMT,AC_DT,"+
        					   "BAT_NO,BAT_SEQ,STATUS ,DO_FLG ,TXN_STS,TXN_AMT,MSG_CD ,CAP_TYP,TM_SMP)"+
        					   "SELECT PFSH_DT,MERC_ID,MERC_NM,AGT_USR_NO,AGT_MERC_ID,AGT_AC_NO,AGENT_FEE_AMT,AC_DT "+
        					   ",BAT_NO,BAT_SEQ,STATUS,DO_FLG,TXN_STS,TXN_AMT,MSG_CD ,CAP_TYP,TM_SMP "+
        					   "FROM PSMTAGTS WHERE  BAT_NO=? AND TXN_STS <> 'S'";
        
        // No batch filter: it resets every non-'S' row in PSMTAGTF, including rows from earlier
        // batches.
        String updPsmtagtf = "UPDATE PSMTAGTF SET  STATUS = 'U' , DO_FLG='Y' , TXN_STS='U' , MSG_CD = ' ' WHERE TXN_STS <> 'S'";
        
        log.info("batNo=" + batNo);
     	// Checked before any SQL runs, so a blank batch number writes nothing.
     	if (StringUtils.isBlank(batNo)){    									//检查批次号
    		HiATCUtils.addMsg(ctx,HiPSMMessageCode.GET_BAT_NO_ERR);
    		return 0;
    	}
     	if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + instPsmtagtf + "]");
		}
     	
     	int instRetCd = dbUtil.execUpdateBind(instPsmtagtf, new String[]{batNo});
     	// A negative count means failure; zero copied rows still counts as success, and the reset
     	// still runs.
     	if (instRetCd < 0) {
 			HiATCUtils.addMsg(ctx,HiPSMMessageCode.INS_RECORD_ERR);
 			return 0;
 		}
     	
     	if (log.isInfoEnabled()) {
			log.info("Excute SQL:[" + updPsmtagtf + "]");
		}
     	// Runs after the insert so the newly copied rows are reset too.
     	int updRetCd = dbUtil.execUpdateBind(updPsmtagtf,new String[]{});
     	
        if (updRetCd < 0) {
			HiATCUtils.addMsg(ctx, HiPSMMessageCode.UPD_RECORD_ERR); 		//更新记录错误
			return 0;
		}

        HiATCUtils.addMsg(ctx, HiPSMMessageCode.PSM_SUCC);
		return 0;
	}
}

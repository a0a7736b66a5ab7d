/*
 * Pays a periodic profit-share amount into a merchant's main account and then marks that
 * settlement period as updated. The main account number is looked up by user number. TXN_AMT is
 * then posted out of a fixed inner account and into that main account, with both directions
 * swapped for a negative amount. Both postings reuse the body's INP_DAT node and read their
 * results from MSG_CD. UpdatePerdBon runs only after both postings succeed.
 */
package com.brinofen.psm.atc;

import com.brinofen.acm.atc.BSPInnerAccountDeposit;
import com.brinofen.acm.atc.BSPInnerAccountWithdraw;
import com.brinofen.acm.atc.BSPMainAccountDeposit;
import com.brinofen.acm.atc.BSPMainAccountWithdraw;
import com.brinofen.acmentity.HiAcinInfo;
import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.mkm.atc.UpdatePerdBon;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BSPPerdBonFee {
	private static final HiAmt zero = new HiAmt(0);

	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
        HiETF root = msg.getBody();
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		
		String acAmt = root.getChildValue("TXN_AMT");
		String batDt = root.getChildValue("AC_DT");
		// batDt and txDt both read AC_DT, so the posting date and the end of the updated period
		// are the same value.
		String txDt = root.getChildValue("AC_DT");
		String mercId = root.getChildValue("MERC_ID");
		String ordNo = root.getChildValue("JRN_NO");
		String usrNo = root.getChildValue("USR_NO");
		String lstStlDt = root.getChildValue("LST_STL_DT");
		
		String mercAc = " ";		
		
		//分润金额入账
		//查询商户主账户
    	String sqlMercAc = "SELECT AC_NO FROM ACMTACIN WHERE USR_NO= ? AND AC_TYP='800'";
        if (log.isInfoEnabled()) {
            log.info("Execute SQL:[" + sqlMercAc + "][" + usrNo + "][" + mercId + "]");
        }
        HiAcinInfo mainAcInfObj = new HiAcinInfo();
		// usrNo is passed as a bind parameter, not concatenated into the SQL.
		List mainAcInfoList = dbUtil.execQueryBind(sqlMercAc, new String[] { usrNo });
		// If the user has no type-800 account, the method returns 0 with no message and posts
		// nothing.
		if (mainAcInfoList.size() == 0 || mainAcInfoList == null){
			return 0;
		}		
        // Only the first returned row is used, even if the user has several type-800 accounts.
        HiATCUtils.MapToObj((HashMap) (mainAcInfoList.get(0)), mainAcInfObj);
        mercAc = mainAcInfObj.getAC_NO();
		
		HiETF innerInfo = root.getChildNode("INP_DAT");
		if (null == innerInfo)
			innerInfo = root.appendNode("INP_DAT");
		//从费用支出子账户(45590001)扣款
		innerInfo.setChildValue("AC_NO", "45590001");
		innerInfo.setChildValue("CAP_TYP", "1");
		//全部转入商户账户	
		innerInfo.setChildValue("AMT", acAmt);
		innerInfo.setChildValue("TX_CD", "0200012");
		innerInfo.setChildValue("TX_TYP", "22");
		innerInfo.setChildValue("BUS_TYP", "0060");
		innerInfo.setChildValue("TX_DT", txDt);
		innerInfo.setChildValue("ORD_TYP", "17");
		innerInfo.setChildValue("ORD_NO", ordNo);
		
		// A positive TXN_AMT withdraws from the inner account. A negative one deposits its
		// magnitude there instead, so -20 posts 20.
		if (new HiAmt(acAmt).compareTo(zero) > 0){
			BSPInnerAccountWithdraw.execute(argsMap, ctx);
		}
		else{
			innerInfo.setChildValue("AMT", zero.sub(new HiAmt(acAmt)).toString());
			BSPInnerAccountDeposit.execute(argsMap, ctx);
		}		
		
		// A failed first posting returns 0 before the merchant account or the period status is
		// touched.
		if (!StringUtils.isBlank(innerInfo.getChildValue("MSG_CD"))
				 && !StringUtils.equals(innerInfo.getChildValue("MSG_CD").substring(3),"00000")) {
			HiATCUtils.addMsg(ctx, innerInfo.getChildValue("MSG_CD"),new String[]{});					
			return 0;
		}	
		
		//入账商户账户  
		HiETF mercAcInfo = root.getChildNode("INP_DAT");
		if (null == mercAcInfo)
			mercAcInfo = root.appendNode("INP_DAT");

		// The same node is rewritten here. AC_TYP is set only for this leg and remains on the node
		// afterwards.
		mercAcInfo.setChildValue("AC_NO", mercAc);
		mercAcInfo.setChildValue("CAP_TYP", "1");
		mercAcInfo.setChildValue("AC_TYP", "800");
		mercAcInfo.setChildValue("AMT", acAmt);
		mercAcInfo.setChildValue("TX_CD", "0200012");
		mercAcInfo.setChildValue("TX_TYP", "22");
		mercAcInfo.setChildValue("BUS_TYP", "0600");	
		mercAcInfo.setChildValue("TX_DT", txDt);
		mercAcInfo.setChildValue("ORD_TYP", "17");
		mercAcInfo.setChildValue("ORD_NO", ordNo);
		
		// The direction mirrors the first leg's, so the merchant receives exactly what left the
		// inner account.
		if (new HiAmt(acAmt).compareTo(zero) > 0){
			BSPMainAccountDeposit.execute(argsMap, ctx);
		}
		else{
			mercAcInfo.setChildValue("AMT",zero.sub(new HiAmt(acAmt)).toString());
			BSPMainAccountWithdraw.execute(argsMap, ctx);
		}		
		
		if (!StringUtils.isBlank(mercAcInfo.getChildValue("MSG_CD"))
				 && !StringUtils.equals(mercAcInfo.getChildValue("MSG_CD").substring(3),"00000")) {
			HiATCUtils.addMsg(ctx, mercAcInfo.getChildValue("MSG_CD"),new String[]{});					
			return 0;
		}			
		
		
		//更新周期分润状态
		argsMap.clear();
    	// argsMap was cleared just above, so the caller's parameter map holds only these three
    	// keys, both when UpdatePerdBon reads it and after this method returns. The period runs
    	// from LST_STL_DT to AC_DT.
    	argsMap.put("MERC_ID", mercId);
    	argsMap.put("STL_BEG_DT", lstStlDt);
    	argsMap.put("STL_END_DT", batDt);
		
		UpdatePerdBon updPerd = new UpdatePerdBon();
		int ret = 0;
		
		ret = updPerd.execute(argsMap, ctx);
		// Any result of 0 or less is treated as failure. This is the only path that returns -1,
		// and it comes after both postings have already been made.
		if (ret <= 0) {	//更新出错
			HiATCUtils.addMsg(ctx, "PSM00003",new String[]{});
			return -1;
		}
		
        HiATCUtils.addMsg(ctx, "PSM00000",new String[]{});
				
		return 0;
	}	
}

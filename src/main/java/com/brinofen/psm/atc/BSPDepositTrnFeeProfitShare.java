/*
 * Posts a signed total fee as two opposite entries and reports the result through message codes.
 * The first entry moves the amount out of a fixed inner account. The second moves it into a
 * destination account chosen from PROV_CD. Both entries are written into the body's INP_DAT node
 * in turn, and each entry's result is read from MSG_CD on that node.
 */
package com.brinofen.psm.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import org.apache.commons.lang.StringUtils;

public class BSPDepositTrnFeeProfitShare {
	private static final HiAmt zero = new HiAmt(0);

	/**
	 * Every path returns 0. A missing PROV_CD adds PSM00007 before anything is posted.
	 */
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
        HiETF root = msg.getBody();
        
		String totFeeAmt = root.getChildValue("TOT_FEE_AMT");
		String provCd = root.getChildValue("PROV_CD");
		log.info("totFeeAmt:" + totFeeAmt);
		if(StringUtils.isBlank( provCd)){         
            HiATCUtils.addMsg(ctx, "PSM00007",new String[]{"PROV_CD IS NULL"});
			return 0;
		}
		
		HiETF pfshInfo = root.getChildNode("INP_DAT");
		if (null == pfshInfo)
			pfshInfo = root.appendNode("INP_DAT");
		
		// When TOT_FEE_AMT is blank or zero, both legs are skipped and only PSM00000 is added.
		if (!StringUtils.isBlank(totFeeAmt)
				&& new HiAmt(totFeeAmt).compareTo(zero) != 0 ) {				
				//扣账处理-从费用收入子账户(42290001)扣款
				pfshInfo.setChildValue("AC_NO", "42290001");
				pfshInfo.setChildValue("CAP_TYP", "1");
				pfshInfo.setChildValue("AMT", totFeeAmt);
				pfshInfo.setChildValue("TX_CD", "0200011");
				pfshInfo.setChildValue("TX_TYP", "38");
				pfshInfo.setChildValue("BUS_TYP", "PFSH");

				// A positive amount withdraws from the first account. A negative amount deposits
				// its magnitude there instead.
				if (new HiAmt(totFeeAmt).compareTo(zero) > 0){
					com.brinofen.acm.atc.BSPInnerAccountWithdraw.execute(argsMap, ctx);
				}
				else{
					pfshInfo.setChildValue("AMT",zero.sub(new HiAmt(totFeeAmt)).toString());
					com.brinofen.acm.atc.BSPInnerAccountDeposit.execute(argsMap, ctx);
				}
				
				// A failed first leg forwards its MSG_CD and returns before the second leg, so the
				// destination account is left untouched.
				if (!StringUtils.isBlank(pfshInfo.getChildValue("MSG_CD"))
						&& !StringUtils.equals(pfshInfo.getChildValue("MSG_CD").substring(3), "00000")	){
					HiATCUtils.addMsg(ctx, pfshInfo.getChildValue("MSG_CD"),new String[]{});							
					return 0;				
				}
		}	

	
		// PROV_CD 99 sends the amount to one fixed account. Any other code builds the destination
		// account number from the code itself.
		if(StringUtils.equals(provCd,"99")){
			//非普通商户处理，费用入账到42290005账户
			if(!StringUtils.isBlank(totFeeAmt) && new HiAmt(totFeeAmt).compareTo(zero) != 0 ) {
				pfshInfo.setChildValue("AC_NO", "42290005");
				pfshInfo.setChildValue("CAP_TYP", "1");
				pfshInfo.setChildValue("AMT", totFeeAmt);
				pfshInfo.setChildValue("TX_CD", "0200011");
				pfshInfo.setChildValue("TX_TYP", "38");
				pfshInfo.setChildValue("BUS_TYP", "PFSH");
				// The direction is the opposite of the first leg's, so each unit taken from the
				// first account is added to the destination.
				if (new HiAmt(totFeeAmt).compareTo(zero) > 0){
					com.brinofen.acm.atc.BSPInnerAccountDeposit.execute(argsMap, ctx);
				}
				else{
					pfshInfo.setChildValue("AMT",zero.sub(new HiAmt(totFeeAmt)).toString());
					com.brinofen.acm.atc.BSPInnerAccountWithdraw.execute(argsMap, ctx);
				}	
				
				if (!StringUtils.isBlank(pfshInfo.getChildValue("MSG_CD"))
						&& !StringUtils.equals(pfshInfo.getChildValue("MSG_CD").substring(3), "00000")	){
					HiATCUtils.addMsg(ctx, pfshInfo.getChildValue("MSG_CD"),new String[]{});							
					return 0;				
				}
			}				
		}	
		else{
			//分公司处理，费用入账到403****账户
			if (!StringUtils.isBlank(totFeeAmt) && new HiAmt(totFeeAmt).compareTo(zero) != 0){
				// The account number is the prefix plus the trimmed code. For example, a PROV_CD
				// of " 12 " gives 40312.
				String acNo = "403"+provCd.trim();
				pfshInfo.setChildValue("AC_NO", acNo);
				pfshInfo.setChildValue("CAP_TYP", "1");
				pfshInfo.setChildValue("AMT", totFeeAmt);
				pfshInfo.setChildValue("TX_CD", "0200011");
				pfshInfo.setChildValue("TX_TYP", "38");
				pfshInfo.setChildValue("BUS_TYP", "PFSH");
				if (new HiAmt(totFeeAmt).compareTo(zero) > 0){
					com.brinofen.acm.atc.BSPInnerAccountDeposit.execute(argsMap, ctx);
				}
				else{
					pfshInfo.setChildValue("AMT",zero.sub(new HiAmt(totFeeAmt)).toString());
					com.brinofen.acm.atc.BSPInnerAccountWithdraw.execute(argsMap, ctx);
				}	
				
				if (!StringUtils.isBlank(pfshInfo.getChildValue("MSG_CD"))
						&& !StringUtils.equals(pfshInfo.getChildValue("MSG_CD").substring(3), "00000")	){						
					HiATCUtils.addMsg(ctx, pfshInfo.getChildValue("MSG_CD"),new String[]{});	
					return 0;				
				}
			}
		}
		// This point is also reached when no amount was posted.
		HiATCUtils.addMsg(ctx, "PSM00000",new String[]{});
		return 0;
	}
}

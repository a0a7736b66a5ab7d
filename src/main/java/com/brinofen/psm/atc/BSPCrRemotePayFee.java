/*
 * Posts a merchant's remote pay fee total for a batch as two ledger legs that balance each other.
 * The merchant query is run first by placing MERC_ID in INP_DAT, then the merchant's status switch
 * is read from URMTMINF. The settlement account type and number are taken from the OUT_DAT node of
 * the message body. Once the required fields pass, INP_DAT is filled with a posting request and
 * handed to a main or inner account withdraw or deposit. The node is then repointed at inner
 * account 42290001 for the opposite direction. Results travel as message codes added to the
 * context; only a failed merchant query returns -1, and every other path returns 0.
 */
package com.brinofen.psm.atc;

import com.brinofen.acmentity.HiMinfInfo;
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
import com.brinofen.urm.HiURMConstants;
import com.brinofen.urm.atc.QueryMerchInfo;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BSPCrRemotePayFee
{
    /**
     * Reference amount for the sign tests and for negating a negative fee total into a positive
     * posting value.
     */
    private final static HiAmt zero = new HiAmt(0);

    public BSPCrRemotePayFee()
    {
    }

    public static int execute(HiATLParam argsMap, HiMessageContext ctx)
            throws HiException
    {

        HiMessage msg = ctx.getCurrentMsg();
        Logger log = HiLog.getLogger(msg);
        HiETF root = msg.getBody();
        // The whole message body is logged before any field is read.
        log.info("start :" + root);
        String batNo = root.getChildValue("BAT_NO");
        String amt = root.getChildValue("TOT_FEE_AMT");
        String txDt = root.getChildValue("AC_DT");
        String feeDrtFlg = root.getChildValue("FEE_DRT_FLG");
        String capTyp = root.getChildValue("ORD_CAP_TYP");
        String mercId = root.getChildValue("MERC_ID");
        String feeInAc = root.getChildValue("FEE_IN_AC");
        String feeAcCap = root.getChildValue("FEE_CAP_TYP");
        String feeAcTyp = root.getChildValue("FEE_AC_TYP");

        HiETF mercInfo = root.getChildNode("INP_DAT");
        if (null == mercInfo)
            mercInfo = root.appendNode("INP_DAT");

        mercInfo.setChildValue("MERC_ID", mercId);
        QueryMerchInfo.execute(argsMap, ctx);
        // A MSG_CD is treated as success when the text after its first three characters is 00000;
        // for example URM00000 passes, while any other tail aborts with PSM00006 and -1.
        if (!StringUtils
                .isBlank(mercInfo.getChildValue("MSG_CD"))
                && (!StringUtils.equals(
                        mercInfo.getChildValue("MSG_CD")
                                .substring(3), "00000")))
        {
        	HiATCUtils.addMsg(ctx, "PSM00006", new String[]{});
            return -1;
        }

        HiETF outMercInfo = HiBaseUtils.getOutputData(ctx);

        String QRY_MERC = "SELECT MERC_STSW FROM URMTMINF WHERE MERC_ID=?";
        String mercStsw = "";
        String mercStsw2 = "0";
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

        if (log.isInfoEnabled())
            log.info("Execute SQL:[" + QRY_MERC + "][" + mercId + "]");
        List merchInfoList = dbUtil.execQueryBind(QRY_MERC,
                new String[] { mercId });
        HiMinfInfo mercObj = new HiMinfInfo();
        
        // No URMTMINF row for the merchant yields URM20085 with return value 0.
        if((null == merchInfoList) || (merchInfoList.size() == 0))
        {
            mercInfo.setChildValue(HiURMConstants.MSG_CD, "URM20085");
            HiATCUtils.addMsg(ctx, "URM20085", new String[0]);
            return 0;
        }

        HiATCUtils.MapToObj((Map) merchInfoList.get(0), mercObj);

        mercStsw = mercObj.getMERC_STSW();
        // Takes the character at index 1 of MERC_STSW, so "01" yields "1"; a missing or blank
        // character becomes "0", which forces the settlement account below.
        mercStsw2 = StringUtils.substring(mercStsw, 1, 2);
        if (StringUtils.isBlank(mercStsw2))
            mercStsw2 = "0";
        log.info("mercStsw2: " + mercStsw2);
        System.out.println("mercStsw2: "+ mercStsw2);
        
        log.info("AAA:"+outMercInfo);
        // The settlement account fields come from the body's OUT_DAT node rather than from the
        // output data fetched above, which is only logged.
        String clrAcTyp = root.getChildNode("OUT_DAT").getChildValue("CLR_AC_TYP");
        String clrAc = root.getChildNode("OUT_DAT").getChildValue("CLR_AC");
        log.info("batNo :" + batNo);
        log.info("amt :" + amt);
        log.info("txDt :" + txDt);
        log.info("feeDrtFlg :" + feeDrtFlg);
        log.info("capTyp :" + capTyp);
        log.info("mercId :" + mercId);
        log.info("feeInAc :" + feeInAc);
        log.info("feeAcCap :" + feeAcCap);
        log.info("feeAcTyp :" + feeAcTyp);
        log.info("clrAcTyp :" + clrAcTyp);
        log.info("clrAc :" + clrAc);

        // Missing inputs are checked one at a time, BAT_NO first; the first blank one adds
        // PSM00007 naming the field and returns 0 with no posting made.
        if (StringUtils.isBlank(batNo))
        {
        	HiATCUtils.addMsg(ctx, "PSM00007", new String[]{"BAT_NO IS NULL"});
            return 0;
        }
        
        
        // Unlike the offline fee posting, a blank settlement account type is rejected here too.
        if (StringUtils.isBlank(clrAcTyp))
        {
        	HiATCUtils.addMsg(ctx, "PSM00007", new String[]{"CLR_AC_TYP IS NULL"});
            return 0;
        }
        
        if (StringUtils.isBlank(clrAc))
        {
        	HiATCUtils.addMsg(ctx, "PSM00007", new String[]{"CLR_AC IS NULL"});
            return 0;
        }
        
        if (StringUtils.isBlank(txDt))
        {
        	HiATCUtils.addMsg(ctx, "PSM00007", new String[]{"AC_DT IS NULL"});
            return 0;
        }
        
        if (StringUtils.isBlank(capTyp))
        {
        	HiATCUtils.addMsg(ctx, "PSM00007", new String[]{"ORD_CAP_TYP IS NULL"});
            return 0;
        }

        // The posting request goes into the same INP_DAT child that held MERC_ID for the merchant
        // query, created if absent.
        HiETF bspInfo = root.getChildNode("INP_DAT");
        if (null == bspInfo)
            bspInfo = root.appendNode("INP_DAT");

        String acNo = null;
        String acTyp = null;
        String acCapTyp = null;

        // When the fee total is blank or compares equal to zero, neither leg runs and the method
        // reports PSM00000.
        if (!StringUtils.isBlank(amt)
                && (new HiAmt(amt)).compareTo(zero)!=0)
        {
        	// Uses the fee account, its type and its capital type only when all three are present
        	// and the switch character equals 1; any other combination falls back to the
        	// settlement account with the order capital type.
        	if ((!StringUtils.isBlank(feeInAc))
                    && (!StringUtils.isBlank(feeAcCap))
                    && (!StringUtils.isBlank(feeAcTyp))
                    && (StringUtils.equals(mercStsw2, "1")))
        	{
                acNo = feeInAc;
                acTyp = feeAcTyp;
                acCapTyp = feeAcCap;
            }
            else
            {
                acNo = clrAc;
                acTyp = clrAcTyp;
                acCapTyp = capTyp;
            }
            
        	// Posted with transaction code 0200002 and business type 0061; the voucher number is
        	// the batch number.
        	bspInfo.setChildValue("AC_NO", acNo);
        	bspInfo.setChildValue("AMT", amt);
            bspInfo.setChildValue("TX_DT", txDt);
            bspInfo.setChildValue("VCH_NO_TYP", "1");
            bspInfo.setChildValue("VCH_NO", batNo);
            bspInfo.setChildValue("TX_CD", "0200002");
            bspInfo.setChildValue("TX_TYP", "22");
            bspInfo.setChildValue("BUS_TYP", "0061");
            bspInfo.setChildValue("MAX_CHK_FLG", "N");
            bspInfo.setChildValue("MIN_CHK_FLG", "N");
        	
            // Types 100 and 800 use the main account routines and keep the selected capital type;
            // every other type uses the inner account routines with CAP_TYP 1.
            if (StringUtils.equals(acTyp, "100")
                    || StringUtils.equals(acTyp, "800")) {
                log.info("BSP MAIN ACCOUNT WITHDRAW");
                bspInfo.setChildValue("CAP_TYP", acCapTyp);
                bspInfo.setChildValue("NOT_TX_FLG", "N");
                // The sign of the total chooses the routine: 30.00 is withdrawn, while -30.00 is
                // rewritten as AMT 30.00 and deposited.
                if(zero.compareTo(new HiAmt(amt)) < 0)
                {
                    com.brinofen.acm.atc.BSPMainAccountWithdraw.execute(argsMap, ctx);
                }
                else
                {
                    bspInfo.setChildValue("AMT", zero.sub(new HiAmt(amt)).toString());
                    com.brinofen.acm.atc.BSPMainAccountDeposit.execute(argsMap, ctx);
                }
                            
            } else {
                log.info("BSP INNER ACCOUNT WITHDRAW");
                bspInfo.setChildValue("CAP_TYP", "1");
                if(zero.compareTo(new HiAmt(amt)) < 0)
                {
                    com.brinofen.acm.atc.BSPInnerAccountWithdraw.execute(argsMap,ctx);
                }
                else
                {
                    bspInfo.setChildValue("AMT", zero.sub(new HiAmt(amt)).toString());
                    com.brinofen.acm.atc.BSPInnerAccountDeposit.execute(argsMap,ctx);
                }
                        
            }
            // The first leg's routine leaves its result in MSG_CD of INP_DAT; a failing code is
            // passed on as the message and returns 0 before 42290001 is touched.
            if (!StringUtils.isBlank(bspInfo
                    .getChildValue("MSG_CD"))
                    && !StringUtils.equals(bspInfo.getChildValue(
                            "MSG_CD").substring(3), "00000")) {

            	HiATCUtils.addMsg(ctx, bspInfo.getChildValue("MSG_CD"), new String[]{});
            	return 0;
            }
        	
            // Only capital type, account number and business type change, so the second leg
            // carries the same amount, date, voucher and transaction code as the first.
            log.info("BSP INNNER ACCOUNT WITHDRAW 2");
            bspInfo.setChildValue("CAP_TYP", "1");
            bspInfo.setChildValue("AC_NO", "42290001");
            bspInfo.setChildValue("BUS_TYP", "0060");
            
            // Runs opposite to the first leg: 30.00 is deposited into 42290001, and -30.00 is
            // withdrawn from it as 30.00.
            if(zero.compareTo(new HiAmt(amt)) < 0)
            {
                com.brinofen.acm.atc.BSPInnerAccountDeposit.execute(argsMap,ctx);
            }
            else
            {
                bspInfo.setChildValue("AMT", zero.sub(new HiAmt(amt)).toString());
                com.brinofen.acm.atc.BSPInnerAccountWithdraw.execute(argsMap,ctx);
            }
            
            // A failure in the second leg is reported the same way, leaving the first leg already
            // posted.
            if(!StringUtils.isBlank(bspInfo.getChildValue("MSG_CD"))
                    && (!StringUtils.equals(bspInfo.getChildValue("MSG_CD").substring(3),"00000")))
            {
                HiATCUtils.addMsg(ctx, bspInfo.getChildValue("MSG_CD"),new String[]{});
                return 0;
            }
        }

        // Success is reported after both legs complete, or when the total needed no posting.
        HiATCUtils.addMsg(ctx, "PSM00000", new String[] {});
        return 0;
    }
}

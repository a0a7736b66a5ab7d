/*
 * Turns cleared transaction records into merchant fee bill rows for one batch. It first copies
 * fee-mode '1' records from RPMTCLRL into PSMTPFSH with signed amounts and runs UpdateSpltInfo on
 * them. It then rebuilds PSMTTRFE from mode '2'/'3' RPMTCLRL records plus every row held in
 * PSMTTRDF, empties PSMTTRDF, and sums PSMTTRFE per merchant grouping into PSMTRMDR rows. Those
 * rows are finished in two passes: mode '3' rows get fees from ComputeMerchFee, and mode '2' rows
 * get fee account data from URMTMFEE. All steps share the GWA dates AC_DT and LAST_AC_DT, and the
 * BSP_INF/BAT_NO batch number keys every PSMTRMDR row, so the steps only work in the order execute
 * calls them.
 */
package com.brinofen.psm.atc;

import com.brinofen.acmentity.HiMfeeInfo;
import com.brinofen.acmentity.HiRmdrInfo;
import com.brinofen.atc.GetNextPeriod;
import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.basetools.HiBaseUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hiexpression.HiExpBasicFunctions;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.urm.atc.ComputeMerchFee;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Holds only static steps; execute is the driver, and the other methods can be called alone as
 * long as their input tables are already filled.
 */
public class GenRemotePayFeeBSPBatFile {

    /**
     * Runs the steps in a fixed order and stops at the first step that returns non-zero. It
     * returns -1 only when expRpmtclrlToPsmttrfe fails; every other stop returns 0, so callers
     * must look at the message context, where PSM00000 is added only after every step has passed.
     */
    @SuppressWarnings("unchecked")
    public static int execute(HiATLParam argsMap, HiMessageContext ctx)
            throws HiException {
        int retCd = 0;

        /* 清算数据迁移 RPMTCLRL--->PSMTPFSH */
        retCd = expFromTbRpmtclrlToTbPsmtpfsh(argsMap, ctx);
        if (retCd != 0) {
            return 0;
        }

        HiMessage msg = ctx.getCurrentMsg();
        HiETF root = msg.getBody();
        // Read once and passed to the three steps that create or select PSMTRMDR rows, so all of
        // them work on the same batch.
        String batNo = root.getChildNode("BSP_INF").getChildValue("BAT_NO");

        /* 文件迁移 ---- PSMTTRDF---->PSMTTRFE */

        retCd = truncatePsmttrfe(argsMap, ctx);

        // PSMTTRFE was just emptied, so after this insert and the next one it holds only this
        // run's records, which calTotFeeProc then sums.
        retCd = expRpmtclrlToPsmttrfe(argsMap, ctx);
        if (retCd != 0) {
            return -1;
        }
        // Must run before truncatePsmttrdf, because it is the only step that moves the PSMTTRDF
        // rows into PSMTTRFE before that table is emptied.
        retCd = instToPsmttrfe(argsMap, ctx);
        if (retCd != 0) {
            return 0;
        }

        /* 清空账单文件---PSMTTRDF */
        retCd = truncatePsmttrdf(argsMap, ctx);
        // PSMTTRDF is emptied only after its rows have been copied, so they take part in this
        // batch instead of being dropped.
        if (retCd != 0) {
            return 0;
        }

        /* 商户R类复合手续费 */
        retCd = calTotFeeProc(argsMap, ctx, batNo);
        // Inserts the PSMTRMDR rows, numbered BAT_SEQ 1, 2, 3 and so on, that the two following
        // steps select by batNo.
        if (retCd != 0) {
            return 0;
        }

        /* 商户S类手续费 */
        retCd = computeTxnFee(argsMap, ctx, batNo);
        // Handles only the MERC_FEE_MOD '3' rows of this batch; the '2' rows are left for
        // updPsmtrmdr.
        if (retCd != 0) {
            return 0;
        }

        /* 信息完善 */
        retCd = updPsmtrmdr(argsMap, ctx, batNo);
        if (retCd != 0) {
            return 0;
        }
        // Reached only when every checked step returned 0.
        HiATCUtils.addMsg(ctx, "PSM00000");
        return 0;
    }

    /**
     * Copies RPMTCLRL records with fee mode '1', status '1' and a non-zero CUR_CLR_FEE, posted
     * after LAST_AC_DT and up to AC_DT, into PSMTPFSH. It then hands the same argsMap and context
     * to UpdateSpltInfo. The insert count is not checked; -1 comes back only when UpdateSpltInfo
     * returns non-zero.
     */
    public static int expFromTbRpmtclrlToTbPsmtpfsh(HiATLParam argsMap,
            HiMessageContext ctx) throws HiException {
        HiMessage msg = ctx.getCurrentMsg();
        Logger log = HiLog.getLogger(msg);
        HiETF root = msg.getBody();
        HiETF GWA = HiATCUtils.getGWA(ctx);
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        int retCd = 0;

        // The window is open at LAST_AC_DT and closed at AC_DT: a record posted on LAST_AC_DT
        // itself is skipped, and one posted on AC_DT is taken.
        String batDt = GWA.getChildValue("AC_DT");
        String lastAcDt = GWA.getChildValue("LAST_AC_DT");

        String preDate = HiExpBasicFunctions.CALCDATE(batDt, new String[] {
                batDt, "-", "m", "1" });
        // These keys are written into the shared argsMap before GetNextPeriod runs, and they are
        // still in the map when UpdateSpltInfo gets it below.
        argsMap.put("CurTime", preDate);
        argsMap.put("Period", "M");
        argsMap.put("BegDate", "BEG_DT");
        argsMap.put("EndDate", "END_DT");

        GetNextPeriod period = new GetNextPeriod();
        period.execute(argsMap, ctx);
        // Read back from the message body after GetNextPeriod has run; it becomes SPLT_DT on every
        // row this insert creates.
        String spltDate = root.getGrandChildValue("END_DT");
        // One timestamp is taken before the insert, so all rows from this run share the same
        // TM_SMP.
        String tmSmp = HiBaseUtils.getTimStamper();
        // 使用清算账单中计算的分成信息作为分成金额
        String sqlExpToPsmtpfsh = "INSERT INTO PSMTPFSH(JRN_NO,CHG_FEE_DT,MERC_FEE_MOD,MERC_TYP,MERC_ID,CLR_MERC,MERC_PROV,MERC_CITY,MERC_CITY_NM,USR_PROV,"
                + "USR_CITY,USR_CITY_NM,USR_NO,MBL_NO,ORD_NO,ORD_TYP,ORD_CAP_TYP,TOT_FEE_AMT,TOT_ORD_AMT,MERC_CLR_AMT,TOT_ORD_NUM,TOT_TX_NUM,FEE_DT,"
                + "TX_DT,TX_TM,FEE_DRT_FLG,USR_SPLT_AMT,SPLT_DT,TM_SMP) " +
                "SELECT JRN_NO,FEE_DT AS CHG_FEE_DT,MERC_FEE_MOD,MERC_TYP,MERC_ID,CLR_MERC_ID AS CLR_MERC,MERC_PROV,MERC_CITY,MERC_CITY_NM,USR_PROV,"
                + "USR_CITY,USR_CITY_NM,USR_NO,MBL_NO,ORD_NO,ORD_TYP,ORD_CAP_TYP,"
                + "CASE WHEN (TXN_ATTR = '2' AND (RFD_FEE_PRC_MOD = '0' OR RFD_FEE_PRC_MOD = '2')) OR (TXN_ATTR = '3' AND RFD_FEE_PRC_MOD = '0') THEN 0 - CUR_CLR_FEE "
                + "ELSE CUR_CLR_FEE END AS TOT_FEE_AMT,"
                + "CASE WHEN TXN_ATTR IN ('0','1') THEN ORD_AMT ELSE 0 - ORD_AMT END AS TOT_ORD_AMT,"
                + "CASE WHEN TXN_ATTR IN ('0','1') THEN MCUR_AMT ELSE 0 - MCUR_AMT END AS MCUR_CLR_AMT,"
                + "CASE WHEN TXN_ATTR = '2' THEN - 1 ELSE CASE WHEN TXN_ATTR = '0' THEN 1  ELSE 0 END END AS TOT_ORD_NUM,1 AS TOT_TX_NUM,POST_DT AS FEE_DT,POST_DT AS TX_DT,POST_TM AS TX_TM,"
                + "MERC_DC_FLG AS FEE_DRT_FLG,"
                + "CASE WHEN (TXN_ATTR = '2' AND (RFD_FEE_PRC_MOD = '0' OR RFD_FEE_PRC_MOD = '2')) OR (TXN_ATTR = '3' AND RFD_FEE_PRC_MOD = '0') THEN 0 - CUR_CLR_FEE "
                + "ELSE CUR_CLR_FEE END AS USR_SPLT_AMT,"
                + "? AS SPLT_DT,? AS TM_SMP FROM RPMTCLRL WHERE POST_DT >"
                + " ? AND POST_DT <= ? AND MERC_FEE_MOD = '1' AND CUR_CLR_FEE != 0 AND REC_STS = '1' "
                + "AND (TXN_ATTR ='1' OR TXN_ATTR ='0' OR (TXN_ATTR='2'  AND RFD_FEE_PRC_MOD !='1') OR (TXN_ATTR='3' AND RFD_FEE_PRC_MOD='0'))";
        if (log.isInfoEnabled()) {
            // Binds go in placeholder order: spltDate and tmSmp fill the SPLT_DT and TM_SMP select
            // columns, then lastAcDt and batDt fill the POST_DT bounds.
            log.info("Execute SQL:[" + sqlExpToPsmtpfsh + "][" + spltDate
                    + "][" + tmSmp + "," + lastAcDt + "][" + batDt + "]");
        }
        // Amounts keep their sign for TXN_ATTR '0' and '1' and are negated otherwise. The fee is
        // negated for TXN_ATTR '2' with RFD_FEE_PRC_MOD '0' or '2', or for '3' with '0'. Example:
        // TXN_ATTR '2', mode '0', ORD_AMT 100, fee 3 gives TOT_ORD_AMT -100, TOT_FEE_AMT -3 and
        // USR_SPLT_AMT -3, TOT_ORD_NUM -1, TOT_TX_NUM 1. Under SQL three-valued logic, a '2'
        // record with a NULL RFD_FEE_PRC_MOD fails the != '1' test and is left out.
        dbUtil.execUpdateBind(sqlExpToPsmtpfsh, new String[] { spltDate, tmSmp,
                lastAcDt, batDt });
        // Gets the argsMap that now carries the period keys set above.
        retCd = UpdateSpltInfo.execute(argsMap, ctx);
        if (retCd != 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Sums PSMTTRFE rows whose FEE_DT equals AC_DT and whose fee mode is '2' or '3', grouped by
     * merchant, location, merchant type, capital type, transaction mode, fee type and fee mode.
     * Each group becomes one PSMTRMDR row under batNo. Amount sums use the TXN_ATTR '0'/'1' sign
     * rule and fee sums use the refund-mode rule, the same as the PSMTPFSH copy. Rows copied by
     * expRpmtclrlToPsmttrfe keep their own FEE_DT, so only those dated exactly AC_DT are counted,
     * while every PSMTTRDF row is counted because instToPsmttrfe stamped it with AC_DT.
     */
    public static int calTotFeeProc(HiATLParam argsMap, HiMessageContext ctx,
            String batNo) throws HiException {
        HiMessage msg = ctx.getCurrentMsg();
        Logger log = HiLog.getLogger(msg);
        HiETF GWA = HiATCUtils.getGWA(ctx);
        String batDt = GWA.getChildValue("AC_DT");

        String sumPsmttrfe = "SELECT SUM(CASE WHEN TXN_ATTR = '2' THEN - 1 ELSE CASE WHEN TXN_ATTR = '0' THEN 1  "
                +

                "ELSE 0 END END) AS TOT_ORD_NUM,SUM(CASE WHEN TXN_ATTR IN ('0','1') THEN ORD_AMT     ELSE 0 - ORD_AMT END) AS TOT_ORD_AMT,"
                +

                "SUM(CASE WHEN TXN_ATTR IN ('0','1') THEN MCUR_AMT    ELSE 0 - MCUR_AMT END) AS MCUR_AMT,SUM(CASE WHEN (TXN_ATTR = '2' AND "
                +

                "(RFD_FEE_PRC_MOD = '0' OR RFD_FEE_PRC_MOD = '2')) OR (TXN_ATTR = '3' AND RFD_FEE_PRC_MOD = '0') THEN 0 - CUR_CLR_FEE ELSE CUR_CLR_FEE END)"
                +

                " AS TOT_FEE,SUM(CASE WHEN TXN_ATTR IN ('0','1') THEN MERC_RCV_AMT2 ELSE 0 - MERC_RCV_AMT2 END) AS INV_AMT,SUM(CASE WHEN TXN_ATTR IN ('0','1')"
                +

                " THEN MERC_RCV_AMT3 ELSE 0 - MERC_RCV_AMT3 END) AS USTL_AMT,SUM(CASE WHEN TXN_ATTR IN ('0','1') THEN CUR_CLR_CASH ELSE 0 - CUR_CLR_CASH"
                +

                " END) AS CASH_AMT,SUM(CASE WHEN (TXN_ATTR = '2' AND (RFD_FEE_PRC_MOD = '0' OR RFD_FEE_PRC_MOD = '2')) OR (TXN_ATTR = '3' AND"
                +

                " RFD_FEE_PRC_MOD = '0') THEN 0 - CUR_CLR_CFEE ELSE CUR_CLR_CFEE END) AS CASH_FEE,SUM(CASE WHEN TXN_ATTR IN ('0','1') THEN CUR_CLR_PPD"
                +

                "  ELSE 0 - CUR_CLR_PPD END) AS PPD_AMT,SUM(CASE WHEN (TXN_ATTR = '2' AND (RFD_FEE_PRC_MOD = '0' OR RFD_FEE_PRC_MOD = '2')) OR"
                +

                " (TXN_ATTR = '3' AND RFD_FEE_PRC_MOD = '0') THEN 0 - CUR_CLR_PFEE ELSE CUR_CLR_PFEE END) AS PPD_FEE,SUM(CASE WHEN TXN_ATTR IN ('0','1')"
                +

                " THEN CUR_CLR_LM   ELSE 0 - CUR_CLR_LM END) AS LM_AMT,SUM(CASE WHEN (TXN_ATTR = '2' AND (RFD_FEE_PRC_MOD = '0' OR RFD_FEE_PRC_MOD"
                +

                " = '2')) OR (TXN_ATTR = '3' AND RFD_FEE_PRC_MOD = '0') THEN 0 - CUR_CLR_LFEE ELSE CUR_CLR_LFEE END) AS LM_FEE,SUM(CASE WHEN "
                +

                "TXN_ATTR IN ('0','1') THEN CUR_CLR_COP  ELSE 0 - CUR_CLR_COP END) AS COP_AMT,SUM(CASE WHEN (TXN_ATTR = '2' AND (RFD_FEE_PRC_MOD = '0'"
                +

                " OR RFD_FEE_PRC_MOD = '2')) OR (TXN_ATTR = '3' AND RFD_FEE_PRC_MOD = '0') THEN 0 - CUR_CLR_COP_FEE ELSE CUR_CLR_COP_FEE END) "
                +

                "AS COP_FEE,SUM(CASE WHEN TXN_ATTR IN ('0','1') THEN CUR_CLR_POI  ELSE 0 - CUR_CLR_POI END) AS POI_AMT,SUM(CASE WHEN (TXN_ATTR = '2' AND"
                +

                " (RFD_FEE_PRC_MOD = '0' OR RFD_FEE_PRC_MOD = '2')) OR (TXN_ATTR = '3' AND RFD_FEE_PRC_MOD = '0') THEN 0 - CUR_CLR_POI_FEE ELSE"
                +

                " CUR_CLR_POI_FEE END) AS POI_FEE,SUM(CASE WHEN TXN_ATTR IN ('0','1') THEN CUR_CLR_EXT1    ELSE 0 - CUR_CLR_EXT1 END) AS EXT_AMT1,"
                +

                "SUM(CASE WHEN (TXN_ATTR = '2' AND (RFD_FEE_PRC_MOD = '0' OR RFD_FEE_PRC_MOD = '2')) OR (TXN_ATTR = '3' AND RFD_FEE_PRC_MOD = '0') "
                +

                "THEN 0 - CUR_CLR_EFEE1 ELSE CUR_CLR_EFEE1 END) AS EXT_FEE1,SUM(CASE WHEN TXN_ATTR IN ('0','1') THEN CUR_CLR_EXT2    ELSE 0 - CUR_CLR_EXT2"
                +

                " END) AS EXT_AMT2,SUM(CASE WHEN (TXN_ATTR = '2' AND (RFD_FEE_PRC_MOD = '0' OR RFD_FEE_PRC_MOD = '2')) OR (TXN_ATTR = '3' AND"
                +

                " RFD_FEE_PRC_MOD = '0') THEN 0 - CUR_CLR_EFEE2 ELSE CUR_CLR_EFEE2 END) AS EXT_FEE2,"
                +

                "MERC_ID,MERC_PROV,MERC_CITY,MERC_CITY_NM,MERC_TYP,ORD_CAP_TYP,TX_MOD AS TX_MOD,FEE_TYP,MERC_FEE_MOD FROM PSMTTRFE "
                +

                "WHERE FEE_DT = ? AND (MERC_FEE_MOD = '2' OR MERC_FEE_MOD = '3') GROUP BY MERC_ID,MERC_PROV,MERC_CITY,MERC_CITY_NM,MERC_TYP,ORD_CAP_TYP,TX_MOD,FEE_TYP,MERC_FEE_MOD";
        if (log.isInfoEnabled()) {
            log.info("Execute SQL:[" + sumPsmttrfe + "][" + batDt + "]");
        }

        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            conn = ctx.getDataBaseUtil().getConnection();
            stmt = conn.prepareStatement(sumPsmttrfe);
            // The only bind is the FEE_DT filter.
            stmt.setString(1, batDt);
            rs = stmt.executeQuery();
            // BAT_SEQ counter; together with batNo it is the key that computeTxnFee and
            // updPsmtrmdr later use to update each row.
            int i = 1;
            while (rs != null && rs.next()) {
                HiRmdrInfo rmdrObj = new HiRmdrInfo();
                rmdrObj.setTOT_ORD_NUM(rs.getString("TOT_ORD_NUM"));// 总订单数卖货-退货=实收金额中的总订单数（产生手续费的单量）
                rmdrObj.setTOT_ORD_AMT(rs.getString("TOT_ORD_AMT"));// 总订单金额卖货-退货=实收金额中的总订单金额
                rmdrObj.setMCUR_AMT(rs.getString("MCUR_AMT"));// 商户交易金额
                rmdrObj.setTOT_FEE_AMT(rs.getString("TOT_FEE"));// 总手续费信息
                rmdrObj.setINV_AMT(rs.getString("INV_AMT"));// 发票金额
                rmdrObj.setUSTL_AMT(rs.getString("USTL_AMT"));// 非结算金额
                rmdrObj.setCASH_AMT(rs.getString("CASH_AMT"));
                rmdrObj.setCASH_FEE(rs.getString("CASH_FEE"));
                rmdrObj.setPPD_AMT(rs.getString("PPD_AMT"));
                rmdrObj.setPPD_FEE(rs.getString("PPD_FEE"));
                rmdrObj.setLM_AMT(rs.getString("LM_AMT"));
                rmdrObj.setLM_FEE(rs.getString("LM_FEE"));
                rmdrObj.setCOP_AMT(rs.getString("COP_AMT"));
                rmdrObj.setCOP_FEE(rs.getString("COP_FEE"));
                rmdrObj.setPOI_AMT(rs.getString("POI_AMT"));
                rmdrObj.setPOI_FEE(rs.getString("POI_FEE"));
                rmdrObj.setEXT_AMT1(rs.getString("EXT_AMT1"));
                rmdrObj.setEXT_FEE1(rs.getString("EXT_FEE1"));
                rmdrObj.setEXT_AMT2(rs.getString("EXT_AMT2"));
                rmdrObj.setEXT_FEE2(rs.getString("EXT_FEE2"));
                rmdrObj.setMERC_ID(rs.getString("MERC_ID"));// 商户号
                rmdrObj.setORD_CAP_TYP(rs.getString("ORD_CAP_TYP"));// 订单资金类型
                rmdrObj.setORD_TX_MOD(rs.getString("TX_MOD"));// 交易模式
                rmdrObj.setFEE_TYP(rs.getString("FEE_TYP"));// 手续费信息
                rmdrObj.setMERC_PROV(rs.getString("MERC_PROV"));// 商户省名称
                rmdrObj.setMERC_CITY(rs.getString("MERC_CITY"));// 商户城市名
                rmdrObj.setMERC_CITY_NM(rs.getString("MERC_CITY_NM"));// 商户城市名称
                rmdrObj.setMERC_TYP(rs.getString("MERC_TYP"));// 商户类型
                // Every new row starts chargeable (DO_FLG 'Y'); computeTxnFee changes this to 'N'
                // when the fee calculation for the row fails.
                rmdrObj.setCHG_FEE_DT(batDt);// 收费日期
                rmdrObj.setBAT_NO(batNo);// 账单批号
                rmdrObj.setBAT_SEQ(String.valueOf(i));
                rmdrObj.setDO_FLG("Y"); // 可否收取标志 Y:可以收取 N:不能收取
                rmdrObj.setSTATUS("U"); // U:冻结
                rmdrObj.setTXN_STS("U");// U:未出账

                // Copied so the later passes can pick their rows: computeTxnFee selects mode '3'
                // and updPsmtrmdr selects mode '2'.
                rmdrObj.setMERC_FEE_MOD(rs.getString("MERC_FEE_MOD"));
                rmdrObj.setTOT_FEE_AMT(rs.getString("TOT_FEE"));
                rmdrObj.setAC_DT(batDt);

                // A count below 1 means the row was not written; the loop ends with PSM00008, and
                // rows inserted before it stay as they are.
                int retCd = HiBaseUtils.insertRecord(ctx, rmdrObj);
                if (retCd < 1) {
                    ctx.getDataBaseUtil().close(stmt);
                    HiATCUtils.addMsg(ctx, "PSM00008");
                    return -1;
                }
                i++;
            }

        } catch (Exception e) {
            // Any failure, SQL or otherwise, closes the statement and is rethrown as HiException
            // code 220205.
            ctx.getDataBaseUtil().close(stmt);
            throw HiException.makeException("220205", e);
        }
        ctx.getDataBaseUtil().close(stmt);
        return 0;
    }

    /**
     * Copies RPMTCLRL records whose FEE_DT (not POST_DT, as in the PSMTPFSH copy) lies after
     * LAST_AC_DT and up to AC_DT into PSMTTRFE. It takes mode '2' records only when CUR_CLR_FEE is
     * non-zero, every mode '3' record, and uses the same status and TXN_ATTR filter as above.
     * Inserting zero rows counts as success; only a negative count returns -1 with PSM00008.
     */
    public static int expRpmtclrlToPsmttrfe(HiATLParam argsMap,
            HiMessageContext ctx) throws HiException {
        HiMessage msg = ctx.getCurrentMsg();
        Logger log = HiLog.getLogger(msg);
        HiETF GWA = HiATCUtils.getGWA(ctx);
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        int retCd = 0;

        String batDt = GWA.getChildValue("AC_DT");
        String lastAcDt = GWA.getChildValue("LAST_AC_DT");

        String sqlInst = "INSERT INTO PSMTTRFE(JRN_NO,TX_CD,TX_TYP,BUS_TYP,REC_STS,CLR_STS1,CLR_STS2,MERC_ID,MERC_NM,MERC_ABBR,"
                +

                "MERC_TRD_CLS,MERC_ORD_NO,ORD_DT,MERC_PROV,MERC_CITY,MERC_CITY_NM,ORD_NO,CRE_DT,CRE_TM,ORD_TYP,MERC_TYP,POST_DT,POST_TM,TX_SYS_DT"
                +

                ",USR_NO,USR_PROV,USR_CITY,USR_CITY_NM,MBL_NO,ORD_CAP_TYP,ORD_AMT,TXN_ATTR,RFD_APL_JRN,MERC_DC_FLG,MCUR_AMT,CUR_CLR_FEE,CUR_CLR_CASH"
                +

                ",CUR_CLR_CFEE,CUR_CLR_PPD,CUR_CLR_PFEE,CUR_CLR_LM, CUR_CLR_LFEE,CUR_CLR_COP,CUR_CLR_COP_FEE,CUR_CLR_POI,CUR_CLR_POI_FEE,CUR_CLR_EXT1"
                +

                ",CUR_CLR_EFEE1,CUR_CLR_EXT2,CUR_CLR_EFEE2,MERC_RCV_AMT2,MERC_RCV_FEE2,MERC_RCV_AMT3,CLR_MERC_ID,TX_MOD,PAY_CNL,FEE_TYP,CHG_FEE_FLG"
                +

                ",FEE_DT,MERC_FEE_MOD,CNT_FEE_FLG,TM_SMP,AC_PAY_FLG,RFD_FEE_PRC_MOD) " +

                "SELECT JRN_NO,TX_CD,TX_TYP,BUS_TYP," +

                "REC_STS,CLR_STS1,CLR_STS2,MERC_ID,MERC_NM,MERC_ABBR," +

                "MERC_TRD_CLS,MERC_ORD_NO,ORD_DT,MERC_PROV,MERC_CITY,MERC_CITY_NM,ORD_NO," +

                "CRE_DT,CRE_TM,ORD_TYP,MERC_TYP,POST_DT,POST_TM,TX_SYS_DT," +

                "USR_NO,USR_PROV,USR_CITY,USR_CITY_NM,MBL_NO,ORD_CAP_TYP,ORD_AMT," +

                "TXN_ATTR,RFD_APL_JRN,MERC_DC_FLG,MCUR_AMT,CUR_CLR_FEE,CUR_CLR_CASH," +

                "CUR_CLR_CFEE,CUR_CLR_PPD,CUR_CLR_PFEE,CUR_CLR_LM, CUR_CLR_LFEE,CUR_CLR_COP," +

                "CUR_CLR_COP_FEE,CUR_CLR_POI,CUR_CLR_POI_FEE," +

                "CUR_CLR_EXT1,CUR_CLR_EFEE1,CUR_CLR_EXT2,CUR_CLR_EFEE2,MERC_RCV_AMT2,MERC_RCV_FEE2," +

                "MERC_RCV_AMT3,CLR_MERC_ID,TX_MOD,PAY_CNL,FEE_TYP,CHG_FEE_FLG," +

                "FEE_DT,MERC_FEE_MOD,CNT_FEE_FLG,TM_SMP,AC_PAY_FLG,RFD_FEE_PRC_MOD " +

                "FROM RPMTCLRL WHERE FEE_DT > ? AND FEE_DT <= ?" +

                " AND ((MERC_FEE_MOD = '2' AND CUR_CLR_FEE != 0) OR MERC_FEE_MOD = '3') AND REC_STS = "
                + " '1' AND (TXN_ATTR ='1' OR TXN_ATTR ='0' OR (TXN_ATTR='2'  AND RFD_FEE_PRC_MOD !='1') OR (TXN_ATTR='3' AND RFD_FEE_PRC_MOD='0'))";

        if (log.isInfoEnabled()) {
            log.info("Execute SQL:[" + sqlInst + "][" + lastAcDt + "][" + batDt
                    + "]");
        }
        // Binds the lower and upper FEE_DT bounds, in that order.
        retCd = dbUtil.execUpdateBind(sqlInst, new String[] { lastAcDt, batDt });

        if (retCd < 0) {
            HiATCUtils.addMsg(ctx, "PSM00008");
            return -1;
        }

        return 0;
    }

    /**
     * Walks this batch's mode '3' PSMTRMDR rows in MERC_ID order, locking them with FOR UPDATE.
     * For each row it loads the row's totals into the INP_DAT node of the message body and calls
     * ComputeMerchFee. The row is then updated by BAT_NO and BAT_SEQ: on a failed calculation
     * DO_FLG is set to 'N'; otherwise the fee and the fee account fields are written.
     */
    public static int computeTxnFee(HiATLParam argsMap, HiMessageContext ctx,
            String batNo) throws HiException {
        HiMessage msg = ctx.getCurrentMsg();
        Logger log = HiLog.getLogger(msg);
        HiETF root = msg.getBody();
        String sqlRmdrInfo = "SELECT * FROM PSMTRMDR WHERE BAT_NO = ? AND MERC_FEE_MOD = '3' ORDER BY MERC_ID FOR UPDATE";
        if (log.isInfoEnabled()) {
            log.info("Execute SQL:[" + sqlRmdrInfo + "][" + batNo + "]");
        }

        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            conn = ctx.getDataBaseUtil().getConnection();
            stmt = conn.prepareStatement(sqlRmdrInfo);
            stmt.setString(1, batNo);
            rs = stmt.executeQuery();

            while (rs != null && rs.next()) {

                // The INP_DAT node is reused if it already exists and is removed at the end of
                // each pass, so the next row never sees stale fields. The early returns leave it
                // in the body.
                HiETF mercInfo = root.getChildNode("INP_DAT");
                if (null == mercInfo) {
                    mercInfo = root.appendNode("INP_DAT");
                }
                mercInfo.setChildValue("MERC_ID", rs.getString("MERC_ID"));
                mercInfo.setChildValue("CAP_TYP", rs.getString("ORD_CAP_TYP"));
                mercInfo.setChildValue("TX_MOD", rs.getString("ORD_TX_MOD"));
                mercInfo.setChildValue("FEE_TYP", rs.getString("FEE_TYP"));
                mercInfo.setChildValue("TOT_ORD_AMT",
                        rs.getString("TOT_ORD_AMT"));
                mercInfo.setChildValue("TOT_ORD_CNT",
                        rs.getString("TOT_ORD_NUM"));
                mercInfo.setChildValue("TOT_RCV_AMT1",
                        rs.getString("MCUR_AMT"));
                mercInfo.setChildValue("TOT_RCV_AMT2", rs.getString("INV_AMT"));
                mercInfo.setChildValue("TOT_RCV_AMT3", rs.getString("USTL_AMT"));
                // Passed to ComputeMerchFee together with the totals in place of per-order values.
                mercInfo.setChildValue("TOT_CALL_FLG", "2");

                ComputeMerchFee.execute(argsMap, ctx);

                HiETF outFeeInfo = HiBaseUtils.getOutputData(ctx);
                log.info("mercInfo:" + mercInfo);
                log.info("outFeeInfo:" + outFeeInfo);

                // The result code is read from INP_DAT, not from the output node. Only the text
                // after the first three characters is compared: "PSM00000" gives "00000" and
                // counts as success, "URM20042" gives "20042" and counts as failure. A blank code
                // counts as success. A non-blank code shorter than three characters makes
                // substring throw, which the catch turns into 220205.
                if (!StringUtils.isBlank(mercInfo.getChildValue("MSG_CD"))
                        && !StringUtils.equals(mercInfo.getChildValue("MSG_CD")
                                .substring(3), "00000")) { // 调用费率计算失败
                    // Only DO_FLG and the key fields are set, so the update marks the row as not
                    // chargeable; a count of zero or less stops the method with PSM00003.
                    HiRmdrInfo rmdrObje = new HiRmdrInfo();
                    rmdrObje.setDO_FLG("N");
                    rmdrObje.setBAT_NO(rs.getString("BAT_NO"));
                    rmdrObje.setBAT_SEQ(rs.getString("BAT_SEQ"));
                    ArrayList<String> condList = new ArrayList<String>();
                    condList.add("BAT_NO");
                    condList.add("BAT_SEQ");
                    int retCd = HiBaseUtils.updateRecord(ctx, rmdrObje,
                            condList);
                    if (retCd <= 0) {
                        ctx.getDataBaseUtil().close(stmt);
                        HiATCUtils.addMsg(ctx, "PSM00003");
                        return -1;
                    }
                } else {
                    // Success without any output data cannot be written, so it stops the method
                    // with PSM00011.
                    if (null == outFeeInfo) {
                        ctx.getDataBaseUtil().close(stmt);
                        HiATCUtils.addMsg(ctx, "PSM00011");
                        return -1;
                    }
                    HiRmdrInfo rmdrObje = new HiRmdrInfo();
                    String feeDrtFlg = outFeeInfo.getChildValue("FEE_DRT_FLG");// 收费方向
                                                                               // FEE_DRT_FLG
                    if (StringUtils.equals(rs.getString("ORD_CAP_TYP"), "1")) { // CASH_FEE
                        rmdrObje.setCASH_FEE(outFeeInfo
                                .getChildValue("ORD_FEE"));
                    } else { // PPD_FEE
                        rmdrObje.setPPD_FEE(outFeeInfo.getChildValue("ORD_FEE"));
                    }
                    rmdrObje.setTOT_FEE_AMT(outFeeInfo.getChildValue("ORD_FEE"));
                    rmdrObje.setBAT_NO(rs.getString("BAT_NO"));
                    rmdrObje.setBAT_SEQ(rs.getString("BAT_SEQ"));
                    rmdrObje.setFEE_DRT_FLG(feeDrtFlg);
                    // Output names differ from the row's: FEE_IAC_TYP goes to FEE_AC_TYP and
                    // FEE_AC_CAP goes to FEE_CAP_TYP.
                    rmdrObje.setFEE_IN_AC(outFeeInfo.getChildValue("FEE_IN_AC"));
                    rmdrObje.setFEE_AC_TYP(outFeeInfo
                            .getChildValue("FEE_IAC_TYP"));
                    rmdrObje.setFEE_CAP_TYP(outFeeInfo
                            .getChildValue("FEE_AC_CAP"));

                    ArrayList<String> condList = new ArrayList<String>();
                    condList.add("BAT_NO");
                    condList.add("BAT_SEQ");
                    int retCd = HiBaseUtils.updateRecord(ctx, rmdrObje,
                            condList);
                    // On this branch only a count of exactly zero stops the method; the failure
                    // branch above also stops on a negative count.
                    if (retCd == 0) {
                        ctx.getDataBaseUtil().close(stmt);
                        HiATCUtils.addMsg(ctx, "PSM00003");
                        return -1;
                    }
                }
                root.removeChildNode(mercInfo);
            }
        } catch (Exception e) {
            ctx.getDataBaseUtil().close(stmt);
            throw HiException.makeException("220205", e);
        }
        ctx.getDataBaseUtil().close(stmt);
        return 0;
    }

    /**
     * 更新商户手续费入账账户、收益账户类型、收益资金类型
     */
    public static int updPsmtrmdr(HiATLParam argsMap, HiMessageContext ctx,
            String batNo) throws HiException {
        // For each mode '2' row of the batch, looks up URMTMFEE by merchant, capital type and fee
        // type, keeping rates where EFF_DT <= AC_DT < EXP_DT. A rate that starts on AC_DT matches;
        // one that expires on AC_DT does not. When no rate matches, the method stops with
        // URM20042.
        HiMessage msg = ctx.getCurrentMsg();
        Logger log = HiLog.getLogger(msg);
        HiETF root = msg.getBody();
        HiETF GWA = HiATCUtils.getGWA(ctx);
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        String acDt = GWA.getChildValue("AC_DT");

        String sqlRmdrInfo = "SELECT * FROM PSMTRMDR WHERE BAT_NO = ? AND MERC_FEE_MOD = '2'";

        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;
        conn = ctx.getDataBaseUtil().getConnection();
        // Placeholders only; each is overwritten from the current row before it is used.
        String mercId = " ";
        String feeTyp = " ";
        String ordCapTyp = " ";
        try {
            stmt = conn.prepareStatement(sqlRmdrInfo);
            stmt.setString(1, batNo);
            rs = stmt.executeQuery();
            if (log.isInfoEnabled()) {
                log.info("Execute SQL:[" + sqlRmdrInfo + "][" + batNo + "]");
            }
        
            // One fee object is created outside the loop and refilled from the matching rate for
            // each row.
            HiMfeeInfo feeObj = new HiMfeeInfo();
            while (rs != null && rs.next()) {
                HiRmdrInfo rmdrObje;
                mercId = rs.getString("MERC_ID");
                feeTyp = rs.getString("FEE_TYP");//费率代码
                ordCapTyp = rs.getString("ORD_CAP_TYP");//交易资金类型
                String qryFeeInfo = "SELECT * FROM URMTMFEE WHERE MERC_ID = ? AND CAP_TYP = ?"
                        + " AND FEE_TYP = ? AND (EFF_DT <= ? AND EXP_DT > ?)";
                if (log.isInfoEnabled()) {
                    log.info("Execute SQL:[" + qryFeeInfo + "][" + mercId
                            + ","
                            + ordCapTyp
                            + "," + feeTyp + "," + acDt + "," + acDt + "]");
                }

                List feeList = dbUtil.execQueryBind(qryFeeInfo, new String[] {
                        mercId, ordCapTyp, feeTyp, acDt, acDt });
                if (null == feeList || feeList.size() == 0) {
                    ctx.getDataBaseUtil().close(stmt);
                    HiATCUtils.addMsg(ctx, "URM20042");
                    return -1;
                }
                // Only the first matching rate row is used; the query has no ORDER BY, so when
                // several rates overlap, which one comes first is not fixed.
                HiATCUtils.MapToObj((Map) feeList.get(0), feeObj);
                rmdrObje = new HiRmdrInfo();
                rmdrObje.setBAT_NO(rs.getString("BAT_NO"));
                rmdrObje.setBAT_SEQ(rs.getString("BAT_SEQ"));
                // Only the key fields and the three account fields are set, so the update changes
                // just those account fields.
                rmdrObje.setFEE_IN_AC(feeObj.getFEE_IN_AC());// 手续费入账记录
                rmdrObje.setFEE_AC_TYP(feeObj.getFEE_IAC_TYP());// 收益账户类型
                rmdrObje.setFEE_CAP_TYP(feeObj.getFEE_AC_CAP());// 收益资金类型

                ArrayList<String> condList = new ArrayList<String>();
                condList.add("BAT_NO");
                condList.add("BAT_SEQ");
                int retCd = HiBaseUtils.updateRecord(ctx, rmdrObje, condList);
                if (retCd == 0) {
                    ctx.getDataBaseUtil().close(stmt);
                    HiATCUtils.addMsg(ctx, "PSM00003");
                    return -1;
                }
            }
        } catch (SQLException e) {
            ctx.getDataBaseUtil().close(stmt);
            throw HiException.makeException("220205", e);
        }
        ctx.getDataBaseUtil().close(stmt);
        return 0;
    }

    /**
     * Copies every row of PSMTTRDF into PSMTTRFE without any filter, replacing each row's FEE_DT
     * with AC_DT so that calTotFeeProc includes it. Unlike the RPMTCLRL copy, it also carries the
     * USR_PAY_DT, USR_PAY_TM and USR_PAY_ACDT columns. Only a negative count returns -1 with
     * PSM00008.
     */
    public static int instToPsmttrfe(HiATLParam argsMap, HiMessageContext ctx)
            throws HiException {
        HiMessage msg = ctx.getCurrentMsg();
        Logger log = HiLog.getLogger(msg);
        HiETF GWA = HiATCUtils.getGWA(ctx);
        String batDt = GWA.getChildValue("AC_DT");
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

        String instPsmttrfe = "INSERT INTO PSMTTRFE(JRN_NO,TX_CD,TX_TYP,BUS_TYP,AC_PAY_FLG,REC_STS,CLR_STS1,CLR_STS2"
                +
                ",MERC_ID,MERC_NM,MERC_ABBR,MERC_TRD_CLS,MERC_ORD_NO,ORD_DT,MERC_PROV,MERC_CITY,MERC_CITY_NM,ORD_NO,CRE_DT,CRE_TM,ORD_TYP,MERC_TYP"
                +

                ",POST_DT,POST_TM,TX_SYS_DT,USR_NO,USR_PROV,USR_CITY,USR_CITY_NM,MBL_NO,ORD_CAP_TYP,ORD_AMT,TXN_ATTR,RFD_APL_JRN,MERC_DC_FLG,"
                +
                "MCUR_AMT,CUR_CLR_FEE,CUR_CLR_CASH,CUR_CLR_CFEE,CUR_CLR_PPD,CUR_CLR_PFEE,CUR_CLR_LM,CUR_CLR_LFEE,CUR_CLR_COP,CUR_CLR_COP_FEE,CUR_CLR_POI,CUR_CLR_POI_FEE,CUR_CLR_EXT1,CUR_CLR_EFEE1,CUR_CLR_EXT2,CUR_CLR_EFEE2"
                +

                ",MERC_RCV_AMT2,MERC_RCV_FEE2,MERC_RCV_AMT3,CLR_MERC_ID,TX_MOD,PAY_CNL,FEE_TYP,CHG_FEE_FLG,FEE_DT,MERC_FEE_MOD,CNT_FEE_FLG,TM_SMP,"
                +

                "USR_PAY_DT,USR_PAY_TM,USR_PAY_ACDT,RFD_FEE_PRC_MOD) SELECT JRN_NO,TX_CD,TX_TYP,BUS_TYP,AC_PAY_FLG,REC_STS,CLR_STS1,CLR_STS2,"
                +
                "MERC_ID,MERC_NM,MERC_ABBR,MERC_TRD_CLS,MERC_ORD_NO,ORD_DT,MERC_PROV,MERC_CITY,MERC_CITY_NM,ORD_NO,CRE_DT,CRE_TM,ORD_TYP,MERC_TYP,"
                +

                "POST_DT,POST_TM,TX_SYS_DT,USR_NO,USR_PROV,USR_CITY,USR_CITY_NM,MBL_NO,ORD_CAP_TYP,ORD_AMT,TXN_ATTR,RFD_APL_JRN,MERC_DC_FLG,"
                +
                "MCUR_AMT,CUR_CLR_FEE,CUR_CLR_CASH,CUR_CLR_CFEE,CUR_CLR_PPD,CUR_CLR_PFEE,CUR_CLR_LM,CUR_CLR_LFEE,CUR_CLR_COP,CUR_CLR_COP_FEE,CUR_CLR_POI,CUR_CLR_POI_FEE,"
                +
                "CUR_CLR_EXT1,CUR_CLR_EFEE1,CUR_CLR_EXT2,CUR_CLR_EFEE2,MERC_RCV_AMT2,MERC_RCV_FEE2,MERC_RCV_AMT3,CLR_MERC_ID,TX_MOD,PAY_CNL,FEE_TYP,CHG_FEE_FLG,"
                +

                "? AS FEE_DT,MERC_FEE_MOD,CNT_FEE_FLG,TM_SMP,USR_PAY_DT,USR_PAY_TM,USR_PAY_ACDT,RFD_FEE_PRC_MOD FROM PSMTTRDF";
        if (log.isInfoEnabled()) {
            log.info("Execute SQL:[" + instPsmttrfe + "][" + batDt + "]");
        }
        int retCd = dbUtil
                .execUpdateBind(instPsmttrfe, new String[] { batDt });
        if (retCd < 0) {
            HiATCUtils.addMsg(ctx, "PSM00008");
            return -1;
        }
        return 0;
    }

    /**
     * Empties PSMTTRDF with an empty bind list; the result of the call is not checked, so the
     * method always returns 0 unless an exception is thrown.
     */
    public static int truncatePsmttrdf(HiATLParam argsMap, HiMessageContext ctx)
            throws HiException {
        HiMessage msg = ctx.getCurrentMsg();
        Logger log = HiLog.getLogger(msg);
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        String truncatePsmttrdf = "TRUNCATE TABLE PSMTTRDF";
        if (log.isInfoEnabled()) {
            log.info("Execute SQL:[" + truncatePsmttrdf + "]");
        }
        dbUtil.execUpdateBind(truncatePsmttrdf, new String[] {});
        return 0;
    }

    /**
     * Empties PSMTTRFE in the same way; it always returns 0 unless an exception is thrown, and
     * execute does not check that value anyway.
     */
    public static int truncatePsmttrfe(HiATLParam argsMap, HiMessageContext ctx)
            throws HiException {
        HiMessage msg = ctx.getCurrentMsg();
        Logger log = HiLog.getLogger(msg);
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        String truncatePsmttrfe = "TRUNCATE TABLE PSMTTRFE";
        if (log.isInfoEnabled()) {
            log.info("Execute SQL:[" + truncatePsmttrfe + "]");
        }
        dbUtil.execUpdateBind(truncatePsmttrfe, new String[] {});
        return 0;
    }

}

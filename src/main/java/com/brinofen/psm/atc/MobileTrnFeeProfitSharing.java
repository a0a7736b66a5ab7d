/*
 * Aggregates a month's fee-split amounts from PSMTPFSH into per-province totals in PSMTPFDT for
 * the accounting date. execute reads the batch number and calls processTablePsmtpfsh. That method
 * runs two grouped queries: merchant types 1/3 grouped by user location, and types 2/4 grouped by
 * merchant and user location. It hands each group to procPfdt, which looks up the province row
 * through qryPsmtpfdt and then either inserts it with insertPfdt or adds to it through updatePfdt,
 * once for the merchant side and once for the user side. A batch sequence counter grows by one per
 * inserted row and is threaded through every call, and any failure returns "ERR" up the chain so
 * the job returns -1.
 */
package com.brinofen.psm.atc;

import com.brinofen.acmentity.HiPfdtInfo;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 *   Description: 区域分摊总额计算
 */
public class MobileTrnFeeProfitSharing {

    /**
     * Reference value for the non-zero tests in procPfdt; comparing against it decides whether a
     * side is posted at all.
     */
    private static final HiAmt zero = new HiAmt(0);

    /**
     * Returns 0 after queuing message PSM00000 on success, or -1 when processing reports a
     * failure; database and query exceptions propagate as HiException with code 220205.
     */
    public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {

        HiMessage msg = ctx.getCurrentMsg();
        HiETF root = msg.getBody();

        HiETF GWA = HiATCUtils.getGWA(ctx);

        Logger log = HiLog.getLogger(msg);

        // The batch number comes from the BSP_INF node of the message body and is stamped on each
        // PSMTPFDT row inserted.
        String batNo = root.getChildNode("BSP_INF").getChildValue("BAT_NO");
        int retCd = processTablePsmtpfsh(GWA, log, ctx, batNo);
        if (retCd != 0) {
            return -1;
        }
        HiATCUtils.addMsg(ctx, "PSM00000");
        return 0;
    }

    /**
     * Runs both aggregation passes in order and returns 0, or -1 as soon as procPfdt reports
     * "ERR". batSeq carries over from the first pass into the second, so all inserted rows share
     * one running sequence.
     */
    public static int processTablePsmtpfsh(HiETF GWA, Logger log, HiMessageContext ctx, String batNo)
            throws HiException {

        String acDt = GWA.getChildValue("AC_DT");
        // The fee date window spans the month of AC_DT, built as the first six characters followed
        // by "01" and "31". The bounds are compared as strings, so FEE_DT must use the same
        // fixed-width format.
        String startDay = acDt.substring(0, 6) + "01";
        String endDay = acDt.substring(0, 6) + "31";
   
        // 商户类型 1/3：按用户省市汇总分摊金额
        String sumPsmtPfshRmt = "SELECT SUM(USR_SPLT_AMT) USR_SPLT_AMT," + "SUM(MERC_SPLT_AMT) MERC_SPLT_AMT,"
                + "USR_PROV,USR_CITY_NM,USR_CITY FROM PSMTPFSH  WHERE FEE_DT >= ? AND FEE_DT <= ? AND "
                + "TOT_FEE_AMT != 0 AND " + " (MERC_TYP = '1' OR MERC_TYP = '3') " + " GROUP BY USR_PROV,USR_CITY,USR_CITY_NM";

        if (log.isDebugEnabled()) {
            log.info("Execute SQL:[" + sumPsmtPfshRmt + "][" + startDay + "'" + endDay + "]");
        }
        int batSeq = 1;
        PreparedStatement stmt = null;
        // These merchant location variables are assigned only in the second pass, so during the
        // first pass they stay null and procPfdt books any merchant amount under province "99".
        String mercCityNm = null;
        String mercProv = null;
        String mercCity = null;
        try {
            Connection conn = ctx.getDataBaseUtil().getConnection();
            stmt = conn.prepareStatement(sumPsmtPfshRmt);

            stmt.setString(1, startDay);
            stmt.setString(2, endDay);

            ResultSet rs = stmt.executeQuery();
           
            // rs.next() drives the loop; the null check only guards entry.
            while (null != rs) {

                if (!rs.next()) {
                    break;
                }
                String usrAmt = rs.getString("USR_SPLT_AMT");
                String mercAmt = rs.getString("MERC_SPLT_AMT");
                String usrProv = rs.getString("USR_PROV");
                String usrCity = rs.getString("USR_CITY");
                String usrCityNm = rs.getString("USR_CITY_NM");
                // SUM yields null when every value in a group is null, so blank amounts default to
                // zero, which procPfdt then skips.
                HiAmt mercSpltAmt = new HiAmt(0);
                HiAmt usrSpltAmt = new HiAmt(0);
                if (!StringUtils.isBlank(usrAmt)) {
                    usrSpltAmt = new HiAmt(usrAmt);
                }
                if (!StringUtils.isBlank(mercAmt)) {
                    mercSpltAmt = new HiAmt(mercAmt);
                }

                // ordCapTyp is passed as "1" in both passes. The returned string is either "ERR"
                // or the next free batch sequence.
                String retMess = procPfdt(mercSpltAmt, acDt, log, batNo, ctx, mercProv, mercCity,
                        mercCityNm, "1", usrSpltAmt, usrProv, usrCity, usrCityNm, batSeq);
                if (StringUtils.equals(retMess, "ERR")) {
                    // The statement is closed on every exit path: early return, exception and
                    // normal completion.
                    ctx.getDataBaseUtil().close(stmt);
                    return -1;
                }
                // NumberUtils.toInt would give 0 for a non-numeric string, but past the "ERR"
                // check procPfdt returns only a formatted int.
                batSeq = NumberUtils.toInt(retMess);
             
            }

        } catch (Exception e) {
            ctx.getDataBaseUtil().close(stmt);
            throw HiException.makeException("220205", e);
        }
        ctx.getDataBaseUtil().close(stmt);
        // 商户类型 2/4：按商户省市及用户省市汇总分摊金额
        String sumPsmtPfshLoc = "SELECT SUM(USR_SPLT_AMT) USR_SPLT_AMT," + "SUM(MERC_SPLT_AMT) MERC_SPLT_AMT,"
                + "MERC_PROV,MERC_CITY,MERC_CITY_NM,USR_PROV,USR_CITY,USR_CITY_NM FROM PSMTPFSH  WHERE FEE_DT >= ? AND FEE_DT <= ? AND "
                + "TOT_FEE_AMT != 0 AND " + " (MERC_TYP = '2' OR MERC_TYP = '4') "
                + " GROUP BY MERC_PROV,MERC_CITY,MERC_CITY_NM,USR_PROV,USR_CITY,USR_CITY_NM";

        if (log.isDebugEnabled()) {
            log.info("Execute SQL:[" + sumPsmtPfshLoc + "][" + startDay + "'" + endDay + "]");
        }
        
        try {
            Connection conn = ctx.getDataBaseUtil().getConnection();
            // stmt is reused for the second query after the first statement was closed above.
            stmt = conn.prepareStatement(sumPsmtPfshLoc);
            stmt.setString(1, startDay);
            stmt.setString(2, endDay);

            ResultSet rs = stmt.executeQuery();
            while (null != rs) {
                if (!rs.next()) {
                    break;
                }
                String usrAmt = rs.getString("USR_SPLT_AMT");
                String mercAmt = rs.getString("MERC_SPLT_AMT");
                String usrProv = rs.getString("USR_PROV");
                String usrCity = rs.getString("USR_CITY");
                String usrCityNm = rs.getString("USR_CITY_NM");
                // Here the merchant location comes from each grouped row, so merchant amounts go
                // to the merchant's province unless MERC_PROV is blank.
                mercProv = rs.getString("MERC_PROV");
                mercCity = rs.getString("MERC_CITY");
                mercCityNm = rs.getString("MERC_CITY_NM");

                HiAmt mercSpltAmt = new HiAmt(0);
                HiAmt usrSpltAmt = new HiAmt(0);
                if (!StringUtils.isBlank(usrAmt)) {
                    usrSpltAmt = new HiAmt(usrAmt);
                }
                if (!StringUtils.isBlank(mercAmt)) {
                    mercSpltAmt = new HiAmt(mercAmt);
                }
                String retMess = procPfdt(mercSpltAmt, acDt, log, batNo, ctx, mercProv, mercCity,
                        mercCityNm, "1", usrSpltAmt, usrProv, usrCity, usrCityNm, batSeq);
                if (StringUtils.equals(retMess, "ERR")) {
                    ctx.getDataBaseUtil().close(stmt);
                    return -1;
                }
                batSeq = NumberUtils.toInt(retMess);
            }

        } catch (Exception e) {
            ctx.getDataBaseUtil().close(stmt);
            throw HiException.makeException("220205", e);
        }
        ctx.getDataBaseUtil().close(stmt);
       
        return 0;
    }

    /**
     * Posts one aggregated group: the merchant amount to its province row tagged "M", then the
     * user amount tagged "U". A side is skipped when its amount is zero, and a blank province
     * falls back to code "99" with city "001" and capital type "1". An existing row gets the
     * amount added to TOT_FEE_AMT and its side column; otherwise a row is inserted and batSeq
     * increments. Example: batSeq 5 with both sides new inserts sequences 5 and 6 and returns "7".
     * On failure it queues PSM00008 (insert) or PSM00003 (update) and returns "ERR".
     */
    public static String procPfdt(HiAmt mercSpltAmt, String acDt, Logger log, String batNo,
            HiMessageContext ctx, String mercProv, String mercCity, String mercCityNm,
            String ordCapTyp, HiAmt usrSpltAmt, String usrProv, String usrCity, String usrCityNm,
            int batSeq) throws HiException {

        List pfdtList = null;
        int retCd = 0;
        if (mercSpltAmt.compareTo(zero) != 0) {
            if (StringUtils.isBlank(mercProv)) {
                pfdtList = qryPsmtpfdt(acDt, "99", log, ctx);
                if (null == pfdtList) {
                    retCd = insertPfdt(acDt, mercSpltAmt, mercSpltAmt, batNo, batSeq, "99","001", "\ufffd\ufffd\ufffd", "1", ctx, "M");
                    if (retCd < 1) {
                        HiATCUtils.addMsg(ctx, "PSM00008");
                        return "ERR";
                    }
                    batSeq++;
                } else {

                    HiPfdtInfo pfdtObj = new HiPfdtInfo();
                    // Only the first matching row is used; MapToObj copies its column map into the
                    // bean, which is then written back with the updated amounts.
                    HiATCUtils.MapToObj((HashMap) pfdtList.get(0), pfdtObj);

                    // Example: stored TOT_FEE_AMT 100.00 and MERC_PROV_AMT 40.00 plus a merchant
                    // amount of 15.00 become 115.00 and 55.00.
                    HiAmt pfdtTotAmt = new HiAmt(pfdtObj.getTOT_FEE_AMT());
                    HiAmt pfdtMercAmt = new HiAmt(pfdtObj.getMERC_PROV_AMT());

                    pfdtTotAmt = pfdtTotAmt.add(mercSpltAmt);
                    pfdtMercAmt = pfdtMercAmt.add(mercSpltAmt);
                    retCd = updatePfdt(pfdtObj, pfdtMercAmt, pfdtTotAmt, acDt, "99", ctx, "M");
                    if (retCd < 1) {
                        HiATCUtils.addMsg(ctx, "PSM00003");
                        return "ERR";
                    }
                }

            } else {

                pfdtList = qryPsmtpfdt(acDt, mercProv, log, ctx);
                if (null == pfdtList) {
                    retCd = insertPfdt(acDt, mercSpltAmt, mercSpltAmt, batNo, batSeq, mercProv,
                            mercCity, mercCityNm, ordCapTyp, ctx, "M");
                    if (retCd < 1) {
                        HiATCUtils.addMsg(ctx, "PSM00008");
                        return "ERR";
                    }
                    batSeq++;
                } else {
                    HiPfdtInfo pfdtObj = new HiPfdtInfo();
                    HiATCUtils.MapToObj((HashMap) pfdtList.get(0), pfdtObj);

                    HiAmt pfdtTotAmt = new HiAmt(pfdtObj.getTOT_FEE_AMT());
                    HiAmt pfdtMercAmt = new HiAmt(pfdtObj.getMERC_PROV_AMT());

                    pfdtTotAmt = pfdtTotAmt.add(mercSpltAmt);
                    pfdtMercAmt = pfdtMercAmt.add(mercSpltAmt);
                    retCd = updatePfdt(pfdtObj, pfdtMercAmt, pfdtTotAmt, acDt, mercProv, ctx, "M");
                    if (retCd < 1) {
                        HiATCUtils.addMsg(ctx, "PSM00003");
                        return "ERR";
                    }
                }

            }
            mercSpltAmt = new HiAmt(0);
        }
        if (usrSpltAmt.compareTo(zero) != 0) {
            if (StringUtils.isBlank(usrProv)) {
                pfdtList = qryPsmtpfdt(acDt, "99", log, ctx);
                if (null == pfdtList) {
                    retCd = insertPfdt(acDt, usrSpltAmt, usrSpltAmt, batNo, batSeq, "99","001", "\ufffd\ufffd\ufffd", "1", ctx, "U");
                    if (retCd < 1) {
                        HiATCUtils.addMsg(ctx, "PSM00008");
                        return "ERR";
                    }
                    batSeq++;
                } else {

                    HiPfdtInfo pfdtObj = new HiPfdtInfo();
                    HiATCUtils.MapToObj((HashMap) pfdtList.get(0), pfdtObj);

                    HiAmt pfdtTotAmt = new HiAmt(pfdtObj.getTOT_FEE_AMT());
                    // The user side adds into USR_PROV_AMT instead of MERC_PROV_AMT, leaving the
                    // merchant column of the row as it was read.
                    HiAmt pfdtUsrAmt = new HiAmt(pfdtObj.getUSR_PROV_AMT());

                    pfdtTotAmt = pfdtTotAmt.add(usrSpltAmt);
                    pfdtUsrAmt = pfdtUsrAmt.add(usrSpltAmt);
                    retCd = updatePfdt(pfdtObj, pfdtUsrAmt, pfdtTotAmt, acDt, "99", ctx, "U");
                    if (retCd < 1) {
                        HiATCUtils.addMsg(ctx, "PSM00003");
                        return "ERR";
                    }
                }

            } else {

                pfdtList = qryPsmtpfdt(acDt, usrProv, log, ctx);
                if (null == pfdtList) {
                    retCd = insertPfdt(acDt, usrSpltAmt, usrSpltAmt, batNo, batSeq, usrProv,
                            usrCity, usrCityNm, ordCapTyp, ctx, "U");
                    if (retCd < 1) {
                        HiATCUtils.addMsg(ctx, "PSM00008");
                        return "ERR";
                    }
                    batSeq++;
                } else {
                    HiPfdtInfo pfdtObj = new HiPfdtInfo();
                    HiATCUtils.MapToObj((HashMap) pfdtList.get(0), pfdtObj);

                    HiAmt pfdtTotAmt = new HiAmt(pfdtObj.getTOT_FEE_AMT());
                    HiAmt pfdtUsrAmt = new HiAmt(pfdtObj.getUSR_PROV_AMT());

                    pfdtTotAmt = pfdtTotAmt.add(usrSpltAmt);
                    pfdtUsrAmt = pfdtUsrAmt.add(usrSpltAmt);
                    retCd = updatePfdt(pfdtObj, pfdtUsrAmt, pfdtTotAmt, acDt, usrProv, ctx, "U");
                    if (retCd < 1) {
                        HiATCUtils.addMsg(ctx, "PSM00003");
                        return "ERR";
                    }
                }

            }
            usrSpltAmt = new HiAmt(0);
        }
        // batSeq is returned as a string so the same return channel can also carry the "ERR"
        // marker.
        return String.valueOf(batSeq);
    }

    /**
     * Builds a new PSMTPFDT row and returns the count from HiBaseUtils.insertRecord; callers treat
     * anything below 1 as failure. provTyp picks the column that receives feeAmt: "U" user, "M"
     * merchant, "A" agent. Any other value leaves all three unset. The callers shown pass the same
     * amount as fee and total.
     */
    public static int insertPfdt(String acDt, HiAmt feeAmt, HiAmt totFeeAmt, String batNo,
            int batSeq, String provCd, String cityCd, String cityNm, String capTyp,
            HiMessageContext ctx, String provTyp) throws HiException {

        HiPfdtInfo pfdtObj = new HiPfdtInfo();
        pfdtObj.setPFSH_DT(acDt);
        pfdtObj.setPROV_CD(provCd);
        pfdtObj.setTOT_FEE_AMT(totFeeAmt.toString());
        pfdtObj.setCITY_CD(cityCd);
        pfdtObj.setCITY_NM(cityNm);
        pfdtObj.setCAP_TYP(capTyp);
        pfdtObj.setBAT_NO(batNo);
        pfdtObj.setBAT_SEQ(String.valueOf(batSeq));
        if (StringUtils.equals(provTyp, "U")) {
            pfdtObj.setUSR_PROV_AMT(feeAmt.toString());
        } else if (StringUtils.equals(provTyp, "M")) {
            pfdtObj.setMERC_PROV_AMT(feeAmt.toString());
        } else if (StringUtils.equals(provTyp, "A")) {
            pfdtObj.setAGENT_AMT(feeAmt.toString());
        }

        // New rows are written with STATUS "U", DO_FLG "Y" and TXN_STS "U".
        pfdtObj.setSTATUS("U");
        pfdtObj.setDO_FLG("Y");
        pfdtObj.setTXN_STS("U");
        return HiBaseUtils.insertRecord(ctx, pfdtObj);
    }

    /**
     * Writes back amounts the caller has already summed. provTyp selects the amount column exactly
     * as in insertPfdt.
     */
    public static int updatePfdt(HiPfdtInfo pfdtObj, HiAmt feeAmt, HiAmt totFeeAmt,
            String acDt, String provCd, HiMessageContext ctx, String provTyp) throws HiException {

        pfdtObj.setTOT_FEE_AMT(totFeeAmt.toString());
        if (StringUtils.equals(provTyp, "U")) {
            pfdtObj.setUSR_PROV_AMT(feeAmt.toString());
        } else if (StringUtils.equals(provTyp, "M")) {
            pfdtObj.setMERC_PROV_AMT(feeAmt.toString());
        } else if (StringUtils.equals(provTyp, "A")) {
            pfdtObj.setAGENT_AMT(feeAmt.toString());
        }
        // PFSH_DT and PROV_CD are set because they form the WHERE key named in condLst, so the
        // update hits the row qryPsmtpfdt selected.
        pfdtObj.setPFSH_DT(acDt);
        pfdtObj.setPROV_CD(provCd);
        ArrayList condLst = new ArrayList();
        condLst.add("PROV_CD");
        condLst.add("PFSH_DT");
        return HiBaseUtils.updateRecord(ctx, pfdtObj, condLst);
    }

    /**
     * Returns the PSMTPFDT rows for an accounting date and province, or null when there are none;
     * callers use null to choose insert over update.
     */
    public static List qryPsmtpfdt(String acDt, String provCd, Logger log, HiMessageContext ctx)
            throws HiException {
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        // FOR UPDATE locks the matched row until the transaction ends, so the read-add-write in
        // procPfdt is not interleaved with another writer on that row.
        String qryPsmtpfdt = "SELECT * FROM PSMTPFDT WHERE PFSH_DT = ? AND PROV_CD = ? "
                + " FOR UPDATE";

        if (log.isDebugEnabled()) {
            log.info("Execute SQL:[" + qryPsmtpfdt + "][" + acDt + "][" + provCd + "]");
        }
        List pfdtList = dbUtil.execQueryBind(qryPsmtpfdt, new String[]{acDt, provCd});
        if (null == pfdtList || pfdtList.size() == 0) {
            return null;
        }
        return pfdtList;
    }
}

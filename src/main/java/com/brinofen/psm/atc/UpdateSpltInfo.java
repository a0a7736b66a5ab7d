/*
 * Fills in the user's home province and city for the accounting date's PSMTPFSH rows whose
 * USR_PROV is a single space, and moves the user split amount to the merchant when no location is
 * found. Each locked row is resolved through GetMobilNoSegment, which gets the mobile number via
 * the INP_DAT node of the message body and is read back from the output data. Failing that, its
 * user amount is added to MERC_SPLT_AMT and zeroed. The row is then updated by ROWID; an update
 * count of zero or less stops the run with PSM00003 and -1, and query errors become HiException
 * 220205.
 */
package com.brinofen.psm.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.basetools.HiBaseUtils;
import com.brinofen.cmm.atc.GetMobilNoSegment;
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

/**
 * 补全用户手机号归属地并更新分摊金额
 *
 */

public class UpdateSpltInfo {

	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
    	Logger log;
    	HiETF GWA;

        HiMessage msg = ctx.getCurrentMsg();
        log = HiLog.getLogger(msg);
        HiETF root = msg.getBody();
        
        GWA = HiATCUtils.getGWA(ctx);
        String batDt = GWA.getChildValue("AC_DT");
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        //查询出用户归属省为空的分摊记录
        String sqlPsmtPfsh = "SELECT ROWID,A.* FROM PSMTPFSH A WHERE FEE_DT = ? AND USR_PROV = ' ' FOR UPDATE";
        
        if (log.isInfoEnabled()) {
            log.info("Execute SQL:[" + sqlPsmtPfsh + "][" + batDt + "]");
        }
        PreparedStatement stmt = null;
        HiAmt usrSpltAmt = new HiAmt(0);
        HiAmt merchSpltAmt = new HiAmt(0);
        // Location fields default to a single space, the same placeholder the query selects on,
        // and are reset after each row so one row's lookup never carries into the next.
        String usrProv = " ";
        String usrCityCd = " ";
        String usrCityNm = " ";
        String mblNo = "0";
        String rowId = " ";
        try{
        Connection conn = ctx.getDataBaseUtil().getConnection();
		 stmt = conn
				.prepareStatement(sqlPsmtPfsh);
		 stmt.setString(1, batDt);
		 ResultSet rs = stmt.executeQuery();
		 while(null != rs){
			 if(!rs.next()){
				 break;
			 }
			 
				 mblNo = rs.getString("MBL_NO");
				 usrSpltAmt = new HiAmt(rs.getString("USR_SPLT_AMT"));
				 rowId = rs.getString("ROWID");
				 merchSpltAmt = new HiAmt(rs.getString("MERC_SPLT_AMT"));

			// A missing or "0" mobile number cannot be looked up, so the user share is folded into
			// the merchant share: merchant 3.00 and user 2.00 become 5.00 and 0.
			if (StringUtils.equals(mblNo, "0") || StringUtils.isBlank(mblNo)) {
				merchSpltAmt = merchSpltAmt.add(usrSpltAmt);
				usrSpltAmt = new HiAmt(0);
				usrProv = " ";
				usrCityCd = " ";
				usrCityNm = " ";
			} else {
				HiETF mblSegInfo = root.getChildNode("INP_DAT");
				if(null == mblSegInfo){
					mblSegInfo = root.appendNode("INP_DAT");
				}
				mblSegInfo.setChildValue("MBL_NO", mblNo);
				GetMobilNoSegment.execute(argsMap, ctx);
				// The lookup counts as failed only when MSG_CD is present and its text after the
				// first three characters is not "00000"; a blank code is treated as success.
				if (!StringUtils.isBlank(mblSegInfo.getChildValue("MSG_CD"))
						&& !StringUtils.equals(mblSegInfo.getChildValue(
								"MSG_CD").substring(3), "00000")) {
					merchSpltAmt = merchSpltAmt.add(usrSpltAmt);
					usrSpltAmt = new HiAmt(0);
					usrProv = " ";
					usrCityCd = " ";
					usrCityNm = " ";

				} else {
				HiETF outMblSegInfo = HiBaseUtils.getOutputData(ctx);
				if(null == outMblSegInfo){
					// With no output data the amounts are shifted, but the location fields keep
					// their single-space defaults, so the row still matches this query on a later
					// run.
					merchSpltAmt = merchSpltAmt.add(usrSpltAmt);
					usrSpltAmt = new HiAmt(0);
					
				}else{
					// Each location field is taken from the output only when present; otherwise it
					// keeps its placeholder.
					if(null != outMblSegInfo.getChildValue("PROV_CD")){
			    		usrProv = outMblSegInfo.getChildValue("PROV_CD");
			    	}
			    	if(null != outMblSegInfo.getChildValue("CITY_CD")){
			    		usrCityCd = outMblSegInfo.getChildValue("CITY_CD");
			    	}
			    	if(null != outMblSegInfo.getChildValue("CITY_NM")){
			    		usrCityNm = outMblSegInfo.getChildValue("CITY_NM");
			    	}
				}
				}
				}
			    String updPsmtPfsh = "UPDATE PSMTPFSH SET USR_PROV = ?,USR_CITY = ?," +
			    "USR_CITY_NM = ?," +
			    "MERC_SPLT_AMT = ?,USR_SPLT_AMT = ? WHERE ROWID = ?";
			    
			    if (log.isInfoEnabled()) {
		            log.info("Execute SQL:[" + updPsmtPfsh + "][" + usrProv + "][" + usrCityCd + "][" + usrCityNm + "]["
		            		+ merchSpltAmt + "][" + usrSpltAmt + "][" + rowId + "]");
		        }
			    // All values are bound as strings, amounts via HiAmt.toString, and the row is
			    // targeted by the ROWID selected with it.
			    int retCd = dbUtil.execUpdateBind(updPsmtPfsh, new String[]{usrProv,usrCityCd,usrCityNm,
			    		merchSpltAmt.toString(),usrSpltAmt.toString(),rowId});
			    if (retCd <= 0) {
		            HiATCUtils.addMsg(ctx, "PSM00003");
		            ctx.getDataBaseUtil().close(stmt);
		            return -1;
		        }
			    usrProv = " ";
			    usrCityCd =" ";
			    usrCityNm = " ";
		 }
		
    }catch(Exception e){
        ctx.getDataBaseUtil().close(stmt);
        throw HiException.makeException("220205", e);
    }
        ctx.getDataBaseUtil().close(stmt);
        HiATCUtils.addMsg(ctx, "PSM00000");
		return 0;

  }

}

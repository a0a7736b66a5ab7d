/*
 * Stands in for the MKM module's component GetPerdBon: the sum of a merchant's
 * unsettled bonuses (MKMTPBON) dated from STL_BEG_DT to STL_END_DT, "-1" when
 * there is none.
 */
package com.brinofen.mkm.atc;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiMessageContext;

public class GetPerdBon {
	public String execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		Object sum = ctx.getDataBaseUtil().execQueryBind("SELECT SUM(BON_AMT) AS BON_AMT FROM MKMTPBON"
				+ " WHERE MERC_ID = ? AND BON_DT >= ? AND BON_DT <= ? AND STL_FLG = 'N'",
				new String[] { argsMap.get("MERC_ID"), argsMap.get("STL_BEG_DT"), argsMap.get("STL_END_DT") })
				.get(0).get("BON_AMT");
		return sum == null ? "-1" : (String) sum;
	}
}

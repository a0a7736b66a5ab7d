/*
 * Stands in for the MKM module's component UpdatePerdBon: marks a merchant's
 * bonuses (MKMTPBON) dated from STL_BEG_DT to STL_END_DT settled.
 */
package com.brinofen.mkm.atc;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiMessageContext;

public class UpdatePerdBon {
	public int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		return ctx.getDataBaseUtil().execUpdateBind("UPDATE MKMTPBON SET STL_FLG = 'Y'"
				+ " WHERE MERC_ID = ? AND BON_DT >= ? AND BON_DT <= ? AND STL_FLG = 'N'",
				argsMap.get("MERC_ID"), argsMap.get("STL_BEG_DT"), argsMap.get("STL_END_DT"));
	}
}

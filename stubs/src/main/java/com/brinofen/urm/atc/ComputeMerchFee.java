/*
 * Stands in for the URM module's component ComputeMerchFee: the fee of
 * INP_DAT.TOT_RCV_AMT1 at the URMTMFEE rate in force on GWA.AC_DT.
 */
package com.brinofen.urm.atc;

import com.brinofen.atc.HiServiceData;
import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComputeMerchFee {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		HiETF inp = HiServiceData.input(ctx);
		String acDt = HiATCUtils.getGWA(ctx).getChildValue("AC_DT");
		HiETF out = HiServiceData.output(ctx);
		List<HashMap> rows = ctx.getDataBaseUtil().execQueryBind(
				"SELECT * FROM URMTMFEE WHERE MERC_ID = ? AND CAP_TYP = ? AND FEE_TYP = ? AND EFF_DT <= ? AND EXP_DT > ?",
				new String[] { inp.getChildValue("MERC_ID"), inp.getChildValue("CAP_TYP"),
						inp.getChildValue("FEE_TYP"), acDt, acDt });
		if (rows.isEmpty()) {
			return HiServiceData.answer(ctx, "URM20042");
		}
		Map fee = rows.get(0);
		BigDecimal ordFee = new BigDecimal(inp.getChildValue("TOT_RCV_AMT1"))
				.multiply(new BigDecimal((String) fee.get("FEE_RAT")))
				.divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
		out.setChildValue("ORD_FEE", ordFee.toPlainString());
		for (String col : new String[] { "FEE_IN_AC", "FEE_IAC_TYP", "FEE_AC_CAP", "FEE_DRT_FLG" }) {
			out.setChildValue(col, (String) fee.get(col));
		}
		return HiServiceData.answer(ctx, "URM00000");
	}
}

/*
 * Stands in for the URM module's component QueryMerchInfo: the merchant
 * INP_DAT.MERC_ID of URMTMINF, its columns into OUT_DAT.
 */
package com.brinofen.urm.atc;

import com.brinofen.atc.HiServiceData;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryMerchInfo {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		String mercId = HiServiceData.input(ctx).getChildValue("MERC_ID");
		HiETF out = HiServiceData.output(ctx);
		List<HashMap> rows = ctx.getDataBaseUtil().execQueryBind("SELECT * FROM URMTMINF WHERE MERC_ID = ?",
				new String[] { mercId });
		if (rows.isEmpty()) {
			return HiServiceData.answer(ctx, "URM20085");
		}
		for (Object col : rows.get(0).entrySet()) {
			Map.Entry field = (Map.Entry) col;
			out.setChildValue((String) field.getKey(), (String) field.getValue());
		}
		return HiServiceData.answer(ctx, "URM00000");
	}
}

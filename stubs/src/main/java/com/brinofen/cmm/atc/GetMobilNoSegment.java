/*
 * Stands in for the CMM module's component GetMobilNoSegment: the province and
 * city of a mobile number, from the segment table CMMTMBSG.
 */
package com.brinofen.cmm.atc;

import com.brinofen.atc.HiServiceData;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GetMobilNoSegment {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		String mblNo = StringUtils.trimToEmpty(HiServiceData.input(ctx).getChildValue("MBL_NO"));
		HiETF out = HiServiceData.output(ctx);
		List<HashMap> rows = ctx.getDataBaseUtil().execQueryBind("SELECT * FROM CMMTMBSG WHERE MBL_SEG = ?",
				new String[] { StringUtils.left(mblNo, 7) });
		if (rows.isEmpty()) {
			return HiServiceData.answer(ctx, "CMM10001");
		}
		for (String col : new String[] { "PROV_CD", "CITY_CD", "CITY_NM" }) {
			out.setChildValue(col, (String) rows.get(0).get(col));
		}
		return HiServiceData.answer(ctx, "CMM00000");
	}
}

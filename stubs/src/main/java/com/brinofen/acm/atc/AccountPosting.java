/*
 * Helper of the stand-ins for the ACM module's posting components: posts
 * INP_DAT.AMT to the ACMTACIN account INP_DAT.AC_NO.
 */
package com.brinofen.acm.atc;

import com.brinofen.atc.HiServiceData;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.exception.HiException;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.util.HashMap;
import java.util.List;

public class AccountPosting {
	private static final HiAmt zero = new HiAmt(0);

	/** deposit为true时存入，否则支取；余额不足的支取返回ACM10002 */
	public static int post(HiMessageContext ctx, boolean deposit) throws HiException {
		HiETF inp = HiServiceData.input(ctx);
		String acNo = inp.getChildValue("AC_NO");
		HiAmt amt = new HiAmt(inp.getChildValue("AMT"));
		List<HashMap> rows = ctx.getDataBaseUtil().execQueryBind(
				"SELECT AC_BAL FROM ACMTACIN WHERE AC_NO = ? FOR UPDATE", new String[] { acNo });
		if (rows.isEmpty()) {
			return HiServiceData.answer(ctx, "ACM10001");
		}
		HiAmt bal = new HiAmt((String) rows.get(0).get("AC_BAL"));
		bal = deposit ? bal.add(amt) : bal.sub(amt);
		if (bal.compareTo(zero) < 0) {
			return HiServiceData.answer(ctx, "ACM10002");
		}
		ctx.getDataBaseUtil().execUpdateBind("UPDATE ACMTACIN SET AC_BAL = ? WHERE AC_NO = ?", bal.toString(), acNo);
		return HiServiceData.answer(ctx, "ACM00000");
	}
}

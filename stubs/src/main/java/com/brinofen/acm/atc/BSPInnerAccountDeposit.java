/*
 * Stands in for the ACM module's component BSPInnerAccountDeposit: a deposit to an inner account
 * (INP_DAT AC_NO and AMT), answered in INP_DAT.MSG_CD.
 */
package com.brinofen.acm.atc;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiMessageContext;

public class BSPInnerAccountDeposit {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		return AccountPosting.post(ctx, true);
	}
}

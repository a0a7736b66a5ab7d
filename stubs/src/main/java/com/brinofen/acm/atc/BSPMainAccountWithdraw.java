/*
 * Stands in for the ACM module's component BSPMainAccountWithdraw: a withdrawal from a main account
 * (INP_DAT AC_NO and AMT), answered in INP_DAT.MSG_CD.
 */
package com.brinofen.acm.atc;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiMessageContext;

public class BSPMainAccountWithdraw {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		return AccountPosting.post(ctx, false);
	}
}

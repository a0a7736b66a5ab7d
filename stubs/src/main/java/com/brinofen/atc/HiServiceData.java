/*
 * Helper of the stand-ins under stubs/ for the other modules' components (URM,
 * CMM, ACM): they read the body's INP_DAT node, answer in its MSG_CD and put
 * their outputs in the body's OUT_DAT node, emptied first.
 */
package com.brinofen.atc;

import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

public class HiServiceData {

	public static HiETF input(HiMessageContext ctx) {
		HiETF root = ctx.getCurrentMsg().getBody();
		HiETF inp = root.getChildNode("INP_DAT");
		return inp == null ? root.appendNode("INP_DAT") : inp;
	}

	public static HiETF output(HiMessageContext ctx) {
		HiETF root = ctx.getCurrentMsg().getBody();
		HiETF out = root.getChildNode("OUT_DAT");
		if (out != null) {
			root.removeChildNode(out);
		}
		return root.appendNode("OUT_DAT");
	}

	public static int answer(HiMessageContext ctx, String msgCd) {
		input(ctx).setChildValue("MSG_CD", msgCd);
		return 0;
	}
}

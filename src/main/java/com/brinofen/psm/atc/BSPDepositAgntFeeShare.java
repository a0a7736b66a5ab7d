/*
 * Moves a signed agent fee between a fixed inner account and a merchant's clearing account, then
 * reports the outcome through message codes added to the context. execute checks the request
 * fields and calls AgentFeePost, which picks the direction from the sign of the amount and calls
 * MercDeposit or MercWithdraw for the merchant leg. Every step writes its posting fields into the
 * body's INP_DAT node and reads the result back from MSG_CD on that node. The steps therefore
 * depend on order: each posting overwrites AC_NO, AMT and the related fields left by the step
 * before it.
 */
package com.brinofen.psm.atc;

import com.brinofen.acm.atc.BSPInnerAccountDeposit;
import com.brinofen.acm.atc.BSPInnerAccountWithdraw;
import com.brinofen.acm.atc.BSPMainAccountDeposit;
import com.brinofen.acm.atc.BSPMainAccountWithdraw;
import com.brinofen.acm.atc.PurseAccountDeposit;
import com.brinofen.acm.atc.PurseAccountWithdraw;
import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.basetools.HiBaseUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.urm.atc.QueryMerchInfo;

import org.apache.commons.lang.StringUtils;

public class BSPDepositAgntFeeShare {
	/**
	 * Baseline for the sign checks. Amounts equal to it post nothing, larger ones credit the
	 * merchant, and smaller ones are negated with zero.sub so that every posting receives a
	 * positive magnitude.
	 */
	private static final HiAmt zero = new HiAmt(0);

	/**
	 * Checks AGT_MERC_ID, MERC_ID and AGENT_FEE_AMT in that order, and the first blank one stops
	 * processing with PSM00007. Every path returns 0, so callers learn the outcome only from the
	 * message codes.
	 */
	public static int execute(HiATLParam args, HiMessageContext ctx)
			throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiETF root = msg.getBody();
		// AgentFeePost, MercDeposit and MercWithdraw each look up INP_DAT by this same name, so
		// all of their postings share the node created here.
		HiETF mercInfo = root.getChildNode("INP_DAT");
		if (null == mercInfo)
			mercInfo = root.appendNode("INP_DAT");

		String agtMercId = root.getChildValue("AGT_MERC_ID");
		if (StringUtils.isBlank(agtMercId)) {
			log.info("PSM00007", "agtMercId is null");
			HiATCUtils.addMsg(ctx, "PSM00007", new String[] {});
			return 0;
		}
		String mercId = root.getChildValue("MERC_ID");
		if (StringUtils.isBlank(mercId)) {
			log.info("PSM00007", "mercId is null");
			HiATCUtils.addMsg(ctx, "PSM00007", new String[] {});
			return 0;
		}
		String agentFeeAmt = root.getChildValue("AGENT_FEE_AMT");
		if (StringUtils.isBlank(agentFeeAmt)) {
			log.info("PSM00007", "agentFeeAmt is null");
			HiATCUtils.addMsg(ctx, "PSM00007", new String[] {});
			return 0;
		}

		int retCd = AgentFeePost(args, ctx, log, root, mercInfo, mercId, agtMercId,
				agentFeeAmt);
		// A non-zero result means the failing step has already added its own message code, so no
		// success code is added here.
		if (retCd != 0) {
			return 0;
		}
		HiATCUtils.addMsg(ctx, "PSM00000", new String[] {});
		return 0;
	}

	/**
	 * 商户入账
	 */
	public static int AgentFeePost(HiATLParam argsMap, HiMessageContext ctx,
			Logger log, HiETF root, HiETF mercInfo, String mercId,
			String agtMercId, String agentFeeAmt) throws HiException {
		HiETF agtsInfo = root.getChildNode("INP_DAT");
		if (null == agtsInfo)
			agtsInfo = root.appendNode("INP_DAT");

		// A blank or zero amount skips both postings and falls through to PSM00000 with a return
		// of 0.
		if (StringUtils.isBlank(agentFeeAmt)
				|| (new HiAmt(agentFeeAmt)).compareTo(zero) == 0) {
		} else {
			// For a positive fee, the inner account is debited first and the merchant is credited
			// only if that succeeds. The negative branch reverses this order.
			if (new HiAmt(agentFeeAmt).compareTo(zero) > 0) { // 入账
				// 从费用核算子账户扣款
				agtsInfo.setChildValue("AC_NO", "42290001");
				agtsInfo.setChildValue("CAP_TYP", "1");
				agtsInfo.setChildValue("AMT", agentFeeAmt);
				agtsInfo.setChildValue("TX_CD", "0200016");
				agtsInfo.setChildValue("TX_TYP", "38");
				agtsInfo.setChildValue("BUS_TYP", "AGTS");

				BSPInnerAccountWithdraw.execute(argsMap, ctx);

				// A blank MSG_CD counts as success, and so does any code whose text after the
				// first three characters is 00000. For example, PSM00000 passes and PSM00007
				// fails.
				if (!StringUtils.isBlank(agtsInfo.getChildValue("MSG_CD"))
						&& !StringUtils.equals(agtsInfo.getChildValue(
								"MSG_CD").substring(3), "00000")) {
					HiATCUtils.addMsg(ctx, agtsInfo.getChildValue("MSG_CD"),
							new String[] {});
					return -1;
				}

				// 充值到商户账户
				int retCd = MercDeposit(argsMap, ctx, mercInfo, root,
						agentFeeAmt, agtMercId);
				if (retCd != 0) {
					return -1;
				}

			} else {
				// 从主账户扣款,然后转入费用核算子账户
				agentFeeAmt = zero.sub(new HiAmt(agentFeeAmt)).toString();
				// agentFeeAmt now holds the magnitude, so -30 becomes 30. The merchant withdrawal
				// and the inner deposit below therefore post the same positive amount.
				int retCd = MercWithdraw(argsMap, ctx, mercInfo, root,
						agentFeeAmt, agtMercId);
				if (retCd != 0) {
					return -1;
				}

				// These fields must be rewritten because MercWithdraw left the merchant's clearing
				// account and its own fields in the shared node.
				agtsInfo.setChildValue("AC_NO", "42290001");
				agtsInfo.setChildValue("CAP_TYP", "1");
				agtsInfo.setChildValue("AMT", agentFeeAmt);
				agtsInfo.setChildValue("TX_CD", "0200016");
				agtsInfo.setChildValue("TX_TYP", "38");
				agtsInfo.setChildValue("BUS_TYP", "AGTS");

				BSPInnerAccountDeposit.execute(argsMap, ctx);

				if (!StringUtils.isBlank(agtsInfo.getChildValue("MSG_CD"))
						&& !StringUtils.equals(agtsInfo.getChildValue(
								"MSG_CD").substring(3), "00000")) {
					HiATCUtils.addMsg(ctx, agtsInfo.getChildValue("MSG_CD"),
							new String[] {});
					return -1;
				}
			}

		}

		HiATCUtils.addMsg(ctx, "PSM00000", new String[] {});

		return 0;
	}

	/**
	 * 商户存入处理
	 */
	public static int MercDeposit(HiATLParam argsMap, HiMessageContext ctx,
			HiETF mercInfo, HiETF root, String agentFeeAmt, String mercId)
			throws HiException {

		// The merchant id is placed in the shared node before the lookup runs. Any lookup failure
		// is reported as PSM00006 rather than as the lookup's own MSG_CD.
		mercInfo.setChildValue("MERC_ID", mercId);
		QueryMerchInfo.execute(argsMap, ctx);

		if (!StringUtils.isBlank(mercInfo.getChildValue("MSG_CD"))
				&& !StringUtils.equals(mercInfo.getChildValue("MSG_CD")
						.substring(3), "00000")) {
			HiATCUtils.addMsg(ctx, "PSM00006", new String[] {});
			return -1;
		}

		// The clearing account comes from the lookup's output data, not from the request. If
		// CLR_AC is blank, the method stops before anything is posted.
		HiETF outMercInfo = HiBaseUtils.getOutputData(ctx);
		final String clrAcTyp = outMercInfo.getChildValue("CLR_AC_TYP");
		final String clrAc = outMercInfo.getChildValue("CLR_AC");
		if (StringUtils.isBlank(clrAc)) {
			HiATCUtils.addMsg(ctx, "PSM00007",
					new String[] { "AGT_AC_NO IS NULL" });
			return -1;
		}

		HiETF agtsInfo = root.getChildNode("INP_DAT");
		if (null == agtsInfo)
			agtsInfo = root.appendNode("INP_DAT");

		agtsInfo.setChildValue("AC_NO", clrAc);
		agtsInfo.setChildValue("CAP_TYP", "1");
		agtsInfo.setChildValue("AMT", agentFeeAmt);
		agtsInfo.setChildValue("TX_CD", "0200016");
		agtsInfo.setChildValue("TX_TYP", "38");
		agtsInfo.setChildValue("BUS_TYP", "AGTS");

		// CLR_AC_TYP 800 or 100 selects the main-account deposit and 101 selects the purse
		// deposit. Any other value, including blank, falls back to the inner-account deposit.
		if ("800".equals(clrAcTyp) || "100".equals(clrAcTyp)) {
			BSPMainAccountDeposit.execute(argsMap, ctx);
		} else if ("101".equals(clrAcTyp)) {
			PurseAccountDeposit.execute(argsMap, ctx);
		} else {
			agtsInfo.setChildValue("CAP_TYP", "1");
			BSPInnerAccountDeposit.execute(argsMap, ctx);
		}

		// A failure from the posting passes its own MSG_CD to the context unchanged.
		if (!StringUtils.isBlank(agtsInfo.getChildValue("MSG_CD"))
				&& !StringUtils.equals(
						agtsInfo.getChildValue("MSG_CD").substring(3), "00000")) {
			HiATCUtils.addMsg(ctx, agtsInfo.getChildValue("MSG_CD"),
					new String[] {});
			return -1;
		}
		HiATCUtils.addMsg(ctx, "PSM00000", new String[] {});
		return 0;
	}

	/**
	 * 商户交易资金划拨
	 */
	public static int MercWithdraw(HiATLParam argsMap, HiMessageContext ctx,
			HiETF mercInfo, HiETF root, String agentFeeAmt, String mercId)
			throws HiException {

		// Follows the same lookup and validation steps as MercDeposit, but calls the withdrawal
		// counterpart for each account type.
		mercInfo.setChildValue("MERC_ID", mercId);
		QueryMerchInfo.execute(argsMap, ctx);

		if (!StringUtils.isBlank(mercInfo.getChildValue("MSG_CD"))
				&& !StringUtils.equals(mercInfo.getChildValue("MSG_CD")
						.substring(3), "00000")) {
			HiATCUtils.addMsg(ctx, "PSM00006", new String[] {});
			return -1;
		}

		HiETF outMercInfo = HiBaseUtils.getOutputData(ctx);
		final String clrAcTyp = outMercInfo.getChildValue("CLR_AC_TYP");
		final String clrAc = outMercInfo.getChildValue("CLR_AC");
		if (StringUtils.isBlank(clrAc)) {
			HiATCUtils.addMsg(ctx, "PSM00007",
					new String[] { "AGT_AC_NO IS NULL" });
			return -1;
		}

		HiETF agtsInfo = root.getChildNode("INP_DAT");
		if (null == agtsInfo)
			agtsInfo = root.appendNode("INP_DAT");

		agtsInfo.setChildValue("AC_NO", clrAc);
		agtsInfo.setChildValue("CAP_TYP", "1");
		agtsInfo.setChildValue("AMT", agentFeeAmt);
		agtsInfo.setChildValue("TX_CD", "0200016");
		agtsInfo.setChildValue("TX_TYP", "38");
		agtsInfo.setChildValue("BUS_TYP", "AGTS");

		// The routing matches MercDeposit: 800 or 100 goes to the main account, 101 to the purse,
		// and anything else to the inner account.
		if ("800".equals(clrAcTyp) || "100".equals(clrAcTyp)) {
			BSPMainAccountWithdraw.execute(argsMap, ctx);
		} else if ("101".equals(clrAcTyp)) {
			PurseAccountWithdraw.execute(argsMap, ctx);
		} else {
			agtsInfo.setChildValue("CAP_TYP", "1");
			BSPInnerAccountWithdraw.execute(argsMap, ctx);
		}

		if (!StringUtils.isBlank(agtsInfo.getChildValue("MSG_CD"))
				&& !StringUtils.equals(
						agtsInfo.getChildValue("MSG_CD").substring(3), "00000")) {
			HiATCUtils.addMsg(ctx, agtsInfo.getChildValue("MSG_CD"),
					new String[] {});
			return -1;
		}
		HiATCUtils.addMsg(ctx, "PSM00000", new String[] {});
		return 0;
	}

}

/*
 * Carries one PSMTINVO row as String fields with getters and setters. Counts and amounts such as
 * TOT_TX_NUM and TOT_FEE_AMT therefore travel as text and must be parsed before any arithmetic.
 * Every field except _TABLE_NAME starts null, and _TABLE_NAME has no setter, so each instance
 * reports PSMTINVO.
 */
package com.brinofen.acmentity;

/**
 * 商户月度手续费发票 PSMTINVO
 */
public class HiInvoInfo {
	/**
	 * The invoice tests key rows by a six-character year and month such as 202612, together with
	 * MERC_ID.
	 */
	private String INV_YYYYMM;
	private String MERC_ID;
	private String MERC_PROV;
	private String CLR_MERC;
	private String ORD_CAP_TYP;
	private String FEE_DRT_FLG;
	private String TOT_ORD_NUM;
	private String TOT_TX_NUM;
	private String TOT_ORD_AMT;
	private String MERC_CLR_AMT;
	/**
	 * In the invoice test, M2's month row goes from 10.00 to 11.50 once the day's 1.50 fee is
	 * added.
	 */
	private String TOT_FEE_AMT;
	/**
	 * 源表名
	 */
	private String _TABLE_NAME = "PSMTINVO";

	public String getINV_YYYYMM() {
		return INV_YYYYMM;
	}
	public void setINV_YYYYMM(String iNV_YYYYMM) {
		INV_YYYYMM = iNV_YYYYMM;
	}

	public String getMERC_ID() {
		return MERC_ID;
	}
	public void setMERC_ID(String mERC_ID) {
		MERC_ID = mERC_ID;
	}

	public String getMERC_PROV() {
		return MERC_PROV;
	}
	public void setMERC_PROV(String mERC_PROV) {
		MERC_PROV = mERC_PROV;
	}

	public String getCLR_MERC() {
		return CLR_MERC;
	}
	public void setCLR_MERC(String cLR_MERC) {
		CLR_MERC = cLR_MERC;
	}

	public String getORD_CAP_TYP() {
		return ORD_CAP_TYP;
	}
	public void setORD_CAP_TYP(String oRD_CAP_TYP) {
		ORD_CAP_TYP = oRD_CAP_TYP;
	}

	public String getFEE_DRT_FLG() {
		return FEE_DRT_FLG;
	}
	public void setFEE_DRT_FLG(String fEE_DRT_FLG) {
		FEE_DRT_FLG = fEE_DRT_FLG;
	}

	public String getTOT_ORD_NUM() {
		return TOT_ORD_NUM;
	}
	public void setTOT_ORD_NUM(String tOT_ORD_NUM) {
		TOT_ORD_NUM = tOT_ORD_NUM;
	}

	public String getTOT_TX_NUM() {
		return TOT_TX_NUM;
	}
	public void setTOT_TX_NUM(String tOT_TX_NUM) {
		TOT_TX_NUM = tOT_TX_NUM;
	}

	public String getTOT_ORD_AMT() {
		return TOT_ORD_AMT;
	}
	public void setTOT_ORD_AMT(String tOT_ORD_AMT) {
		TOT_ORD_AMT = tOT_ORD_AMT;
	}

	public String getMERC_CLR_AMT() {
		return MERC_CLR_AMT;
	}
	public void setMERC_CLR_AMT(String mERC_CLR_AMT) {
		MERC_CLR_AMT = mERC_CLR_AMT;
	}

	public String getTOT_FEE_AMT() {
		return TOT_FEE_AMT;
	}
	public void setTOT_FEE_AMT(String tOT_FEE_AMT) {
		TOT_FEE_AMT = tOT_FEE_AMT;
	}

	public String get_TABLE_NAME() {
		return _TABLE_NAME;
	}
}

/*
 * Carries one PSMTPFSH split row as String fields. It holds a journal number, dates, merchant and
 * user locations, an order type, totals, and the fee with its user and merchant shares. Values are
 * neither parsed nor checked, and every field but the preset table name stays null until set. In
 * the tests a row's two shares always add up to TOT_FEE_AMT; for example, 0.99 splits as 0.69 and
 * 0.30.
 */
package com.brinofen.acmentity;

/**
 * 商户手续费分润明细 PSMTPFSH
 */
public class HiPfshInfo {
	/**
	 * Rows made by AfterBSPTrnLocalOfflineFee get numbers like 98202612101: the digits 98, then
	 * the accounting date 20261210, then a running sequence of 1, 2, 3.
	 */
	private String JRN_NO;
	private String CHG_FEE_DT;
	private String FEE_DT;
	private String MERC_ID;
	private String MERC_TYP;
	private String MERC_FEE_MOD;
	private String CLR_MERC;
	private String MERC_PROV;
	private String MERC_CITY;
	private String MERC_CITY_NM;
	/**
	 * Fees are split per value of this field. The unsplit remainder goes to a row with 99 here, a
	 * null MERC_ID and zero shares, and GenTotFeeInv leaves 99 rows out of invoices.
	 */
	private String USR_PROV;
	private String USR_CITY;
	private String USR_CITY_NM;
	private String ORD_CAP_TYP;
	private String FEE_DRT_FLG;
	private String TOT_ORD_AMT;
	/**
	 * Counts and amounts are net of revoked orders. In the fee mode 2 test, province 31 nets 1.00
	 * minus 0.50, 100 minus 50, and one order minus one, giving 0.50, 50 and 0.
	 */
	private String TOT_ORD_NUM;
	private String TOT_TX_NUM;
	private String MERC_CLR_AMT;
	private String TOT_FEE_AMT;
	/**
	 * A refund in fee mode 1 yields negative shares; for example, -0.50 splits into -0.35 and
	 * -0.15.
	 */
	private String USR_SPLT_AMT;
	private String MERC_SPLT_AMT;
	/**
	 * 源表名
	 */
	private String _TABLE_NAME = "PSMTPFSH";

	public String getJRN_NO() {
		return JRN_NO;
	}
	public void setJRN_NO(String jRN_NO) {
		JRN_NO = jRN_NO;
	}

	public String getCHG_FEE_DT() {
		return CHG_FEE_DT;
	}
	public void setCHG_FEE_DT(String cHG_FEE_DT) {
		CHG_FEE_DT = cHG_FEE_DT;
	}

	public String getFEE_DT() {
		return FEE_DT;
	}
	public void setFEE_DT(String fEE_DT) {
		FEE_DT = fEE_DT;
	}

	public String getMERC_ID() {
		return MERC_ID;
	}
	public void setMERC_ID(String mERC_ID) {
		MERC_ID = mERC_ID;
	}

	public String getMERC_TYP() {
		return MERC_TYP;
	}
	public void setMERC_TYP(String mERC_TYP) {
		MERC_TYP = mERC_TYP;
	}

	public String getMERC_FEE_MOD() {
		return MERC_FEE_MOD;
	}
	public void setMERC_FEE_MOD(String mERC_FEE_MOD) {
		MERC_FEE_MOD = mERC_FEE_MOD;
	}

	public String getCLR_MERC() {
		return CLR_MERC;
	}
	public void setCLR_MERC(String cLR_MERC) {
		CLR_MERC = cLR_MERC;
	}

	public String getMERC_PROV() {
		return MERC_PROV;
	}
	public void setMERC_PROV(String mERC_PROV) {
		MERC_PROV = mERC_PROV;
	}

	public String getMERC_CITY() {
		return MERC_CITY;
	}
	public void setMERC_CITY(String mERC_CITY) {
		MERC_CITY = mERC_CITY;
	}

	public String getMERC_CITY_NM() {
		return MERC_CITY_NM;
	}
	public void setMERC_CITY_NM(String mERC_CITY_NM) {
		MERC_CITY_NM = mERC_CITY_NM;
	}

	public String getUSR_PROV() {
		return USR_PROV;
	}
	public void setUSR_PROV(String uSR_PROV) {
		USR_PROV = uSR_PROV;
	}

	public String getUSR_CITY() {
		return USR_CITY;
	}
	public void setUSR_CITY(String uSR_CITY) {
		USR_CITY = uSR_CITY;
	}

	public String getUSR_CITY_NM() {
		return USR_CITY_NM;
	}
	public void setUSR_CITY_NM(String uSR_CITY_NM) {
		USR_CITY_NM = uSR_CITY_NM;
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

	public String getTOT_ORD_AMT() {
		return TOT_ORD_AMT;
	}
	public void setTOT_ORD_AMT(String tOT_ORD_AMT) {
		TOT_ORD_AMT = tOT_ORD_AMT;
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

	public String getUSR_SPLT_AMT() {
		return USR_SPLT_AMT;
	}
	public void setUSR_SPLT_AMT(String uSR_SPLT_AMT) {
		USR_SPLT_AMT = uSR_SPLT_AMT;
	}

	public String getMERC_SPLT_AMT() {
		return MERC_SPLT_AMT;
	}
	public void setMERC_SPLT_AMT(String mERC_SPLT_AMT) {
		MERC_SPLT_AMT = mERC_SPLT_AMT;
	}

	public String get_TABLE_NAME() {
		return _TABLE_NAME;
	}
}

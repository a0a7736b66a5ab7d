/*
 * Carries one PSMTLCDR bill row as String fields: a batch number and sequence, dates, merchant
 * location and type, fee mode and fee-account settings, three status columns, and order and fee
 * totals. Nothing here parses or checks the values. Apart from _TABLE_NAME, which has no setter,
 * every field stays null until set.
 */
package com.brinofen.acmentity;

/**
 * 本地线下手续费账单 PSMTLCDR
 */
public class HiLcdrInfo {
	/**
	 * Bills made by GenLocalOfflineFeeBSPFile in the tests carry the batch number passed in as
	 * BSP_INF.BAT_NO, such as B1.
	 */
	private String BAT_NO;
	private String BAT_SEQ;
	private String AC_DT;
	private String CHG_FEE_DT;
	private String MERC_ID;
	private String MERC_PROV;
	private String MERC_CITY;
	private String MERC_CITY_NM;
	private String MERC_TYP;
	/**
	 * The generation test bills only merchants in fee modes 2 and 3 here; a mode 1 order such as
	 * O1 goes straight to PSMTPFSH instead.
	 */
	private String MERC_FEE_MOD;
	private String ORD_CAP_TYP;
	private String FEE_TYP;
	/**
	 * In the generation test these three come out as FA2, 100 and 1 for M2, filled from the fee
	 * settings the test seeds.
	 */
	private String FEE_IN_AC;
	private String FEE_AC_TYP;
	private String FEE_CAP_TYP;
	/**
	 * The split tests expect a bill's fee to be split only when its STATUS and TXN_STS are S; a
	 * bill marked F leaves its orders in PSMTTLDF, as with L3 for M2.
	 */
	private String STATUS;
	private String DO_FLG;
	private String TXN_STS;
	private String TOT_ORD_NUM;
	private String TOT_ORD_AMT;
	/**
	 * For M2 the test expects a fee of 2.50 and 250 here: the day's order of 2.00 on 200 plus a
	 * held order of 0.50 on 50.
	 */
	private String MCUR_AMT;
	private String TOT_FEE_AMT;
	private String CASH_FEE;
	private String PPD_FEE;
	/**
	 * 源表名
	 */
	private String _TABLE_NAME = "PSMTLCDR";

	public String getBAT_NO() {
		return BAT_NO;
	}
	public void setBAT_NO(String bAT_NO) {
		BAT_NO = bAT_NO;
	}

	public String getBAT_SEQ() {
		return BAT_SEQ;
	}
	public void setBAT_SEQ(String bAT_SEQ) {
		BAT_SEQ = bAT_SEQ;
	}

	public String getAC_DT() {
		return AC_DT;
	}
	public void setAC_DT(String aC_DT) {
		AC_DT = aC_DT;
	}

	public String getCHG_FEE_DT() {
		return CHG_FEE_DT;
	}
	public void setCHG_FEE_DT(String cHG_FEE_DT) {
		CHG_FEE_DT = cHG_FEE_DT;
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

	public String getORD_CAP_TYP() {
		return ORD_CAP_TYP;
	}
	public void setORD_CAP_TYP(String oRD_CAP_TYP) {
		ORD_CAP_TYP = oRD_CAP_TYP;
	}

	public String getFEE_TYP() {
		return FEE_TYP;
	}
	public void setFEE_TYP(String fEE_TYP) {
		FEE_TYP = fEE_TYP;
	}

	public String getFEE_IN_AC() {
		return FEE_IN_AC;
	}
	public void setFEE_IN_AC(String fEE_IN_AC) {
		FEE_IN_AC = fEE_IN_AC;
	}

	public String getFEE_AC_TYP() {
		return FEE_AC_TYP;
	}
	public void setFEE_AC_TYP(String fEE_AC_TYP) {
		FEE_AC_TYP = fEE_AC_TYP;
	}

	public String getFEE_CAP_TYP() {
		return FEE_CAP_TYP;
	}
	public void setFEE_CAP_TYP(String fEE_CAP_TYP) {
		FEE_CAP_TYP = fEE_CAP_TYP;
	}

	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

	public String getDO_FLG() {
		return DO_FLG;
	}
	public void setDO_FLG(String dO_FLG) {
		DO_FLG = dO_FLG;
	}

	public String getTXN_STS() {
		return TXN_STS;
	}
	public void setTXN_STS(String tXN_STS) {
		TXN_STS = tXN_STS;
	}

	public String getTOT_ORD_NUM() {
		return TOT_ORD_NUM;
	}
	public void setTOT_ORD_NUM(String tOT_ORD_NUM) {
		TOT_ORD_NUM = tOT_ORD_NUM;
	}

	public String getTOT_ORD_AMT() {
		return TOT_ORD_AMT;
	}
	public void setTOT_ORD_AMT(String tOT_ORD_AMT) {
		TOT_ORD_AMT = tOT_ORD_AMT;
	}

	public String getMCUR_AMT() {
		return MCUR_AMT;
	}
	public void setMCUR_AMT(String mCUR_AMT) {
		MCUR_AMT = mCUR_AMT;
	}

	public String getTOT_FEE_AMT() {
		return TOT_FEE_AMT;
	}
	public void setTOT_FEE_AMT(String tOT_FEE_AMT) {
		TOT_FEE_AMT = tOT_FEE_AMT;
	}

	public String getCASH_FEE() {
		return CASH_FEE;
	}
	public void setCASH_FEE(String cASH_FEE) {
		CASH_FEE = cASH_FEE;
	}

	public String getPPD_FEE() {
		return PPD_FEE;
	}
	public void setPPD_FEE(String pPD_FEE) {
		PPD_FEE = pPD_FEE;
	}

	public String get_TABLE_NAME() {
		return _TABLE_NAME;
	}
}

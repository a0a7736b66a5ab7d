/*
 * Carries one PSMTRMDR bill row as forty String fields with getters and setters, plus the preset
 * table name, which has no setter. Its batch, date, merchant, fee mode, fee-account and status
 * fields share their names with the local bill class. It adds ORD_TX_MOD, FEE_DRT_FLG, INV_AMT,
 * USTL_AMT and a run of amount and fee pairs. Nothing here parses, checks or relates the values,
 * and every field except the table name stays null until a setter fills it.
 */
package com.brinofen.acmentity;

/**
 * 远程支付手续费账单 PSMTRMDR
 */
public class HiRmdrInfo {
	/**
	 * The batch number and sequence go with STATUS, DO_FLG and TXN_STS as on the local bill, where
	 * the tests seed values like B1 and 1.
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
	private String MERC_FEE_MOD;
	private String ORD_CAP_TYP;
	/**
	 * ORD_TX_MOD has no counterpart in the local bill class, so a local bill carries no such
	 * value.
	 */
	private String ORD_TX_MOD;
	private String FEE_TYP;
	/**
	 * FEE_DRT_FLG shares its name with fields on the invoice and split-row classes.
	 */
	private String FEE_DRT_FLG;
	private String FEE_IN_AC;
	private String FEE_AC_TYP;
	private String FEE_CAP_TYP;
	/**
	 * The local split tests treat S in STATUS and TXN_STS as a charged bill and F as a failed one;
	 * the columns carry the same names here.
	 */
	private String STATUS;
	private String DO_FLG;
	private String TXN_STS;
	/**
	 * Totals are held as text, and the tests print amounts with two decimals, so any sum built
	 * from them has to be parsed and kept to that scale.
	 */
	private String TOT_ORD_NUM;
	private String TOT_ORD_AMT;
	private String MCUR_AMT;
	private String TOT_FEE_AMT;
	/**
	 * INV_AMT and USTL_AMT have no counterpart in the local bill, whose fee fields are only
	 * TOT_FEE_AMT, CASH_FEE and PPD_FEE.
	 */
	private String INV_AMT;
	private String USTL_AMT;
	/**
	 * From here the fields come in amount and fee pairs for CASH, PPD, LM, COP and POI, each with
	 * an _AMT and a _FEE string. The local bill keeps only the CASH and PPD fees, not their
	 * amounts.
	 */
	private String CASH_AMT;
	private String CASH_FEE;
	private String PPD_AMT;
	private String PPD_FEE;
	private String LM_AMT;
	private String LM_FEE;
	private String COP_AMT;
	private String COP_FEE;
	private String POI_AMT;
	private String POI_FEE;
	/**
	 * The two EXT pairs follow the same amount and fee pattern and are numbered 1 and 2; nothing
	 * in this class gives them a meaning.
	 */
	private String EXT_AMT1;
	private String EXT_FEE1;
	private String EXT_AMT2;
	private String EXT_FEE2;
	/**
	 * 源表名
	 */
	private String _TABLE_NAME = "PSMTRMDR";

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

	public String getORD_TX_MOD() {
		return ORD_TX_MOD;
	}
	public void setORD_TX_MOD(String oRD_TX_MOD) {
		ORD_TX_MOD = oRD_TX_MOD;
	}

	public String getFEE_TYP() {
		return FEE_TYP;
	}
	public void setFEE_TYP(String fEE_TYP) {
		FEE_TYP = fEE_TYP;
	}

	public String getFEE_DRT_FLG() {
		return FEE_DRT_FLG;
	}
	public void setFEE_DRT_FLG(String fEE_DRT_FLG) {
		FEE_DRT_FLG = fEE_DRT_FLG;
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

	public String getINV_AMT() {
		return INV_AMT;
	}
	public void setINV_AMT(String iNV_AMT) {
		INV_AMT = iNV_AMT;
	}

	public String getUSTL_AMT() {
		return USTL_AMT;
	}
	public void setUSTL_AMT(String uSTL_AMT) {
		USTL_AMT = uSTL_AMT;
	}

	public String getCASH_AMT() {
		return CASH_AMT;
	}
	public void setCASH_AMT(String cASH_AMT) {
		CASH_AMT = cASH_AMT;
	}

	public String getCASH_FEE() {
		return CASH_FEE;
	}
	public void setCASH_FEE(String cASH_FEE) {
		CASH_FEE = cASH_FEE;
	}

	public String getPPD_AMT() {
		return PPD_AMT;
	}
	public void setPPD_AMT(String pPD_AMT) {
		PPD_AMT = pPD_AMT;
	}

	public String getPPD_FEE() {
		return PPD_FEE;
	}
	public void setPPD_FEE(String pPD_FEE) {
		PPD_FEE = pPD_FEE;
	}

	public String getLM_AMT() {
		return LM_AMT;
	}
	public void setLM_AMT(String lM_AMT) {
		LM_AMT = lM_AMT;
	}

	public String getLM_FEE() {
		return LM_FEE;
	}
	public void setLM_FEE(String lM_FEE) {
		LM_FEE = lM_FEE;
	}

	public String getCOP_AMT() {
		return COP_AMT;
	}
	public void setCOP_AMT(String cOP_AMT) {
		COP_AMT = cOP_AMT;
	}

	public String getCOP_FEE() {
		return COP_FEE;
	}
	public void setCOP_FEE(String cOP_FEE) {
		COP_FEE = cOP_FEE;
	}

	public String getPOI_AMT() {
		return POI_AMT;
	}
	public void setPOI_AMT(String pOI_AMT) {
		POI_AMT = pOI_AMT;
	}

	public String getPOI_FEE() {
		return POI_FEE;
	}
	public void setPOI_FEE(String pOI_FEE) {
		POI_FEE = pOI_FEE;
	}

	public String getEXT_AMT1() {
		return EXT_AMT1;
	}
	public void setEXT_AMT1(String eXT_AMT1) {
		EXT_AMT1 = eXT_AMT1;
	}

	public String getEXT_FEE1() {
		return EXT_FEE1;
	}
	public void setEXT_FEE1(String eXT_FEE1) {
		EXT_FEE1 = eXT_FEE1;
	}

	public String getEXT_AMT2() {
		return EXT_AMT2;
	}
	public void setEXT_AMT2(String eXT_AMT2) {
		EXT_AMT2 = eXT_AMT2;
	}

	public String getEXT_FEE2() {
		return EXT_FEE2;
	}
	public void setEXT_FEE2(String eXT_FEE2) {
		EXT_FEE2 = eXT_FEE2;
	}

	/**
	 * No setter exists, so every instance reports PSMTRMDR however it was filled.
	 */
	public String get_TABLE_NAME() {
		return _TABLE_NAME;
	}
}

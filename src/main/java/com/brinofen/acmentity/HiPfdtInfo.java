/*
 * Carries one PSMTPFDT row as String fields: a date, a province and city with the city name, a
 * capital type, a batch number and sequence, three status columns and four amounts. The class
 * holds values only. It neither parses the amounts nor ties TOT_FEE_AMT to USR_PROV_AMT,
 * MERC_PROV_AMT and AGENT_AMT, so any such rule lives with the code that fills it. Every field but
 * the preset table name starts null.
 */
package com.brinofen.acmentity;

/**
 * 区域分润汇总 PSMTPFDT
 */
public class HiPfdtInfo {
	private String PFSH_DT;
	private String PROV_CD;
	private String CITY_CD;
	private String CITY_NM;
	private String CAP_TYP;
	private String BAT_NO;
	private String BAT_SEQ;
	/**
	 * In the agent-share tests, PSMTAGTS rows with columns of the same names read S, Y, S when
	 * paid and F, N, F when failed.
	 */
	private String STATUS;
	private String DO_FLG;
	private String TXN_STS;
	/**
	 * Amounts are kept as text, and the tests compare them with two decimals, such as 2.50, so any
	 * parse and reformat must keep that scale to match.
	 */
	private String TOT_FEE_AMT;
	private String USR_PROV_AMT;
	private String MERC_PROV_AMT;
	private String AGENT_AMT;
	/**
	 * 源表名
	 */
	private String _TABLE_NAME = "PSMTPFDT";

	public String getPFSH_DT() {
		return PFSH_DT;
	}
	public void setPFSH_DT(String pFSH_DT) {
		PFSH_DT = pFSH_DT;
	}

	public String getPROV_CD() {
		return PROV_CD;
	}
	public void setPROV_CD(String pROV_CD) {
		PROV_CD = pROV_CD;
	}

	public String getCITY_CD() {
		return CITY_CD;
	}
	public void setCITY_CD(String cITY_CD) {
		CITY_CD = cITY_CD;
	}

	public String getCITY_NM() {
		return CITY_NM;
	}
	public void setCITY_NM(String cITY_NM) {
		CITY_NM = cITY_NM;
	}

	public String getCAP_TYP() {
		return CAP_TYP;
	}
	public void setCAP_TYP(String cAP_TYP) {
		CAP_TYP = cAP_TYP;
	}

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

	public String getTOT_FEE_AMT() {
		return TOT_FEE_AMT;
	}
	public void setTOT_FEE_AMT(String tOT_FEE_AMT) {
		TOT_FEE_AMT = tOT_FEE_AMT;
	}

	public String getUSR_PROV_AMT() {
		return USR_PROV_AMT;
	}
	public void setUSR_PROV_AMT(String uSR_PROV_AMT) {
		USR_PROV_AMT = uSR_PROV_AMT;
	}

	public String getMERC_PROV_AMT() {
		return MERC_PROV_AMT;
	}
	public void setMERC_PROV_AMT(String mERC_PROV_AMT) {
		MERC_PROV_AMT = mERC_PROV_AMT;
	}

	public String getAGENT_AMT() {
		return AGENT_AMT;
	}
	public void setAGENT_AMT(String aGENT_AMT) {
		AGENT_AMT = aGENT_AMT;
	}

	public String get_TABLE_NAME() {
		return _TABLE_NAME;
	}
}

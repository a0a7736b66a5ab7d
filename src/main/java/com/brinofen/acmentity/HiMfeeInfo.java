/*
 * Holds four URMTMFEE columns as Strings: a fee mode and three fee-account settings. Only
 * _TABLE_NAME is preset, to URMTMFEE, and it has no setter.
 */
package com.brinofen.acmentity;

/**
 * 商户费率 URMTMFEE
 */
public class HiMfeeInfo {
	/**
	 * updatePsmttlfe copies this value onto a merchant's PSMTTLFE refund rows; the tests give 2
	 * for M1 and 3 for M2.
	 */
	private String MERC_FEE_MOD;
	private String FEE_IN_AC;
	private String FEE_IAC_TYP;
	private String FEE_AC_CAP;
	/**
	 * 源表名
	 */
	private String _TABLE_NAME = "URMTMFEE";

	public String getMERC_FEE_MOD() {
		return MERC_FEE_MOD;
	}
	public void setMERC_FEE_MOD(String mERC_FEE_MOD) {
		MERC_FEE_MOD = mERC_FEE_MOD;
	}

	public String getFEE_IN_AC() {
		return FEE_IN_AC;
	}
	public void setFEE_IN_AC(String fEE_IN_AC) {
		FEE_IN_AC = fEE_IN_AC;
	}

	public String getFEE_IAC_TYP() {
		return FEE_IAC_TYP;
	}
	public void setFEE_IAC_TYP(String fEE_IAC_TYP) {
		FEE_IAC_TYP = fEE_IAC_TYP;
	}

	public String getFEE_AC_CAP() {
		return FEE_AC_CAP;
	}
	public void setFEE_AC_CAP(String fEE_AC_CAP) {
		FEE_AC_CAP = fEE_AC_CAP;
	}

	public String get_TABLE_NAME() {
		return _TABLE_NAME;
	}
}

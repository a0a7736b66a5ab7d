/*
 * Holds two URMTMINF columns as Strings; the tests copy RFD_FEE_PRC_MOD onto each merchant's
 * PSMTTLFE refund rows, for example 0 for M1 and 2 for M2.
 */
package com.brinofen.acmentity;

/**
 * 商户信息 URMTMINF
 */
public class HiMinfInfo {
	private String MERC_STSW;
	private String RFD_FEE_PRC_MOD;
	/**
	 * 源表名
	 */
	private String _TABLE_NAME = "URMTMINF";

	public String getMERC_STSW() {
		return MERC_STSW;
	}
	public void setMERC_STSW(String mERC_STSW) {
		MERC_STSW = mERC_STSW;
	}

	public String getRFD_FEE_PRC_MOD() {
		return RFD_FEE_PRC_MOD;
	}
	public void setRFD_FEE_PRC_MOD(String rFD_FEE_PRC_MOD) {
		RFD_FEE_PRC_MOD = rFD_FEE_PRC_MOD;
	}

	public String get_TABLE_NAME() {
		return _TABLE_NAME;
	}
}

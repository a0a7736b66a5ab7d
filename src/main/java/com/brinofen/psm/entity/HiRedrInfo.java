/*
 * Holds one record of the PSMTREDR table as plain string properties, with a settable table name
 * that defaults to PSMTREDR. Every field, amounts and dates included, is a String with no parsing
 * or checks, so callers convert values themselves. Getters return null until the matching setter
 * has run.
 */
package com.brinofen.psm.entity;

/**
 * Field names copy the upper-case column names, and each accessor is get or set followed by that
 * exact name.
 */
public class HiRedrInfo {
	/**
	 * 批次号
	 */
	private String BAT_NO;
	/**
	 * 批次明细号
	 */
	private String BAT_SEQ;
	/**
	 * 主批次号
	 */
	private String M_BAT_NO;
	/**
	 * 状态
	 */
	private String STATUS;
	/**
	 * 处理标志
	 */
	private String DO_FLG;
	/**
	 * 交易结果
	 */
	private String TXN_STS;
	/**
	 * 会计日期
	 */
	private String AC_DT;
	/**
	 * 商户ID
	 */
	private String MERC_ID;
	/**
	 * 用户ID
	 */
	private String USR_NO;
	/**
	 * 账单日
	 */
	private String LST_STL_DT;
	/**
	 * 应答码
	 */
	private String MSG_CD;
	/**
	 * 流水号
	 */
	private String LOG_NO;
	/**
	 * 交易金额
	 */
	private String TXN_AMT;
	/**
	 * 时间戳
	 */
	private String TM_SMP;
	
	/**
	 * 账单日
	 */
	public String getLST_STL_DT() {
		return LST_STL_DT;
	}
	public void setLST_STL_DT(String lST_STL_DT) {
		LST_STL_DT = lST_STL_DT;
	}
	
	/**
	 * 用户ID
	 */
	public String getUSR_NO() {
		return USR_NO;
	}
	public void setUSR_NO(String uSR_NO) {
		USR_NO = uSR_NO;
	}
	/**
	 * 源表名
	 */
	private String _TABLE_NAME = "PSMTREDR";
	/**
	 * 批次号
	 */
	public String getBAT_NO() {
		return BAT_NO;
	}
	
	/**
	 * 交易金额
	 */
	public String getTXN_AMT() {
		// The amount is kept as text, so any numeric format or rounding is left to the caller.
		return TXN_AMT;
	}
	public void setTXN_AMT(String tXN_AMT) {
		TXN_AMT = tXN_AMT;
	}
	public void setBAT_NO(String bAT_NO) {
		BAT_NO = bAT_NO;
	}
	/**
	 * 批次明细号
	 */
	public String getBAT_SEQ() {
		return BAT_SEQ;
	}
	public void setBAT_SEQ(String bAT_SEQ) {
		BAT_SEQ = bAT_SEQ;
	}
	/**
	 * 主批次号
	 */
	public String getM_BAT_NO() {
		return M_BAT_NO;
	}
	public void setM_BAT_NO(String m_BAT_NO) {
		M_BAT_NO = m_BAT_NO;
	}
	/**
	 * 状态
	 */
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}
	/**
	 * 处理标志
	 */
	public String getDO_FLG() {
		return DO_FLG;
	}
	public void setDO_FLG(String dO_FLG) {
		DO_FLG = dO_FLG;
	}
	/**
	 * 交易结果
	 */
	public String getTXN_STS() {
		return TXN_STS;
	}
	public void setTXN_STS(String tXN_STS) {
		TXN_STS = tXN_STS;
	}
	/**
	 * 会计日期
	 */
	public String getAC_DT() {
		return AC_DT;
	}
	public void setAC_DT(String aC_DT) {
		AC_DT = aC_DT;
	}
	/**
	 * 商户ID
	 */
	public String getMERC_ID() {
		return MERC_ID;
	}
	public void setMERC_ID(String mERC_ID) {
		MERC_ID = mERC_ID;
	}
	/**
	 * 应答码
	 */
	public String getMSG_CD() {
		return MSG_CD;
	}
	public void setMSG_CD(String mSG_CD) {
		MSG_CD = mSG_CD;
	}
	/**
	 * 流水号
	 */
	public String getLOG_NO() {
		return LOG_NO;
	}
	public void setLOG_NO(String lOG_NO) {
		LOG_NO = lOG_NO;
	}
	/**
	 * 时间戳
	 */
	public String getTM_SMP() {
		return TM_SMP;
	}
	public void setTM_SMP(String tM_SMP) {
		TM_SMP = tM_SMP;
	}
	/**
	 * Returns the table this record belongs to, which is PSMTREDR unless set_TABLE_NAME has
	 * changed it.
	 */
	public String get_TABLE_NAME() {
		return _TABLE_NAME;
	}
	/**
	 * Overwrites the table name for this instance only, with no check, so a null or blank value is
	 * kept as given.
	 */
	public void set_TABLE_NAME(String _table_name) {
		_TABLE_NAME = _table_name;
	}

}

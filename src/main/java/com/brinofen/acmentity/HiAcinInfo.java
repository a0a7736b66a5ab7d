/*
 * Holds an account number in a String field and reports ACMTACIN as its source table, which has no
 * setter.
 */
package com.brinofen.acmentity;

/**
 * 账户信息 ACMTACIN
 */
public class HiAcinInfo {
	private String AC_NO;
	/**
	 * 源表名
	 */
	private String _TABLE_NAME = "ACMTACIN";

	public String getAC_NO() {
		return AC_NO;
	}
	public void setAC_NO(String aC_NO) {
		AC_NO = aC_NO;
	}

	public String get_TABLE_NAME() {
		return _TABLE_NAME;
	}
}

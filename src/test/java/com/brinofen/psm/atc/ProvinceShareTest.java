/*
 * Checks regional profit sharing. MobileTrnFeeProfitSharing totals a month's PSMTPFSH shares per
 * province into PSMTPFDT. BSPDepositTrnFeeProfitShare pays a province's total from 42290001 into
 * that province's account.
 */
package com.brinofen.psm.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** 区域分润：按省汇总与入账 */
class ProvinceShareTest {
	private static final String ACCOUNTS = "INSERT INTO ACMTACIN(AC_NO,AC_BAL) VALUES('42290001',10.00),('40332',0),('42290005',0)";
	private static final String BALANCES = "SELECT AC_NO,AC_BAL FROM ACMTACIN ORDER BY AC_NO";

	@Test
	void mobileTrnFeeProfitSharingSumsTheMonthsSharesPerProvince() throws Exception {
		try (PsmDb db = new PsmDb("INSERT INTO PSMTPFSH(JRN_NO,FEE_DT,MERC_TYP,MERC_PROV,USR_PROV,USR_CITY,TOT_FEE_AMT,"
				+ "USR_SPLT_AMT,MERC_SPLT_AMT) VALUES('P1','20261205','1','31','11','1101',1.00,0.70,0.30),"
				+ "('P2','20261210','2','31','11','1101',2.00,1.40,0.60),('P3','20261110','1','31','11','1101',5.00,3.50,1.50)")) {
			assertEquals("PSM00000", db.run("MobileTrnFeeProfitSharing", "GWA.AC_DT=20261210", "BSP_INF.BAT_NO=B1")
					.getChildValue("MSG_CD"));
			// User shares go to USR_PROV. Merchant shares go to MERC_PROV for merchant type 2 but
			// to 99 for type 1. So 11 gets 0.70 + 1.40 = 2.10, 31 gets P2's 0.60 and 99 gets P1's
			// 0.30. P3, dated 20261110, is outside the month and left out.
			assertEquals("11|2.10|2.10|0|B1;31|0.60|0|0.60|B1;99|0.30|0|0.30|B1", db.rows(
					"SELECT PROV_CD,TOT_FEE_AMT,USR_PROV_AMT,MERC_PROV_AMT,BAT_NO FROM PSMTPFDT ORDER BY PROV_CD"));
		}
	}

	@Test
	void bspDepositTrnFeeProfitSharePaysTheProvincesBranch() throws Exception {
		try (PsmDb db = new PsmDb(ACCOUNTS)) {
			assertEquals("PSM00000", db.run("BSPDepositTrnFeeProfitShare", "TOT_FEE_AMT=3.00", "PROV_CD=32").getChildValue("MSG_CD"));
			// Province 32 is paid into 40332: 3.00 leaves 42290001 (10.00 → 7.00).
			assertEquals("40332|3.00;42290001|7.00;42290005|0", db.rows(BALANCES));
		}
	}

	@Test
	void province99GoesTo42290005AndAMissingProvinceIsRefused() throws Exception {
		try (PsmDb db = new PsmDb(ACCOUNTS)) {
			db.run("BSPDepositTrnFeeProfitShare", "TOT_FEE_AMT=3.00", "PROV_CD=99");
			assertEquals("40332|0;42290001|7.00;42290005|3.00", db.rows(BALANCES));
			assertEquals("PSM00007", db.run("BSPDepositTrnFeeProfitShare", "TOT_FEE_AMT=3.00").getChildValue("MSG_CD"));
		}
	}
}

/*
 * Checks the periodic bonus flow on a private in-memory database. GetPerdBonFeeBSPFile writes a
 * PSMTREDR bill for each merchant that settles on the accounting day. BSPPerdBonFee posts a billed
 * amount and marks the bonus rows it covers as settled.
 */
package com.brinofen.psm.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** 周期返利：出账单与入账 */
class PeriodBonusTest {
	/**
	 * Bonuses of M1: two unsettled ones after its last settlement day 20261110, one dated on that
	 * day, and one already settled (Y). The bill expects only the first two, 1.00 + 2.00 = 3.00.
	 */
	private static final String BONUSES = "INSERT INTO MKMTPBON(MERC_ID,BON_DT,BON_AMT,STL_FLG) VALUES('M1','20261111',1.00,'N'),"
			+ "('M1','20261205',2.00,'N'),('M1','20261110',9.00,'N'),('M1','20261201',4.00,'Y')";

	@Test
	void getPerdBonFeeBSPFileBillsTheBonusOfMerchantsSettlingToday() throws Exception {
		// M2 also settles on 20261210 but has no bonuses. M3 settles a day later. So only M1 is
		// billed.
		try (PsmDb db = new PsmDb(BONUSES, "INSERT INTO URMTMSTL(MERC_ID,USR_NO,LAST_STL_DT,NEXT_STL_DT) VALUES"
				+ "('M1','U1','20261110','20261210'),('M2','U2','20261110','20261210'),('M3','U3','20261110','20261211')")) {
			assertEquals("PSM00000", db.run("GetPerdBonFeeBSPFile", "GWA.AC_DT=20261210", "BSP_INF.BAT_NO=B1")
					.getChildValue("MSG_CD"));
			assertEquals("B1|1|M1|U1|3.00|20261111|20261210|U|Y|U", db.rows("SELECT BAT_NO,BAT_SEQ,MERC_ID,USR_NO,TXN_AMT,"
					+ "LST_STL_DT,AC_DT,STATUS,DO_FLG,TXN_STS FROM PSMTREDR"));
		}
	}

	@Test
	void bspPerdBonFeePaysTheBonusIntoTheMainAccountAndTakesANegativeOneBack() throws Exception {
		try (PsmDb db = new PsmDb(BONUSES, "INSERT INTO ACMTACIN(AC_NO,USR_NO,AC_TYP,AC_BAL) VALUES('45590001',NULL,NULL,10.00),"
				+ "('MA1','U1','800',0),('PA1','U1','101',0),('MA2','U2','800',5.00)",
				"INSERT INTO MKMTPBON(MERC_ID,BON_DT,BON_AMT,STL_FLG) VALUES('M2','20261215',-2.00,'N')")) {
			assertEquals("PSM00000", db.run("BSPPerdBonFee", "TXN_AMT=3.00", "AC_DT=20261210", "MERC_ID=M1", "JRN_NO=J1",
					"USR_NO=U1", "LST_STL_DT=20261111").getChildValue("MSG_CD"));
			assertEquals("PSM00000", db.run("BSPPerdBonFee", "TXN_AMT=-2.00", "AC_DT=20261215", "MERC_ID=M2", "JRN_NO=J5",
					"USR_NO=U2", "LST_STL_DT=20261212").getChildValue("MSG_CD"));
			// 45590001 goes 10.00 − 3.00 paid to MA1 + 2.00 taken back from MA2 (5.00 → 3.00) =
			// 9.00. U1's type-101 account PA1 is untouched.
			assertEquals("45590001|9.00;MA1|3.00;MA2|3.00;PA1|0", db.rows("SELECT AC_NO,AC_BAL FROM ACMTACIN ORDER BY AC_NO"));
			// Rows dated from LST_STL_DT to AC_DT are settled: 20261111 and 20261205 for M1, and
			// 20261215 for M2. 20261110 lies before M1's range and stays N.
			assertEquals("20261110|N;20261111|Y;20261201|Y;20261205|Y;20261215|Y",
					db.rows("SELECT BON_DT,STL_FLG FROM MKMTPBON ORDER BY BON_DT"));
		}
	}
}

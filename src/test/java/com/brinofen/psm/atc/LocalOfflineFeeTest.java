/*
 * Walks local offline fees through billing, charging and splitting by user province, using seeded
 * PsmDb tables. GenLocalOfflineFeeBSPFile splits fee mode 1 orders at once and bills modes 2 and
 * 3. BSPCrLocalOfflineFee moves a bill's fee between accounts. AfterBSPTrnLocalOfflineFee splits
 * charged bills across provinces, with a 99 row for the remainder.
 */
package com.brinofen.psm.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinofen.hilib.HiATLParam;

import org.junit.jupiter.api.Test;

/** 本地线下手续费：出账单、扣费、按使用地分润 */
class LocalOfflineFeeTest {
	/**
	 * Seeded bill columns in order: batch, sequence, date, merchant, order type, fee type, fee
	 * mode, STATUS, TXN_STS, DO_FLG, fee, amount.
	 */
	private static final String LCDR = "INSERT INTO PSMTLCDR(BAT_NO,BAT_SEQ,CHG_FEE_DT,MERC_ID,ORD_CAP_TYP,FEE_TYP,"
			+ "MERC_FEE_MOD,STATUS,TXN_STS,DO_FLG,TOT_FEE_AMT,MCUR_AMT) VALUES";
	/**
	 * In seeded orders, LP_ORD_STS R with an RFD_FEE_PRC_MOD marks a revoked order, and N marks a
	 * normal one.
	 */
	private static final String TLFE = "INSERT INTO PSMTTLFE(ORD_NO,CHG_FEE_DT,MERC_ID,ORD_CAP_TYP,FEE_TYP,MERC_FEE_MOD,"
			+ "LP_ORD_STS,RFD_FEE_PRC_MOD,USR_PROV,TX_AMT,FEE_AMT) VALUES";
	private static final String SPLITS = "SELECT JRN_NO,MERC_ID,USR_PROV,TOT_FEE_AMT,USR_SPLT_AMT,MERC_SPLT_AMT,MERC_CLR_AMT,"
			+ "TOT_ORD_NUM FROM PSMTPFSH ORDER BY JRN_NO";

	@Test
	void genLocalOfflineFeeBSPFileBillsTheDayByFeeMode() throws Exception {
		// O4 is from the day before and drops out; V1 is a mode 1 refund, and D1 is a mode 2 order
		// held from 20261208.
		try (PsmDb db = new PsmDb("INSERT INTO LPSTOFP(ORD_NO,MERC_ID,AC_DT,CHG_FEE_DT,MERC_FEE_MOD,PROC_RSL,LP_ORD_STS,"
				+ "ORD_CAP_TYP,FEE_TYP,USR_PROV,TX_AMT,FEE_AMT) VALUES"
				+ "('O1','M1','20261210','20261210','1','00','N','1','F1','11',100,0.99),"
				+ "('O2','M2','20261210','20261210','2','00','N','1','F1','11',200,2.00),"
				+ "('O3','M3','20261210','20261210','3','00','N','1','F1','11',300,0),"
				+ "('O4','M1','20261209','20261209','1','00','N','1','F1','11',100,1.00)",
				"INSERT INTO LPSTRVS(JRN_NO,MERC_ID,AC_DT,FEE_DT,MERC_FEE_MOD,BIL_STS,TXN_ATTR,RFD_FEE_PRC_MOD,USR_PROV,"
						+ "TX_AMT,FEE_AMT) VALUES('V1','M1','20261210','20261210','1','1','2','0','11',50,0.50)",
				"INSERT INTO PSMTTLDF(ORD_NO,MERC_ID,CHG_FEE_DT,MERC_FEE_MOD,LP_ORD_STS,ORD_CAP_TYP,FEE_TYP,USR_PROV,"
						+ "TX_AMT,FEE_AMT) VALUES('D1','M2','20261208','2','N','1','F1','31',50,0.50)",
				RemotePayFeeTest.FEES)) {
			assertEquals("PSM00000", db.run("GenLocalOfflineFeeBSPFile", "GWA.AC_DT=20261210", "GWA.LAST_AC_DT=20261209",
					"BSP_INF.BAT_NO=B1").getChildValue("MSG_CD"));
			// Mode 1 fees go straight to PSMTPFSH, negated for the refund, with the split date set
			// to the month's end, 20261231.
			assertEquals("O1|M1|0.99|0.69|0.30|20261231;V1|M1|-0.50|-0.35|-0.15|20261231",
					db.rows("SELECT JRN_NO,MERC_ID,TOT_FEE_AMT,USR_SPLT_AMT,MERC_SPLT_AMT,SPLT_DT FROM PSMTPFSH ORDER BY JRN_NO"));
			// Mode 2 and 3 orders and the held D1 are copied to PSMTTLFE with today's date, and
			// PSMTTLDF is emptied.
			assertEquals("D1|20261210;O2|20261210;O3|20261210", db.rows("SELECT ORD_NO,CHG_FEE_DT FROM PSMTTLFE ORDER BY ORD_NO"));
			assertEquals("", db.rows("SELECT * FROM PSMTTLDF"));
			// M2 is billed 2.00 plus D1's 0.50, on 200 plus 50; the mode 1 merchant M1 gets no
			// bill row.
			assertEquals("M2|2|2.50|250|FA2|100|1;M3|3|1.80|300|FA3|100|1",
					db.rows("SELECT MERC_ID,MERC_FEE_MOD,TOT_FEE_AMT,MCUR_AMT,FEE_IN_AC,FEE_AC_TYP,FEE_CAP_TYP FROM PSMTLCDR"
							+ " WHERE BAT_NO = 'B1' ORDER BY MERC_ID"));
		}
	}

	@Test
	void genLocalOfflineFeeBSPFileStopsWithoutFeeSettingsInForce() throws Exception {
		try (PsmDb db = new PsmDb("INSERT INTO LPSTOFP(ORD_NO,MERC_ID,CHG_FEE_DT,MERC_FEE_MOD,LP_ORD_STS,ORD_CAP_TYP,FEE_TYP,"
				+ "TX_AMT,FEE_AMT) VALUES('O2','M2','20261210','2','N','1','F1',200,2.00)")) {
			// Without seeded fee settings the run stops with URM20042 and writes no bill.
			assertEquals("URM20042", db.run("GenLocalOfflineFeeBSPFile", "GWA.AC_DT=20261210", "GWA.LAST_AC_DT=20261209",
					"BSP_INF.BAT_NO=B1").getChildValue("MSG_CD"));
			assertEquals("", db.rows("SELECT * FROM PSMTLCDR"));
		}
	}

	@Test
	void bspCrLocalOfflineFeeMovesTheFeeFromTheClearingAccount() throws Exception {
		try (PsmDb db = new PsmDb("INSERT INTO URMTMINF(MERC_ID,MERC_STSW,CLR_AC,CLR_AC_TYP) VALUES('M1','00','C1','800')",
				"INSERT INTO ACMTACIN(AC_NO,AC_BAL) VALUES('C1',10.00),('42290001',0)")) {
			assertEquals("PSM00000", db.run("BSPCrLocalOfflineFee", "BAT_NO=B1", "TOT_FEE_AMT=2.50", "AC_DT=20261210",
					"ORD_CAP_TYP=1", "MERC_ID=M1").getChildValue("MSG_CD"));
			// The 2.50 fee leaves M1's clearing account C1, taking it from 10.00 to 7.50, and
			// lands in 42290001.
			assertEquals("42290001|2.50;C1|7.50", db.rows("SELECT AC_NO,AC_BAL FROM ACMTACIN ORDER BY AC_NO"));
		}
	}

	@Test
	void afterBSPTrnLocalOfflineFeeSplitsChargedFeesByUserLocation() throws Exception {
		// M3's bill succeeded and covers L1 and L2; M2's bill failed, so its order L3 is held
		// back.
		try (PsmDb db = new PsmDb(LCDR + "('B1','1','20261210','M3','1','F1','3','S','S','Y',1.00,300),"
				+ "('B1','2','20261210','M2','1','F1','2','F','F','Y',2.00,200)",
				TLFE + "('L1','20261210','M3','1','F1','3','N',NULL,'11',100,0),"
						+ "('L2','20261210','M3','1','F1','3','N',NULL,'31',200,0),"
						+ "('L3','20261210','M2','1','F1','2','N',NULL,'11',200,2.00)")) {
			assertEquals("PSM00000", db.run("AfterBSPTrnLocalOfflineFee", "GWA.AC_DT=20261210").getChildValue("MSG_CD"));
			// Mode 3 spreads the 1.00 fee by amount: 100 of 300 gives 0.33 and 200 of 300 gives
			// 0.66. The 0.01 left over goes to a 99 row with no shares.
			assertEquals("98202612101|M3|11|0.33|0.23|0.10|100|1;98202612102|M3|31|0.66|0.46|0.20|200|1;"
					+ "98202612103|null|99|0.01|0|0|0|0", db.rows(SPLITS));
			assertEquals("L3", db.rows("SELECT ORD_NO FROM PSMTTLDF"));
		}
	}

	@Test
	void feeMode2SplitsEachLocationsOwnFeesWithRevokedOrders() throws Exception {
		try (PsmDb db = new PsmDb(LCDR + "('B1','1','20261210','M2','1','F1','2','S','S','Y',3.50,350)",
				TLFE + "('L1','20261210','M2','1','F1','2','N',NULL,'11',200,2.00),"
						+ "('L2','20261210','M2','1','F1','2','N',NULL,'31',100,1.00),"
						+ "('L3','20261210','M2','1','F1','2','R','0','31',50,0.50)")) {
			db.run("AfterBSPTrnLocalOfflineFee", "GWA.AC_DT=20261210");
			// Province 11 keeps L1's own 2.00. Province 31 nets L2 against the revoked L3, giving
			// a fee of 0.50, an amount of 50 and 0 orders. The 1.00 left of 3.50 goes to 99.
			assertEquals("98202612101|M2|11|2.00|1.40|0.60|200|1;98202612102|M2|31|0.50|0.35|0.15|50|0;"
					+ "98202612103|null|99|1.00|0|0|0|0", db.rows(SPLITS));
		}
	}

	@Test
	void locationsWithNoShareGetNoRowButTheOthersAndTheRemainderDo() throws Exception {
		try (PsmDb db = new PsmDb(LCDR + "('B1','1','20261210','M5','1','F1','3','S','S','Y',0.05,1000)",
				TLFE + "('L51','20261210','M5','1','F1','3','N',NULL,'11',100,0),"
						+ "('L52','20261210','M5','1','F1','3','N',NULL,'31',800,0),"
						+ "('L53','20261210','M5','1','F1','3','N',NULL,'44',100,0)")) {
			db.run("AfterBSPTrnLocalOfflineFee", "GWA.AC_DT=20261210");
			// Provinces 11 and 44 each come to 0.005 of the 0.05 fee, which gives 0.00 and no row;
			// 31 gets 0.04 and 99 takes 0.01.
			assertEquals("31|0.04;99|0.01", db.rows("SELECT USR_PROV,TOT_FEE_AMT FROM PSMTPFSH ORDER BY JRN_NO"));
		}
	}

	@Test
	void aFeeMode2LocationKeepsItsOwnFeesBeforeAFeeMode3One() throws Exception {
		try (PsmDb db = new PsmDb(LCDR + "('B1','1','20261210','M7','1','F1','2','S','S','Y',3.30,300)",
				TLFE + "('L71','20261210','M7','1','F1','2','N',NULL,'11',100,1.00),"
						+ "('L72','20261210','M7','1','F1','3','N',NULL,'31',200,0)")) {
			db.run("AfterBSPTrnLocalOfflineFee", "GWA.AC_DT=20261210");
			// The mode 2 order keeps its 1.00. The mode 3 order takes 200/300 of the whole 3.30,
			// which is 2.20, leaving 0.10 for 99.
			assertEquals("11|1.00;31|2.20;99|0.10", db.rows("SELECT USR_PROV,TOT_FEE_AMT FROM PSMTPFSH ORDER BY JRN_NO"));
		}
	}

	@Test
	void updatePsmttlfeGivesEveryMerchantsRefundsItsModes() throws Exception {
		try (PsmDb db = new PsmDb("INSERT INTO PSMTTLFE(ORD_NO,MERC_ID,AC_DT,TXN_ATTR) VALUES('V1','M1','20261210','2'),"
				+ "('V2','M2','20261210','2')", "INSERT INTO URMTMINF(MERC_ID,RFD_FEE_PRC_MOD) VALUES('M1','0'),('M2','2')",
				"INSERT INTO URMTMFEE(MERC_ID,MERC_FEE_MOD) VALUES('M1','2'),('M2','3')")) {
			GenLocalOfflineFeeBSPFile.updatePsmttlfe(new HiATLParam(), db.ctx("GWA.AC_DT=20261210"));
			// Each refund row gets RFD_FEE_PRC_MOD from URMTMINF and MERC_FEE_MOD from URMTMFEE
			// for its merchant.
			assertEquals("M1|0|2;M2|2|3", db.rows("SELECT MERC_ID,RFD_FEE_PRC_MOD,MERC_FEE_MOD FROM PSMTTLFE ORDER BY MERC_ID"));
		}
	}
}

/*
 * Checks remote payment fees. GenRemotePayFeeBSPBatFile sends an accounting day's fee-mode-1
 * clearing rows straight to profit sharing and bills modes 2 and 3 per merchant. BSPCrRemotePayFee
 * charges a bill. AfterBSPTransactRemotePayFee shares successful bills by user province and holds
 * back failed ones for the next day.
 */
package com.brinofen.psm.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinofen.message.HiETF;

import org.junit.jupiter.api.Test;

/** 远程支付手续费：出账单、扣费、按使用地分润 */
class RemotePayFeeTest {
	private static final String CLRL = "INSERT INTO RPMTCLRL(JRN_NO,MERC_ID,POST_DT,FEE_DT,MERC_FEE_MOD,REC_STS,TXN_ATTR,"
			+ "ORD_CAP_TYP,TX_MOD,FEE_TYP,USR_PROV,ORD_AMT,MCUR_AMT,CUR_CLR_FEE) VALUES";
	/**
	 * Settings in force all of 2026: M2 at 0.5 and M3 at 0.6, with fee accounts FA2 and FA3. M1
	 * has none.
	 */
	static final String FEES = "INSERT INTO URMTMFEE(MERC_ID,CAP_TYP,FEE_TYP,FEE_RAT,FEE_IN_AC,FEE_IAC_TYP,"
			+ "FEE_AC_CAP,EFF_DT,EXP_DT) VALUES('M2','1','F1',0.5,'FA2','100','1','20260101','20270101'),"
			+ "('M3','1','F1',0.6,'FA3','100','1','20260101','20270101')";
	private static final String RMDR = "INSERT INTO PSMTRMDR(BAT_NO,BAT_SEQ,CHG_FEE_DT,MERC_ID,ORD_CAP_TYP,ORD_TX_MOD,"
			+ "FEE_TYP,MERC_FEE_MOD,STATUS,TXN_STS,DO_FLG,TOT_FEE_AMT,MCUR_AMT) VALUES";
	private static final String TRFE = "INSERT INTO PSMTTRFE(JRN_NO,FEE_DT,MERC_ID,ORD_CAP_TYP,TX_MOD,FEE_TYP,"
			+ "MERC_FEE_MOD,TXN_ATTR,RFD_FEE_PRC_MOD,USR_PROV,ORD_AMT,MCUR_AMT,CUR_CLR_FEE) VALUES";
	private static final String MERCHANT = "INSERT INTO URMTMINF(MERC_ID,MERC_STSW,CLR_AC,CLR_AC_TYP) VALUES('M1','01','C1','100')";
	/**
	 * C1 is M1's clearing account, FA1 a fee account, and 42290001 receives charged fees.
	 */
	private static final String ACCOUNTS = "INSERT INTO ACMTACIN(AC_NO,AC_BAL) VALUES('C1',10.00),('FA1',10.00),('42290001',5.00)";
	/**
	 * Tests replace index 0 (BAT_NO), 1 (TOT_FEE_AMT) and 4 (MERC_ID) in copies made by charge.
	 */
	private static final String[] CHARGE = { "BAT_NO=B1", "TOT_FEE_AMT=1.50", "AC_DT=20261210", "ORD_CAP_TYP=1", "MERC_ID=M1" };
	private static final String BALANCES = "SELECT AC_NO,AC_BAL FROM ACMTACIN ORDER BY AC_NO";

	private static HiETF generate(PsmDb db, String acDt, String lastAcDt, String batNo) throws Exception {
		return db.run("GenRemotePayFeeBSPBatFile", "GWA.AC_DT=" + acDt, "GWA.LAST_AC_DT=" + lastAcDt, "BSP_INF.BAT_NO=" + batNo);
	}

	/**
	 * Returns a new array so tests can change entries without altering CHARGE.
	 */
	private static String[] charge(String... more) {
		String[] fields = java.util.Arrays.copyOf(CHARGE, CHARGE.length + more.length);
		System.arraycopy(more, 0, fields, CHARGE.length, more.length);
		return fields;
	}

	@Test
	void genRemotePayFeeBSPBatFileBillsTheDayByFeeMode() throws Exception {
		// R1 to R3 are one day in fee modes 1, 2 and 3. R4 is from the day before and must not be
		// picked up. D1 is an element of M2 held back earlier.
		try (PsmDb db = new PsmDb(CLRL + "('R1','M1','20261210','20261210','1','1','0','1','T','F1','11',100,100,1.00),"
				+ "('R2','M2','20261210','20261210','2','1','0','1','T','F1','11',200,200,2.00),"
				+ "('R3','M3','20261210','20261210','3','1','0','1','T','F1','11',300,300,0),"
				+ "('R4','M1','20261209','20261209','1','1','0','1','T','F1','11',100,100,1.00)",
				"INSERT INTO PSMTTRDF(JRN_NO,MERC_ID,FEE_DT,MERC_FEE_MOD,REC_STS,TXN_ATTR,ORD_CAP_TYP,TX_MOD,FEE_TYP,"
						+ "USR_PROV,MCUR_AMT,CUR_CLR_FEE) VALUES('D1','M2','20261208','2','1','0','1','T','F1','31',50,0.50)",
				FEES)) {
			assertEquals("PSM00000", generate(db, "20261210", "20261209", "B1").getChildValue("MSG_CD"));
			// Mode 1 goes straight to sharing with R1's fee and amount, split on the month's last
			// day.
			assertEquals("R1|M1|1.00|100|20261231", db.rows("SELECT JRN_NO,MERC_ID,TOT_FEE_AMT,MERC_CLR_AMT,SPLT_DT FROM PSMTPFSH"));
			// Mode 2 and 3 elements, including D1, move into PSMTTRFE under today's date, and
			// PSMTTRDF is emptied.
			assertEquals("D1|20261210;R2|20261210;R3|20261210", db.rows("SELECT JRN_NO,FEE_DT FROM PSMTTRFE ORDER BY JRN_NO"));
			assertEquals("", db.rows("SELECT * FROM PSMTTRDF"));
			// Mode 2 sums the fees: 2.00 + 0.50 = 2.50 on 200 + 50 = 250. Mode 3 applies the rate
			// as a percentage: 300 × 0.6 / 100 = 1.80.
			assertEquals("M2|2|2.50|250|FA2|100|1;M3|3|1.80|300|FA3|100|1",
					db.rows("SELECT MERC_ID,MERC_FEE_MOD,TOT_FEE_AMT,MCUR_AMT,FEE_IN_AC,FEE_AC_TYP,FEE_CAP_TYP FROM PSMTRMDR"
							+ " WHERE BAT_NO = 'B1' ORDER BY MERC_ID"));
		}
	}

	@Test
	void genRemotePayFeeBSPBatFileStopsWithoutFeeSettingsInForce() throws Exception {
		try (PsmDb db = new PsmDb(CLRL + "('R2','M2','20261210','20261210','2','1','0','1','T','F1','11',200,200,2.00)")) {
			// With no URMTMFEE setting the run ends in that code, and the runner's rollback leaves
			// no bill.
			assertEquals("URM20042", generate(db, "20261210", "20261209", "B1").getChildValue("MSG_CD"));
			assertEquals("", db.rows("SELECT * FROM PSMTRMDR"));
		}
	}

	@Test
	void aFailedDaysFeeElementsComeBackTheNextDay() throws Exception {
		try (PsmDb db = new PsmDb(CLRL + "('R2','M2','20261210','20261210','2','1','0','1','T','F1','11',200,200,2.00),"
				+ "('R5','M2','20261211','20261211','2','1','0','1','T','F1','11',300,300,3.00)", FEES)) {
			generate(db, "20261210", "20261209", "B1");
			db.sql("UPDATE PSMTRMDR SET STATUS = 'F', TXN_STS = 'F'");
			assertEquals("PSM00000", db.run("AfterBSPTransactRemotePayFee", "GWA.AC_DT=20261210").getChildValue("MSG_CD"));
			assertEquals("R2", db.rows("SELECT JRN_NO FROM PSMTTRDF"));
			// The held-back R2 joins R5, posted 20261211 and so not taken the first day, in one
			// bill of 2.00 + 3.00 = 5.00.
			generate(db, "20261211", "20261210", "B2");
			assertEquals("R2|20261211;R5|20261211", db.rows("SELECT JRN_NO,FEE_DT FROM PSMTTRFE ORDER BY JRN_NO"));
			assertEquals("M2|5.00", db.rows("SELECT MERC_ID,TOT_FEE_AMT FROM PSMTRMDR WHERE BAT_NO = 'B2'"));
		}
	}

	@Test
	void paymentsOfTxnAttr1AddToTheBillAndToTheirLocation() throws Exception {
		try (PsmDb db = new PsmDb(CLRL + "('R2','M2','20261210','20261210','2','1','0','1','T','F1','11',200,200,2.00),"
				+ "('R6','M2','20261210','20261210','2','1','1','1','T','F1','31',100,100,1.00)", FEES)) {
			generate(db, "20261210", "20261209", "B1");
			// R6 (TXN_ATTR 1) adds 100 and 1.00 to R2's 200 and 2.00, yet the bill counts one
			// order.
			assertEquals("M2|1|300|300|3.00", db.rows("SELECT MERC_ID,TOT_ORD_NUM,TOT_ORD_AMT,MCUR_AMT,TOT_FEE_AMT FROM PSMTRMDR"));
			db.sql("UPDATE PSMTRMDR SET STATUS = 'S', TXN_STS = 'S'");
			db.run("AfterBSPTransactRemotePayFee", "GWA.AC_DT=20261210");
			assertEquals("11|2.00|200|200;31|1.00|100|100",
					db.rows("SELECT USR_PROV,TOT_FEE_AMT,TOT_ORD_AMT,MERC_CLR_AMT FROM PSMTPFSH ORDER BY JRN_NO"));
		}
	}

	@Test
	void bspCrRemotePayFeeMovesTheFeeFromTheClearingAccount() throws Exception {
		try (PsmDb db = new PsmDb(MERCHANT, ACCOUNTS)) {
			assertEquals("PSM00000", db.run("BSPCrRemotePayFee", CHARGE).getChildValue("MSG_CD"));
			// Without a fee account, 1.50 leaves C1 (10.00 → 8.50) for 42290001 (5.00 → 6.50).
			assertEquals("42290001|6.50;C1|8.50;FA1|10.00", db.rows(BALANCES));
		}
	}

	@Test
	void theFeeAccountPaysOnlyWhenTheMerchantSaysSoAndNegativeFeesGoBack() throws Exception {
		try (PsmDb db = new PsmDb(MERCHANT, ACCOUNTS)) {
			String[] feeAccount = charge("FEE_IN_AC=FA1", "FEE_CAP_TYP=1", "FEE_AC_TYP=100");
			assertEquals("PSM00000", db.run("BSPCrRemotePayFee", feeAccount).getChildValue("MSG_CD"));
			// With MERC_STSW 01 the given fee account FA1 pays instead of C1.
			assertEquals("42290001|6.50;C1|10.00;FA1|8.50", db.rows(BALANCES));
			db.sql("UPDATE URMTMINF SET MERC_STSW = '00'");
			db.run("BSPCrRemotePayFee", feeAccount);
			// With MERC_STSW 00 the same call charges C1 and ignores FA1.
			assertEquals("42290001|8.00;C1|8.50;FA1|8.50", db.rows(BALANCES));
			feeAccount[1] = "TOT_FEE_AMT=-2.00";
			db.run("BSPCrRemotePayFee", feeAccount);
			// A −2.00 fee moves money back: 42290001 8.00 → 6.00, C1 8.50 → 10.50.
			assertEquals("42290001|6.00;C1|10.50;FA1|8.50", db.rows(BALANCES));
		}
	}

	@Test
	void aFailedPostingEndsWithItsCodeAndChangesNothing() throws Exception {
		try (PsmDb db = new PsmDb(MERCHANT, ACCOUNTS)) {
			String[] tooMuch = charge();
			tooMuch[1] = "TOT_FEE_AMT=20.00";
			assertEquals("ACM10002", db.run("BSPCrRemotePayFee", tooMuch).getChildValue("MSG_CD"));
			db.sql("DELETE FROM ACMTACIN WHERE AC_NO = '42290001'");
			// With 42290001 gone the call fails, and C1 keeps 10.00: nothing of a failed call
			// stays.
			assertEquals("ACM10001", db.run("BSPCrRemotePayFee", CHARGE).getChildValue("MSG_CD"));
			assertEquals("C1|10.00;FA1|10.00", db.rows(BALANCES));
		}
	}

	@Test
	void bspCrRemotePayFeeRefusesAMissingBatchOrAnUnknownMerchant() throws Exception {
		try (PsmDb db = new PsmDb(MERCHANT, ACCOUNTS)) {
			String[] noBatch = charge();
			noBatch[0] = "BAT_NO=";
			assertEquals("PSM00007", db.run("BSPCrRemotePayFee", noBatch).getChildValue("MSG_CD"));
			String[] unknown = charge();
			unknown[4] = "MERC_ID=M9";
			HiETF body = db.run("BSPCrRemotePayFee", unknown);
			assertEquals("PSM00006", body.getChildValue("MSG_CD"));
			// The component answers PSM00006 and leaves the merchant lookup's code in
			// INP_DAT.MSG_CD.
			assertEquals("URM20085", body.getChildNode("INP_DAT").getChildValue("MSG_CD"));
			assertEquals("42290001|5.00;C1|10.00;FA1|10.00", db.rows(BALANCES));
		}
	}

	@Test
	void afterBSPTransactRemotePayFeeSplitsChargedFeesByUserLocation() throws Exception {
		// Bill 1 (M3, mode 3, 1.00 on 300) succeeded and bill 2 (M2) failed. T1 and T2 are M3's
		// elements, and T3 is M2's.
		try (PsmDb db = new PsmDb(RMDR + "('B1','1','20261210','M3','1','T','F1','3','S','S','Y',1.00,300),"
				+ "('B1','2','20261210','M2','1','T','F1','2','F','F','Y',2.00,200)",
				TRFE + "('T1','20261210','M3','1','T','F1','3','0',NULL,'11',100,100,0),"
						+ "('T2','20261210','M3','1','T','F1','3','0',NULL,'31',200,200,0),"
						+ "('T3','20261210','M2','1','T','F1','2','0',NULL,'11',200,200,2.00)")) {
			assertEquals("PSM00000", db.run("AfterBSPTransactRemotePayFee", "GWA.AC_DT=20261210").getChildValue("MSG_CD"));
			// M3's 1.00 is shared by MCUR_AMT and cut to cents: 100/300 gives 0.33 and 200/300
			// gives 0.66. The 0.01 left goes to a province-99 row with no merchant.
			assertEquals("99202612101|M3|11|0.33|0.33|100;99202612102|M3|31|0.66|0.66|200;99202612103|null|99|0.01|0|0",
					db.rows("SELECT JRN_NO,MERC_ID,USR_PROV,TOT_FEE_AMT,USR_SPLT_AMT,MERC_CLR_AMT FROM PSMTPFSH ORDER BY JRN_NO"));
			// T3 belongs to the failed bill and is held back for the next day.
			assertEquals("T3", db.rows("SELECT JRN_NO FROM PSMTTRDF"));
		}
	}

	@Test
	void feeMode2SplitsEachLocationsOwnFeesWithRefunds() throws Exception {
		try (PsmDb db = new PsmDb(RMDR + "('B1','1','20261210','M2','1','T','F1','2','S','S','Y',2.60,240)",
				TRFE + "('T1','20261210','M2','1','T','F1','2','0',NULL,'11',200,200,2.00),"
						+ "('T2','20261210','M2','1','T','F1','2','0',NULL,'31',100,100,1.00),"
						+ "('T3','20261210','M2','1','T','F1','2','2','0','31',50,50,0.50),"
						+ "('T4','20261210','M2','1','T','F1','2','3','1','31',10,10,0.10)")) {
			db.run("AfterBSPTransactRemotePayFee", "GWA.AC_DT=20261210");
			// Province 31 nets T2's 1.00 − 0.50 + 0.10 = 0.60 and 100 − 50 − 10 = 40 cleared.
			// Adding province 11's 2.00 and 200 gives the bill's 2.60 and 240.
			assertEquals("11|2.00|200|1|1;31|0.60|40|0|3",
					db.rows("SELECT USR_PROV,TOT_FEE_AMT,MERC_CLR_AMT,TOT_ORD_NUM,TOT_TX_NUM FROM PSMTPFSH ORDER BY JRN_NO"));
		}
	}

	@Test
	void aLocationWithNoFeeDoesNotStopTheLocationsAfterIt() throws Exception {
		try (PsmDb db = new PsmDb(RMDR + "('B1','1','20261210','M6','1','T','F1','2','S','S','Y',0.50,49.50)",
				TRFE + "('T1','20261210','M6','1','T','F1','2','0',NULL,'11',100,99,1.00),"
						+ "('T2','20261210','M6','1','T','F1','2','2','0','11',100,99,1.00),"
						+ "('T3','20261210','M6','1','T','F1','2','0',NULL,'12',50.00,49.50,0.50)")) {
			db.run("AfterBSPTransactRemotePayFee", "GWA.AC_DT=20261210");
			// In province 11 the payment T1 and refund T2 net to no fee, so no row is written, yet
			// province 12 still gets its row.
			assertEquals("12|0.50|50.00|49.50", db.rows("SELECT USR_PROV,TOT_FEE_AMT,TOT_ORD_AMT,MERC_CLR_AMT FROM PSMTPFSH"));
		}
	}

	@Test
	void aFeeMode2LocationKeepsItsOwnFeesBeforeAFeeMode3One() throws Exception {
		try (PsmDb db = new PsmDb(RMDR + "('B1','1','20261210','M7','1','T','F1','2','S','S','Y',3.30,300)",
				TRFE + "('T1','20261210','M7','1','T','F1','2','0',NULL,'11',100,100,1.00),"
						+ "('T2','20261210','M7','1','T','F1','3','0',NULL,'31',200,200,0)")) {
			db.run("AfterBSPTransactRemotePayFee", "GWA.AC_DT=20261210");
			// Mode-2 T1 keeps its 1.00. Mode-3 T2 gets 3.30 × 200 / 300 = 2.20. The 3.30 − 1.00 −
			// 2.20 = 0.10 left goes to province 99.
			assertEquals("11|1.00;31|2.20;99|0.10", db.rows("SELECT USR_PROV,TOT_FEE_AMT FROM PSMTPFSH ORDER BY JRN_NO"));
		}
	}
}

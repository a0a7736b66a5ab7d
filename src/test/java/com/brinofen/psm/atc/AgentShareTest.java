/*
 * Drives the agent fee-share transactions against a seeded PsmDb and checks the rows and balances
 * they leave. Each test seeds tables with SQL, calls run with a transaction name and key=value
 * inputs, and compares MSG_CD and rows. rows() joins columns with | and rows with ;, and returns
 * empty text when there are none.
 */
package com.brinofen.psm.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** 代理商分润：汇总、入账、失败重做 */
class AgentShareTest {
	/**
	 * M1 links to agent A1 in mode 1 and M2 to A2 in mode 2, both in force through 2026.
	 */
	private static final String AGENTS = "INSERT INTO PSMTAGNT(MERC_ID,MERC_NM,AGT_MERC_ID,AGT_USR_NO,AGT_AC_NO,AGT_FEE_MOD,"
			+ "EFF_DT,EXP_DT) VALUES('M1','Shop1','A1','U1','AC1','1','20260101','20261231'),"
			+ "('M2','Shop2','A2','U2','AC2','2','20260101','20261231')";
	private static final String AGTS = "SELECT MERC_ID,AGT_MERC_ID,AGENT_FEE_AMT,PFSH_DT,BAT_NO FROM PSMTAGTS ORDER BY PFSH_DT,MERC_ID";
	/**
	 * Paying a share moves money from 42290001 into AC1, which URMTMINF names as A1's CLR_AC.
	 */
	private static final String ACCOUNTS = "INSERT INTO ACMTACIN(AC_NO,AC_BAL) VALUES('42290001',10.00),('AC1',0)";
	private static final String AGENT = "INSERT INTO URMTMINF(MERC_ID,MERC_STSW,CLR_AC,CLR_AC_TYP) VALUES('A1','00','AC1','100')";
	private static final String BALANCES = "SELECT AC_NO,AC_BAL FROM ACMTACIN ORDER BY AC_NO";

	@Test
	void agentTrnFeeProfitSharingSumsTheDaysAgentSharesByPayOutMode() throws Exception {
		// M1's P1 and P2 add up to 1.50 for A1, and M2's P3 gives 2.00 for A2. P4 has no agent,
		// and a failed 0.70 share from the day before waits in PSMTAGTF.
		try (PsmDb db = new PsmDb(AGENTS, "INSERT INTO PSMTPFSH(JRN_NO,FEE_DT,MERC_ID,AGENT_MERC_ID,ORD_CAP_TYP,AGT_SPLIT_AMT)"
				+ " VALUES('P1','20261210','M1','A1','1',1.00),('P2','20261210','M1','A1','1',0.50),"
				+ "('P3','20261210','M2','A2','1',2.00),('P4','20261210','M3',NULL,'1',0)",
				"INSERT INTO PSMTAGTF(PFSH_DT,MERC_ID,AGT_MERC_ID,AGENT_FEE_AMT,BAT_NO,BAT_SEQ,STATUS,TXN_STS) VALUES"
						+ "('20261209','M1','A1',0.70,'B0','1','U','U')")) {
			assertEquals("PSM00000", db.run("AgentTrnFeeProfitSharing", "GWA.AC_DT=20261210", "BSP_INF.BAT_NO=B1")
					.getChildValue("MSG_CD"));
			// The mode 1 share and the retried 0.70 both land in PSMTAGTS under batch B1, with the
			// retry keeping its own date. The mode 2 share goes to PSMTAGTM with the agent's user,
			// account and name copied from PSMTAGNT.
			assertEquals("M1|A1|0.70|20261209|B1;M1|A1|1.50|20261210|B1", db.rows(AGTS));
			assertEquals("M2|A2|2.00|U2|AC2|Shop2", db.rows("SELECT MERC_ID,AGT_MERC_ID,AGENT_FEE_AMT,AGT_USR_NO,AGT_AC_NO,MERC_NM FROM PSMTAGTM"));
			assertEquals("", db.rows("SELECT * FROM PSMTAGTF"));
		}
	}

	@Test
	void onTheMonthsLastDayTheMonthlySharesArePaidOut() throws Exception {
		try (PsmDb db = new PsmDb("INSERT INTO PSMTAGTM(PFSH_DT,MERC_ID,AGT_MERC_ID,AGENT_FEE_AMT,BAT_NO,BAT_SEQ) VALUES"
				+ "('20261215','M2','A2',2.00,'B0','1')")) {
			// On 20261231 the held monthly share moves to PSMTAGTS under the new batch B9 and
			// keeps its date, 20261215.
			db.run("AgentTrnFeeProfitSharing", "GWA.AC_DT=20261231", "BSP_INF.BAT_NO=B9");
			assertEquals("M2|A2|2.00|20261215|B9", db.rows(AGTS));
			assertEquals("", db.rows("SELECT * FROM PSMTAGTM"));
		}
	}

	@Test
	void bspDepositAgntFeeSharePaysTheAgent() throws Exception {
		try (PsmDb db = new PsmDb(AGENT, ACCOUNTS)) {
			assertEquals("PSM00000", db.run("BSPDepositAgntFeeShare", "AGT_MERC_ID=A1", "MERC_ID=M1", "AGENT_FEE_AMT=3.00")
					.getChildValue("MSG_CD"));
			// 10.00 minus 3.00 leaves 7.00 in 42290001, and AC1 goes from 0 to 3.00.
			assertEquals("42290001|7.00;AC1|3.00", db.rows(BALANCES));
		}
	}

	@Test
	void aNegativeAgentShareGoesBackAndBadInputChangesNothing() throws Exception {
		try (PsmDb db = new PsmDb(AGENT, ACCOUNTS, "UPDATE ACMTACIN SET AC_BAL = 5.00 WHERE AC_NO = 'AC1'")) {
			db.run("BSPDepositAgntFeeShare", "AGT_MERC_ID=A1", "MERC_ID=M1", "AGENT_FEE_AMT=-1.00");
			// The -1.00 share runs the other way: AC1 drops from 5.00 to 4.00 and 42290001 rises
			// from 10.00 to 11.00.
			assertEquals("42290001|11.00;AC1|4.00", db.rows(BALANCES));
			// A missing AGT_MERC_ID gives PSM00007 and the unknown agent A9 gives PSM00006;
			// neither moves any balance.
			assertEquals("PSM00007", db.run("BSPDepositAgntFeeShare", "MERC_ID=M1", "AGENT_FEE_AMT=3.00").getChildValue("MSG_CD"));
			assertEquals("PSM00006", db.run("BSPDepositAgntFeeShare", "AGT_MERC_ID=A9", "MERC_ID=M1", "AGENT_FEE_AMT=3.00")
					.getChildValue("MSG_CD"));
			assertEquals("42290001|11.00;AC1|4.00", db.rows(BALANCES));
		}
	}

	@Test
	void afterBSPDepositAgntFeeShareKeepsTheBatchsUnpaidShares() throws Exception {
		try (PsmDb db = new PsmDb("INSERT INTO PSMTAGTS(PFSH_DT,MERC_ID,AGT_MERC_ID,AGENT_FEE_AMT,BAT_NO,BAT_SEQ,STATUS,DO_FLG,"
				+ "TXN_STS,MSG_CD) VALUES('20261210','M1','A1',1.00,'B1','1','S','Y','S','ACM00000'),"
				+ "('20261210','M2','A2',2.00,'B1','2','F','N','F','ACM10002'),"
				+ "('20261210','M3','A3',3.00,'B0','1','F','N','F','ACM10002')")) {
			assertEquals("PSM00000", db.run("AfterBSPDepositAgntFeeShare", "GWA.AC_DT=20261210", "BSP_INF.BAT_NO=B1")
					.getChildValue("MSG_CD"));
			// Only B1's failed M2 row is re-queued, reset to U, Y, U with a blank MSG_CD; B1's
			// paid M1 row and B0's failed M3 row are not.
			assertEquals("M2|2.00|U|Y|U| ", db.rows("SELECT MERC_ID,AGENT_FEE_AMT,STATUS,DO_FLG,TXN_STS,MSG_CD FROM PSMTAGTF"));
			assertEquals("PSM00001", db.run("AfterBSPDepositAgntFeeShare", "GWA.AC_DT=20261210", "BSP_INF.BAT_NO=")
					.getChildValue("MSG_CD"));
		}
	}
}

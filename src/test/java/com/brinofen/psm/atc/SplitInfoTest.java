/*
 * Checks two updates of the day's PSMTPFSH rows. UpdateSpltInfo fills a blank user location from
 * the CMMTMBSG segment of the mobile number. UpdateSpltInfoAgn takes an agent's percentage of the
 * total fee before splitting the rest.
 */
package com.brinofen.psm.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** 分润明细的用户归属地与代理商分润 */
class SplitInfoTest {
	private static final String PFSH = "INSERT INTO PSMTPFSH(JRN_NO,FEE_DT,MERC_ID,MERC_TYP,USR_PROV,MBL_NO,TOT_FEE_AMT,"
			+ "USR_SPLT_AMT,MERC_SPLT_AMT) VALUES";
	/**
	 * 1391234 matches the first seven digits of 13912345678.
	 */
	private static final String SEGMENT = "INSERT INTO CMMTMBSG(MBL_SEG,PROV_CD,CITY_CD,CITY_NM) VALUES('1391234','32','320100','NJ')";
	/**
	 * Rates are percentages with validity dates. A3's period ended before the rows' fee date.
	 */
	private static final String AGENTS = "INSERT INTO PSMTAGNT(MERC_ID,AGT_MERC_ID,AGT_FEE_RATE,EFF_DT,EXP_DT) VALUES"
			+ "('M1','A1',33.3333,'20260101','20261231'),('M2','A2',20,'20260101','20261231'),('M3','A3',50,'20250101','20251231')";
	private static final String LOCATIONS = "SELECT JRN_NO,USR_PROV,USR_CITY,USR_CITY_NM,USR_SPLT_AMT,MERC_SPLT_AMT FROM PSMTPFSH ORDER BY JRN_NO";
	private static final String AGENT_SPLITS = "SELECT JRN_NO,AGENT_MERC_ID,AGT_SPLIT_AMT,USR_SPLT_AMT,MERC_SPLT_AMT FROM PSMTPFSH ORDER BY JRN_NO";

	@Test
	void updateSpltInfoLocatesUsersByTheirMobileNumber() throws Exception {
		try (PsmDb db = new PsmDb(SEGMENT, PFSH + "('P1','20261210','M1','1',' ','13912345678',1.00,0.70,0.30),"
				+ "('P4','20261210','M1','1','11','13912345678',1.00,0.70,0.30)")) {
			assertEquals("PSM00000", db.run("UpdateSpltInfo", "GWA.AC_DT=20261210").getChildValue("MSG_CD"));
			// P1's blank province is filled from the segment. P4 already has 11 and is left alone.
			assertEquals("P1|32|320100|NJ|0.70|0.30;P4|11|null|null|0.70|0.30", db.rows(LOCATIONS));
		}
	}

	@Test
	void withoutAMobileNumberOrItsSegmentTheUserShareGoesToTheMerchant() throws Exception {
		try (PsmDb db = new PsmDb(SEGMENT, PFSH + "('P2','20261210','M1','1',' ',NULL,1.00,0.70,0.30),"
				+ "('P3','20261210','M1','1',' ','13000000000',1.00,0.70,0.30)")) {
			db.run("UpdateSpltInfo", "GWA.AC_DT=20261210");
			// P2 has no number and P3's number has no segment. Locations stay blank, and the
			// user's 0.70 moves to the merchant: 0.30 + 0.70 = 1.00.
			assertEquals("P2| | | |0|1.00;P3| | | |0|1.00", db.rows(LOCATIONS));
		}
	}

	@Test
	void updateSpltInfoAgnGivesTheAgentItsShareAndSplitsTheRest() throws Exception {
		try (PsmDb db = new PsmDb(AGENTS, PFSH + "('P1','20261210','M1','2','11',NULL,10.00,7.00,3.00),"
				+ "('P3','20261210','M3','2','11',NULL,10.00,7.00,3.00)")) {
			assertEquals("PSM00000", db.run("UpdateSpltInfoAgn", "GWA.AC_DT=20261210").getChildValue("MSG_CD"));
			// A1 takes 3.30 of 10.00, and the remaining 6.70 is split 7:3 as 4.69 and 2.01. M3's
			// expired agent leaves P3 unchanged with no agent.
			assertEquals("P1|A1|3.30|4.69|2.01;P3|null|0|7.00|3.00", db.rows(AGENT_SPLITS));
		}
	}

	@Test
	void merchantType1LeavesTheRestToTheUser() throws Exception {
		try (PsmDb db = new PsmDb(AGENTS, PFSH + "('P2','20261210','M2','1','11',NULL,10.00,10.00,0)")) {
			db.run("UpdateSpltInfoAgn", "GWA.AC_DT=20261210");
			// A2 takes 20% of 10.00 = 2.00. For type 1 the remaining 8.00 all goes to the user.
			assertEquals("P2|A2|2.00|8.00|0", db.rows(AGENT_SPLITS));
		}
	}
}

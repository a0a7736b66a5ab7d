/*
 * Checks two monthly summaries: GenTotFeeInv adding a day's split fees to each merchant's invoice
 * row, and CardInv totalling a month's card payments into MKMTMSUM.
 */
package com.brinofen.psm.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** 发票汇总：商户手续费发票与预付卡发票 */
class InvoiceTest {

	@Test
	void genTotFeeInvAddsTheDaysFeesToTheMonthsInvoices() throws Exception {
		// P3 is a 99 remainder row and P5 is from the day before, so only P1, P2 and P4 count.
		try (PsmDb db = new PsmDb("INSERT INTO PSMTPFSH(JRN_NO,FEE_DT,MERC_ID,USR_PROV,TOT_FEE_AMT,TOT_ORD_AMT,MERC_CLR_AMT,"
				+ "TOT_TX_NUM,TOT_ORD_NUM) VALUES('P1','20261210','M1','11',1.00,100,99,1,1),"
				+ "('P2','20261210','M1','31',2.00,200,198,1,1),('P3','20261210','M1','99',5.00,0,0,0,0),"
				+ "('P4','20261210','M2','11',1.50,150,148.50,1,1),('P5','20261209','M2','11',9.00,900,891,1,1)",
				"INSERT INTO PSMTINVO(INV_YYYYMM,MERC_ID,TOT_FEE_AMT,TOT_ORD_AMT,MERC_CLR_AMT,TOT_TX_NUM,TOT_ORD_NUM)"
						+ " VALUES('202612','M2',10.00,1000,990,10,10)")) {
			assertEquals("PSM00000", db.run("GenTotFeeInv", "GWA.AC_DT=20261210").getChildValue("MSG_CD"));
			assertEquals("P1;P2;P4", db.rows("SELECT JRN_NO FROM PSMTFEDT ORDER BY JRN_NO"));
			// M1 gets a new row of 1.00 plus 2.00. M2's existing 10.00, 1000 and 990 grow by P4's
			// amounts to 11.50, 1150 and 1138.50.
			assertEquals("202612|M1|3.00|300|297|2|2;202612|M2|11.50|1150|1138.50|11|11", db.rows("SELECT INV_YYYYMM,MERC_ID,"
					+ "TOT_FEE_AMT,TOT_ORD_AMT,MERC_CLR_AMT,TOT_TX_NUM,TOT_ORD_NUM FROM PSMTINVO ORDER BY MERC_ID"));
		}
	}

	@Test
	void cardInvSumsTheMonthsPrepaidCardPayments() throws Exception {
		try (PsmDb db = new PsmDb("INSERT INTO RPMTCLRL(JRN_NO,MERC_ID,MERC_PROV,MERC_CITY,ORD_CAP_TYP,POST_DT,ORD_TYP,"
				+ "TXN_ATTR,CUR_CLR_CASH,CUR_CLR_PPD) VALUES('R1','M1','11','1101','2','20261201','01','0',10.00,5.00),"
				+ "('R2','M1','11','1101','2','20261210','01','2',3.00,0),('R3','M1','11','1101','2','20261205','03','0',50,0),"
				+ "('R4','M1','11','1101','1','20261205','01','0',50,0),('R5','M1','11','1101','2','20261130','01','0',7,0)",
				"INSERT INTO CMMTPCOP(PROV_CD,PROV_NM) VALUES('99','Card')")) {
			// R3 (ORD_TYP 03), R4 (ORD_CAP_TYP 1) and R5 (posted in November) drop out, leaving R1
			// and R2 for a count of 2 over the period 20261201 to 20261210.
			assertEquals("PSM00000", db.run("CardInv", "GWA.AC_DT=20261210").getChildValue("MSG_CD"));
			assertEquals("M1|11|1101|12.0|20261201|20261210|Card|2", db.rows("SELECT MERC_ID,MERC_PROV,MERC_CITY,CUR_AC_BAL,"
					+ "PERD_BEG_DT,PERD_END_DT,CAP_NM,TXN_TOT_CNT FROM MKMTMSUM"));
		}
	}
}

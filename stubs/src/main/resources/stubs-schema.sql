-- Tables that only the stand-ins under stubs/ use: the mobile number
-- segments of CMM's GetMobilNoSegment and the bonuses of MKM's GetPerdBon.

CREATE TABLE IF NOT EXISTS CMMTMBSG (
    MBL_SEG VARCHAR2(32),
    PROV_CD VARCHAR2(32),
    CITY_CD VARCHAR2(32),
    CITY_NM VARCHAR2(64)
);

CREATE TABLE IF NOT EXISTS MKMTPBON (
    MERC_ID VARCHAR2(32),
    BON_DT  VARCHAR2(8),
    BON_AMT NUMBER(15,2) DEFAULT 0 NOT NULL,
    STL_FLG VARCHAR2(32)
);

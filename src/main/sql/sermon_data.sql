-- sermon_data.db (assets/sermon_data.db, opened by DBmanagerData): the catalogue. Built by
-- build-dbs.sh.
--
-- How the two databases relate: this file is what the server publishes. When VersionInfo.jsp's
-- DB_VERSION is above t_info 'DB_VER', MainMenu downloads sermon_data.zip and the whole file is
-- replaced (Common.unzipDBFile; MainMenu hands it the "GROWING_VERSION/TEXT_VERSION = 2" updates
-- that AcademyDBComm.get_Preaching_Update read from the old file). sermon.db keeps the device's
-- download state (t_download_*, T_LANG) and the item numbers; the lists join the two by
-- (lang_id, item number). See sermon.sql.
--
-- A newer catalogue is this file's CREATE statements plus its own rows: everything above
-- "-- rows" is the schema, everything below it the rows shipped with the app.
--
-- Per item: *_yn = '1' says the server has that file; *_version (0 none, 1 current, above 1 an
-- update of a file the device may already have). The app itself sets GROWING_VERSION,
-- text_version, mp3_version_cd, Audio_version_cd, script_version_cd to 1 after a download.
-- File names are built from T_LANG_INFO.SHORT_FILE_NM and the item number, not stored.
-- Flags (*_yn, DEL_YN) are CHAR(1) (TEXT affinity): the code compares them with both '0' and 0.
-- Numbers, levels and versions are INTEGER. Table names checked by Init (exact case):
-- T_MOSE_INFO, T_ACADEMY_GROUP_CODE.

CREATE TABLE t_info (kind TEXT PRIMARY KEY, version_cd INTEGER);

CREATE TABLE T_LANG_INFO (lang_id INTEGER PRIMARY KEY, LANG_KOR TEXT, LANG_ENG TEXT, LANG_ETC TEXT,
    SORT_SEQ INTEGER, SHORT_FILE_NM TEXT, SCRIPT_VERSION INTEGER DEFAULT 0,
    MOSE_SCRIPT_VERSION INTEGER DEFAULT 0, TRUTH_VERSION INTEGER DEFAULT 0);

-- LANGUAGE_GB is 'KOR', 'ENG', 'SPA' or 'POR'; ENC_YN 'N' unread, 'Y' read; DEL_YN 'N'/'Y'
CREATE TABLE T_NOTICE (NOTICE_NO INTEGER PRIMARY KEY, TITLE TEXT, CONTENTS TEXT, TIME_STAMP TEXT,
    ENC_YN CHAR(1) DEFAULT 'N', LANGUAGE_GB TEXT, DEL_YN CHAR(1) DEFAULT 'N');

-- GROUP_CD 'G_G1' growing group, 'G_G2' growing topic, 'G_G3' truth topic; GROUP_NO is the code
-- that T_GROWING_INFO.GROUP_CD / TOPIC_CD and T_TRUTH_INFO.TOPIC_CD hold
CREATE TABLE T_ACADEMY_GROUP_CODE (GROUP_CD TEXT, GROUP_NO INTEGER, GROUP_NM TEXT, lang_id INTEGER,
    DEL_YN CHAR(1) DEFAULT '0');

CREATE TABLE t_sermon_info (sermon_no INTEGER, lang_id INTEGER, sermon_title TEXT,
    script_yn CHAR(1) DEFAULT '0', mp3_yn CHAR(1) DEFAULT '0', mp3_version_cd INTEGER DEFAULT 0,
    PRIMARY KEY (lang_id, sermon_no));
CREATE TABLE T_MOSE_INFO (mose_no INTEGER, lang_id INTEGER, mose_title TEXT,
    script_yn CHAR(1) DEFAULT '0', mp3_yn CHAR(1) DEFAULT '0', mp3_version_cd INTEGER DEFAULT 0,
    PRIMARY KEY (lang_id, mose_no));
CREATE TABLE T_TRUTH_INFO (TRUTH_NO INTEGER, lang_id INTEGER, TRUTH_title TEXT, TOPIC_CD INTEGER,
    TOPIC_SORT INTEGER, script_yn CHAR(1) DEFAULT '0', mp3_yn CHAR(1) DEFAULT '0',
    mp3_version_cd INTEGER DEFAULT 0, mov_yn CHAR(1) DEFAULT '0', mov_version_cd INTEGER DEFAULT 0,
    DEL_YN CHAR(1) DEFAULT '0', PRIMARY KEY (lang_id, TRUTH_NO));
-- GROWING_VERSION is the pdf's version, text_version the html's, mp3_version_cd the video's,
-- Audio_version_cd the mp3's
CREATE TABLE T_GROWING_INFO (GROWING_NO INTEGER, lang_id INTEGER, GROWING_title TEXT,
    GROUP_CD INTEGER, TOPIC_CD INTEGER, GROUP_SORT INTEGER, TOPIC_SORT INTEGER,
    difficulty_level INTEGER, script_yn CHAR(1) DEFAULT '0', GROWING_VERSION INTEGER DEFAULT 0,
    text_yn CHAR(1) DEFAULT '0', text_version INTEGER DEFAULT 0, mp3_yn CHAR(1) DEFAULT '0',
    mp3_version_cd INTEGER DEFAULT 0, Audio_yn CHAR(1) DEFAULT '0',
    Audio_version_cd INTEGER DEFAULT 0, DEL_YN CHAR(1) DEFAULT '0', mod_date TEXT,
    PRIMARY KEY (lang_id, GROWING_NO));
-- script_version_cd is the pdf's version; the other columns as in T_GROWING_INFO
CREATE TABLE T_SUPPLE_DATA_INFO (SUPPLE_NO INTEGER, lang_id INTEGER, SUPPLE_TITLE TEXT,
    supple_sort INTEGER, script_yn CHAR(1) DEFAULT '0', script_version_cd INTEGER DEFAULT 0,
    text_yn CHAR(1) DEFAULT '0', text_version INTEGER DEFAULT 0, mp3_yn CHAR(1) DEFAULT '0',
    mp3_version_cd INTEGER DEFAULT 0, Audio_yn CHAR(1) DEFAULT '0',
    Audio_version_cd INTEGER DEFAULT 0, DEL_YN CHAR(1) DEFAULT '0', mod_date TEXT,
    PRIMARY KEY (lang_id, SUPPLE_NO));
-- used only by PreachingMain / AllPreachingDownload / PreachingFileDownload, which no screen opens
CREATE TABLE T_PREACH_INFO (PREACH_NO INTEGER, lang_id INTEGER, PREACH_title TEXT,
    GROUP_SORT INTEGER, TOPIC_SORT INTEGER, script_yn CHAR(1) DEFAULT '0',
    PREACH_VERSION INTEGER DEFAULT 0, text_yn CHAR(1) DEFAULT '0', text_version INTEGER DEFAULT 0,
    mp3_yn CHAR(1) DEFAULT '0', mp3_version_cd INTEGER DEFAULT 0, mod_date TEXT,
    PRIMARY KEY (lang_id, PREACH_NO));

-- rows

INSERT INTO t_info (kind, version_cd) VALUES ('DB_VER', 1);

-- the languages offered; no scripts published yet (versions 0: the lists show "preparing")
INSERT INTO T_LANG_INFO (lang_id, LANG_KOR, LANG_ENG, LANG_ETC, SORT_SEQ, SHORT_FILE_NM) VALUES
    (1, '한국어', 'Korean', '한국어', 1, 'kor'),
    (2, '영어', 'English', 'English', 2, 'eng'),
    (3, '스페인어', 'Spanish', 'Español', 3, 'spa'),
    (11, '포르투갈어', 'Portuguese', 'Português', 4, 'por'),
    (12, '프랑스어', 'French', 'Français', 5, 'fre'),
    (18, '베트남어', 'Vietnamese', 'Tiếng Việt', 6, 'vie');

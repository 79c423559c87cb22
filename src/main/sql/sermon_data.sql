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
-- Everything above "-- rows" is the schema, everything below it the catalogue shipped with the
-- app; a newer catalogue is this file with rows added or changed.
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

-- the catalogue of this release: Korean (lang_id 1, 'kor') and English (lang_id 2, 'eng') carry
-- content; item numbers stay within those that sermon.db ships (src/main/sql/sermon.sql), growing
-- difficulty levels as there ((no - 1) / 10 + 1). stubs/sample/sample_rows.sql builds the stand-in
-- server's newer catalogue on these rows.

INSERT INTO t_info (kind, version_cd) VALUES ('DB_VER', 1);

INSERT INTO T_LANG_INFO (lang_id, LANG_KOR, LANG_ENG, LANG_ETC, SORT_SEQ, SHORT_FILE_NM,
    SCRIPT_VERSION, MOSE_SCRIPT_VERSION, TRUTH_VERSION) VALUES
    (1, '한국어', 'Korean', '한국어', 1, 'kor', 1, 1, 1),
    (2, '영어', 'English', 'English', 2, 'eng', 1, 1, 1),
    (3, '스페인어', 'Spanish', 'Español', 3, 'spa', 0, 0, 0),
    (11, '포르투갈어', 'Portuguese', 'Português', 4, 'por', 0, 0, 0),
    (12, '프랑스어', 'French', 'Français', 5, 'fre', 0, 0, 0),
    (18, '베트남어', 'Vietnamese', 'Tiếng Việt', 6, 'vie', 0, 0, 0);

INSERT INTO t_sermon_info (sermon_no, lang_id, sermon_title, script_yn, mp3_yn, mp3_version_cd) VALUES
    (1, 1, '설교 1: 시작', '1', '1', 1), (2, 1, '설교 2: 믿음', '1', '1', 1), (3, 1, '설교 3: 소망', '1', '1', 1),
    (1, 2, 'Sermon 1: The Beginning', '1', '1', 1), (2, 2, 'Sermon 2: Faith', '1', '1', 1),
    (3, 2, 'Sermon 3: Hope', '1', '1', 1);

INSERT INTO T_MOSE_INFO (mose_no, lang_id, mose_title, script_yn, mp3_yn, mp3_version_cd) VALUES
    (1, 1, '모세 1과: 창세기', '1', '1', 1), (2, 1, '모세 2과: 출애굽기', '1', '1', 1),
    (1, 2, 'Moses Lesson 1: Genesis', '1', '1', 1), (2, 2, 'Moses Lesson 2: Exodus', '1', '1', 1);

-- truth topics (G_G3) 1 and 2; truths 1 and 3 also have a video
INSERT INTO T_ACADEMY_GROUP_CODE (GROUP_CD, GROUP_NO, GROUP_NM, lang_id) VALUES
    ('G_G3', 1, '진리 주제 1', 1), ('G_G3', 2, '진리 주제 2', 1),
    ('G_G3', 1, 'Truth Topic 1', 2), ('G_G3', 2, 'Truth Topic 2', 2),
    ('G_G1', 1, '성장 그룹 1', 1), ('G_G1', 2, '성장 그룹 2', 1),
    ('G_G1', 1, 'Growing Group 1', 2), ('G_G1', 2, 'Growing Group 2', 2),
    ('G_G2', 1, '성장 주제 1', 1), ('G_G2', 2, '성장 주제 2', 1),
    ('G_G2', 1, 'Growing Topic 1', 2), ('G_G2', 2, 'Growing Topic 2', 2);

INSERT INTO T_TRUTH_INFO (TRUTH_NO, lang_id, TRUTH_title, TOPIC_CD, TOPIC_SORT, script_yn, mp3_yn,
    mp3_version_cd, mov_yn, mov_version_cd) VALUES
    (1, 1, '진리 1: 안식일', 1, 1, '1', '1', 1, '1', 1), (2, 1, '진리 2: 유월절', 1, 2, '1', '1', 1, '0', 0),
    (3, 1, '진리 3: 침례', 2, 3, '1', '1', 1, '1', 1),
    (1, 2, 'Truth 1: The Sabbath', 1, 1, '1', '1', 1, '1', 1), (2, 2, 'Truth 2: The Passover', 1, 2, '1', '1', 1, '0', 0),
    (3, 2, 'Truth 3: Baptism', 2, 3, '1', '1', 1, '1', 1);

-- growing (preaching) items: 1 and 2 level 1, 11 level 2; pdf, html, video and audio each
INSERT INTO T_GROWING_INFO (GROWING_NO, lang_id, GROWING_title, GROUP_CD, TOPIC_CD, GROUP_SORT,
    TOPIC_SORT, difficulty_level, script_yn, GROWING_VERSION, text_yn, text_version, mp3_yn,
    mp3_version_cd, Audio_yn, Audio_version_cd, mod_date) VALUES
    (1, 1, '성장 1: 기도', 1, 1, 1, 1, 1, '1', 1, '1', 1, '1', 1, '1', 1, '2025-10-01 00:00:00'),
    (2, 1, '성장 2: 말씀', 1, 2, 2, 3, 1, '1', 1, '1', 1, '1', 1, '1', 1, '2025-10-01 00:00:00'),
    (11, 1, '성장 11: 전도', 2, 1, 11, 2, 2, '1', 1, '1', 1, '1', 1, '1', 1, '2025-10-01 00:00:00'),
    (1, 2, 'Growing 1: Prayer', 1, 1, 1, 1, 1, '1', 1, '1', 1, '1', 1, '1', 1, '2025-10-01 00:00:00'),
    (2, 2, 'Growing 2: The Word', 1, 2, 2, 3, 1, '1', 1, '1', 1, '1', 1, '1', 1, '2025-10-01 00:00:00'),
    (11, 2, 'Growing 11: Preaching', 2, 1, 11, 2, 2, '1', 1, '1', 1, '1', 1, '1', 1, '2025-10-01 00:00:00');

INSERT INTO T_SUPPLE_DATA_INFO (SUPPLE_NO, lang_id, SUPPLE_TITLE, supple_sort, script_yn,
    script_version_cd, text_yn, text_version, mp3_yn, mp3_version_cd, Audio_yn, Audio_version_cd,
    mod_date) VALUES
    (1, 1, '추가 자료 1', 1, '1', 1, '1', 1, '1', 1, '1', 1, '2025-10-01 00:00:00'),
    (2, 1, '추가 자료 2', 2, '1', 1, '1', 1, '1', 1, '1', 1, '2025-10-01 00:00:00'),
    (1, 2, 'Supplement 1', 1, '1', 1, '1', 1, '1', 1, '1', 1, '2025-10-01 00:00:00'),
    (2, 2, 'Supplement 2', 2, '1', 1, '1', 1, '1', 1, '1', 1, '2025-10-01 00:00:00');

INSERT INTO T_NOTICE (NOTICE_NO, TITLE, CONTENTS, TIME_STAMP, ENC_YN, LANGUAGE_GB, DEL_YN) VALUES
    (1, '새 자료 안내', '설교, 모세오경, 진리, 성장 자료가 추가되었습니다.', '2025-10-29 09:00:00', 'N', 'KOR', 'N'),
    (2, 'New content', 'Sermons, Moses lessons, truths and growing items were added.', '2025-10-29 09:00:00', 'N', 'ENG', 'N'),
    (3, 'Maintenance', 'The service was briefly down for maintenance.', '2025-09-01 09:00:00', 'Y', 'ENG', 'N');

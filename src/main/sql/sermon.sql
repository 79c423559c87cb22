-- sermon.db (assets/sermon.db, opened by DBmanager): the device's own state. Built by build-dbs.sh.
--
-- How the two databases relate:
--  * sermon_data.db (DBmanagerData) holds the catalogue: languages with their published script
--    versions (T_LANG_INFO), titles, flags and file versions of every item (*_INFO tables),
--    group/topic names, notices and t_info 'DB_VER'. The main-menu sync replaces that whole file
--    with a newer one from the server; nothing here is ever copied into it.
--  * This file is never replaced (except by "reset data", from the asset). It holds what the
--    device has downloaded: t_download_* rows (script_yn/text_yn/audio_yn flags, mp3/mov
--    versions), and T_LANG with the script versions installed per language (AcademyDBComm
--    NeedUpdScript compares them with T_LANG_INFO; UpdScriptVersionCode copies them over after a
--    script download; a missing T_LANG row is inserted from T_LANG_INFO).
--  * The item tables here (t_sermon, t_mose, T_TRUTH, T_GROWING, T_SUPPLE_DATA) list item numbers
--    only. The lists read the catalogue from sermon_data.db and the download state by joining
--    these to t_download_*; an item whose number is missing here never shows as downloaded.
--    Nothing fills them at run time, so the numbers are shipped below, and the catalogue's
--    numbers (and T_GROWING difficulty levels) must be among them.
-- Flags (*_yn, DEL_YN) are CHAR(1) (TEXT affinity): the code compares them with both '0' and 0.
-- Numbers, levels and versions are INTEGER: they are bound as strings (lang_id = ?) and compared
-- numerically (difficulty_level <= 3). Table names checked by Init (isTableExists, exact case):
-- T_DOWNLOAD_MOSE_INFO.

CREATE TABLE T_LANG (lang_id INTEGER PRIMARY KEY, LANG_KOR TEXT, LANG_ENG TEXT, LANG_ETC TEXT,
    SORT_SEQ INTEGER, SHORT_FILE_NM TEXT, SCRIPT_VERSION INTEGER DEFAULT 0,
    MOSE_SCRIPT_VERSION INTEGER DEFAULT 0, GROWING_SCRIPT_VERSION INTEGER DEFAULT 0,
    TRUTH_VERSION INTEGER DEFAULT 0);

-- item numbers
CREATE TABLE t_sermon (sermon_no INTEGER PRIMARY KEY);
CREATE TABLE t_mose (mose_no INTEGER PRIMARY KEY);
CREATE TABLE T_TRUTH (truth_no INTEGER PRIMARY KEY, TOPIC_CD INTEGER, DEL_YN CHAR(1) DEFAULT '0');
-- no text_yn here: ExistGrowingFiles names text_yn unqualified in a join with T_DOWNLOAD_GROWING_INFO
CREATE TABLE T_GROWING (GROWING_NO INTEGER PRIMARY KEY, GROWING_TITLE TEXT, GROUP_CD INTEGER,
    TOPIC_CD INTEGER, GROUP_SORT INTEGER, TOPIC_SORT INTEGER, difficulty_level INTEGER,
    DEL_YN CHAR(1) DEFAULT '0');
CREATE TABLE T_SUPPLE_DATA (SUPPLE_NO INTEGER PRIMARY KEY, SORT INTEGER, DEL_YN CHAR(1) DEFAULT '0');

-- download state, one row per (lang_id, item number); mod_date 'yyyy-MM-dd HH:mm:ss'
CREATE TABLE t_download_info (_id INTEGER PRIMARY KEY, lang_id INTEGER, sermon_no INTEGER,
    script_yn CHAR(1), mp3_version_cd INTEGER DEFAULT 0, mod_date TEXT);
CREATE TABLE T_DOWNLOAD_MOSE_INFO (_id INTEGER PRIMARY KEY, lang_id INTEGER, mose_no INTEGER,
    script_yn CHAR(1), mp3_version_cd INTEGER DEFAULT 0, mod_date TEXT);
CREATE TABLE T_DOWNLOAD_TRUTH_INFO (_id INTEGER PRIMARY KEY, lang_id INTEGER, truth_no INTEGER,
    script_yn CHAR(1), mp3_version_cd INTEGER DEFAULT 0, mov_version_cd INTEGER DEFAULT 0,
    mod_date TEXT);
CREATE TABLE T_DOWNLOAD_GROWING_INFO (_id INTEGER PRIMARY KEY, lang_id INTEGER, growing_no INTEGER,
    script_yn CHAR(1), text_yn CHAR(1), audio_yn CHAR(1) DEFAULT '0',
    mp3_version_cd INTEGER DEFAULT 0, mod_date TEXT);
CREATE TABLE T_DOWNLOAD_SUPPLE_DATA_INFO (_id INTEGER PRIMARY KEY, lang_id INTEGER,
    SUPPLE_NO INTEGER, script_yn CHAR(1), text_yn CHAR(1), audio_yn CHAR(1) DEFAULT '0',
    mp3_version_cd INTEGER DEFAULT 0, mod_date TEXT);

-- used only by PreachingMain / AllPreachingDownload / PreachingFileDownload, which no screen opens
CREATE TABLE T_DOWNLOAD_PREACH_INFO (_id INTEGER PRIMARY KEY, lang_id INTEGER, growing_no INTEGER,
    script_yn CHAR(1), text_yn CHAR(1), mp3_version_cd INTEGER DEFAULT 0, mod_date TEXT);
CREATE TABLE T_ACADEMY_GROUP_CODE (GROUP_CD TEXT, GROUP_NO INTEGER, GROUP_NM TEXT, lang_id INTEGER,
    DEL_YN CHAR(1) DEFAULT '0');

-- rows

-- the languages offered, nothing installed yet (same names as T_LANG_INFO in sermon_data.sql)
INSERT INTO T_LANG (lang_id, LANG_KOR, LANG_ENG, LANG_ETC, SORT_SEQ, SHORT_FILE_NM) VALUES
    (1, '한국어', 'Korean', '한국어', 1, 'kor'),
    (2, '영어', 'English', 'English', 2, 'eng'),
    (3, '스페인어', 'Spanish', 'Español', 3, 'spa'),
    (11, '포르투갈어', 'Portuguese', 'Português', 4, 'por'),
    (12, '프랑스어', 'French', 'Français', 5, 'fre'),
    (18, '베트남어', 'Vietnamese', 'Tiếng Việt', 6, 'vie');

-- item numbers: sermons 1-50, Moses lessons 1-20, truths 1-50, growing items 1-70 (ten per
-- difficulty level: 1-10 level 1, ..., 61-70 level 7), supplements 1-20
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 70)
INSERT INTO t_sermon SELECT i FROM n WHERE i <= 50;
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 20)
INSERT INTO t_mose SELECT i FROM n;
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 50)
INSERT INTO T_TRUTH (truth_no) SELECT i FROM n;
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 70)
INSERT INTO T_GROWING (GROWING_NO, GROUP_SORT, difficulty_level) SELECT i, i, (i - 1) / 10 + 1 FROM n;
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 20)
INSERT INTO T_SUPPLE_DATA (SUPPLE_NO, SORT) SELECT i, i FROM n;

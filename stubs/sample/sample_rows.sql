-- Stand-in for the unreachable content server's catalogue: the rows of the sample sermon_data.db
-- that stubs/start builds (the CREATE part of src/main/sql/sermon_data.sql, then this file) and
-- serves zipped as /academy/android/db/sermon_data.zip. Every item here gets its files (html, mp3,
-- mp4, pdf as the kind has them) under stubs/work/content. Item numbers stay within those that
-- sermon.db ships (src/main/sql/sermon.sql), growing difficulty levels as there ((no - 1) / 10 + 1).
-- Korean (lang_id 1, 'kor') and English (lang_id 2, 'eng') carry content.

INSERT INTO t_info (kind, version_cd) VALUES ('DB_VER', 2);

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

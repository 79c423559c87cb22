-- Stand-in for the unreachable content server's catalogue: what it publishes after the app's
-- release. stubs/start builds it as the whole shipped src/main/sql/sermon_data.sql (schema and
-- rows, DB_VER 1) with this file run after it, and serves it zipped as
-- /academy/android/db/sermon_data.zip. Every item gets its files (html, mp3, mp4, pdf as the kind
-- has them) under stubs/work/content.

UPDATE t_info SET version_cd = 2 WHERE kind = 'DB_VER';

-- published since the release
INSERT INTO t_sermon_info (sermon_no, lang_id, sermon_title, script_yn, mp3_yn, mp3_version_cd) VALUES
    (4, 1, '설교 4: 사랑', '1', '1', 1);

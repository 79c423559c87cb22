/*
 * Mutable value object pairing an item identifier with an int version code and a flag string, with
 * plain getters and setters.
 */
package org.teltevik.wmcsermon.sub;

public class MoseDownloadInfo {
    private String mose_no;
    private int mp3_version_cd;
    private String script_yn;

    /**
     * Leaves mose_no and script_yn null and mp3_version_cd 0 until setters fill them.
     */
    public MoseDownloadInfo() {
    }

    public MoseDownloadInfo(String mose_no, int mp3_version_cd, String script_yn) {
        this.mose_no = mose_no;
        this.mp3_version_cd = mp3_version_cd;
        this.script_yn = script_yn;
    }

    public String getMose_no() {
        return mose_no;
    }

    public void setMose_no(String mose_no) {
        this.mose_no = mose_no;
    }

    public int getMp3_version_cd() {
        return mp3_version_cd;
    }

    public void setMp3_version_cd(int mp3_version_cd) {
        this.mp3_version_cd = mp3_version_cd;
    }

    public String getScript_yn() {
        return script_yn;
    }

    public void setScript_yn(String script_yn) {
        this.script_yn = script_yn;
    }
}

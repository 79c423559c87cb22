/*
 * Mutable value object for one downloadable item: an identifier, an int version code, several flag
 * strings, a subtitle, a group code and name, a count and a sort value. Each constructor fills a
 * different subset of fields and leaves the rest null or 0. A caller must pick the constructor
 * that matches the data it has, or fill the gaps with setters. Getters and setters read and write
 * each field with no checks.
 */
package org.teltevik.wmcsermon.sub;

public class GrowingDownloadInfo {
    private String growing_no;
    private int script_Mp3_version_cd;
    private String script_yn;
    private String text_yn;
    private String audio_yn;
    private String sub_title;
    private String GROUP_NM;
    private int CNT;
    private String GROUP_CD;
    /**
     * No constructor sets this; it stays 0 unless setTOPIC_SORT is called.
     */
    private int TOPIC_SORT;

    /**
     * Every field starts null or 0, to be filled through setters.
     */
    public GrowingDownloadInfo() {
    }

    /**
     * Leaves text_yn, audio_yn, the group fields, sub_title, CNT and TOPIC_SORT unset.
     */
    public GrowingDownloadInfo(String growing_no, int script_Mp3_version_cd, String script_yn) {
        this.growing_no = growing_no;
        this.script_Mp3_version_cd = script_Mp3_version_cd;
        this.script_yn = script_yn;
    }

    /**
     * Adds text_yn and audio_yn, but sets no group fields.
     */
    public GrowingDownloadInfo(String growing_no, int script_Mp3_version_cd, String script_yn, String text_yn, String audio_yn) {
        this.growing_no = growing_no;
        this.script_Mp3_version_cd = script_Mp3_version_cd;
        this.script_yn = script_yn;
        this.text_yn = text_yn;
        this.audio_yn = audio_yn;
    }

    /**
     * Group code and name come after text_yn here; audio_yn, sub_title and CNT stay unset.
     */
    public GrowingDownloadInfo(String growing_no, int script_Mp3_version_cd, String script_yn, String text_yn, String GROUP_CD, String GROUP_NM) {
        this.growing_no = growing_no;
        this.script_Mp3_version_cd = script_Mp3_version_cd;
        this.script_yn = script_yn;
        this.text_yn = text_yn;
        this.GROUP_CD = GROUP_CD;
        this.GROUP_NM = GROUP_NM;
    }

    /**
     * Same order as the six-argument form, with audio_yn appended.
     */
    public GrowingDownloadInfo(String growing_no, int script_Mp3_version_cd, String script_yn, String text_yn, String GROUP_CD, String GROUP_NM, String audio_yn) {
        this.growing_no = growing_no;
        this.script_Mp3_version_cd = script_Mp3_version_cd;
        this.script_yn = script_yn;
        this.text_yn = text_yn;
        this.GROUP_CD = GROUP_CD;
        this.GROUP_NM = GROUP_NM;
        this.audio_yn = audio_yn;
    }

    /**
     * Here GROUP_CD and GROUP_NM come before text_yn, the reverse of the six- and seven-argument
     * forms. All of them are Strings, so a call written for the other order still compiles and
     * fills the wrong fields.
     */
    public GrowingDownloadInfo(String growing_no, int script_Mp3_version_cd, String script_yn, String GROUP_CD, String GROUP_NM, String sub_title, int CNT, String text_yn) {
        this.growing_no = growing_no;
        this.script_Mp3_version_cd = script_Mp3_version_cd;
        this.script_yn = script_yn;
        this.GROUP_CD = GROUP_CD;
        this.GROUP_NM = GROUP_NM;
        this.sub_title = sub_title;
        this.CNT = CNT;
        this.text_yn = text_yn;
    }

    /**
     * Fills every field except TOPIC_SORT.
     */
    public GrowingDownloadInfo(String growing_no, int script_Mp3_version_cd, String script_yn, String GROUP_CD, String GROUP_NM, String sub_title, int CNT, String text_yn, String audio_yn) {
        this.growing_no = growing_no;
        this.script_Mp3_version_cd = script_Mp3_version_cd;
        this.script_yn = script_yn;
        this.GROUP_CD = GROUP_CD;
        this.GROUP_NM = GROUP_NM;
        this.sub_title = sub_title;
        this.CNT = CNT;
        this.text_yn = text_yn;
        this.audio_yn = audio_yn;
    }

    /**
     * Sets only CNT and GROUP_NM; the count comes first, unlike every other constructor.
     */
    public GrowingDownloadInfo(int CNT, String GROUP_NM) {
        this.CNT = CNT;
        this.GROUP_NM = GROUP_NM;
    }

    public int getTOPIC_SORT() {
        return TOPIC_SORT;
    }

    public void setTOPIC_SORT(int TOPIC_SORT) {
        this.TOPIC_SORT = TOPIC_SORT;
    }

    public String getGROUP_CD() {
        return GROUP_CD;
    }

    public void setGROUP_CD(String GROUP_CD) {
        this.GROUP_CD = GROUP_CD;
    }

    public String getGROUP_NM() {
        return GROUP_NM;
    }

    public void setGROUP_NM(String GROUP_NM) {
        this.GROUP_NM = GROUP_NM;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public int getCNT() {
        return CNT;
    }

    public void setCNT(int CNT) {
        this.CNT = CNT;
    }

    public String getGrowing_no() {
        return growing_no;
    }

    public void setGrowing_no(String growing_no) {
        this.growing_no = growing_no;
    }

    public int getScript_Mp3_version_cd() {
        return script_Mp3_version_cd;
    }

    public void setScript_Mp3_version_cd(int script_Mp3_version_cd) {
        this.script_Mp3_version_cd = script_Mp3_version_cd;
    }

    public String getScript_yn() {
        return script_yn;
    }

    public void setScript_yn(String script_yn) {
        this.script_yn = script_yn;
    }

    public String getText_yn() {
        return text_yn;
    }

    public void setText_yn(String text_yn) {
        this.text_yn = text_yn;
    }

    public String getAudio_yn() {
        return audio_yn;
    }

    public void setAudio_yn(String audio_yn) {
        this.audio_yn = audio_yn;
    }
}

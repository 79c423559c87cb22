/*
 * A mutable holder for one sermon entry: a sermon_no string, the int codes mp3_version_cd and
 * mov_version_cd, and a script_yn string. Values are set through the constructors or setters and
 * read back through the getters.
 */
package org.teltevik.wmcsermon.sub;

public class TruthDownloadInfo {
	private String sermon_no;
	private int mp3_version_cd;
	private String script_yn;
	private int mov_version_cd;
	
	/**
	 * Leaves both strings null and both codes 0 until the setters fill them.
	 */
	public TruthDownloadInfo() {
	}
	
	/**
	 * mov_version_cd keeps its default of 0 with this form.
	 */
	public TruthDownloadInfo(String sermon_no, int mp3_version_cd, String script_yn) {
		this.sermon_no = sermon_no;
		this.mp3_version_cd = mp3_version_cd;
		this.script_yn = script_yn;
	}

	public TruthDownloadInfo(String sermon_no, int mp3_version_cd, String script_yn, int mov_version_cd) {
		this.sermon_no = sermon_no;
		this.mp3_version_cd = mp3_version_cd;
		this.script_yn = script_yn;
		this.mov_version_cd = mov_version_cd;
	}

	public String getSermon_no() {
		return sermon_no;
	}

	public void setSermon_no(String sermon_no) {
		this.sermon_no = sermon_no;
	}

	public int getMp3_version_cd() {
		return mp3_version_cd;
	}

	public void setMp3_version_cd(int mp3_version_cd) {
		this.mp3_version_cd = mp3_version_cd;
	}

	public int getMov_version_cd() {
		return mov_version_cd;
	}

	public void setMov_version_cd(int mov_version_cd) {
		this.mov_version_cd = mov_version_cd;
	}

	public String getScript_yn() {
		return script_yn;
	}

	public void setScript_yn(String script_yn) {
		this.script_yn = script_yn;
	}
	
}

package org.teltevik.wmcsermon.POJO;

/**
 * One row of T_NOTICE as the notices page shows it; open tells whether its text is expanded.
 */
public class NoticeData {
    private String NoticeNumber;
    private String Title;
    private String Contents;
    private String TimeStamp;
    private String EncYN;
    private boolean open = false;

    public String getNoticeNumber() { return NoticeNumber; }
    public void setNoticeNumber(String noticeNumber) { NoticeNumber = noticeNumber; }

    public String getTitle() { return Title; }
    public void setTitle(String title) { Title = title; }

    public String getContents() { return Contents; }
    public void setContents(String contents) { Contents = contents; }

    public String getTimeStamp() { return TimeStamp; }
    public void setTimeStamp(String timeStamp) { TimeStamp = timeStamp; }

    public String getEncYN() { return EncYN; }
    public void setEncYN(String encYN) { EncYN = encYN; }

    public boolean isOpen() { return open; }
    public void setOpen(boolean open) { this.open = open; }
}

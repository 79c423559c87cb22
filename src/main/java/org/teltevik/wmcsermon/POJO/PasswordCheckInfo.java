/*
 * Gson data holder for one JSON object; each public field is bound to the key named in its
 * @SerializedName annotation.
 */
package org.teltevik.wmcsermon.POJO;

import com.google.gson.annotations.SerializedName;

public class PasswordCheckInfo {
    @SerializedName("OUT_PREACH_PASS_YN")
    public String OUT_PREACH_PASS_YN;

    @SerializedName("OUT_ELCA5_PASS_YN")
    public String OUT_ELCA5_PASS_YN;

    /**
     * Read as an int, unlike every other field here, and left at 0 when the key is absent.
     */
    @SerializedName("OUT_AUTH_LEVEL")
    public int OUT_AUTH_LEVEL;

    @SerializedName("OUT_GROWING_YN")
    public String OUT_GROWING_YN;

    @SerializedName("OUT_SUPPLE_YN")
    public String OUT_SUPPLE_YN;

    @SerializedName("OUT_ENTER_YN")
    public String OUT_ENTER_YN;

    @SerializedName("OUT_APPR_YN")
    public String OUT_APPR_YN;
}

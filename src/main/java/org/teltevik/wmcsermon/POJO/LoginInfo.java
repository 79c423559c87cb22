/*
 * Gson data holder whose three public String fields take the JSON keys named in their
 * @SerializedName annotations.
 */
package org.teltevik.wmcsermon.POJO;

import com.google.gson.annotations.SerializedName;

public class LoginInfo {
    @SerializedName("OUT_ENC_KEY")
    public String OUT_ENC_KEY;

    @SerializedName("OUT_RESULT")
    public String OUT_RESULT;

    @SerializedName("OUT_MSG")
    public String OUT_MSG;
}

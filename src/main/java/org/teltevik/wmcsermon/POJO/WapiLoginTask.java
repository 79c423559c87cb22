/*
 * Gson data holder whose four public String fields take the JSON keys named by their
 * @SerializedName annotations.
 */
package org.teltevik.wmcsermon.POJO;

import com.google.gson.annotations.SerializedName;

public class WapiLoginTask {
    @SerializedName("SAINT_NM")
    public String SAINT_NM;

    @SerializedName("EN_LIFE_SEQ_NO")
    public String EN_LIFE_SEQ_NO;

    @SerializedName("OUT_MSG_TXT")
    public String OUT_MSG_TXT;

    @SerializedName("ERROR_MSG")
    public String ERROR_MSG;
}

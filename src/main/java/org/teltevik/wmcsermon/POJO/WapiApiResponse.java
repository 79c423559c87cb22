/*
 * Gson holder pairing an int resultCode with a resultMessage string read from JSON.
 */
package org.teltevik.wmcsermon.POJO;

import com.google.gson.annotations.SerializedName;

public class WapiApiResponse {
    @SerializedName("resultCode")
    public int resultCode;

    @SerializedName("resultMessage")
    public String resultMessage;
}

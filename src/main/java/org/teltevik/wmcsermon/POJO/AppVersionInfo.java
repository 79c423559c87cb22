/*
 * Gson data holder: each public String field is filled from the JSON key of the same name given in
 * its @SerializedName annotation.
 */
package org.teltevik.wmcsermon.POJO;

import com.google.gson.annotations.SerializedName;

public class AppVersionInfo {
	@SerializedName("VERSION_NAME")
    public String VERSION_NAME;

    @SerializedName("APP_VERSION")
    public String APP_VERSION;

    @SerializedName("DB_VERSION")
    public String DB_VERSION;

    @SerializedName("NOTICE_VERSION")
    public String NOTICE_VERSION;
}

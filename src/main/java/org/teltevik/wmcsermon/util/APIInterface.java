/*
 * Declares the HTTP endpoints the app calls through Retrofit; each method only describes a request
 * and returns a Call that the caller must execute or enqueue to get the parsed response. Paths are
 * relative to the base URL of whichever Retrofit instance creates this interface, and the
 * @FormUrlEncoded methods send their @Field values as a form-encoded POST body.
 */
package org.teltevik.wmcsermon.util;

import org.teltevik.wmcsermon.POJO.AppVersionInfo;
import org.teltevik.wmcsermon.POJO.LoginInfo;
import org.teltevik.wmcsermon.POJO.PasswordCheckInfo;
import org.teltevik.wmcsermon.POJO.WapiApiResponse;
import org.teltevik.wmcsermon.POJO.WapiLoginTask;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface APIInterface {

    // 앱 업데이트 정보 얻기...
    @GET("wmcacademy/VersionInfo.jsp")
    Call<AppVersionInfo> getVersionInfo();

    // 관리자 비밀번호 정보 얻기...
    @FormUrlEncoded
    @POST("wmcacademy/upCheckAuthority.jsp?")
    Call<PasswordCheckInfo> getAuthority(@Field("id") String p_id);

    @FormUrlEncoded
    @POST("sign/sign_check_for_sermon.jsp?")
    Call<LoginInfo> getLoginInfo(@Field("id") String id, @Field("pwd") String password, @Field("lang") String languageGb);

    // Login API ...
    @POST("login/watv")
    @FormUrlEncoded
    Call<WapiLoginTask> todoTryLogin (@Field("id") String id,
                                      @Field("pwd") String pwd,
                                      @Field("language_gb_sn") String language_gb_sn,
                                      @Field("browser") String browser,
                                      @Field("userip") String userip,
                                      @Field("os") String os,
                                      @Field("site_gb") String site_gb
                                );

    /**
     * Posts the enLifeSeqNo value together with the entered PIN and reads the result as a generic
     * WapiApiResponse.
     */
    @POST("auth/verify-pin")
    @FormUrlEncoded
    Call<WapiApiResponse> todoVerifyPin (@Field("enLifeSeqNo") String enLifeSeqNo,
                                         @Field("pin") String h_pin
                                        );


}

/*
 * Retrofit interface declaring the backend endpoints, each path resolved against the Retrofit
 * instance's base URL. Every method returns a raw Call<ResponseBody>, so callers read and parse
 * the JSON themselves, as ProfileHomeFragment does with getuser. Authenticated endpoints take the
 * session token as the "access-token" header. Request data travels in one of four forms, chosen
 * per method by annotation: path segments, query strings, a serialized body map, or multipart or
 * form fields.
 */
package com.raldatix.webservice;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Api {

    /**
     * Multipart request: each map entry becomes one part named by its key, so callers build
     * RequestBody values for text fields and files alike.
     */
    @POST("rating-officer")
    @Multipart
    Call<ResponseBody> rateOfficerAPI(@Header("access-token") String token,
                                      @PartMap Map<String, RequestBody> map);

    @GET("ethnicity")
    Call<ResponseBody> getEthnicity();

    @GET("state")
    Call<ResponseBody> getState();

    /**
     * The id replaces {id} in the path, e.g. id "5" requests cities/5.
     */
    @GET("cities/{id}")
    Call<ResponseBody> getCity(@Path("id") String id);

    /**
     * A POST whose only data is the state in the query string; no body is sent.
     */
    @POST("police-department")
    Call<ResponseBody> getpolice_department(@Query("state") String state);

    @GET("lawyer-detail/{id}")
    Call<ResponseBody> lawyerDetailAPI(@Header("access-token") String token,
                                       @Path("id") String id);

    /**
     * The map is serialized as the request body by the converter configured on the Retrofit
     * instance.
     */
    @POST("login")
    Call<ResponseBody> login(@Body Map<String, String> map);

    @POST("social-login")
    Call<ResponseBody> social_login(@Body Map<String, String> map);

    @POST("end-broadcast")
    Call<ResponseBody> endBroadcast(@Header("access-token") String access_token,
                                    @Body Map<String, String> map);

    @POST("verify-account")
    Call<ResponseBody> verifyAccount(@Body Map<String, String> map);

    /**
     * The email is sent as a query parameter rather than in a body.
     */
    @POST("recent-otp")
    Call<ResponseBody> resendOtp(@Query("email") String email);

    @POST("forgot-password")
    Call<ResponseBody> forgotPassword(@Body Map<String, String> map);

    @POST("subscription-status")
    Call<ResponseBody> subscriptionStatus(@Header("access-token") String token,
                                          @Body Map<String, String> map);

    @POST("reset-password")
    Call<ResponseBody> resetPasswordAPI(@Body Map<String, String> map);

    @POST("transaction")
    Call<ResponseBody> transactionAPI(@Header("access-token") String token,
                                      @Body Map<String, String> map);


    @POST("start-broadcast")
    Call<ResponseBody> startBroadcast(@Header("access-token") String access_token,
                                      @Body Map<String, String> map);

    /**
     * Combines a header token with a path id and sends no body.
     */
    @POST("join-broadcast/{id}")
    Call<ResponseBody> joinBroadcast(@Header("access-token") String access_token,
                                     @Path("id") String id);

    @POST("live-notification")
    Call<ResponseBody> liveBroadcastNotification(@Header("access-token") String access_token,
                                                 @Body Map<String, String> map);

    @POST("video-view/{id}")
    Call<ResponseBody> likeVideo(@Header("access-token") String token,
                                 @Path("id") String id);


    /**
     * Each query value becomes a URL parameter; Retrofit omits any parameter whose value is null,
     * so callers can pass null to skip a filter.
     */
    @GET("list-lawyer")
    Call<ResponseBody> lawyerlisttAPI(@Header("access-token") String token,
                                      @Query("user_type") String user_type,
                                      @Query("name") String name, @Query("latitude") String latitude
            , @Query("longitude") String longitude);

    @GET("list-notification")
    Call<ResponseBody> notificationlistAPI(@Header("access-token") String token);

    @GET("list-my-video")
    Call<ResponseBody> videoList(@Header("access-token") String token,
                                 @Query("video_type") String videoType,
                                 @Query("name") String name, @Query("latitude") String latitude,
                                 @Query("longitude") String longitude);


    @GET("list-recently-contacted-people")
    Call<ResponseBody> contactedAPI(@Header("access-token") String token);

    @POST("recently-contacted-lawyer")
    Call<ResponseBody> getRecentlyContactedLawyer(@Header("access-token") String token,
                                                  @Body Map<String, String> map);

    @GET("recent-live-broadcast")
    Call<ResponseBody> liveBroadCast(@Header("access-token") String token);

    /**
     * All three fields go in the query string of a POST, so a long message lengthens the URL.
     */
    @POST("contact-us")
    Call<ResponseBody> contactUs(@Query("name") String name, @Query("email") String email, @Query("message") String message);

    @GET("top-rated-police")
    Call<ResponseBody> topRated(@Header("access-token") String token);

    /**
     * FieldMap requires FormUrlEncoded; each entry is sent as a form field, with the value
     * converted to a string.
     */
    @FormUrlEncoded
    @POST("token")
    Call<ResponseBody> inAppBilling(@FieldMap Map<String,Object> fields);

    @GET("list-rating-officer")
    Call<ResponseBody> listRatingOfficer(@Header("access-token") String token);

    /**
     * Returns the signed-in user's profile record; its "success" flag and "data" object are read
     * by ProfileHomeFragment.
     */
    @GET("get-user")
    Call<ResponseBody> getuser(@Header("access-token") String token);

    /**
     * Profile updates use the same multipart part map as signup, letting a picture file travel
     * alongside the text fields.
     */
    @POST("update-profile")
    @Multipart
    Call<ResponseBody> updateProfileAPI(@Header("access-token") String token,
                                        @PartMap Map<String, RequestBody> map);


    @POST("change-password")
    Call<ResponseBody> changePasswordAPI(@Header("access-token") String token,
                                         @Body Map<String, String> map);

    /**
     * Sends only the token header, with no body.
     */
    @POST("logout")
    Call<ResponseBody> logOutAPI(@Header("access-token") String token);



    @POST("signup")
    @Multipart
    Call<ResponseBody> signUpAPI(@PartMap Map<String, RequestBody> map);

    @GET("list-recently-contacted-lawyer")
    Call<ResponseBody> recentlycotactlawyerAPI(@Header("access-token") String token,
                                               @Query("user_type") String user_type);

    /**
     * Coordinates are passed as strings in the query, so callers format the numbers before
     * calling.
     */
    @POST("update_location")
    Call<ResponseBody> updateLocation(@Header("access-token") String token,
                                      @Query("latitude") String lat, @Query("longitude") String lng);
}

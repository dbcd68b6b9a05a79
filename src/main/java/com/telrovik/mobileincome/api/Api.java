/*
 * Retrofit declarations of the backend calls: each method is asynchronous, returns nothing and
 * hands the parsed reply, or the failure, to its Callback. The four form posts that take a sign
 * send the params map as form fields plus a separate sign field. The caller computes that sign
 * with ApiUtils.getSign over the same map, so the map and its sign must come from one place.
 */
package com.telrovik.mobileincome.api;

import com.telrovik.mobileincome.api.model.BalanceInfo;
import com.telrovik.mobileincome.api.model.RewardedVideo;
import com.telrovik.mobileincome.api.model.RouletteReward;
import com.telrovik.mobileincome.api.model.Token;
import com.telrovik.mobileincome.api.model.UserProfile;
import com.telrovik.mobileincome.api.model.Version;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The app's backend. Every call but login and getVersion is made with the stored token (see
 * ApiUtils.createApi); the signed calls carry the sign of their params.
 */
public interface Api {

    @FormUrlEncoded
    @POST("/login")
    void login(@FieldMap Map<String, String> params, @Field("sign") String sign, Callback<Token> callback);

    @GET("/profile")
    void getProfile(Callback<UserProfile> callback);

    /**
     * partner goes as a query parameter; the reply's version and package name drive the
     * outdated-app dialog tested in LoginTest.
     */
    @GET("/version")
    void getVersion(@Query("partner") String partner, Callback<Version> callback);

    @GET("/rewarded_videos")
    void getRewardedVideos(@Query("partner") String partner, Callback<List<RewardedVideo>> callback);

    @FormUrlEncoded
    @POST("/reward")
    void reward(@FieldMap Map<String, String> params, @Field("sign") String sign, Callback<Void> callback);

    /**
     * A POST with no body: the server picks the reward, and in RouletteTest it refuses a second
     * spin on the same day.
     */
    @POST("/roulette")
    void roulette(Callback<RouletteReward> callback);

    @FormUrlEncoded
    @POST("/promo_code")
    void applyPromoCode(@FieldMap Map<String, String> params, @Field("sign") String sign, Callback<Void> callback);

    @GET("/balance")
    void getBalance(Callback<BalanceInfo> callback);

    @FormUrlEncoded
    @POST("/payout")
    void requestPayout(@FieldMap Map<String, String> params, @Field("sign") String sign, Callback<Void> callback);

    /**
     * Unlike the other form posts, this one carries no sign.
     */
    @FormUrlEncoded
    @POST("/social_profile")
    void addSocialProfile(@Field("vk_id") String vkId, @Field("fb_id") String fbId, Callback<Void> callback);
}

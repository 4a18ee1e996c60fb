/*
 * Declares the backend requests; Retrofit builds the implementation, with paths relative to the
 * base URL. Every parameter is a string, and Retrofit leaves out any query or form field that is
 * passed as null.
 */
package com.elredor.passportphoto.api;

import com.elredor.passportphoto.entity.Alipayentity;
import com.elredor.passportphoto.entity.MemberPricessBean;
import com.elredor.passportphoto.entity.Phototypeentity;
import com.elredor.passportphoto.entity.Phototypelistentity;
import com.elredor.passportphoto.entity.Wxplyentity;
import com.google.gson.JsonObject;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The backend's requests, relative to the base_url string resource: the size catalogue, search,
 * prices, payment orders, login, user info, credits and contact settings. Each returns an RxJava 1
 * Observable that performs the request when subscribed.
 */
public interface ApiService {

    /**
     * One page of categories; limit and page are sent as query text, e.g. limit=20&page=1.
     */
    @GET("api/types")
    Observable<Phototypeentity> gettype(@Query("limit") String limit, @Query("page") String page);

    @GET("api/typelist")
    Observable<Phototypelistentity> gettypelist(@Query("limit") String limit, @Query("page") String page, @Query("id") String id);

    /**
     * Returns the same reply type as gettypelist, so search results fill the same kind of list.
     */
    @GET("api/search")
    Observable<Phototypelistentity> searchlist(@Query("limit") String limit, @Query("page") String page, @Query("keyword") String keyword);

    /**
     * The reply holds one entry per package and payment channel.
     */
    @GET("api/prices")
    Observable<MemberPricessBean> getPrices(@Query("joinType") String joinType, @Query("appStore") String appStore, @Query("userToken") String userToken);

    /**
     * The body is sent exactly as the caller built it, with its own media type.
     */
    @POST("api/alipay")
    Observable<Alipayentity> alipay(@Body RequestBody body);

    @POST("api/wxpay")
    Observable<Wxplyentity> addPreTradingRecord(@Body RequestBody body);

    /**
     * Sent as a form body rather than as query parameters, as are the fields of reduceCishu.
     */
    @FormUrlEncoded
    @POST("api/login")
    Observable<JsonObject> login(@Field("joinType") String joinType, @Field("phone") String phone);

    /**
     * Like login, reduceCishu and getSettings, this returns the raw JSON tree, so callers read its
     * fields by name.
     */
    @GET("api/userinfo")
    Observable<JsonObject> getUserInfo(@Query("joinType") String joinType, @Query("userToken") String userToken);

    @FormUrlEncoded
    @POST("api/reduce")
    Observable<JsonObject> reduceCishu(@Field("joinType") String joinType, @Field("userToken") String userToken);

    @GET("api/settings")
    Observable<JsonObject> getSettings(@Query("joinType") String joinType);
}

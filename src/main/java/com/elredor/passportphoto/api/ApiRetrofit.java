package com.elredor.passportphoto.api;

import com.elredor.passportphoto.PhotoApplication;
import com.elredor.passportphoto.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit client of the app, built on first use against the base_url string
 * resource with Gson for bodies and RxJava 1 Observables for calls. baseUrl() also serves the
 * photo tasks, which post to the same address with OkHttp directly.
 */
public class ApiRetrofit {

    private static ApiRetrofit instance;

    private final ApiService apiService;

    private ApiRetrofit() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * The backend address, ending in "/".
     */
    public static String baseUrl() {
        return PhotoApplication.getInstance().getString(R.string.base_url);
    }

    public static synchronized ApiRetrofit getInstance() {
        if (instance == null) {
            instance = new ApiRetrofit();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}

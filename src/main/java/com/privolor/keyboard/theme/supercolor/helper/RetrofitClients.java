/*
 * Declares two Retrofit endpoint interfaces and builds clients for them against a given base URL.
 * Both factories build an OkHttp client with a logging interceptor and a RequestInterceptor, and a
 * Gson converter for the responses. createRxService also adds the RxJava2 adapter that
 * VfxConfigApi needs for its Flowable return type, while ClickTrackingApi returns a plain Call and
 * works with createService. Every call builds a new client; nothing is cached or shared.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import com.privolor.livewallpaper.data.VfxServerConfig;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import app.remote.RequestInterceptor;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

public class RetrofitClients {

    public interface ClickTrackingApi {
        /**
         * Sends the conversion id as the cnv_id query parameter; the response body is returned
         * raw.
         */
        @GET("click.php")
        Call<ResponseBody> trackClick(@Query("cnv_id") String cnvId);
    }

    public interface VfxConfigApi {
        /**
         * The JSON response is converted to VfxServerConfig by Gson.
         */
        @GET("wlw_vfx.php")
        Flowable<VfxServerConfig> getVfxConfig();
    }

    /**
     * Without a call adapter this client handles only Call return types, so VfxConfigApi must go
     * through createRxService.
     */
    public static <S> S createService(Class<S> serviceClass, String baseUrl) {
        HttpLoggingInterceptor log = new HttpLoggingInterceptor();
        // At level NONE the interceptor logs nothing; raising it would log traffic from every
        // client built here.
        log.setLevel(HttpLoggingInterceptor.Level.NONE);

        RequestInterceptor headerInterceptor = new RequestInterceptor();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(log);
        // Interceptors run in the order added, so the logger sees each request before
        // RequestInterceptor changes it.
        httpClient.addInterceptor(headerInterceptor);

        OkHttpClient client = httpClient.build();
        Retrofit.Builder retrofit = new Retrofit.Builder();
        retrofit.baseUrl(baseUrl);
        retrofit.addConverterFactory(GsonConverterFactory.create());
        retrofit.client(client);

        Retrofit mRetrofit = retrofit.build();
        return mRetrofit.create(serviceClass);
    }

    public static <S> S createRxService(Class<S> serviceClass, String baseUrl) {
        HttpLoggingInterceptor log = new HttpLoggingInterceptor();
        log.setLevel(HttpLoggingInterceptor.Level.NONE);

        RequestInterceptor headerInterceptor = new RequestInterceptor();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(log);
        httpClient.addInterceptor(headerInterceptor);

        OkHttpClient client = httpClient.build();
        Retrofit.Builder retrofit = new Retrofit.Builder();
        retrofit.baseUrl(baseUrl);
        retrofit.addConverterFactory(GsonConverterFactory.create());
        // Calls made through the Flowable run on the io scheduler without an explicit subscribeOn.
        retrofit.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()));
        retrofit.client(client);

        Retrofit mRetrofit = retrofit.build();
        return mRetrofit.create(serviceClass);
    }

}

/*
 * Creates Retrofit services for an IP geolocation JSON endpoint whose responses are parsed with
 * Gson. createService asks CdnUrls for the URL stored under the geo preference key, with the
 * ip-api address as fallback, and builds an OkHttp client whose requests carry
 * RequestInterceptor's headers. Returned calls are RxJava Flowables that subscribe on the io
 * scheduler.
 */
package app.remote;

import android.content.Context;

import com.privolor.keyboard.data.GeoLocationResponse;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class GeoService {
    private static Retrofit.Builder builder;
    static {
        builder = new Retrofit.Builder()
                .baseUrl("https://pro.ip-api.com/json/")
                .addConverterFactory(GsonConverterFactory.create())
        ;
        builder.build();
    }
    
    public interface GeoApi {
        /**
         * A path of "." resolves to the base URL itself, so the request goes straight to the
         * configured endpoint with key as its only query parameter.
         */
        @GET(".")
        Flowable<GeoLocationResponse> getLocation(@Query("key") String key);
    }

    /**
     * Each call builds a new OkHttp client and Retrofit instance; nothing is kept between calls.
     */
    public static <S> S createService(Context context, Class<S> serviceClass) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        RequestInterceptor headerInterceptor = new RequestInterceptor();
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);
        httpClient.addInterceptor(headerInterceptor);
        OkHttpClient client = httpClient.build();
        Retrofit.Builder builderN = new Retrofit.Builder()
                .baseUrl(CdnUrls.getServiceUrl(context, CdnUrls.PREF_KEY_GEO, "https://pro.ip-api.com/json/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(client)
        ;
        return builderN.build().create(serviceClass);
    }
}

/*
 * Reaches the catalog API through a Retrofit ThemeApi held in static fields and rebuilt only when
 * the base URL from CdnUrls changes. loadContent subscribes to the config and list requests
 * together, stores each successful answer, substitutes the stored copy when a request fails, and
 * zips the two so only the list reaches the subscriber. All requests get RequestInterceptor's
 * headers and subscribe on the io scheduler.
 */
package app.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.data.ConfigWTheme;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.helper.ThemeUtils;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;
import com.privolor.livewallpaper.data.AppAttrib;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ThemeService {
    public interface ThemeApi {
        @GET("api/getconfig")
        Flowable<ConfigWTheme> getConfig(@Query("shortname") String shortname);

        /**
         * Retrofit omits a query parameter whose value is null, so getList(shortname, null) sends
         * no notype[] at all.
         */
        @GET("api/list")
        Flowable<List<AppAttrib>> getList(@Query("shortname") String shortname, @Query("notype[]") String notype);
    }

    private static ThemeApi api;
    private static String apiBaseUrl;

    /**
     * Builds a new OkHttp client and Retrofit instance each time; getApi calls it only on first
     * use or after the base URL changes.
     */
    private static <S> S createService(Class<S> serviceClass, String baseUrl) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        RequestInterceptor headerInterceptor = new RequestInterceptor();
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);
        httpClient.addInterceptor(headerInterceptor);
        OkHttpClient client = httpClient.build();
        Retrofit.Builder builderN = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(client)
        ;
        return builderN.build().create(serviceClass);
    }
    public static ThemeApi getApi(Context context) {
        String baseUrl = CdnUrls.getServiceUrl(context, CdnUrls.PREF_KEY_API, "https://catalog.example/");
        // The assignment inside the call records the new base URL; for example, if the stored URL
        // switches from A to B, the next call builds a client for B and later calls reuse it.
        if(api == null || !baseUrl.equals(apiBaseUrl)) api = createService(ThemeApi.class, apiBaseUrl = baseUrl);
        return api;
    }

    /**
     * Fetches the config and the wallpaper list in the background and caches both (the config for
     * ConfigResponse.load / ConfigWTheme.read, the list as ThemeSettings' more wallpapers); when the
     * server cannot be reached it answers the cached ones. Emits the list once.
     */
    public static Flowable<List<AppAttrib>> loadContent(Context context) {
        // The application context is captured because the callbacks below run later on an io
        // thread, after the caller may be gone.
        Context appContext = context.getApplicationContext();
        String shortname = ThemeUtils.getEncodedPackageName();
        Flowable<ConfigWTheme> config = getApi(appContext).getConfig(shortname)
                .doOnNext(c -> MultiprocessPreferences.getDefaultSharedPreferences(appContext).edit()
                        .putString(ConfigResponse.PREF_KEY_CONFIG_JSON, new Gson().toJson(c)).apply())
                .onErrorReturn(e -> ConfigWTheme.read(appContext));
        Flowable<List<AppAttrib>> list = getApi(appContext).getList(shortname, null)
                .doOnNext(l -> ThemeSettings.saveMoreWallpapers(appContext, l))
                .onErrorReturn(e -> ThemeSettings.getMoreWallpapers(appContext));
        // zip pairs the first item of each source; because errors are turned into values, it emits
        // once after both finish and drops the config.
        return Flowable.zip(config, list, (c, l) -> l);
    }
}

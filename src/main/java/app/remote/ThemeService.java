package app.remote;

import com.privolor.keyboard.data.ConfigWTheme;
import com.privolor.livewallpaper.data.AppAttrib;

import io.reactivex.i_2;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.q.p;

public class ThemeService {
    public interface ThemeApi {
        @retrofit2.q.d_2("api/getconfig")
        i_2<ConfigWTheme> getConfig(@p("shortname") String shortname);

        @retrofit2.q.d_2("api/list")
        i_2<List<AppAttrib>> getList(@p("shortname") String shortname, @p("notype[]") String notype);
    }

    private static ThemeApi api;

    private static <S> S createService(Class<S> serviceClass) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        RequestInterceptor timeout = new RequestInterceptor();
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.a(logging);
        httpClient.a(timeout);
        OkHttpClient client = httpClient.build();
        Retrofit.Builder builderN = new Retrofit.Builder()
                .baseUrl("https://catalog.example/")
                .addConverterFactory(retrofit2.p.a.a.d())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.b()))
                .client(client)
        ;
        return builderN.build().create(serviceClass);
    }
    public static ThemeApi getApi() {
        if(api == null) api = createService(ThemeApi.class);
        return api;
    }
}

package app.remote;

import com.privolor.keyboard.data.GeoLocationResponse;

import io.reactivex.i_2;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.q.p;

public class GeoService {
    private static Retrofit.Builder builder;
    static {
        builder = new Retrofit.Builder()
                .baseUrl("https://pro.ip-api.com/json/")
                .addConverterFactory(retrofit2.p.a.a.d())
        ;
        builder.build();
    }
    
    public interface GeoApi {
        @retrofit2.q.d_2(".")
        i_2<GeoLocationResponse> getLocation(@p("key") String key);
    }

    public static <S> S createService(Class<S> serviceClass) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        RequestInterceptor timeout = new RequestInterceptor();
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.a(logging);
        httpClient.a(timeout);
        OkHttpClient client = httpClient.build();
        Retrofit.Builder builderN = new Retrofit.Builder()
                .baseUrl("https://pro.ip-api.com/json/")
                .addConverterFactory(retrofit2.p.a.a.d())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.b()))
                .client(client)
        ;
        return builderN.build().create(serviceClass);
    }
}

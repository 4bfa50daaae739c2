package com.privolor.keyboard.theme.supercolor.helper;

import com.privolor.livewallpaper.data.VfxServerConfig;

import okhttp3.c0;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.x;

import retrofit2.m;
import retrofit2.q.p;

public class RetrofitClients {

    public interface ClickTrackingApi {
        @retrofit2.q.d_2("click.php")
        retrofit2.b<c0> trackClick(@p("cnv_id") String cnvId);
    }

    public interface VfxConfigApi {
        @retrofit2.q.d_2("wlw_vfx.php")
        io.reactivex.i_2<VfxServerConfig> getVfxConfig();
    }

    public static <S> S createService(Class<S> serviceClass, String baseUrl) {
        HttpLoggingInterceptor log = new HttpLoggingInterceptor();
        log.e(HttpLoggingInterceptor.Level.NONE);

        e.e.a.b.b headerInterceptor = new e.e.a.b.b();

        x.b httpClient = new x.b();
        httpClient.a(log);
        httpClient.a(headerInterceptor);

        x client = httpClient.b();
        m.b retrofit = new m.b();
        retrofit.c(baseUrl);
        retrofit.b(retrofit2.p.a.a.d());
        retrofit.g(client);

        m mRetrofit = retrofit.e();
        return mRetrofit.d(serviceClass);
    }

    public static <S> S createRxService(Class<S> serviceClass, String baseUrl) {
        HttpLoggingInterceptor log = new HttpLoggingInterceptor();
        log.e(HttpLoggingInterceptor.Level.NONE);

        e.e.a.b.b headerInterceptor = new e.e.a.b.b();

        x.b httpClient = new x.b();
        httpClient.a(log);
        httpClient.a(headerInterceptor);

        x client = httpClient.b();
        m.b retrofit = new m.b();
        retrofit.c(baseUrl);
        retrofit.b(retrofit2.p.a.a.d());
        retrofit.a(retrofit2.adapter.rxjava2.g_2.d(io.reactivex.z.a.b()));
        retrofit.g(client);

        m mRetrofit = retrofit.e();
        return mRetrofit.d(serviceClass);
    }

}

/*
 * OkHttp interceptor that copies each outgoing request, adds fixed api-version and api-package
 * headers, and passes the copy down the chain.
 */
package app.remote;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        builder.addHeader("api-version", String.valueOf(462));
        builder.addHeader("api-package", "animated.wallpapers.future.clock.widget");
        return chain.proceed(builder.build());
    }
}

package app.lifts;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets the User-Agent on every request from the app version and screen class. Offline mode adds an
 * "-SDK" suffix. With the system property server.url set (local runs and tests), every request
 * goes to that server instead, as <server.url>/<original host>/<path>?<query>.
 */
public final class UserAgentInterceptor implements Interceptor
{
@Override
public Response intercept(Interceptor.Chain chain) throws IOException
    {
    String userAgent = ResortApplication.offlineMode?"RT %s/%s/Android-SDK":"RT %s/%s/Android";
    Request originalRequest = chain.request();
    Request.Builder builder = originalRequest.newBuilder()
            .header("User-Agent",String.format(userAgent, ResortApplication.dataStore.getResortName(),ResortApplication.versionName));
    String server = System.getProperty("server.url");
    if(server!=null)
        {
        HttpUrl url = originalRequest.url();
        builder.url(HttpUrl.get(server).newBuilder()
                .addPathSegment(url.host())
                .addEncodedPathSegments(url.encodedPath().substring(1))
                .encodedQuery(url.encodedQuery())
                .build());
        }
    return chain.proceed(builder.build());
    }
}

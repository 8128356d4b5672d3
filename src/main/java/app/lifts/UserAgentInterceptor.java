/*
 * Sets the User-Agent header on each outgoing OkHttp request from the resort name and app version,
 * ending in "Android-SDK" in offline mode and "Android" otherwise, then passes the rebuilt request
 * on down the chain.
 */
package app.lifts;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class UserAgentInterceptor implements Interceptor
{
@Override
public Response intercept(Interceptor.Chain chain) throws IOException
    {
    String userAgent = ResortApplication.offlineMode?"RT %s/%s/Android-SDK":"RT %s/%s/Android";
    Request originalRequest = chain.request();
    Request requestWithUserAgent = originalRequest.newBuilder()
            .header("User-Agent",String.format(userAgent, ResortApplication.dataStore.getResortName(),ResortApplication.versionName))
            .build();
    return chain.proceed(requestWithUserAgent);
    }
}

// Stand-in: Google Analytics for Firebase (measurement) internal that app.work.ProxyHolder names; nothing in the app reaches it.
package measurement;

public interface Interceptor {
}

/* Stand-in, not part of the app: the local server's routes for the resort feeds, config, auth, notices and contacts. */
package server;

final class FeedRoutes {
   static void register(LocalServer server) {
   }
}

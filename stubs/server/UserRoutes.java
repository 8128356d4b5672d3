/* Stand-in, not part of the app: the local server's routes for users, groups, locations, leaderboard, tickets, Strava and Drive. */
package server;

final class UserRoutes {
   static void register(LocalServer server) {
   }
}

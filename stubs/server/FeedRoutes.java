/* Stand-in, not part of the app: the local server's routes for the resort feeds, config, auth, notices and contacts. */
package server;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the feed jobs ask for beyond the plain files under data/ (config, notices, contacts, feeds
 * and images are files; the file handler answers ETag / If-None-Match):
 * <ul>
 * <li>POST api.app-backend.example/api/v1/auth - a new app token, valid one day.</li>
 * <li>GET api.slopeguide.example/api/v1/resorts/&lt;id&gt;/lifts|trails?season=winter|summer -
 * the file lifts_&lt;season&gt;.json or trails_&lt;season&gt;.json of that resort.</li>
 * <li>POST www.perisher.example/emailList - an address from the app's e-mail gate, kept in memory;
 * GET answers the addresses kept, one JSON body a line.</li>
 * <li>POST api.slopeguide.example/api/v1/wait_times - a wait-time report, kept in memory.</li>
 * <li>GET .../wait_times/feed?resort_identifier= - mean wait (minutes) and report count per lift,
 * from the reports posted so far; GET .../wait_times/feed_status - wait times are on.</li>
 * </ul>
 * The wait-time calls need "Authorization: Bearer &lt;token&gt;" with a token this server issued;
 * otherwise they answer 401 {"error":"INVALID_TOKEN"}.
 */
final class FeedRoutes {
   static final String API = "api.slopeguide.example/api/v1/";
   static final Set<String> appTokens = ConcurrentHashMap.newKeySet();
   /** lift id (masterID) -> durations in seconds, in posting order. */
   static final Map<String, List<Long>> waitTimes = new ConcurrentHashMap<>();
   static final List<String> addresses = new CopyOnWriteArrayList<>();

   static void register(LocalServer server) {
      server.route("api.app-backend.example/api/v1/auth", FeedRoutes::auth);
      server.route(API + "resorts/", call -> seasonFile(server, call));
      server.route(API + "wait_times", FeedRoutes::waitTimes);
      server.route("www.perisher.example/emailList", call -> {
         if (call.method.equals("POST")) {
            addresses.add(call.body);
            return json(201, "{}");
         }
         return new LocalServer.Reply(200, "text/plain", String.join("\n", addresses));
      });
   }

   /** True when the Authorization header carries a token issued by auth. */
   static boolean isAppToken(String authorization) {
      return authorization != null && authorization.startsWith("Bearer ") && appTokens.contains(authorization.substring(7));
   }

   static LocalServer.Reply json(int code, String body) {
      return new LocalServer.Reply(code, "application/json", body);
   }

   static LocalServer.Reply auth(LocalServer.Call call) {
      if (!call.method.equals("POST")) {
         return null;
      }
      if (call.query.get("app_id") == null) {
         return json(400, "{\"error\":\"MISSING_APP_ID\"}");
      }
      String token = UUID.randomUUID().toString();
      appTokens.add(token);
      String expiration = OffsetDateTime.now(ZoneOffset.UTC).withNano(0).plusDays(1).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
      return json(200, "{\"token\":\"" + token + "\",\"expiration\":\"" + expiration + "\"}");
   }

   /** resorts/<id>/lifts and resorts/<id>/trails: the season's file; other paths are not ours. */
   static LocalServer.Reply seasonFile(LocalServer server, LocalServer.Call call) throws Exception {
      String path = call.path;
      if (!call.method.equals("GET") || !(path.endsWith("/lifts") || path.endsWith("/trails"))) {
         return null;
      }
      String season = "summer".equals(call.query.get("season")) ? "summer" : "winter";
      java.io.File file = new java.io.File(server.data(), call.host + "/" + path + "_" + season + ".json");
      if (!file.isFile()) {
         return json(404, "{\"error\":\"Unknown resort\"}");
      }
      return new LocalServer.Reply(200, "application/json", java.nio.file.Files.readAllBytes(file.toPath()));
   }

   static LocalServer.Reply waitTimes(LocalServer.Call call) {
      if (!isAppToken(call.header("Authorization"))) {
         return json(401, "{\"error\":\"INVALID_TOKEN\"}");
      }
      String path = call.path;
      if (call.method.equals("POST") && path.equals("api/v1/wait_times")) {
         String lift = field(call.body, "lift_id");
         String duration = field(call.body, "duration");
         if (lift == null || duration == null) {
            return json(422, "{\"error\":\"lift_id and duration are required\"}");
         }
         waitTimes.computeIfAbsent(lift, k -> Collections.synchronizedList(new ArrayList<>()))
               .add((long) Double.parseDouble(duration));
         return json(201, "{\"wait_time\":{\"lift_id\":\"" + lift + "\",\"duration\":" + duration + "}}");
      }
      if (call.method.equals("GET") && path.equals("api/v1/wait_times/feed_status")) {
         return json(200, "{\"disable_wait_times\":false}");
      }
      if (call.method.equals("GET") && path.equals("api/v1/wait_times/feed")) {
         Map<String, String> means = new LinkedHashMap<>();
         Map<String, String> counts = new LinkedHashMap<>();
         for (Map.Entry<String, List<Long>> e : waitTimes.entrySet()) {
            List<Long> list = e.getValue();
            long sum = 0;
            synchronized (list) {
               for (long d : list) {
                  sum += d;
               }
            }
            means.put(e.getKey(), Long.toString(Math.round(sum / 60.0 / list.size())));
            counts.put(e.getKey(), Integer.toString(list.size()));
         }
         return json(200, "{\"wait_times\":" + object(means) + ",\"sample_sizes\":" + object(counts) + "}");
      }
      return null;
   }

   /** A string or number member of a flat JSON object, or null. */
   static String field(String body, String name) {
      Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"([^\"]*)\"|(-?[0-9.]+))").matcher(body);
      return m.find() ? (m.group(2) != null ? m.group(2) : m.group(3)) : null;
   }

   static String object(Map<String, String> values) {
      StringBuilder out = new StringBuilder("{");
      for (Map.Entry<String, String> e : values.entrySet()) {
         out.append(out.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
      }
      return out.append('}').toString();
   }
}

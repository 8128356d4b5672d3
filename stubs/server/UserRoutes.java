/* Stand-in, not part of the app: the local server's routes for users, groups, locations, leaderboard, tickets, Strava, Drive and Pushwoosh. */
package server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * What the account, group, leaderboard, ticket, Strava, Drive and push jobs send, kept in memory
 * (a restart forgets it, and the app's stored tokens then get 401 and are renewed):
 * <ul>
 * <li>api.slopeguide.example/api/v1/ (tokens: "Bearer" app token from api.app-backend.example/auth
 * or user token from POST auth?user_external_id=; an unknown token gets 401 INVALID_TOKEN):
 * POST auth; POST users, GET users/check_display_name, GET/PATCH/DELETE users/&lt;ext&gt;,
 * GET users/&lt;ext&gt;/user_group_memberships, GET users/&lt;urr_id&gt;/profile_image,
 * GET users/&lt;ext&gt;/summary, POST users/&lt;ext&gt;/resort_days, POST users/&lt;ext&gt;/urr_locations;
 * GET leaderboard; POST resorts/&lt;id&gt;/user_groups, GET/DELETE .../user_groups/&lt;gid&gt;,
 * GET .../user_groups/&lt;gid&gt;/locations, POST .../user_group_memberships/bulk_add,
 * PATCH/DELETE .../user_group_memberships/&lt;mid&gt;; GET resorts/&lt;id&gt;/leaderboard_campaigns[/&lt;cid&gt;],
 * GET resorts/&lt;id&gt;/leaderboard_milestones; GET resorts/&lt;id&gt;/notification_tags;
 * GET resorts/&lt;id&gt;/tickets?ticket_codes=, GET resorts/&lt;id&gt;/tickets/&lt;code&gt;.
 * Leaderboards, campaigns and milestones are computed from the days of tracks posted.</li>
 * <li>www.strava.com: GET oauth/mobile/authorize (a page linking back with the state sent and a
 * code), POST oauth/token (authorization_code and refresh_token), POST api/v3/uploads, GET
 * api/v3/uploads/&lt;id&gt;.</li>
 * <li>www.googleapis.com (Drive v3, appDataFolder): GET drive/v3/files, GET drive/v3/files/&lt;id&gt;
 * [?alt=media], DELETE drive/v3/files/&lt;id&gt;, POST and PATCH upload/drive/v3/files[/&lt;id&gt;]
 * (resumable, multipart or media); the client sends uploads to /upload/... at the server root.</li>
 * <li>api.pushwoosh.com/json/1.3/createMessage and cp.pushwoosh.com/json/1.3/getPushHistory.</li>
 * </ul>
 */
final class UserRoutes {
   static final String API = FeedRoutes.API;
   static final AtomicInteger ids = new AtomicInteger(100);
   static final DateTimeFormatter ISO = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
   static final List<String> MINE = List.of("user_groups", "leaderboard_campaigns", "leaderboard_milestones", "notification_tags", "tickets");
   static final String[] COLUMNS = {"total_distance_vertical", "total_distance_surface", "total_days_skied", "total_tracks"};

   /** external id -> user; user token -> external id. */
   static final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
   static final Map<String, String> userTokens = new LinkedHashMap<>();
   static final Map<Integer, Map<String, Object>> groups = new LinkedHashMap<>();
   static final Map<Integer, Map<String, Object>> memberships = new LinkedHashMap<>();
   /** external id -> last shared position {latitude, longitude, updated_at}. */
   static final Map<String, Map<String, Object>> locations = new LinkedHashMap<>();
   /** external id -> log date (yyyy-MM-dd) -> resort_day. */
   static final Map<String, Map<String, Map<String, Object>>> days = new LinkedHashMap<>();
   static final Map<String, Map<String, Object>> tickets = new LinkedHashMap<>();
   static final List<Map<String, Object>> pushMessages = new ArrayList<>();
   static final Map<String, String> stravaCodes = new LinkedHashMap<>();
   static final Map<String, Map<String, Object>> stravaTokens = new LinkedHashMap<>();
   static final Map<String, Map<String, Object>> stravaUploads = new LinkedHashMap<>();
   static final Map<String, Map<String, Object>> driveFiles = new LinkedHashMap<>();
   static final Map<String, byte[]> driveContent = new LinkedHashMap<>();
   /** upload id -> {method, id (for an update), metadata}. */
   static final Map<String, Map<String, Object>> driveSessions = new LinkedHashMap<>();

   static {
      ticket("pk7h2m9x4qa", "8451 2276 1934", "Alex Skier", "1 Day Lift Pass", "ACTIVE", 1);
      ticket("zr4t8w1c6bn", "8451 2276 5520", "Alex Skier", "3 Day Lift Pass", "ACTIVE", 3);
      ticket("mv3e5k0j7yd", "8451 2276 0087", "Sam Boarder", "Twilight Pass", "EXPIRED", -2);
      String now = utc(Instant.now().minusSeconds(60));
      pushMessages.add(Json.map("title", "Summer Lift Hours", "content", Json.map("en", "The Village 8 Express runs daily for hikers and bikers."), "link", "https://www.perisher.example/summer",
            "send_date", utc(Instant.now().minusSeconds(24 * 3600))));
      pushMessages.add(Json.map("title", "Welcome", "content", Json.map("en", "Welcome to the new season! Check the app for lift and snow reports."), "send_date", now));
   }

   static void register(LocalServer server) {
      server.route(API, UserRoutes::api);
      server.route("www.strava.com/", UserRoutes::strava);
      server.route("www.googleapis.com/", UserRoutes::drive);
      server.route("upload/drive/v3/files", call -> {
         call.path = "upload/" + call.path;
         return drive(call);
      });
      server.route("api.pushwoosh.com/json/1.3/createMessage", UserRoutes::createMessage);
      server.route("cp.pushwoosh.com/json/1.3/getPushHistory", UserRoutes::pushHistory);
   }

   static LocalServer.Reply json(int code, Object body) {
      return FeedRoutes.json(code, Json.write(body));
   }

   static LocalServer.Reply error(int code, String message) {
      return json(code, Json.map("error", message));
   }

   static String utc(Instant instant) {
      return OffsetDateTime.ofInstant(instant, ZoneOffset.UTC).withNano(0).format(ISO);
   }

   static double num(Object value) {
      return value instanceof Number ? ((Number) value).doubleValue() : value == null ? 0 : Double.parseDouble(value.toString());
   }

   @SuppressWarnings("unchecked")
   static Map<String, Object> obj(Object value) {
      return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
   }

   @SuppressWarnings("unchecked")
   static List<Object> list(Object value) {
      return value instanceof List ? (List<Object>) value : new ArrayList<>();
   }

   static String body(LocalServer.Call call) throws IOException {
      if ("gzip".equalsIgnoreCase(call.header("Content-Encoding"))) {
         return new String(LocalServer.readAll(new GZIPInputStream(new ByteArrayInputStream(call.raw))), StandardCharsets.UTF_8);
      }
      return call.body;
   }

   static void ticket(String code, String barcode, String holder, String title, String status, int days) {
      String end = utc(Instant.now().plusSeconds(days * 86400L));
      tickets.put(code, Json.map("ticket_code", code, "barcode", barcode, "holder_name", holder, "package_title", title, "status", status, "valid_to", end));
   }

   // ---------------------------------------------------------------- leaderboard API

   static synchronized LocalServer.Reply api(LocalServer.Call call) throws Exception {
      if (call.header("X-HTTP-Method-Override") != null) {
         call.method = call.header("X-HTTP-Method-Override");
      }
      String path = call.path.substring("api/v1/".length());
      String auth = call.header("Authorization");
      String me = auth != null && auth.startsWith("Bearer ") ? userTokens.get(auth.substring(7)) : null;
      boolean appToken = FeedRoutes.isAppToken(auth);
      if (path.equals("auth") && call.method.equals("POST")) {
         return auth(call);
      }
      String[] parts = path.split("/");
      boolean mine = parts[0].equals("users") || parts[0].equals("leaderboard")
            || parts[0].equals("resorts") && parts.length >= 3 && MINE.contains(parts[2]);
      if (!mine) {
         return null;
      }
      if (me == null && !appToken) {
         return error(401, "INVALID_TOKEN");
      }
      Map<String, Object> body = call.body.isEmpty() ? new LinkedHashMap<>() : Json.object(body(call));
      if (parts[0].equals("users")) {
         return users(call, parts, me, body);
      }
      if (parts[0].equals("leaderboard")) {
         return json(200, leaderboard(call.query.get("user_external_id"), call.query.get("order_by"), call.query.get("start_date"),
               call.query.get("end_date"), call.query.get("user_group_id"), call.query.get("additional_properties"), call.query.get("limit")));
      }
      if (parts[0].equals("resorts") && parts.length >= 3) {
         String resort = parts[1];
         switch (parts[2]) {
            case "user_groups":
               return groups(call, parts, resort, me, body);
            case "leaderboard_campaigns":
               return campaigns(call, parts);
            case "leaderboard_milestones":
               return milestones(call.query.get("user_external_id"));
            case "notification_tags":
               return json(200, Json.map("notification_tags", List.of(
                     Json.map("pw_notification_tag_name", "snow", "display_name", "Snow Reports"),
                     Json.map("pw_notification_tag_name", "lifts", "display_name", "Lift Openings"),
                     Json.map("pw_notification_tag_name", "events", "display_name", "Events & Specials"))));
            case "tickets":
               return tickets(call, parts);
            default:
               return null;
         }
      }
      return null;
   }

   /** A user token for an existing user (user_external_id), or a new app token. */
   static LocalServer.Reply auth(LocalServer.Call call) {
      String token = UUID.randomUUID().toString();
      String expiration = OffsetDateTime.now(ZoneOffset.UTC).withNano(0).plusDays(1).format(ISO);
      String ext = call.query.get("user_external_id");
      if (ext == null || ext.isEmpty()) {
         FeedRoutes.appTokens.add(token);
         return json(200, Json.map("token", token, "expiration", expiration));
      }
      Map<String, Object> user = users.get(ext);
      if (user == null) {
         return error(404, "Invalid external id");
      }
      userTokens.put(token, ext);
      return json(200, Json.map("token", token, "expiration", expiration, "user", user));
   }

   static LocalServer.Reply users(LocalServer.Call call, String[] parts, String me, Map<String, Object> body) {
      String method = call.method;
      if (parts.length == 1 && method.equals("POST")) {
         Map<String, Object> fields = obj(body.get("user"));
         String ext = (String) fields.get("external_id");
         if (ext == null || ext.length() < 8) {
            return error(422, "Invalid external id");
         }
         if (emailTaken(fields.get("email_address"), ext)) {
            return error(422, "Email address has already been taken");
         }
         Map<String, Object> user = users.computeIfAbsent(ext, k -> Json.map("id", ids.incrementAndGet(), "external_id", k));
         update(user, fields);
         return json(201, Json.map("user", user));
      }
      if (parts.length == 2 && parts[1].equals("check_display_name")) {
         String name = call.query.get("display_name");
         boolean exists = false;
         for (Map<String, Object> user : users.values()) {
            exists |= name != null && name.equalsIgnoreCase((String) user.get("display_name"));
         }
         return json(200, Json.map("display_name_exists", exists));
      }
      String ext = parts[1];
      if (parts.length == 3 && parts[2].equals("profile_image")) {
         for (Map<String, Object> user : users.values()) {
            if (String.valueOf(user.get("id")).equals(ext) && user.get("profile_image") != null) {
               return json(200, Json.map("profile_image", user.get("profile_image")));
            }
         }
         return error(404, "No profile image");
      }
      Map<String, Object> user = users.get(ext);
      if (user == null) {
         return error(404, "Invalid external id");
      }
      if (parts.length == 2) {
         if (method.equals("GET")) {
            return json(200, Json.map("user", user));
         }
         if (!ext.equals(me)) {
            return error(403, "You are trying to mutate a resource that does not belong to you");
         }
         if (method.equals("PATCH")) {
            Map<String, Object> fields = obj(body.get("user"));
            if (emailTaken(fields.get("email_address"), ext)) {
               return error(422, "Email address has already been taken");
            }
            update(user, fields);
            return json(200, Json.map("user", user));
         }
         if (method.equals("DELETE")) {
            users.remove(ext);
            days.remove(ext);
            locations.remove(ext);
            memberships.values().removeIf(m -> ext.equals(m.get("user")));
            userTokens.values().removeIf(ext::equals);
            return json(200, Json.map("user", user));
         }
         return null;
      }
      switch (parts[2]) {
         case "user_group_memberships": {
            if (!ext.equals(me)) {
               return error(403, "You are trying to mutate a resource that does not belong to you");
            }
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : memberships.values()) {
               if (ext.equals(m.get("user"))) {
                  list.add(Json.map("id", m.get("id"), "group_id", m.get("group_id"), "group_name", groups.get(m.get("group_id")).get("name"),
                        "status", m.get("status"), "is_owner", m.get("is_owner"), "is_sharing_location", m.get("is_sharing_location")));
               }
            }
            return json(200, Json.map("user_group_memberships", list));
         }
         case "summary": {
            Map<String, Object> totals = totals(ext, null, null);
            totals.put("display_name", user.get("display_name"));
            return json(200, Json.map("user_summary", totals));
         }
         case "resort_days": {
            if (!ext.equals(me)) {
               return error(403, "You are trying to mutate a resource that does not belong to you");
            }
            Map<String, Object> day = obj(body.get("resort_day"));
            String date = String.valueOf(day.get("log_date"));
            String key = date.length() >= 10 ? date.substring(0, 10) : date;
            Map<String, Map<String, Object>> mine = days.computeIfAbsent(ext, k -> new LinkedHashMap<>());
            Map<String, Object> old = mine.get(key);
            if (old != null && !Boolean.TRUE.equals(body.get("force_replace_data"))) {
               // Tracks posted again later in the day are added; those already held stay.
               List<Object> tracks = list(old.get("tracks"));
               for (Object track : list(day.get("tracks"))) {
                  boolean known = false;
                  for (Object t : tracks) {
                     known |= String.valueOf(obj(t).get("start_time")).equals(String.valueOf(obj(track).get("start_time")));
                  }
                  if (!known) {
                     tracks.add(track);
                  }
               }
               old.put("tracks", tracks);
               day = old;
            }
            mine.put(key, day);
            return json(201, Json.map("resort_day", day));
         }
         case "urr_locations": {
            if (!ext.equals(me)) {
               return error(403, "You are trying to mutate a resource that does not belong to you");
            }
            Map<String, Object> position = obj(body.get("urr_location"));
            Map<String, Object> location = Json.map("latitude", num(position.get("latitude")), "longitude", num(position.get("longitude")),
                  "updated_at", utc(Instant.now()));
            locations.put(ext, location);
            return json(201, Json.map("urr_location", location));
         }
         default:
            return null;
      }
   }

   static boolean emailTaken(Object email, String ext) {
      if (email == null) {
         return false;
      }
      for (Map<String, Object> user : users.values()) {
         if (!ext.equals(user.get("external_id")) && email.toString().equalsIgnoreCase(String.valueOf(user.get("email_address")))) {
            return true;
         }
      }
      return false;
   }

   static void update(Map<String, Object> user, Map<String, Object> fields) {
      for (Map.Entry<String, Object> e : fields.entrySet()) {
         if (e.getKey().equals("profile_image")) {
            String image = (String) e.getValue();
            user.put("profile_image", image == null || image.isEmpty() ? null : image);
            user.put("has_profile_image", image != null && !image.isEmpty());
         } else if (!e.getKey().equals("external_id") && !e.getKey().equals("id")) {
            user.put(e.getKey(), e.getValue());
         }
      }
   }

   // ---------------------------------------------------------------- groups

   static LocalServer.Reply groups(LocalServer.Call call, String[] parts, String resort, String me, Map<String, Object> body) {
      if (me == null) {
         return error(401, "INVALID_TOKEN");
      }
      String method = call.method;
      if (parts.length == 3 && method.equals("POST")) {
         String name = String.valueOf(obj(body.get("user_group")).get("name")).trim();
         if (name.isEmpty() || name.equals("null")) {
            return error(422, "Validation failed: Name can't be blank");
         }
         for (Map<String, Object> g : groups.values()) {
            if (name.equalsIgnoreCase((String) g.get("name")) && resort.equals(g.get("resort_identifier"))) {
               return error(422, "Validation failed: Name has already been taken");
            }
         }
         int id = ids.incrementAndGet();
         Map<String, Object> group = Json.map("id", id, "name", name, "resort_identifier", resort, "owner", me);
         groups.put(id, group);
         membership(id, me, "ACTIVE", true);
         return json(201, Json.map("user_group", group));
      }
      int gid;
      try {
         gid = Integer.parseInt(parts[3]);
      } catch (NumberFormatException e) {
         return error(404, "Could not find UserGroup with id " + parts[3]);
      }
      Map<String, Object> group = groups.get(gid);
      if (group == null) {
         return error(404, "Could not find UserGroup with id " + gid);
      }
      Map<String, Object> mine = null;
      for (Map<String, Object> m : memberships.values()) {
         if (me.equals(m.get("user")) && Integer.valueOf(gid).equals(m.get("group_id"))) {
            mine = m;
         }
      }
      if (mine == null) {
         return error(404, "No user group found with that id");
      }
      if (parts.length == 4) {
         if (method.equals("GET")) {
            List<Object> members = new ArrayList<>();
            for (Map<String, Object> m : memberships.values()) {
               if (Integer.valueOf(gid).equals(m.get("group_id"))) {
                  Map<String, Object> user = users.get(m.get("user"));
                  members.add(Json.map("id", m.get("id"), "display_name", user == null ? null : user.get("display_name"),
                        "pushwoosh_user_id", user == null ? null : user.get("pushwoosh_user_id"), "status", m.get("status"),
                        "is_owner", m.get("is_owner"), "is_sharing_location", m.get("is_sharing_location")));
               }
            }
            Map<String, Object> reply = new LinkedHashMap<>(group);
            reply.remove("owner");
            reply.put("user_group_memberships", members);
            return json(200, Json.map("user_group", reply));
         }
         if (method.equals("DELETE")) {
            if (!me.equals(group.get("owner"))) {
               return error(403, "You are trying to mutate a resource that does not belong to you");
            }
            groups.remove(gid);
            memberships.values().removeIf(m -> Integer.valueOf(gid).equals(m.get("group_id")));
            return json(200, Json.map("user_group", group));
         }
         return null;
      }
      if (parts[4].equals("locations")) {
         List<Object> list = new ArrayList<>();
         for (Map<String, Object> m : memberships.values()) {
            Map<String, Object> location = locations.get(m.get("user"));
            if (Integer.valueOf(gid).equals(m.get("group_id")) && "ACTIVE".equals(m.get("status")) && Boolean.TRUE.equals(m.get("is_sharing_location")) && location != null) {
               Map<String, Object> user = users.get(m.get("user"));
               Map<String, Object> row = Json.map("id", m.get("id"), "display_name", user == null ? null : user.get("display_name"));
               row.putAll(location);
               list.add(row);
            }
         }
         return json(200, Json.map("user_group_memberships", list));
      }
      if (parts[4].equals("user_group_memberships") && parts.length == 6) {
         if (parts[5].equals("bulk_add") && method.equals("POST")) {
            List<Object> added = new ArrayList<>(), unknown = new ArrayList<>();
            for (Object email : list(body.get("member_emails"))) {
               Map<String, Object> found = null;
               for (Map<String, Object> user : users.values()) {
                  if (String.valueOf(email).equalsIgnoreCase(String.valueOf(user.get("email_address")))) {
                     found = user;
                  }
               }
               if (found == null) {
                  unknown.add(email);
                  continue;
               }
               String ext = (String) found.get("external_id");
               boolean member = false;
               for (Map<String, Object> m : memberships.values()) {
                  member |= ext.equals(m.get("user")) && Integer.valueOf(gid).equals(m.get("group_id"));
               }
               if (!member) {
                  added.add(membership(gid, ext, "PENDING_USER_ACCEPTANCE", false));
               }
            }
            if (added.isEmpty() && !unknown.isEmpty()) {
               return error(422, "No account uses the address " + unknown.get(0));
            }
            return json(201, Json.map("user_group_memberships", added));
         }
         Map<String, Object> target = null;
         try {
            target = memberships.get(Integer.parseInt(parts[5]));
         } catch (NumberFormatException e) {
            // not a membership id
         }
         if (target == null || !Integer.valueOf(gid).equals(target.get("group_id"))) {
            return error(404, "Could not find user group membership");
         }
         if (method.equals("PATCH")) {
            if (!me.equals(target.get("user"))) {
               return error(403, "You are trying to mutate a resource that does not belong to you");
            }
            Map<String, Object> fields = obj(body.get("user_group_membership"));
            if (fields.containsKey("status")) {
               target.put("status", fields.get("status"));
            }
            if (fields.containsKey("is_sharing_location")) {
               target.put("is_sharing_location", Boolean.TRUE.equals(fields.get("is_sharing_location")));
            }
            return json(200, Json.map("user_group_membership", target));
         }
         if (method.equals("DELETE")) {
            if (!me.equals(target.get("user")) && !me.equals(group.get("owner"))) {
               return error(403, "You are trying to mutate a resource that does not belong to you");
            }
            memberships.remove(target.get("id"));
            return json(200, Json.map("user_group_membership", target));
         }
      }
      return null;
   }

   static Map<String, Object> membership(int gid, String ext, String status, boolean owner) {
      int id = ids.incrementAndGet();
      Map<String, Object> m = Json.map("id", id, "group_id", gid, "user", ext, "status", status, "is_owner", owner, "is_sharing_location", false);
      memberships.put(id, m);
      return m;
   }

   // ---------------------------------------------------------------- leaderboard, campaigns, milestones

   /** Totals of a user's posted days, within [from, to] when given (yyyy-MM-dd). */
   static Map<String, Object> totals(String ext, LocalDate from, LocalDate to) {
      double vertical = 0, surface = 0;
      int dayCount = 0, tracks = 0;
      for (Map.Entry<String, Map<String, Object>> e : days.getOrDefault(ext, new LinkedHashMap<>()).entrySet()) {
         LocalDate date = LocalDate.parse(e.getKey());
         if ((from != null && date.isBefore(from)) || (to != null && date.isAfter(to))) {
            continue;
         }
         List<Object> list = list(e.getValue().get("tracks"));
         dayCount++;
         tracks += list.size();
         for (Object track : list) {
            vertical += num(obj(track).get("distance_vertical"));
            surface += num(obj(track).get("distance_surface"));
         }
      }
      return Json.map("total_distance_vertical", Math.round(vertical), "total_distance_surface", Math.round(surface),
            "total_days_skied", dayCount, "total_tracks", tracks);
   }

   static LocalDate date(String iso) {
      return iso == null || iso.isEmpty() ? null : LocalDate.parse(iso.substring(0, 10));
   }

   /** {user, leaderboard}: users with days in the range, best first by order_by. */
   static Map<String, Object> leaderboard(String me, String orderBy, String start, String end, String groupId, String additional, String limit) {
      String column = orderBy != null ? orderBy : COLUMNS[0];
      LocalDate from = date(start), to = date(end);
      List<Map<String, Object>> rows = new ArrayList<>();
      for (Map<String, Object> user : users.values()) {
         String ext = (String) user.get("external_id");
         if (groupId != null) {
            boolean member = false;
            for (Map<String, Object> m : memberships.values()) {
               member |= ext.equals(m.get("user")) && groupId.equals(String.valueOf(m.get("group_id"))) && "ACTIVE".equals(m.get("status"));
            }
            if (!member) {
               continue;
            }
         }
         Map<String, Object> row = totals(ext, from, to);
         if (num(row.get("total_days_skied")) == 0 && !ext.equals(me)) {
            continue;
         }
         row.put("urr_id", user.get("id"));
         row.put("display_name", user.get("display_name"));
         row.put("is_private", Boolean.TRUE.equals(user.get("is_private")));
         row.put("force_hide_display_name", false);
         row.put("has_profile_image", Boolean.TRUE.equals(user.get("has_profile_image")));
         row.put("total", row.get(column));
         row.put("external", ext);
         rows.add(row);
      }
      rows.sort(Comparator.comparingDouble((Map<String, Object> r) -> -num(r.get(column))));
      Map<String, Object> mine = null;
      List<Object> board = new ArrayList<>();
      int max = limit != null ? Integer.parseInt(limit) : 50;
      for (int i = 0; i < rows.size(); i++) {
         Map<String, Object> row = rows.get(i);
         row.put("rank", Integer.toString(i + 1));
         if (row.remove("external").equals(me)) {
            mine = row;
         }
         if (board.size() < max && num(row.get("total_days_skied")) > 0) {
            board.add(row);
         }
      }
      return Json.map("user", mine, "leaderboard", board, "order_by", column);
   }

   /** The campaigns of the season, placed around today: one running, one finished, one to come. */
   static List<Map<String, Object>> campaignList() {
      LocalDate today = LocalDate.now(ZoneOffset.UTC);
      List<Map<String, Object>> list = new ArrayList<>();
      list.add(Json.map("id", 1, "name", "Vertical Challenge", "order_by_column", "total_distance_vertical",
            "start_date", today.minusDays(14) + "T00:00:00Z", "end_date", today.plusDays(14) + "T23:59:59Z", "badge_image", "https://api.slopeguide.example/badges/vertical.png"));
      list.add(Json.map("id", 2, "name", "Opening Week", "order_by_column", "total_tracks",
            "start_date", today.minusDays(40) + "T00:00:00Z", "end_date", today.minusDays(33) + "T23:59:59Z", "badge_image", "https://api.slopeguide.example/badges/tracks.png"));
      list.add(Json.map("id", 3, "name", "Spring Distance", "order_by_column", "total_distance_surface",
            "start_date", today.plusDays(20) + "T00:00:00Z", "end_date", today.plusDays(50) + "T23:59:59Z", "badge_image", "https://api.slopeguide.example/badges/distance.png"));
      return list;
   }

   static LocalServer.Reply campaigns(LocalServer.Call call, String[] parts) {
      String me = call.query.get("user_external_id");
      List<Object> reply = new ArrayList<>();
      for (Map<String, Object> campaign : campaignList()) {
         String column = (String) campaign.get("order_by_column");
         Map<String, Object> board = leaderboard(me, column, (String) campaign.get("start_date"), (String) campaign.get("end_date"), null, null, null);
         Map<String, Object> c = new LinkedHashMap<>(campaign);
         c.put("leaderboard", board.get("leaderboard"));
         c.put("total_user_count", list(board.get("leaderboard")).size());
         Map<String, Object> mine = obj(board.get("user"));
         if (!mine.isEmpty() && num(mine.get("total_days_skied")) > 0) {
            c.put("user_metric_count", mine.get(column));
            c.put("user_ranking", Integer.parseInt((String) mine.get("rank")));
         } else {
            c.put("user_metric_count", 0);
         }
         if (parts.length == 4 && parts[3].equals(String.valueOf(campaign.get("id")))) {
            return json(200, Json.map("leaderboard_campaign", Json.map("id", campaign.get("id"), "leaderboard", c.get("leaderboard"))));
         }
         LocalDate start = date(call.query.get("start_date"));
         if (start == null || !date((String) campaign.get("end_date")).isBefore(start)) {
            reply.add(c);
         }
      }
      if (parts.length == 4) {
         return error(404, "Could not find campaign " + parts[3]);
      }
      return json(200, Json.map("leaderboard_campaigns", reply));
   }

   static LocalServer.Reply milestones(String me) {
      Object[][] goals = {{1, "total_distance_vertical", 5000}, {2, "total_distance_vertical", 25000}, {3, "total_days_skied", 5},
            {4, "total_tracks", 50}, {5, "total_distance_surface", 100000}};
      List<Object> list = new ArrayList<>();
      for (Object[] goal : goals) {
         String column = (String) goal[1];
         double value = ((Integer) goal[2]).doubleValue();
         // Day by day, the first date on which the running total reached the goal.
         double running = 0;
         String completed = null;
         List<String> dates = new ArrayList<>(days.getOrDefault(me, new LinkedHashMap<>()).keySet());
         dates.sort(null);
         for (String d : dates) {
            LocalDate day = LocalDate.parse(d);
            running = num(totals(me, LocalDate.MIN, day).get(column));
            if (running >= value && completed == null) {
               completed = d + "T12:00:00Z";
            }
         }
         Map<String, Object> m = Json.map("id", goal[0], "order_by_column", column, "value", value, "user_results", running,
               "badge_image", "https://api.slopeguide.example/badges/milestone" + goal[0] + ".png", "description", "");
         if (completed != null) {
            m.put("date_completed", completed);
         }
         list.add(m);
      }
      return json(200, Json.map("leaderboard_milestones", list));
   }

   static LocalServer.Reply tickets(LocalServer.Call call, String[] parts) {
      if (parts.length == 3) {
         List<Object> list = new ArrayList<>();
         String codes = call.query.getOrDefault("ticket_codes", "");
         for (String code : codes.split(",")) {
            Map<String, Object> ticket = tickets.get(code.trim().toLowerCase());
            if (ticket != null) {
               list.add(ticket);
            }
         }
         return json(200, Json.map("tickets", list, "info",
               "<p>Show your Direct-To-Lift code at the lift gates. Tickets are linked to this phone; add a ticket with the code printed on your receipt.</p>"));
      }
      String code = parts[3].toLowerCase();
      Map<String, Object> ticket = tickets.get(code);
      return ticket == null ? error(404, "Ticket not found") : json(200, Json.map("ticket", ticket));
   }

   // ---------------------------------------------------------------- Strava

   static synchronized LocalServer.Reply strava(LocalServer.Call call) throws Exception {
      String path = call.path;
      if (path.equals("oauth/mobile/authorize") || path.equals("oauth/authorize")) {
         String code = UUID.randomUUID().toString().replace("-", "");
         stravaCodes.put(code, call.query.get("client_id"));
         String back = call.query.get("redirect_uri") + "?state=" + URLEncoder.encode(call.query.getOrDefault("state", ""), StandardCharsets.UTF_8) + "&code=" + code + "&scope=read,activity:write";
         // This stub's authorize page needs no sign-in and grants at once, and the link back
         // always carries scope=read,activity:write whatever scope was asked for, unlike Strava,
         // which has the athlete log in and approve and reports the scopes actually accepted.
         return new LocalServer.Reply(200, "text/html", "<html><body><h1>Strava</h1><p>Allow the app to upload your activities?</p>"
               + "<p><a href=\"" + back + "\">Authorize</a></p></body></html>");
      }
      if (path.equals("oauth/token") && call.method.equals("POST")) {
         Map<String, String> q = new LinkedHashMap<>(call.query);
         q.putAll(form(body(call)));
         String grant = q.get("grant_type");
         String athlete;
         if ("authorization_code".equals(grant) && stravaCodes.containsKey(q.get("code"))) {
            stravaCodes.remove(q.get("code"));
            athlete = UUID.randomUUID().toString();
         } else if ("refresh_token".equals(grant) && stravaTokens.containsKey("r:" + q.get("refresh_token"))) {
            athlete = (String) stravaTokens.remove("r:" + q.get("refresh_token")).get("athlete");
         } else {
            return json(400, Json.map("message", "Bad Request", "errors", List.of(Json.map("resource", "AuthorizationCode", "field", "code", "code", "invalid"))));
         }
         String access = UUID.randomUUID().toString().replace("-", "");
         String refresh = UUID.randomUUID().toString().replace("-", "");
         long expiresAt = Instant.now().getEpochSecond() + 6 * 3600;
         stravaTokens.put("a:" + access, Json.map("athlete", athlete, "expires_at", expiresAt));
         stravaTokens.put("r:" + refresh, Json.map("athlete", athlete));
         return json(200, Json.map("token_type", "Bearer", "access_token", access, "refresh_token", refresh, "expires_at", expiresAt,
               "expires_in", 6 * 3600, "athlete", Json.map("id", Math.abs(athlete.hashCode()), "firstname", "Alex")));
      }
      String auth = call.header("Authorization");
      Map<String, Object> token = auth == null ? null : stravaTokens.get("a:" + auth.replace("Bearer ", ""));
      if (token == null || num(token.get("expires_at")) < Instant.now().getEpochSecond()) {
         return json(401, Json.map("message", "Authorization Error", "errors", List.of(Json.map("resource", "Athlete", "field", "access_token", "code", "invalid"))));
      }
      if (path.equals("api/v3/uploads") && call.method.equals("POST")) {
         String body = call.body;
         String gpx = part(body, "file");
         // This stub ignores data_type and accepts only a file part whose text contains <gpx and
         // <trkpt. Strava instead takes the format from the required data_type field and also
         // accepts FIT and TCX files.
         if (gpx == null || !gpx.contains("<gpx") || !gpx.contains("<trkpt")) {
            return json(400, Json.map("message", "Bad Request", "errors", List.of(Json.map("resource", "Upload", "field", "file", "code", "empty"))));
         }
         long id = ids.incrementAndGet();
         Map<String, Object> upload = Json.map("id", id, "id_str", Long.toString(id), "external_id", part(body, "external_id"),
               "status", "Your activity is still being processed.", "activity_id", null, "name", part(body, "name"),
               "activity_type", part(body, "activity_type"), "posted", System.currentTimeMillis());
         stravaUploads.put(Long.toString(id), upload);
         return json(201, visible(upload));
      }
      Matcher m = Pattern.compile("api/v3/uploads/(\\d+)").matcher(path);
      if (m.matches() && call.method.equals("GET")) {
         Map<String, Object> upload = stravaUploads.get(m.group(1));
         if (upload == null) {
            return json(404, Json.map("message", "Record Not Found", "errors", List.of(Json.map("resource", "Upload", "field", "id", "code", "invalid"))));
         }
         // Processing takes a few seconds.
         if (System.currentTimeMillis() - num(upload.get("posted")) > 3000) {
            upload.put("status", "Your activity is ready.");
            upload.put("activity_id", 9000000L + num(upload.get("id")));
         }
         return json(200, visible(upload));
      }
      return null;
   }

   static Map<String, Object> visible(Map<String, Object> upload) {
      return Json.map("id", upload.get("id"), "id_str", upload.get("id_str"), "external_id", upload.get("external_id"),
            "status", upload.get("status"), "activity_id", upload.get("activity_id"));
   }

   static Map<String, String> form(String body) {
      Map<String, String> map = new LinkedHashMap<>();
      if (body != null && !body.isEmpty() && !body.startsWith("{")) {
         for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
               map.put(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
         }
      }
      return map;
   }

   /** The value of a multipart/form-data field, or null. */
   static String part(String body, String name) {
      Matcher m = Pattern.compile("name=\"" + name + "\"(?:; filename=\"[^\"]*\")?\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL).matcher(body);
      return m.find() ? m.group(1) : null;
   }

   // ---------------------------------------------------------------- Google Drive (appDataFolder)

   static synchronized LocalServer.Reply drive(LocalServer.Call call) throws Exception {
      String auth = call.header("Authorization");
      // This stub checks only that a Bearer header is present and accepts any token after it.
      // Google Drive instead rejects an invalid or expired token with 401.
      if (auth == null || !auth.startsWith("Bearer ")) {
         return json(401, Json.map("error", Json.map("code", 401, "message", "Request is missing required authentication credential.")));
      }
      String method = call.method;
      String override = call.header("X-HTTP-Method-Override");
      if (override != null) {
         method = override;
      }
      String path = call.path;
      // Media downloads come as download/drive/v3/files/<id>?alt=media.
      if (path.startsWith("download/")) {
         path = path.substring("download/".length());
      }
      if (path.startsWith("upload/drive/v3/files")) {
         return upload(call, method, path.substring("upload/drive/v3/files".length()));
      }
      // This stub ignores q, spaces, fields, pageSize and pageToken and returns every stored file
      // in a single page, unlike Drive, which filters by the query and pages its results.
      if (path.equals("drive/v3/files") && method.equals("GET")) {
         List<Object> files = new ArrayList<>();
         for (Map<String, Object> f : driveFiles.values()) {
            files.add(f);
         }
         return json(200, Json.map("kind", "drive#fileList", "incompleteSearch", false, "files", files));
      }
      Matcher m = Pattern.compile("drive/v3/files/([^/]+)").matcher(path);
      if (!m.matches()) {
         return null;
      }
      Map<String, Object> file = driveFiles.get(m.group(1));
      if (file == null) {
         return json(404, Json.map("error", Json.map("code", 404, "message", "File not found: " + m.group(1) + ".")));
      }
      if (method.equals("DELETE")) {
         driveFiles.remove(m.group(1));
         driveContent.remove(m.group(1));
         return new LocalServer.Reply(204, null, new byte[0]);
      }
      if (method.equals("GET")) {
         if ("media".equals(call.query.get("alt"))) {
            return new LocalServer.Reply(200, (String) file.get("mimeType"), driveContent.getOrDefault(m.group(1), new byte[0]));
         }
         return json(200, file);
      }
      return null;
   }

   /** Create (POST) or update (PATCH /id): resumable sessions, multipart/related or plain media. */
   static LocalServer.Reply upload(LocalServer.Call call, String method, String rest) throws Exception {
      String type = call.query.get("uploadType");
      String id = rest.startsWith("/") ? rest.substring(1) : null;
      // In this stub, the second request of a resumable upload must carry the whole content, and
      // it removes the session at once. Drive also accepts the content in chunks with
      // Content-Range, answering 308 until the last chunk arrives.
      if ("resumable".equals(type) && call.query.containsKey("upload_id")) {
         Map<String, Object> session = driveSessions.remove(call.query.get("upload_id"));
         if (session == null) {
            return json(404, Json.map("error", Json.map("code", 404, "message", "Upload session not found")));
         }
         return store((String) session.get("id"), obj(session.get("metadata")), bytes(call));
      }
      if ("resumable".equals(type)) {
         String upload = UUID.randomUUID().toString();
         driveSessions.put(upload, Json.map("id", id, "metadata", Json.object(body(call))));
         String host = call.header("Host");
         call.exchange.getResponseHeaders().set("Location", "http://" + host + "/www.googleapis.com/upload/drive/v3/files" + rest + "?uploadType=resumable&upload_id=" + upload);
         return new LocalServer.Reply(200, null, new byte[0]);
      }
      if ("multipart".equals(type)) {
         String body = new String(bytes(call), StandardCharsets.ISO_8859_1);
         String boundary = call.header("Content-Type").replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
         String[] sections = body.split("--" + Pattern.quote(boundary));
         Map<String, Object> metadata = new LinkedHashMap<>();
         byte[] content = new byte[0];
         for (String section : sections) {
            int split = section.indexOf("\r\n\r\n");
            if (split < 0) {
               continue;
            }
            String head = section.substring(0, split).toLowerCase();
            String data = section.substring(split + 4).replaceAll("\r\n$", "");
            if (head.contains("application/json")) {
               metadata = Json.object(new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
               content = data.getBytes(StandardCharsets.ISO_8859_1);
            }
         }
         return store(id, metadata, content);
      }
      return store(id, new LinkedHashMap<>(), bytes(call));
   }

   static byte[] bytes(LocalServer.Call call) throws IOException {
      byte[] raw = call.raw;
      if ("gzip".equalsIgnoreCase(call.header("Content-Encoding"))) {
         return LocalServer.readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
      }
      return raw;
   }

   static LocalServer.Reply store(String id, Map<String, Object> metadata, byte[] content) {
      Map<String, Object> file;
      if (id == null) {
         id = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
         // A new file in this stub gets appDataFolder as its parent even when no parents are sent,
         // unlike Drive, which places a file created without parents in the user's root folder.
         file = Json.map("kind", "drive#file", "id", id, "name", "Untitled", "mimeType", "application/octet-stream", "parents", List.of("appDataFolder"));
      } else {
         file = driveFiles.get(id);
         if (file == null) {
            return json(404, Json.map("error", Json.map("code", 404, "message", "File not found: " + id + ".")));
         }
      }
      for (String key : new String[]{"name", "mimeType", "parents"}) {
         if (metadata.containsKey(key)) {
            file.put(key, metadata.get(key));
         }
      }
      file.put("modifiedTime", utc(Instant.now()));
      driveFiles.put(id, file);
      driveContent.put(id, content);
      return json(200, file);
   }

   // ---------------------------------------------------------------- Pushwoosh

   static synchronized LocalServer.Reply createMessage(LocalServer.Call call) throws Exception {
      Map<String, Object> request = obj(Json.object(body(call)).get("request"));
      // This stub checks only that auth and application are present, not whether the token is
      // valid. The HTTP 200 reply carrying status_code 210 for an argument error matches the way
      // Pushwoosh reports one.
      if (request.get("auth") == null || request.get("application") == null) {
         return json(200, Json.map("status_code", 210, "status_message", "Argument error", "response", null));
      }
      List<Object> ids = new ArrayList<>();
      for (Object item : list(request.get("notifications"))) {
         Map<String, Object> note = obj(item);
         Object title = note.get("android_header") != null ? note.get("android_header") : note.get("ios_title");
         pushMessages.add(Json.map("title", title, "content", note.get("content"), "link", note.get("link"), "send_date", utc(Instant.now())));
         ids.add(UUID.randomUUID().toString().toUpperCase());
      }
      return json(200, Json.map("status_code", 200, "status_message", "OK", "response", Json.map("Messages", ids)));
   }

   static synchronized LocalServer.Reply pushHistory(LocalServer.Call call) throws Exception {
      Map<String, Object> request = obj(Json.object(body(call)).get("request"));
      if (request.get("auth") == null) {
         return json(200, Json.map("status_code", 210, "status_message", "Argument error", "response", null));
      }
      int limit = request.get("limitMessages") != null ? (int) num(request.get("limitMessages")) : 1000;
      List<Object> rows = new ArrayList<>();
      for (int i = pushMessages.size() - 1; i >= 0 && rows.size() < limit; i--) {
         Map<String, Object> row = new LinkedHashMap<>(pushMessages.get(i));
         row.put("send_date", row.get("send_date").toString().replace("T", " ").replace("Z", ""));
         rows.add(row);
      }
      return json(200, Json.map("status_code", 200, "status_message", "OK", "response", Json.map("rows", rows)));
   }
}

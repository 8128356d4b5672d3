package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The local server's account, group, leaderboard, ticket, Strava, Drive and push routes. */
public class UserRoutesTest {
    static LocalServer server;
    static String base;

    @BeforeClass
    public static void start() throws Exception {
        server = new LocalServer(0, LocalServer.defaultData()).start();
        base = server.url();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    static final class Answer {
        int code;
        String body;
        String location;

        Map<String, Object> json() {
            return Json.object(body);
        }
    }

    static Answer call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/" + path).openConnection();
        c.setRequestMethod(method.equals("PATCH") ? "POST" : method);
        if (method.equals("PATCH")) {
            c.setRequestProperty("X-HTTP-Method-Override", "PATCH");
        }
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        Answer a = new Answer();
        a.code = c.getResponseCode();
        a.location = c.getHeaderField("Location");
        InputStream in = a.code >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(bytes);
        }
        a.body = bytes.toString(StandardCharsets.UTF_8);
        return a;
    }

    static final String API = "api.slopeguide.example/api/v1/";

    static String appToken() throws Exception {
        return (String) call("POST", "api.app-backend.example/api/v1/auth?app_id=PERISHER&auth_id=t", null, "").json().get("token");
    }

    static String user(String app, String ext, String name, String email) throws Exception {
        Answer a = call("POST", API + "users", app, "{\"user\":{\"external_id\":\"" + ext + "\",\"display_name\":\"" + name
                + "\",\"email_address\":\"" + email + "\",\"resort_identifier\":\"PERISHER\",\"is_private\":false}}");
        assertEquals(a.body, 201, a.code);
        Answer t = call("POST", API + "auth?app_id=PERISHER&auth_id=t&user_external_id=" + ext, null, "");
        assertEquals(200, t.code);
        return (String) t.json().get("token");
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @Test
    public void unknownTokenIsRefused() throws Exception {
        Answer a = call("GET", API + "leaderboard?resort_identifier=PERISHER", "stale", null);
        assertEquals(401, a.code);
        assertEquals("INVALID_TOKEN", a.json().get("error"));
    }

    @Test
    public void leaderboardRanksPostedDays() throws Exception {
        String app = appToken();
        String u1 = user(app, "lbuser0001aa", "Lena", "lena@example.com");
        String u2 = user(app, "lbuser0002bb", "Omar", "omar@example.com");
        assertEquals(201, call("POST", API + "users/lbuser0001aa/resort_days", u1,
                "{\"resort_day\":{\"log_date\":\"2025-01-03\",\"tracks\":[{\"start_time\":\"2025-01-03T10:00:00Z\",\"distance_vertical\":300,\"distance_surface\":2000},"
                        + "{\"start_time\":\"2025-01-03T11:00:00Z\",\"distance_vertical\":250,\"distance_surface\":1500}]}}").code);
        // A second post of the same day adds only new tracks.
        call("POST", API + "users/lbuser0001aa/resort_days", u1,
                "{\"resort_day\":{\"log_date\":\"2025-01-03\",\"tracks\":[{\"start_time\":\"2025-01-03T11:00:00Z\",\"distance_vertical\":250,\"distance_surface\":1500},"
                        + "{\"start_time\":\"2025-01-03T12:00:00Z\",\"distance_vertical\":100,\"distance_surface\":900}]}}");
        call("POST", API + "users/lbuser0002bb/resort_days", u2,
                "{\"resort_day\":{\"log_date\":\"2025-01-03\",\"tracks\":[{\"start_time\":\"2025-01-03T10:30:00Z\",\"distance_vertical\":700,\"distance_surface\":3000}]}}");
        Map<String, Object> board = call("GET", API + "leaderboard?resort_identifier=PERISHER&order_by=total_tracks&start_date=2025-01-01T00:00:00Z"
                + "&end_date=2025-01-31T00:00:00Z&user_external_id=lbuser0002bb", app, null).json();
        Map<String, Object> first = map(list(board.get("leaderboard")).get(0));
        assertEquals("Lena", first.get("display_name"));
        assertEquals(3.0, first.get("total"));
        assertEquals(650.0, first.get("total_distance_vertical"));
        assertEquals("2", map(board.get("user")).get("rank"));
        // Days outside the range do not count.
        Map<String, Object> later = call("GET", API + "leaderboard?resort_identifier=PERISHER&start_date=2025-02-01T00:00:00Z", app, null).json();
        for (Object row : list(later.get("leaderboard"))) {
            assertTrue(!"Lena".equals(map(row).get("display_name")));
        }
        Map<String, Object> milestones = call("GET", API + "resorts/PERISHER/leaderboard_milestones?user_external_id=lbuser0001aa", app, null).json();
        Map<String, Object> vertical = map(list(milestones.get("leaderboard_milestones")).get(0));
        assertEquals(650.0, vertical.get("user_results"));
        assertTrue(list(call("GET", API + "resorts/PERISHER/leaderboard_campaigns?user_external_id=lbuser0001aa", app, null).json()
                .get("leaderboard_campaigns")).size() > 0);
    }

    @Test
    public void groupsShareLocationsWithMembers() throws Exception {
        String app = appToken();
        String owner = user(app, "grpowner01cc", "Ana", "ana@example.com");
        String friend = user(app, "grpfriend1dd", "Ben", "ben@example.com");
        assertEquals(201, call("POST", API + "resorts/PERISHER/user_groups", owner, "{\"user_group\":{\"name\":\"Chairlift Crew\"}}").code);
        assertEquals(422, call("POST", API + "resorts/PERISHER/user_groups", owner, "{\"user_group\":{\"name\":\"\"}}").code);
        Map<String, Object> mine = map(list(call("GET", API + "users/grpowner01cc/user_group_memberships", owner, null).json()
                .get("user_group_memberships")).get(0));
        long gid = Math.round((Double) mine.get("group_id"));
        assertEquals(201, call("POST", API + "resorts/PERISHER/user_groups/" + gid + "/user_group_memberships/bulk_add", owner,
                "{\"member_emails\":[\"ben@example.com\"]}").code);
        Map<String, Object> invite = map(list(call("GET", API + "users/grpfriend1dd/user_group_memberships", friend, null).json()
                .get("user_group_memberships")).get(0));
        assertEquals("PENDING_USER_ACCEPTANCE", invite.get("status"));
        long mid = Math.round((Double) invite.get("id"));
        // Only the invited user may accept.
        assertEquals(403, call("PATCH", API + "resorts/PERISHER/user_groups/" + gid + "/user_group_memberships/" + mid, owner,
                "{\"user_group_membership\":{\"status\":\"ACTIVE\"}}").code);
        assertEquals(200, call("PATCH", API + "resorts/PERISHER/user_groups/" + gid + "/user_group_memberships/" + mid, friend,
                "{\"user_group_membership\":{\"status\":\"ACTIVE\",\"is_sharing_location\":true}}").code);
        call("POST", API + "users/grpfriend1dd/urr_locations", friend, "{\"urr_location\":{\"latitude\":-36.41,\"longitude\":148.40}}");
        List<Object> located = list(call("GET", API + "resorts/PERISHER/user_groups/" + gid + "/locations", owner, null).json()
                .get("user_group_memberships"));
        assertEquals(1, located.size());
        assertEquals("Ben", map(located.get(0)).get("display_name"));
        assertEquals(-36.41, map(located.get(0)).get("latitude"));
        Map<String, Object> group = map(call("GET", API + "resorts/PERISHER/user_groups/" + gid, owner, null).json().get("user_group"));
        assertEquals(2, list(group.get("user_group_memberships")).size());
        assertEquals(404, call("GET", API + "resorts/PERISHER/user_groups/99999", owner, null).code);
    }

    @Test
    public void displayNamesAndTickets() throws Exception {
        String app = appToken();
        user(app, "namecheck1ee", "Unique Name", "unique@example.com");
        assertEquals(true, call("GET", API + "users/check_display_name?display_name=unique%20name", app, null).json().get("display_name_exists"));
        assertEquals(false, call("GET", API + "users/check_display_name?display_name=Nobody", app, null).json().get("display_name_exists"));
        assertEquals(404, call("POST", API + "auth?app_id=PERISHER&auth_id=t&user_external_id=missing", null, "").code);
        Map<String, Object> ticket = map(call("GET", API + "resorts/PERISHER/tickets/PK7H2M9X4QA", app, null).json().get("ticket"));
        assertEquals("ACTIVE", ticket.get("status"));
        assertEquals(404, call("GET", API + "resorts/PERISHER/tickets/nosuchcode1", app, null).code);
        assertEquals(2, list(call("GET", API + "resorts/PERISHER/tickets?ticket_codes=pk7h2m9x4qa,mv3e5k0j7yd", app, null).json().get("tickets")).size());
    }

    @Test
    public void stravaAuthorizesUploadsAndProcesses() throws Exception {
        String page = call("GET", "www.strava.com/oauth/mobile/authorize?client_id=1&redirect_uri=com.welriria.app://peakstudio.example", null, null).body;
        String code = page.replaceAll("(?s).*code=([0-9a-f]+).*", "$1");
        Map<String, Object> token = call("POST", "www.strava.com/oauth/token?client_id=1&client_secret=s&code=" + code + "&grant_type=authorization_code", null, "").json();
        String access = (String) token.get("access_token");
        assertNotNull(access);
        // A code is good once.
        assertEquals(400, call("POST", "www.strava.com/oauth/token?client_id=1&client_secret=s&code=" + code + "&grant_type=authorization_code", null, "").code);
        String boundary = "b0und4ry";
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"t.gpx\"\r\nContent-Type: application/gpx+xml\r\n\r\n"
                + "<gpx><trk><trkseg><trkpt lat=\"-36.4\" lon=\"148.4\"></trkpt></trkseg></trk></gpx>\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"data_type\"\r\n\r\ngpx\r\n--" + boundary + "--\r\n";
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/www.strava.com/api/v3/uploads").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + access);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertEquals(201, c.getResponseCode());
        Map<String, Object> upload = Json.object(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("Your activity is still being processed.", upload.get("status"));
        String id = (String) upload.get("id_str");
        Thread.sleep(3100);
        assertEquals("Your activity is ready.", call("GET", "www.strava.com/api/v3/uploads/" + id, access, null).json().get("status"));
        assertEquals(401, call("GET", "www.strava.com/api/v3/uploads/" + id, "wrong", null).code);
        String refreshed = (String) call("POST", "www.strava.com/oauth/token?grant_type=refresh_token&refresh_token=" + token.get("refresh_token"), null, "")
                .json().get("access_token");
        assertNotNull(refreshed);
    }

    @Test
    public void driveKeepsFilesInAppData() throws Exception {
        Answer start = call("POST", "upload/drive/v3/files?uploadType=resumable", "local-x",
                "{\"name\":\"TrackLog_25_01_03.plist\",\"parents\":[\"appDataFolder\"],\"mimeType\":\"text/plain\"}");
        assertEquals(200, start.code);
        String session = start.location.substring(base.length() + 1);
        Answer put = call("PUT", session, "local-x", "<plist/>");
        String id = (String) put.json().get("id");
        List<Object> files = list(call("GET", "www.googleapis.com/drive/v3/files?spaces=appDataFolder", "local-x", null).json().get("files"));
        assertTrue(files.toString().contains("TrackLog_25_01_03.plist"));
        assertEquals("<plist/>", call("GET", "www.googleapis.com/download/drive/v3/files/" + id + "?alt=media", "local-x", null).body);
        Answer update = call("PATCH", "upload/drive/v3/files/" + id + "?uploadType=resumable", "local-x", "{\"name\":\"TrackLog_25_01_03.plist\"}");
        call("PUT", update.location.substring(base.length() + 1), "local-x", "<plist>2</plist>");
        assertEquals("<plist>2</plist>", call("GET", "www.googleapis.com/drive/v3/files/" + id + "?alt=media", "local-x", null).body);
        assertEquals(204, call("DELETE", "www.googleapis.com/drive/v3/files/" + id, "local-x", null).code);
        assertEquals(404, call("GET", "www.googleapis.com/drive/v3/files/" + id, "local-x", null).code);
    }

    @Test
    public void pushMessagesComeBackInTheHistory() throws Exception {
        Map<String, Object> sent = call("POST", "api.pushwoosh.com/json/1.3/createMessage", null,
                "{\"request\":{\"auth\":\"t\",\"application\":\"A\",\"notifications\":[{\"send_date\":\"now\",\"content\":{\"en\":\"Join us\"},"
                        + "\"android_header\":\"Share Your Location\",\"link\":\"app://leaderboard/?sharedGroup=5\"}]}}").json();
        assertEquals(200.0, sent.get("status_code"));
        Map<String, Object> history = call("POST", "cp.pushwoosh.com/json/1.3/getPushHistory", null,
                "{\"request\":{\"auth\":\"t\",\"searchBy\":\"applicationCode\",\"value\":\"A\",\"limitMessages\":15}}").json();
        Map<String, Object> newest = map(list(map(history.get("response")).get("rows")).get(0));
        assertEquals("Share Your Location", newest.get("title"));
        assertTrue(((String) newest.get("send_date")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}

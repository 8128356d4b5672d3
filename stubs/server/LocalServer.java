/*
 * Stand-in, not part of the app: the one local server that replaces every backend and feed the app
 * talks to (config, auth, notices, contacts, the slopeguide API, resort feeds, Strava, Drive).
 * It listens on 127.0.0.1. The app reaches it when the system property server.url is set: its
 * OkHttp client then sends https://<host>/<path>?<query> to <server.url>/<host>/<path>?<query>.
 * GET answers the file data/<host>/<path> (ETag / If-None-Match honoured); the route classes add
 * what the app posts and keep it in memory, so that a later GET returns it.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public final class LocalServer {

   /** One request, as the route handlers see it: path without the leading host segment. */
   public static final class Call {
      public String method, host, path, body;
      /** The request body as sent (body is its UTF-8 text). */
      public byte[] raw;
      public Map<String, String> query = new LinkedHashMap<>();
      public HttpExchange exchange;

      public String header(String name) {
         return exchange.getRequestHeaders().getFirst(name);
      }
   }

   /** A route's answer; null from a route means "not mine". */
   public static final class Reply {
      public final int code;
      public final String type;
      public final byte[] body;

      public Reply(int code, String type, String body) {
         this(code, type, body.getBytes(StandardCharsets.UTF_8));
      }

      public Reply(int code, String type, byte[] body) {
         this.code = code;
         this.type = type;
         this.body = body;
      }
   }

   public interface Route {
      Reply handle(Call call) throws Exception;
   }

   private final HttpServer http;
   private final File data;
   /** "host/path-prefix" -> route; the longest matching prefix answers first. */
   private final TreeMap<String, Route> routes = new TreeMap<>();

   public LocalServer(int port, File data) throws IOException {
      this.data = data;
      http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      http.createContext("/", this::serve);
      FeedRoutes.register(this);
      UserRoutes.register(this);
   }

   public void route(String hostAndPrefix, Route route) {
      routes.put(hostAndPrefix, route);
   }

   public File data() {
      return data;
   }

   public LocalServer start() {
      http.start();
      return this;
   }

   public void stop() {
      http.stop(0);
   }

   public String url() {
      return "http://127.0.0.1:" + http.getAddress().getPort();
   }

   /** Starts the server and sets server.url for the app in this JVM. */
   public static LocalServer startForApp() throws IOException {
      LocalServer server = new LocalServer(0, defaultData()).start();
      System.setProperty("server.url", server.url());
      return server;
   }

   public static File defaultData() {
      return new File(System.getProperty("server.data", "stubs/server/data"));
   }

   public static void main(String[] args) throws IOException {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
      LocalServer server = new LocalServer(port, defaultData()).start();
      System.out.println("Local server on " + server.url());
   }

   private void serve(HttpExchange exchange) throws IOException {
      try {
         Call call = new Call();
         call.exchange = exchange;
         call.method = exchange.getRequestMethod();
         String full = exchange.getRequestURI().getRawPath().substring(1);
         int slash = full.indexOf('/');
         call.host = slash < 0 ? full : full.substring(0, slash);
         call.path = slash < 0 ? "" : URLDecoder.decode(full.substring(slash + 1), StandardCharsets.UTF_8);
         String raw = exchange.getRequestURI().getRawQuery();
         if (raw != null) {
            for (String pair : raw.split("&")) {
               int eq = pair.indexOf('=');
               call.query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                     eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
         }
         call.raw = readAll(exchange.getRequestBody());
         call.body = new String(call.raw, StandardCharsets.UTF_8);
         String key = call.host + "/" + call.path;
         Reply reply = null;
         for (Map.Entry<String, Route> e : routes.descendingMap().entrySet()) {
            if (key.startsWith(e.getKey()) && (reply = e.getValue().handle(call)) != null) {
               break;
            }
         }
         if (reply == null && call.method.equals("GET")) {
            reply = file(call);
         }
         if (reply == null) {
            reply = new Reply(404, "text/plain", "not found: " + key);
         }
         if (System.getProperty("server.log") != null) {
            System.out.println("[server] " + call.method + " " + key + " -> " + reply.code);
         }
         send(exchange, reply);
      } catch (Exception e) {
         send(exchange, new Reply(500, "text/plain", String.valueOf(e)));
      } finally {
         exchange.close();
      }
   }

   /** data/<host>/<path>; answers 304 when If-None-Match names the file's ETag. */
   private Reply file(Call call) throws IOException {
      File f = new File(data, call.host + "/" + call.path);
      if (!f.isFile() || !f.getCanonicalPath().startsWith(data.getCanonicalPath())) {
         return null;
      }
      byte[] body = Files.readAllBytes(f.toPath());
      String etag = "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"";
      call.exchange.getResponseHeaders().set("ETag", etag);
      if (etag.equals(call.header("If-None-Match"))) {
         return new Reply(304, null, new byte[0]);
      }
      return new Reply(200, contentType(f.getName()), body);
   }

   private static String contentType(String name) {
      if (name.endsWith(".json")) return "application/json";
      if (name.endsWith(".xml") || name.endsWith(".plist")) return "text/xml";
      if (name.endsWith(".jpg")) return "image/jpeg";
      if (name.endsWith(".png")) return "image/png";
      if (name.endsWith(".html")) return "text/html";
      return "text/plain";
   }

   private static void send(HttpExchange exchange, Reply reply) throws IOException {
      if (reply.type != null) {
         exchange.getResponseHeaders().set("Content-Type", reply.type);
      }
      boolean empty = reply.code == 304 || reply.code == 204 || reply.body.length == 0;
      exchange.sendResponseHeaders(reply.code, empty ? -1 : reply.body.length);
      if (!empty) {
         try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
         }
      }
   }

   static byte[] readAll(InputStream in) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in.transferTo(out);
      return out.toByteArray();
   }
}

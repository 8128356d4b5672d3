/* Stand-in, not part of the app: a small JSON reader and writer for the local server's routes (JDK only). */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON text to Map (objects, key order kept), List, String, Double, Boolean and null, and back.
 */
final class Json {
   private final String text;
   private int pos;

   private Json(String text) {
      this.text = text;
   }

   /**
    * Null or blank text gives null, the same as the literal null; any non-space text left after
    * the first value throws IllegalArgumentException.
    */
   static Object parse(String text) {
      if (text == null || text.trim().isEmpty()) {
         return null;
      }
      Json json = new Json(text);
      Object value = json.value();
      json.space();
      if (json.pos != text.length()) {
         throw new IllegalArgumentException("Trailing text at " + json.pos);
      }
      return value;
   }

   @SuppressWarnings("unchecked")
   static Map<String, Object> object(String text) {
      Object value = parse(text);
      // A top-level array, string, number or null yields a new empty map rather than an error.
      return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
   }

   private void space() {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
         pos++;
      }
   }

   private Object value() {
      space();
      char c = text.charAt(pos);
      if (c == '{') {
         Map<String, Object> map = new LinkedHashMap<>();
         pos++;
         space();
         if (text.charAt(pos) == '}') {
            pos++;
            return map;
         }
         while (true) {
            space();
            String key = string();
            space();
            expect(':');
            map.put(key, value());
            space();
            if (text.charAt(pos) == ',') {
               pos++;
            } else {
               expect('}');
               return map;
            }
         }
      }
      if (c == '[') {
         List<Object> list = new ArrayList<>();
         pos++;
         space();
         if (text.charAt(pos) == ']') {
            pos++;
            return list;
         }
         while (true) {
            list.add(value());
            space();
            if (text.charAt(pos) == ',') {
               pos++;
            } else {
               expect(']');
               return list;
            }
         }
      }
      if (c == '"') {
         return string();
      }
      if (text.startsWith("true", pos)) {
         pos += 4;
         return Boolean.TRUE;
      }
      if (text.startsWith("false", pos)) {
         pos += 5;
         return Boolean.FALSE;
      }
      if (text.startsWith("null", pos)) {
         pos += 4;
         return null;
      }
      int start = pos;
      // Any run of these characters is taken as one number, so "1-2" reaches Double.valueOf and
      // throws NumberFormatException. Every number comes back as a Double, so 3 parses to 3.0.
      while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
         pos++;
      }
      if (start == pos) {
         throw new IllegalArgumentException("Unexpected '" + c + "' at " + pos);
      }
      return Double.valueOf(text.substring(start, pos));
   }

   private void expect(char c) {
      if (text.charAt(pos) != c) {
         throw new IllegalArgumentException("Expected '" + c + "' at " + pos);
      }
      pos++;
   }

   private String string() {
      expect('"');
      StringBuilder out = new StringBuilder();
      while (true) {
         char c = text.charAt(pos++);
         if (c == '"') {
            return out.toString();
         }
         if (c == '\\') {
            char e = text.charAt(pos++);
            switch (e) {
               case 'n': out.append('\n'); break;
               case 't': out.append('\t'); break;
               case 'r': out.append('\r'); break;
               case 'b': out.append('\b'); break;
               case 'f': out.append('\f'); break;
               case 'u': out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
               default: out.append(e);
            }
         } else {
            out.append(c);
         }
      }
   }

   static String write(Object value) {
      StringBuilder out = new StringBuilder();
      write(out, value);
      return out.toString();
   }

   private static void write(StringBuilder out, Object value) {
      if (value == null) {
         out.append("null");
      } else if (value instanceof Map) {
         out.append('{');
         boolean first = true;
         for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            out.append(first ? "" : ",");
            first = false;
            quote(out, String.valueOf(e.getKey()));
            out.append(':');
            write(out, e.getValue());
         }
         out.append('}');
      } else if (value instanceof List) {
         out.append('[');
         boolean first = true;
         for (Object item : (List<?>) value) {
            out.append(first ? "" : ",");
            first = false;
            write(out, item);
         }
         out.append(']');
      } else if (value instanceof Double || value instanceof Float) {
         double d = ((Number) value).doubleValue();
         // Whole values below 1e15 print without a fraction, so 3.0 is written as 3 and integers
         // read by parse are written back as they were.
         out.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d));
      } else if (value instanceof Number || value instanceof Boolean) {
         out.append(value);
      } else {
         quote(out, value.toString());
      }
   }

   private static void quote(StringBuilder out, String s) {
      out.append('"');
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         switch (c) {
            case '"': out.append("\\\""); break;
            case '\\': out.append("\\\\"); break;
            case '\n': out.append("\\n"); break;
            case '\r': out.append("\\r"); break;
            case '\t': out.append("\\t"); break;
            default:
               if (c < 0x20) {
                  out.append(String.format("\\u%04x", (int) c));
               } else {
                  out.append(c);
               }
         }
      }
      out.append('"');
   }

   /** An ordered map from alternating keys and values. */
   static Map<String, Object> map(Object... keysAndValues) {
      Map<String, Object> map = new LinkedHashMap<>();
      for (int i = 0; i < keysAndValues.length; i += 2) {
         // An odd count of arguments throws ArrayIndexOutOfBoundsException at the last key.
         map.put((String) keysAndValues[i], keysAndValues[i + 1]);
      }
      return map;
   }
}

/*
 * Converts between Date and ISO-8601 offset date-time text using java.time.
 */
package app.lifts;

import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.regex.Pattern;

public abstract class IsoDates {
   public static ZoneId zoneId;
   private static Pattern timeRegEx = Pattern.compile("\\.[0-9]*");
   private static SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ssZZZZZ");
   private static SimpleDateFormat sdf2 = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ssX");
   private static SimpleDateFormat sdf3 = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss.SSSX");

   /**
    * Accepts only text that carries an offset. Any parse failure, including null input, returns
    * null instead of throwing.
    */
   public static Date parseIsoDate(String ds) {
      try {
         return Date.from(OffsetDateTime.parse(ds).toInstant());
      } catch (Exception e) {
         return null;
      }
   }

   public static String formatIsoDate(Date d) {
      // The instant is rendered in the zone held by zoneId, so the same Date yields different
      // offset text when zoneId changes.
      OffsetDateTime time = OffsetDateTime.ofInstant(d.toInstant(), zoneId);
      return time.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
   }
}

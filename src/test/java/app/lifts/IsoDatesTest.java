/*
 * Tests that IsoDates parses an offset timestamp, where 10:30 at +10:00 is 00:30 UTC in epoch
 * milliseconds, returns null for non-ISO text or null, and restores the string when formatting in
 * Sydney time.
 */
package app.lifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.ZoneId;
import java.util.Date;

import org.junit.Test;

public class IsoDatesTest {
    @Test
    public void parsesAndFormatsWithOffset() {
        Date date = IsoDates.parseIsoDate("2024-07-01T10:30:00+10:00");
        assertEquals(1719793800000L, date.getTime());
        assertNull(IsoDates.parseIsoDate("2024-07-01 10:30"));
        assertNull(IsoDates.parseIsoDate(null));
        IsoDates.zoneId = ZoneId.of("Australia/Sydney");
        assertEquals("2024-07-01T10:30:00+10:00", IsoDates.formatIsoDate(date));
    }
}

/*
 * Round-trips property lists through PlistParser: an XML plist covering each value type, and JSON
 * that is read and written both as JSON and as XML. Each round trip compares the reparsed tree to
 * the first with equals, so Dictionary and JsonArray equality carries the check. A last test sorts
 * an array of dictionaries by one or two keys.
 */
package model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;

public class PlistModelTest {
    /**
     * Holds one value of each kind a plist has: string, integer, real, boolean, date, base64 data
     * and an array of dictionaries.
     */
    private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
            + "<plist version=\"1.0\"><dict>"
            + "<key>name</key><string>Perisher</string>"
            + "<key>count</key><integer>42</integer>"
            + "<key>ratio</key><real>2.5</real>"
            + "<key>open</key><true/>"
            + "<key>when</key><date>2001-01-01T00:01:00Z</date>"
            + "<key>blob</key><data>AQID</data>"
            + "<key>lifts</key><array><dict><key>id</key><string>7</string></dict></array>"
            + "</dict></plist>";

    /**
     * Parses from a UTF-8 byte stream, as a plist file would be read.
     */
    private static JsonNode parse(String xml) throws Exception {
        return PlistParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsXmlPlistAndWritesItBack() throws Exception {
        Dictionary dict = (Dictionary) parse(PLIST);
        assertEquals("Perisher", dict.getString("name"));
        assertEquals(42, dict.getInt("count"));
        assertEquals(2.5, dict.getDouble("ratio"), 0);
        assertTrue(dict.getBoolean("open"));
        // toDate(60) must equal the stored date, so toDate counts seconds from the moment one
        // minute before it.
        assertEquals(DateFormats.toDate(60), dict.getDate("when"));
        // AQID is the base64 form of the bytes 1, 2, 3.
        assertArrayEquals(new byte[] {1, 2, 3}, ((ImageData) dict.get("blob")).bytes);
        // The id is written as a string yet read as a JsonNumber, so the parser turns this numeric
        // string into a number.
        assertEquals(7, ((JsonNumber) dict.getArray("lifts").getDictionary(0).get("id")).intValue());
        assertEquals(dict, parse(dict.toXml()));
    }

    @Test
    public void readsJsonAndWritesItBack() throws Exception {
        Dictionary dict = (Dictionary) PlistParser.parseJson(
                "{\"user\":{\"id\":12,\"display_name\":\"Ann\",\"is_private\":false,\"speed\":1.5},\"tags\":[\"a\",null,3]}");
        Dictionary user = dict.getDictionary("user");
        // The JSON integer 12 is read as a CellSize holding a long, which is also a JsonNumber.
        assertEquals(12, ((CellSize) user.get("id")).longValue);
        assertEquals(12, ((JsonNumber) user.get("id")).intValue());
        assertEquals("Ann", user.getString("display_name"));
        assertFalse(user.getBoolean("is_private"));
        assertEquals(1.5f, user.getFloat("speed"), 0);
        assertEquals("a", dict.getArray("tags").get(0).toString());
        // JSON keeps the null in tags, so this round trip compares equal.
        assertEquals(dict, PlistParser.parseJson(dict.toJson()));
        // a plist has no null: the array is written without it
        assertEquals(2, ((Dictionary) parse(dict.toXml())).getArray("tags").size());
    }

    @Test
    public void sortByOrdersDictionariesByKeys() {
        JsonArray array = new JsonArray();
        // Each row is a name and a level; levels are stored as numbers, so 10 sorts after 2, where
        // text order would put it first.
        String[][] rows = {{"b", "2"}, {"a", "10"}, {"a", "2"}};
        for (String[] row : rows) {
            Dictionary dict = new Dictionary();
            dict.put(row[0], "name");
            dict.put(Integer.parseInt(row[1]), "level");
            array.add(dict);
        }
        // Ascending by name, ties broken by level: a/2, a/10, b/2.
        array.sortBy(true, "name", "level");
        assertEquals("[a/2, a/10, b/2]", describe(array));
        // Descending by level alone puts 10 first; the order of the two level-2 rows after it is
        // not checked.
        array.sortBy(false, "level");
        assertEquals(10, array.getDictionary(0).getInt("level"));
    }

    /**
     * Formats each dictionary as name/level so the whole order can be compared as one string.
     */
    private static String describe(JsonArray array) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < array.size(); i++)
            out.append(i > 0 ? ", " : "").append(array.getDictionary(i).getString("name")).append('/')
                    .append(array.getDictionary(i).getInt("level"));
        return out.append(']').toString();
    }
}

/*
 * Checks both ways PointBuffer reads a track point from ImageData: a 48-byte packed record of six
 * doubles, and a Java-serialized PointBuffer as older logs stored it.
 */
package geo;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

import model.ImageData;

import org.junit.Test;

/** The 48-byte track point and the serialized form of older logs. */
public class PointBufferTest {

    /**
     * ByteBuffer writes big-endian by default; six 8-byte doubles fill the 48 bytes in the order
     * time, latitude, longitude, altitude, horizontal and vertical accuracy.
     */
    static ImageData packed(double time, double lat, double lon, double alt, double h, double v) {
        ByteBuffer buffer = ByteBuffer.allocate(48);
        buffer.putDouble(time).putDouble(lat).putDouble(lon).putDouble(alt).putDouble(h).putDouble(v);
        return new ImageData(buffer.array());
    }

    @Test
    public void decodesSixBigEndianDoubles() {
        PointBuffer p = new PointBuffer(packed(757375200.5, -36.4058, 148.4117, 1720.25, 4.5, 6.0));
        assertEquals(757375200.5, p.time, 0);
        // Latitude lands in coordinate.y and longitude in coordinate.x, the reverse of the packing
        // order.
        assertEquals(-36.4058, p.coordinate.y, 0);
        assertEquals(148.4117, p.coordinate.x, 0);
        assertEquals(1720.25, p.altitude, 0);
        assertEquals(4.5, p.horizontalAccuracy, 0);
        assertEquals(6.0, p.verticalAccuracy, 0);
        // The decoded point keeps all 48 bytes it was built from.
        assertEquals(48, p.bytes.length);
    }

    @Test
    public void readsSerializedPoints() throws Exception {
        PointBuffer old = new PointBuffer();
        old.time = 100;
        old.coordinate.x = 148.4;
        old.coordinate.y = -36.4;
        old.altitude = 1800;
        old.horizontalAccuracy = 8;
        old.verticalAccuracy = 9;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(old);
        }
        // The same constructor is given the serialized stream instead of a packed record.
        PointBuffer p = new PointBuffer(new ImageData(bytes.toByteArray()));
        assertEquals(100, p.time, 0);
        assertEquals(148.4, p.coordinate.x, 0);
        assertEquals(-36.4, p.coordinate.y, 0);
        assertEquals(1800, p.altitude, 0);
        assertEquals(8, p.horizontalAccuracy, 0);
    }
}

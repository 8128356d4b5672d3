package geo;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;

import model.ImageData;

/**
 * One recorded track point. The packed form is 48 bytes, six big-endian doubles: time in seconds
 * since 2001-01-01 UTC, latitude, longitude, altitude, horizontal and vertical accuracy. Points of
 * any other length are a serialized PointBuffer. load() reuses one instance for many points.
 */
public final class PointBuffer extends ImageData implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Points outside these altitudes are dropped when a log is loaded (set from the resort's floor and ceiling). */
    public static double minAltitude = -Double.MAX_VALUE;
    public static double maxAltitude = Double.MAX_VALUE;

    public double time;
    public Coordinate coordinate = new Coordinate();
    public double altitude;
    public double horizontalAccuracy;
    public double verticalAccuracy;

    public PointBuffer() {
    }

    public PointBuffer(int length) {
        this.bytes = new byte[length];
    }

    public PointBuffer(ImageData data) {
        load(data);
    }

    public final void load(ImageData data) {
        byte[] bytes = data.bytes;
        if (bytes.length == 48) {
            DoubleBuffer buffer = ByteBuffer.wrap(bytes).asDoubleBuffer();
            this.time = buffer.get(0);
            this.coordinate.y = buffer.get(1);
            this.coordinate.x = buffer.get(2);
            this.altitude = buffer.get(3);
            this.horizontalAccuracy = buffer.get(4);
            this.verticalAccuracy = buffer.get(5);
        } else {
            try {
                PointBuffer point = (PointBuffer) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
                this.time = point.time;
                this.coordinate.x = point.coordinate.x;
                this.coordinate.y = point.coordinate.y;
                this.altitude = point.altitude;
                this.horizontalAccuracy = point.horizontalAccuracy;
                this.verticalAccuracy = point.verticalAccuracy;
            } catch (Exception e) {
                throw new IllegalArgumentException("Unreadable track point", e);
            }
        }
        this.bytes = bytes;
    }
}

/*
 * Raw bytes that go to a plist as NSData and to JSON as standard Base64 text; equality and hashing
 * follow the byte contents.
 */
package model;

import com.dd.plist.NSData;
import com.dd.plist.NSObject;

import java.util.Arrays;
import java.util.Base64;

/**
 * A plist data node (NSData): raw bytes, e.g. a PNG or packed track points.
 */
public class ImageData extends JsonNode {
    public byte[] bytes;

    public ImageData() {
    }

    public ImageData(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    NSObject toPlist() {
        return new NSData(bytes);
    }

    @Override
    Object toJsonValue() {
        return Base64.getEncoder().encodeToString(bytes);
    }

    @Override
    public boolean equals(Object o) {
        // Subclasses are compared too, so a PointBuffer equals an ImageData that holds the same
        // bytes.
        return o instanceof ImageData && Arrays.equals(((ImageData) o).bytes, bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}

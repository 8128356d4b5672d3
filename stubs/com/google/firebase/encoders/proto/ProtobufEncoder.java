/*
 * Stand-in for firebase-encoders' ProtobufEncoder (not served), which the copy of FCM's encoder
 * set-up in com.google.firebase.messaging.r_2 builds: the encoders registered per type. Nothing in
 * the app encodes with it.
 */
package com.google.firebase.encoders.proto;

import java.util.Map;

public final class ProtobufEncoder {
    private final Map<Class<?>, Object> objectEncoders;
    private final Map<Class<?>, Object> valueEncoders;
    private final Object fallbackEncoder;

    public ProtobufEncoder(Map<Class<?>, Object> objectEncoders, Map<Class<?>, Object> valueEncoders, Object fallbackEncoder) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }
}

package com.google.firebase.messaging;

import com.google.firebase.encoders.proto.ProtobufEncoder;
import encoding.FallbackEncoder;
import events.EventEnvelope;
import events.EventPayload;

import java.util.HashMap;

public abstract class r_2 {
    public static final ProtobufEncoder a;

    static {
        // Registers the encoder for this type and for both event types.
        HashMap map = new HashMap();
        HashMap removals = new HashMap();
        map.put(r_2.class, c_2.a);
        // Every remove targets a map that never gains entries, so the second map handed to the
        // encoder is always empty.
        removals.remove(r_2.class);
        map.put(EventPayload.class, b_2.a);
        removals.remove(EventPayload.class);
        map.put(EventEnvelope.class, a_2.a);
        removals.remove(EventEnvelope.class);
        a = new ProtobufEncoder(new HashMap(map), new HashMap(removals), FallbackEncoder.INSTANCE);
    }
}

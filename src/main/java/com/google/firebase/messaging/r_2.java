package com.google.firebase.messaging;

import com.google.firebase.encoders.proto.ProtobufEncoder;

import java.util.HashMap;

/**
 * FCM's protobuf encoder for its client events (library code R8 merged in; nothing in the app
 * uses it). The generated per-type encoders are not part of this build, so none is registered.
 */
public abstract class r_2 {
    public static final ProtobufEncoder a;

    static {
        HashMap map = new HashMap();
        HashMap removals = new HashMap();
        // Every remove targets a map that never gains entries, so the second map handed to the
        // encoder is always empty.
        removals.remove(r_2.class);
        a = new ProtobufEncoder(new HashMap(map), new HashMap(removals), null);
    }
}

/*
 * Stand-in for FCM's TopicOperation (firebase-messaging is not served), made by the copy of FCM's
 * topics store in com.google.firebase.messaging.z_2: a subscribe or unsubscribe operation on a
 * topic. Nothing in the app reaches it.
 */
package com.google.firebase.messaging;

public final class TopicOperation {
    public final String operation;
    public final String topic;

    public TopicOperation(String operation, String topic) {
        this.operation = operation;
        this.topic = topic;
    }
}

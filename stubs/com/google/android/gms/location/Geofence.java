/* Stand-in for Play services location's Geofence (see LocationServices): a circle with an id. */
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    double getLatitude();

    double getLongitude();

    float getRadius();

    int getTransitionTypes();

    final class Builder {
        private String requestId;
        private double latitude, longitude;
        private float radius;
        private long expirationDuration = NEVER_EXPIRE;
        private int responsiveness;
        private int transitionTypes = GEOFENCE_TRANSITION_ENTER | GEOFENCE_TRANSITION_EXIT;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Builder setNotificationResponsiveness(int millis) {
            this.responsiveness = millis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * Only a missing request id is refused; Play services also refuses a geofence without a
         * region, expiration or transition types, which this stub lets default to a zero circle at
         * 0,0, never-expire and enter-or-exit.
         */
        public Geofence build() {
            if (requestId == null)
                throw new IllegalArgumentException("Request ID not set.");
            final String id = requestId;
            final double lat = latitude, lon = longitude;
            final float r = radius;
            final int types = transitionTypes;
            return new Geofence() {
                public String getRequestId() {
                    return id;
                }

                public double getLatitude() {
                    return lat;
                }

                public double getLongitude() {
                    return lon;
                }

                public float getRadius() {
                    return r;
                }

                public int getTransitionTypes() {
                    return types;
                }
            };
        }
    }
}

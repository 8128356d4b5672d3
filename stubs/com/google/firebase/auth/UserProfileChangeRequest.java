/* Stand-in for Firebase Authentication's UserProfileChangeRequest (see FirebaseAuth): the display name to set. */
package com.google.firebase.auth;

public class UserProfileChangeRequest {
    private final String displayName;
    final boolean displayNameSet;

    private UserProfileChangeRequest(String displayName, boolean displayNameSet) {
        this.displayName = displayName;
        this.displayNameSet = displayNameSet;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Only a display name can be set, unlike Firebase's builder, which also takes a photo URI.
     */
    public static class Builder {
        private String displayName;
        private boolean displayNameSet;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            this.displayNameSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName, displayNameSet);
        }
    }
}

/*
 * Stand-in for the Pushwoosh SDK's RepositoryModule (Pushwoosh is not served), used by the copy of
 * RegisterDeviceRequest: the registration preferences, of which only the Pushwoosh application id
 * is read. It is kept in memory.
 */
package com.pushwoosh.repository;

public final class RepositoryModule {
    private static final RegistrationPrefs registrationPrefs = new RegistrationPrefs();

    private RepositoryModule() {
    }

    public static RegistrationPrefs getRegistrationPreferences() {
        return registrationPrefs;
    }

    public static final class RegistrationPrefs {
        private final StringPreference applicationId = new StringPreference();

        public StringPreference applicationId() {
            return applicationId;
        }
    }

    public static final class StringPreference {
        private String value;

        public String get() {
            return value;
        }
    }
}

package tv.caldalin.android.lime.mobile.utils;

/**
 * Errors of the program's encrypted storage.
 */
public final class SecurePreferences {

    private SecurePreferences() {
    }

    /**
     * A value could not be encrypted or decrypted.
     */
    public static class SecurePreferencesException extends RuntimeException {
        public SecurePreferencesException(Throwable cause) {
            super(cause);
        }
    }
}

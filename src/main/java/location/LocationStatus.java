/*
 * Immutable status value holding a code and a message. The constructor is private, so of() is the
 * way to build one, and it always sets flags to 0.
 */
package location;

/** A delivery-location status: code 2 updated, 5 stopped. */
public final class LocationStatus {
    public final int code;
    public final String message;
    public final int flags;

    private LocationStatus(int code, String message, int flags) {
        this.code = code;
        this.message = message;
        this.flags = flags;
    }

    public static LocationStatus of(int code, String message) {
        return new LocationStatus(code, message, 0);
    }
}

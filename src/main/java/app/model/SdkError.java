package app.model;

/** An SDK error: numeric code, symbolic name, message and optional detail. */
public final class SdkError {
    public final int code;
    public final String name;
    public final String message;
    public final String detail;

    public SdkError(int code, String name, String message, String detail) {
        this.code = code;
        this.name = name;
        this.message = message;
        this.detail = detail;
    }
}

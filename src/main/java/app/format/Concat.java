/*
 * Joins three strings in order; a null part appears as "null".
 */
package app.format;

/** String concatenation helper. */
public final class Concat {
    private Concat() {
    }

    public static String of(String a, String b, String c) {
        return a + b + c;
    }
}

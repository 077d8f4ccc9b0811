package locale;

import java.util.Locale;

/** Language codes and localized formatting. */
public final class TextUtils2 {
    private TextUtils2() {}

    /**
     * Reduces a language tag to the short code the SDK speaks: "en" and "my" are kept, anything
     * else (including null) is Chinese, "zh". Normalizing a normalized value returns it unchanged.
     */
    public static String normalizeLanguage(String language) {
        if (language == null) return "zh";
        String code = language.trim().toLowerCase(Locale.ROOT).split("[-_]", 2)[0];
        return code.equals("en") || code.equals("my") ? code : "zh";
    }

    /** Formats with the number conventions of the given language tag (root locale when null). */
    public static String format(String language, String pattern, Object... args) {
        Locale locale = language == null ? Locale.ROOT : Locale.forLanguageTag(language);
        return String.format(locale, pattern, args);
    }
}

/*
 * Maps the language names shown on the pages to language tags for AppCompat's per-app locale.
 * Matching ignores case, so français finds FRENCH. A null name matches no option and yields
 * ENGLISH, because equalsIgnoreCase returns false for null.
 */
package send.woosms.app.models;

public enum LocaleOption {
    ENGLISH("English", "en"),
    FRENCH("Français", "fr"),
    SPANISH("Español", "es"),
    PORTUGUESE("Português", "pt"),
    GERMAN("Deutsch", "de");

    public final String displayName;
    public final String languageTag;

    LocaleOption(String displayName, String languageTag) {
        this.displayName = displayName;
        this.languageTag = languageTag;
    }

    // Names the pages send that are not listed fall back to English.
    public static LocaleOption fromDisplayName(String displayName) {
        for (LocaleOption option : values()) {
            if (option.displayName.equalsIgnoreCase(displayName)) {
                return option;
            }
        }
        return ENGLISH;
    }
}

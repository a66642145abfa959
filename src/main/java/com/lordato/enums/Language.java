/*
 * Lists selectable interface languages, each with its name written in that language and a short
 * language code; fromCode turns a stored code back into a constant, defaulting to ENGLISH.
 */
package com.lordato.enums;

public enum Language {
    ARABIC("العربية", "ar", "Arabic"),
    CHINESE("中国（北京话）", "zh", "Chinesezh"),
    CZECH("čeština", "cs", "Czech"),
    DANISH("dansk", "da", "Danish"),
    DUTCH("Nederlands", "nl", "Dutch"),
    ENGLISH("English", "en", "English"),
    FILIPINO("Pilipino", "fil", "Filipino"),
    FRENCH("français", "fr", "French"),
    GEORGIAN("ქართული", "ka", "Georgian"),
    GERMAN("Deutsche", "de", "German"),
    GREEK("ελληνικά", "el", "Greek"),
    HINDI("हिंदी", "hi", "Hindi"),
    HUNGARAIAN("Magyar", "hu", "Hungarian"),
    INDONESIAN("bahasa Indonesia", "id", "Indonesian"),
    ITALIAN("italiano", "it", "Italian"),
    JAPANESE("日本語", "ja", "Japanese"),
    KOREAN("한국어", "ko", "Korean"),
    MALAY("Malay", "ms", "Malaysian"),
    POLISH("Polish", "pl", "Polish"),
    PORTUGUESE("português", "pt", "Portuguese"),
    RUSSIAN("русский", "ru", "Russian"),
    SPANISH("Español", "es", "Spanish"),
    SWAHILI("Kiswahili", "sw", "Swahili"),
    THAI("ไทย", "th", "Thai"),
    TURKISH("Türk", "tr", "Turkishtr"),
    VIETNAMESE("Tiếng Việt", "vi", "Vietnamese");

    public final String code;
    public final String nativeName;

    /**
     * Only nativeName and code are stored; the third argument is not kept in any field.
     */
    private Language(String nativeName, String code, String name) {
        this.code = code;
        this.nativeName = nativeName;
    }

    /**
     * Compares codes exactly and case-sensitively, stopping at the first hit: "fr" gives FRENCH,
     * while "FR", an unknown code or null (equals(null) is false) all fall back to ENGLISH.
     */
    public static Language fromCode(String code) {
        Language language = null;

        for (Language lang : values()) {
            if (lang.code.equals(code)) {
                language = lang;
                break;
            }
        }

        if (language == null) {
            language = ENGLISH;
        }

        return language;
    }
}

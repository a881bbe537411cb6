package tv.caldalin.android.smartplayer.exo.utils;

import java.util.Locale;

/**
 * A language by its ISO 639-2 codes: the terminology (T) code and the bibliographic (B) code,
 * which differ for some twenty languages (deu/ger, fra/fre, ...).
 */
public final class Languages {

    public static final Languages GREEK = new Languages("ell", "gre");
    public static final Languages LATVIAN = new Languages("lav", "lav");
    public static final Languages RUSSIAN = new Languages("rus", "rus");
    /** "und": a track whose language is not determined. */
    public static final Languages UNDEFINED = new Languages("und", "und");
    /** A code that names no language. */
    public static final Languages UNKNOWN = new Languages("unk", "unk");

    /** T and B codes where they differ. */
    private static final String[][] BIBLIOGRAPHIC = {
            {"sqi", "alb"}, {"hye", "arm"}, {"eus", "baq"}, {"mya", "bur"}, {"zho", "chi"},
            {"ces", "cze"}, {"nld", "dut"}, {"fra", "fre"}, {"kat", "geo"}, {"deu", "ger"},
            {"ell", "gre"}, {"isl", "ice"}, {"mkd", "mac"}, {"mri", "mao"}, {"msa", "may"},
            {"fas", "per"}, {"ron", "rum"}, {"slk", "slo"}, {"bod", "tib"}, {"cym", "wel"},
    };

    public final String iso639_2t;
    public final String iso639_2b;

    private Languages(String iso639_2t, String iso639_2b) {
        this.iso639_2t = iso639_2t;
        this.iso639_2b = iso639_2b;
    }

    /**
     * Finds the language of a two- or three-letter code (ISO 639-1, 639-2/T or 639-2/B); UNKNOWN
     * when the code names none.
     */
    public static Languages find(String code) {
        String lower = code == null ? "" : code.trim().toLowerCase(Locale.ROOT);
        for (String[] pair : BIBLIOGRAPHIC) {
            if (pair[1].equals(lower)) {
                return new Languages(pair[0], pair[1]);
            }
        }
        String terminology;
        try {
            terminology = new Locale(lower).getISO3Language();
        } catch (java.util.MissingResourceException e) {
            return UNKNOWN;
        }
        if (terminology.isEmpty()) {
            return UNKNOWN;
        }
        for (String[] pair : BIBLIOGRAPHIC) {
            if (pair[0].equals(terminology)) {
                return new Languages(pair[0], pair[1]);
            }
        }
        return new Languages(terminology, terminology);
    }
}

/*
 * Lists the UI languages, each with a label resource, a Locale and a short display code, and maps
 * each app variant to the languages it offers. getLangsByVariant returns a per-variant array, and
 * its order is the order the caller gets. getLangByName turns a constant's name into its display
 * code. The display code can be changed through setName and lives on the shared constant, so a
 * change is visible to every later caller.
 */
package tv.caldalin.android.lime.mobile.enums;

import java.util.Locale;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public enum ELangs {
    RU(R.string.lang_ru, new Locale("ru"), "RUS"),
    EN(R.string.lang_en, new Locale("en"), "ENG"),
    /**
     * The constant is named BY but its Locale uses the code be, so a lookup by constant name needs
     * by, not be.
     */
    BY(R.string.lang_by, new Locale("be"), "BEL"),
    LV(R.string.lang_lv, new Locale("lv"), "LV"),
    AZ(R.string.lang_az, new Locale("az"), "AZ"),
    CS(R.string.lang_cs, new Locale("cs"), "CS"),
    EL(R.string.lang_el, new Locale("el"), "EL"),
    HR(R.string.lang_hr, new Locale("hr"), "HR"),
    KA(R.string.lang_ge, new Locale("ka"), "KA"),
    RO(R.string.lang_ro, new Locale("ro"), "RO"),
    PT(R.string.lang_pt, new Locale("pt"), "PT");

    private int mStrResId;
    /**
     * Display code; it starts as the third constructor argument and can be replaced at runtime.
     */
    private String mName;
    private Locale mLocale;

    ELangs(int strResId, Locale locale, String name){
        this.mStrResId = strResId;
        this.mLocale = locale;
        this.mName = name;
    }

    /**
     * Matches the constant's name, not its display code or locale, ignoring case, then returns the
     * display code. For example, by gives BEL, while be or a null name matches nothing and yields
     * null.
     */
    public static String getLangByName(String name) {
        ELangs[] values = ELangs.values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].name().equalsIgnoreCase(name)) {
                return values[i].getName();
            }
        }
        return null;
    }

    public String getName() {
        return mName;
    }

    public void setName(String newName) {
        mName = newName;
    }

    public int getStrResId() {
        return mStrResId;
    }

    public Locale getLocale() {
        return mLocale;
    }

    /**
     * Each listed variant has its own array. ZALA and any variant not listed get RU, BY, EN. A
     * null variant makes the switch throw NullPointerException.
     */
    public static ELangs[] getLangsByVariant(EAppVariant variant) {
        switch (variant) {
            case ZALA:
               return getZalaValues();
            case LIME:
                return getLimeValues();
            case BALTCOM:
                return getBaltcomValues();
            case CASPEL:
                return getCaspelValues();
            case NEJ:
                return getNejValues();
            case PRIME_TEL:
                return getPrimeTelValues();
            case OPTIMA:
                return getOptimaValues();
            case MAGTICOM:
                return getMagticomValues();
            case BEANFIELD:
                return getBeanfieldValues();
            case STARNET:
                return getStarnetValues();
            case MEDIANET:
                return  getMedianetValues();
            case LIFE_FIBRA:
                return  getLifeFibraValues();
            case LP_NET:
                return  getLPNetValues();
            case POST_LTD:
                return  getPostLTDValues();
            case CITTA:
                return  getCittaValues();
            default:
                return getZalaValues();
        }
    }

    private static ELangs[] getMoyoValues() {
        return new ELangs[]{RU};
    }

    /**
     * Also the fallback list for every variant not named in getLangsByVariant.
     */
    private static ELangs[] getZalaValues() {
        return new ELangs[]{RU, BY, EN};
    }

    private static ELangs[] getLimeValues() {
        return new ELangs[]{RU, EN};
    }

    private static ELangs[] getBaltcomValues() {
        return new ELangs[]{LV, RU, EN};
    }

    private static ELangs[] getCaspelValues() {
        return new ELangs[]{RU, EN, AZ};
    }

    private static ELangs[] getNejValues() {
        return new ELangs[]{CS, EN};
    }

    private static ELangs[] getPrimeTelValues() {
        return new ELangs[]{RU, EN, EL};
    }

    private static ELangs[] getOptimaValues() {
        return new ELangs[]{EN, HR};
    }

    private static ELangs[] getMagticomValues() {
        return new ELangs[]{RU, EN, KA};
    }

    private static ELangs[] getBeanfieldValues() {
        return new ELangs[]{EN};
    }

    private static ELangs[] getStarnetValues() {
        return new ELangs[]{RO, EN, RU};
    }

    private static ELangs[] getMedianetValues() {
        return new ELangs[]{EN};
    }

    private static ELangs[] getLifeFibraValues() {
        return new ELangs[]{EN, PT};
    }

    private static ELangs[] getLPNetValues() {
        return new ELangs[]{EN, PT};
    }

    private static ELangs[] getPostLTDValues() {
        return new ELangs[]{EN, RU};
    }

    private static ELangs[] getCittaValues() {
        return new ELangs[]{EN};
    }

}

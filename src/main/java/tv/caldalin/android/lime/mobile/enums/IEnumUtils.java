package tv.caldalin.android.lime.mobile.enums;

/**
 * Enum lookups by name that ignore letter case.
 */
public final class IEnumUtils {

    private IEnumUtils() {
    }

    /**
     * @throws IllegalArgumentException when no constant has the name
     */
    public static <T extends Enum<T>> T valueOfIgnoreCase(Class<T> enumClass, String name) {
        for (T constant : enumClass.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(name)) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No constant " + name + " in " + enumClass.getSimpleName());
    }

    /**
     * @return the index of the constant with the name among the values, or -1
     */
    public static <T extends Enum<T>> int positionOfIgnoreCase(T[] values, String name) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].name().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}

package tv.caldalin.android.sdk.sdp.objects;

/**
 * Minimal application version the device manager accepts; blocked means an older version may
 * not log in.
 */
public class CheckVersion {
    public final String minimalVersion;
    public final boolean blocked;

    public CheckVersion(String minimalVersion, Boolean blocked) {
        this.minimalVersion = minimalVersion;
        this.blocked = blocked;
    }

    /**
     * Compares the minimal version with another one part by part as numbers, so "2.10" is newer
     * than "2.9": above 0 when the minimal version is newer. Missing parts count as 0 and the
     * non-digits of a part are ignored.
     */
    public int compareTo(String version) {
        String[] mine = minimalVersion.split("\\.");
        String[] other = version.split("\\.");
        for (int i = 0; i < Math.max(mine.length, other.length); i++) {
            int result = Long.compare(part(mine, i), part(other, i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}

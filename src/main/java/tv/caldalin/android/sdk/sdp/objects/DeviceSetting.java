/*
 * Carries device settings as filled in by JacksonSettingParser: six prefixed strings, a live-games
 * path, and two nested holders for player and payment values. The top-level fields sit behind
 * getters and setters, while the nested classes expose public mutable fields directly. Nothing
 * here validates or defaults any value.
 */
package tv.caldalin.android.sdk.sdp.objects;

public class DeviceSetting {

    private String megogoDeviceName;
    private String megogoSalt;
    private String megogoPrivateKey;
    private String megogoHost;
    private String megogoPartnerKey;
    private String megogoPublicKey;
    private String liveGamesPath;
    /**
     * Both nested holders are null until set; JacksonSettingParser always sets them when it
     * returns a non-null object.
     */
    private PlayerSettings playerSettings;
    private PaymentSettings paymentSettings;

    public PlayerSettings getPlayerSettings() {
        return playerSettings;
    }

    public void setPlayerSettings(PlayerSettings playerSettings) {
        this.playerSettings = playerSettings;
    }

    /**
     * Every field is boxed and public, so each is null until assigned and any holder of the object
     * can change it.
     */
    public static class PlayerSettings{
        public Boolean accumulateDynamicManifest;
        public Long accumulateDynamicManifestDurationMs;
        public Long accumulateDynamicManifestThresholdUs;

    }
	public PaymentSettings getPaymentSettings() {
		return paymentSettings;
	}

	public void setPaymentSettings(PaymentSettings paymentSettings) {
		this.paymentSettings = paymentSettings;
	}

	/**
	 * The three int constants are declared alongside paymentRule, but paymentRule is a nullable
	 * Integer and nothing here checks that it holds one of them.
	 */
	public static class PaymentSettings{
        public static final int Default=0;
        public static final int WebView=1;
        public static final int Stub =2;

        public Integer paymentRule;
        public String paymentText;
        /**
         * Filled from the paymentText_ru key by JacksonSettingParser.
         */
        public String paymentTextRu;
        public String paymentImage;
    }

    public String getMegogoDeviceName() {
        return megogoDeviceName;
    }

    public void setMegogoDeviceName(String megogoDeviceName) {
        this.megogoDeviceName = megogoDeviceName;
    }

    public String getMegogoSalt() {
        return megogoSalt;
    }

    public void setMegogoSalt(String megogoSalt) {
        this.megogoSalt = megogoSalt;
    }

    public String getMegogoPrivateKey() {
        return megogoPrivateKey;
    }

    public void setMegogoPrivateKey(String megogoPrivateKey) {
        this.megogoPrivateKey = megogoPrivateKey;
    }

    public String getMegogoHost() {
        return megogoHost;
    }

    public void setMegogoHost(String megogoHost) {
        this.megogoHost = megogoHost;
    }

    public String getMegogoPartnerKey() {
        return megogoPartnerKey;
    }

    public void setMegogoPartnerKey(String megogoPartnerKey) {
        this.megogoPartnerKey = megogoPartnerKey;
    }

    public String getMegogoPublicKey() {
        return megogoPublicKey;
    }

    public void setMegogoPublicKey(String megogoPublicKey) {
        this.megogoPublicKey = megogoPublicKey;
    }

    public void setLiveGamesPath(String liveGamesPath) {
        this.liveGamesPath = liveGamesPath;
    }

    public String getLiveGamesPath() {
        return liveGamesPath;
    }

    @Override
    public String toString() {
        // Prints only the six prefixed string fields; liveGamesPath and both nested holders are
        // left out.
        final StringBuilder sb = new StringBuilder("DeviceSetting{");
        sb.append("MegogoDeviceName='").append(megogoDeviceName).append('\'');
        sb.append(", megogoSalt='").append(megogoSalt).append('\'');
        sb.append(", megogoPrivateKey='").append(megogoPrivateKey).append('\'');
        sb.append(", megogoHost='").append(megogoHost).append('\'');
        sb.append(", MegogoPartnerKey='").append(megogoPartnerKey).append('\'');
        sb.append(", megogoPublicKey='").append(megogoPublicKey).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

/*
 * Lists the app variants and maps them to Boolean feature switches through companion functions.
 * Each function is a pure lookup over the enum with no shared state, so callers pass a variant and
 * read the answer in any order. All but one use an else branch, so a newly added constant silently
 * takes each function's default: true for isLimeApp, isUseMultiroom, isShowTop10ProgramsOnMainPage
 * and isIgnoreAudioTrackSort, and false for the rest except isUseSmartCare.
 */
package tv.caldalin.android.smartplayer.enums

enum class EAppVariant {
    MOYO_NEW,
    LIME,
    BALTCOM,
    CASPEL,
    NEJ,
    PRIME_TEL,
    OPTIMA,
    MAGTICOM,
    BEANFIELD,
    STARNET,
    ZALA,
    MEDIANET,
    LIFE_FIBRA,
    LP_NET,
    POST_LTD,
    CITTA;

    companion object {

        /**
         * Returns true for every variant except MOYO_NEW and ZALA; for example LIME and CITTA both
         * give true.
         */
        fun isLimeApp(appVariant: EAppVariant): Boolean {
            return when (appVariant) {
                MOYO_NEW, ZALA -> false
                else -> true
            }
        }

        fun isRemoteUser(appVariant: EAppVariant): Boolean {
            return when (appVariant) {
                OPTIMA -> true
                else -> false
            }
        }

        fun isUseSplashScreen(appVariant: EAppVariant): Boolean {
            return when (appVariant) {
                // The six variants listed get true; all others fall to else and get false.
                CASPEL, NEJ, PRIME_TEL, OPTIMA, BEANFIELD, STARNET -> true
                else -> false
            }
        }

        fun isUseMultiroom(appVariant: EAppVariant): Boolean {
            return when (appVariant) {
                MAGTICOM -> false
                else -> true
            }
        }

        /**
         * Ignores its argument and returns true for every variant.
         */
        fun isUseSmartCare(appVariant: EAppVariant): Boolean {
            return true
        }

        fun isSharingContentEnabled(appVariant: EAppVariant): Boolean {
            return when (appVariant) {
                LIME -> true
                else -> false
            }
        }

        fun isBookmarksPlayerEnabled(appVariant: EAppVariant): Boolean {
            return when (appVariant) {
                LIME -> true
                else -> false
            }
        }

        fun isShowRecordedProgramsOnMainPage(appVariant: EAppVariant): Boolean {
            return when (appVariant) {
                LIME, BEANFIELD -> true
                else -> false
            }
        }

        fun isShowTop10ProgramsOnMainPage(appVariant: EAppVariant): Boolean {
            return when (appVariant) {
                // BEANFIELD is the only variant that returns false here, while it returns true in
                // isShowRecordedProgramsOnMainPage.
                BEANFIELD -> false
                else -> true
            }
        }

        fun isShowContinueWatchingMainPage(appVariant: EAppVariant): Boolean {
            return when (appVariant) {
                // Lists the same pair as isShowProgressOnPostersMainPage, so both functions give
                // equal results for every input.
                LIME, MEDIANET -> true
                else -> false
            }
        }

        fun isShowProgressOnPostersMainPage(appVariant: EAppVariant): Boolean {
            return when (appVariant) {
                LIME, MEDIANET -> true
                else -> false
            }
        }

        fun isUseWebFormForLogin(appVariant: EAppVariant): Boolean {
            return when (appVariant) {
                MAGTICOM -> true
                else -> false
            }
        }

        /**
         * True only for BALTCOM and BEANFIELD; every other variant, including new ones, gets
         * false.
         */
        fun shouldRestartAppByNetworkReconect(appVariant: EAppVariant): Boolean {
            return when (appVariant) {
                BALTCOM, BEANFIELD -> true
                else -> false
            }
        }

        /**
         * Takes a nullable variant; null and every variant other than CASPEL reach else and give
         * true, so only CASPEL yields false.
         */
        fun isIgnoreAudioTrackSort(appVariant: EAppVariant?): Boolean {
            return when (appVariant) {
                CASPEL -> false
                else -> true
            }
        }

        fun changePlayPauseControls(appVariant: EAppVariant?): Boolean {
            return when (appVariant) {
                MAGTICOM -> false
                else -> false
            }
        }

    }
}

/*
 * Holds app-wide settings in a companion object: a public key, relative image paths, timing and
 * buffer numbers, movie grid size, and a month-name map. Property initializers and the init block
 * run in declaration order on first access. Defaults are assigned first, then the init block sets
 * the key and paths. It finishes by calling setDifferentParameter, which writes the final values.
 * Outside code can only read most fields, because their setters are private.
 */
package tv.caldalin.android.lime.mobile.app

class Constants {
    companion object {

        /**
         * This field has no initializer, which is legal only because the init block below assigns
         * it before first use.
         */
        var PUBLIC_KEY: String
            private set
        var URL_IMAGE_TV_CHANNEL: String
            private set
        var URL_IMAGE_MOVIES: String
            private set
        var URL_IMAGE_EPG: String
            private set
        /**
         * Set default different parameter to override into {@see setDifferentParameter}
         */
        var MIN_EPG_IN_DAY_COUNT = 1
            private set
        var BUFFER_SIZE_PER_URI_3000 = 3000
            private set
        var MINUTES_TO_UPDATE = 60
            private set
        var MAX_SECONDS_DESYNC = 300
            private set

        var MOVIE_ROWS = 2
            private set
        var MOVIE_COLUMNS = 4
            private set

        /**
         * This value is computed once from the fields above (2 * 4 = 8) and does not follow later
         * changes to them. Unlike its neighbours it has a public setter.
         */
        var MOVIE_CONTENT_COUNT = MOVIE_ROWS * MOVIE_COLUMNS

        var CHECK_TIME = 60000
            private set

        /**
         * The map must be declared above the init block, because setDifferentParameter writes to
         * it during init and initializers run in text order.
         */
        val BELARUS_MONTH: MutableMap<Int, String> = HashMap()

        init {
            PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnJBAveMXxkLDnK+Ei4UkDTrx94SYd80HSEgc7oFSAo5KjRFDU90fEYYCM9Ji1HbO7Fk8iJzHSiQ+udxsxqYwcLILio0pistfVwZUPOL41wainSDhPZsZQ5MzZQOdLVjjksLWMBnRxvjEyKfnC1v5u5HMHZrk0RQF5TRRh/XVbbHiYFvKZZt2Vp5Axwtryz39rtX2h1tFVH2msRuw6vwI1DzAZ8HNSjwNMsMjgy8aXk54N1XzHjjFdqcoefJ+IO43wO62AjTJUjc06BubcqP2jxFpMxtItuDu5SXYnk2p4exCXatzU4imRJQt4Ce+e0PbPUlXcsy/UjDwsvzEbhoGTwIDAQAB"
            URL_IMAGE_EPG = "images/hd/tv/details/"
            URL_IMAGE_MOVIES = "images/hd/vod/details/"
            URL_IMAGE_TV_CHANNEL = "images/ipad3/channel/"
            // Runs last, so whatever it assigns overrides the values set just above.
            setDifferentParameter()
        }

        /**
         * Override parameter from {@see Constants}
         */
        private fun setDifferentParameter() {
            PUBLIC_KEY =
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnJBAveMXxkLDnK+Ei4UkDTrx94SYd80HSEgc7oFSAo5KjRFDU90fEYYCM9Ji1HbO7Fk8iJzHSiQ+udxsxqYwcLILio0pistfVwZUPOL41wainSDhPZsZQ5MzZQOdLVjjksLWMBnRxvjEyKfnC1v5u5HMHZrk0RQF5TRRh/XVbbHiYFvKZZt2Vp5Axwtryz39rtX2h1tFVH2msRuw6vwI1DzAZ8HNSjwNMsMjgy8aXk54N1XzHjjFdqcoefJ+IO43wO62AjTJUjc06BubcqP2jxFpMxtItuDu5SXYnk2p4exCXatzU4imRJQt4Ce+e0PbPUlXcsy/UjDwsvzEbhoGTwIDAQAB"
            URL_IMAGE_TV_CHANNEL = "images/ipad3/channel/"
            URL_IMAGE_MOVIES = "images/hd/vod/details/"
            URL_IMAGE_EPG = "images/hd/tv/details/"
            MIN_EPG_IN_DAY_COUNT = 1
            BUFFER_SIZE_PER_URI_3000 = 3000
            MINUTES_TO_UPDATE = 60
            MAX_SECONDS_DESYNC = 300
            CHECK_TIME = 60000
            MOVIE_ROWS = 2
            MOVIE_COLUMNS = 4
            // This is recomputed here because rows and columns were just reassigned; with 2 and 4
            // the result is again 8.
            MOVIE_CONTENT_COUNT = MOVIE_ROWS * MOVIE_COLUMNS
            // Clearing first means the map ends with exactly the twelve entries below, keyed 1 to
            // 12 for January to December.
            BELARUS_MONTH.clear()
            BELARUS_MONTH[1] = "студзеня"
            BELARUS_MONTH[2] = "лютага"
            BELARUS_MONTH[3] = "сакавіка"
            BELARUS_MONTH[4] = "красавіка"
            BELARUS_MONTH[5] = "траўня"
            BELARUS_MONTH[6] = "чэрвеня"
            BELARUS_MONTH[7] = "ліпеня"
            BELARUS_MONTH[8] = "жніўня"
            BELARUS_MONTH[9] = "верасня"
            BELARUS_MONTH[10] = "кастрычніка"
            BELARUS_MONTH[11] = "лістапада"
            BELARUS_MONTH[12] = "снежня"
        }
    }
}

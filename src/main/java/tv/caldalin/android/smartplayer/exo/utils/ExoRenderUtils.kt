/*
 * Reads and selects audio, subtitle and bitrate-matched tracks through the Player interface, and
 * maps between the player's own track indices and a language-ranked order of audio tracks.
 * getSortedAudioTracks is the hub: getTracksNames, getSelectedTrack, setAudioTrackByPos,
 * getAudioTrackPosByIdentifier and findAudioTrackIndexByLang all work in its sorted positions.
 * They translate back to player indices by comparing language hash codes. The sort depends on the
 * static appVariant, so setAppVariant should run before positions are handed out, and the variant
 * must stay the same while positions are passed back. Subtitle helpers keep the player's order,
 * and resolveContentType maps a URI's file extension to a stream type constant.
 */
package tv.caldalin.android.smartplayer.exo.utils

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.util.Log
import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.smlexoplayer.Player
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

class ExoRenderUtils {

    companion object {
        var DASH_NAME: String = "DASH"
            private set
        /**
         * These suffixes are matched case-sensitively against the URI's last path segment by
         * resolveContentType.
         */
        const val EXT_SS = ".ism"
        const val EXT_DASH = ".mpd"
        var HLS_NAME: String = "hls"
            private set
        private const val EXT_HLS = ".m3u8"

        // Ranks tracks by their language
        private val mediaFormatComparator = object : Comparator<Player.TrackInfo> {
            // Lower rank sorts first, so Greek tracks lead, then Latvian, then Russian, then
            // unknown or undefined, with all other languages last; Collections.sort is stable, so
            // tracks of equal rank keep the player's order.
            override fun compare(first: Player.TrackInfo, second: Player.TrackInfo): Int {
                return rank(first).compareTo(rank(second))
            }

            // Matches on the end of the language string, so any tag that ends with one of these
            // codes ranks too; checks run in this order and the first hit wins.
            private fun rank(first: Player.TrackInfo): Int {
                // Greek, Latvian, Russian, unknown and undefined give
                // negatives; any other language or a null one gives 0.
                if (first.format.language?.endsWith(Languages.GREEK.iso639_2t) == true) {
                    return -4
                }
                if (first.format.language?.endsWith(Languages.LATVIAN.iso639_2t) == true) {
                    return -3
                }
                if (first.format.language?.endsWith(Languages.RUSSIAN.iso639_2t) == true) {
                    return -2
                }
                if (first.format.language?.endsWith(Languages.UNKNOWN.iso639_2t) == true) {
                    return -1
                }
                return if (first.format.language?.endsWith(Languages.UNDEFINED.iso639_2t) == true) (-1) else (0)
            }
        }
        /**
         * Shared by every caller and read on each sort in getSortedAudioTracks; null is passed
         * straight to EAppVariant.isIgnoreAudioTrackSort.
         */
        private var appVariant: EAppVariant? = null
        fun getAppVariant(): EAppVariant? {
            return appVariant
        }

        fun setAppVariant(appVariant: EAppVariant?) {
            ExoRenderUtils.appVariant = appVariant
        }

        /**
         * This method only recognizes DASH, HLS, SmoothStreaming
         *
         * @return Int streamtype
         */
        fun resolveContentType(uri: Uri): Int {
            // A URI without path segments yields -1, the same as an unrecognised extension; the
            // query string is not part of the last segment, so "a.mpd?x=1" still resolves to
            // C.TYPE_DASH.
            val fileName = uri.lastPathSegment ?: return -1
            return if (fileName.endsWith(EXT_DASH)) {
                C.TYPE_DASH
            } else if (fileName.endsWith(EXT_SS)) {
                C.TYPE_SS
            } else if (fileName.endsWith(EXT_HLS)) {
                C.TYPE_HLS
            } else {
                -1
            }
        }

        /**
         * Returns the first index in track type 1 whose format bitrate equals the given one; 0 is
         * returned for bitrate -1, for no match, and stands for index 0, which the loop never
         * tests because it starts at 1.
         */
        fun getTrackPositionByBitrate(player: Player, bitrate: Int): Int {
            var trackIdx = 0

            if (bitrate == -1) {
                return 0
            }
            val trackCount = player.getTrackCount(1)
            for (i in 1 until trackCount) {
                if (bitrate == player.getTrackInfo(1, i).format.bitrate) {
                    trackIdx = i
                    break
                }
            }
            return trackIdx
        }

        fun getTracksNames(player: Player): Array<String> {
            val list: MutableList<String> = ArrayList()
            val trackList = getSortedAudioTracks(player)
            // Null languages are dropped below, so name i lines up with sorted track i only when
            // every track has a language; for example, languages [null, X] give the one-element
            // array [X].
            val languages = arrayOfNulls<String>(trackList.size)
            for (i in languages.indices) {
                Log.d("ExoRenderUtils", "audioTrack info, format: " + trackList[i].format.toString())
                languages[i] = trackList[i].format.language
            }
            for (language in languages) {
                if (language != null) {
                    list.add(language)
                }
            }
            return list.toTypedArray()
        }

        /**
         * Returns an empty list for a null player and also when type 0 has only one track, because
         * tracks are collected only when there is more than one; this is why getSelectedTrack
         * returns 0 and findAudioTrackIndexByLang returns -1 for a single track.
         */
        fun getSortedAudioTracks(player: Player?): List<Player.TrackInfo> {
            val arrayList = ArrayList<Player.TrackInfo>()
            if (player == null) {
                return arrayList
            }
            val audioTrackCount = player.getTrackCount(0)
            if (audioTrackCount > 1) {
                for (trackPos in 0 until audioTrackCount) {
                    arrayList.add(player.getTrackInfo(0, trackPos))
                }
            }
            // Sorting is skipped when isIgnoreAudioTrackSort is true for the current variant;
            // then the player's own order is kept.
            if (!EAppVariant.isIgnoreAudioTrackSort(getAppVariant()) && arrayList.size > 0) {
                Collections.sort(arrayList, mediaFormatComparator)
            }
            return arrayList
        }

        fun getSubtitles(player: Player?): List<Player.TrackInfo> {
            val list: MutableList<Player.TrackInfo> = ArrayList()
            if (player == null) {
                return list
            }
            // As with audio, a single subtitle track gives an empty list; the order is the
            // player's, so positions can go straight to setSubsTrackByPos.
            val subtitleTrackCount = player.getTrackCount(2)
            if (subtitleTrackCount > 1) {
                for (trackPos in 0 until subtitleTrackCount) {
                    list.add(player.getTrackInfo(2, trackPos))
                }
            }
            return list
        }

        fun getSubtitlesNames(player: Player?): Array<String?> {
            if (player == null) {
                return arrayOf()
            }
            // Unlike getSubtitles, a single track is included here; with zero tracks the branch
            // below returns an empty array.
            val subtitleTrackCount = player.getTrackCount(2)
            val languages = arrayOfNulls<String>(subtitleTrackCount)
            if (languages.isEmpty()) {
                val list: MutableList<String?> = ArrayList()
                for (item in languages) {
                    if (item != null) {
                        list.add(item)
                    }
                }
                return list.toTypedArray()
            }
            val subtitleListSize = languages.size
            for (trackPos in 0 until subtitleListSize) {
                languages[trackPos] = player.getTrackInfo(2, trackPos).format.language
            }
            val list: MutableList<String?> = ArrayList()
            for (language in languages) {
                if (language != null) {
                    list.add(language)
                }
            }
            return list.toTypedArray()
        }

        fun getSelectedTrack(player: Player?): Int {
            if (player == null) {
                return 0
            }
            // Translates the player's selected index into a position in the sorted list by
            // language hash, with null languages hashing to 0; the first sorted track with that
            // hash wins. Example: player order [A, B], where B has a Languages.RUSSIAN language
            // and A ranks 0, with A selected at index 0; the sorted list is [B, A], so the result
            // is 1.
            val selectedTrackPos = player.getSelectedTrack(0)
            val selectedTrack = player.getTrackInfo(0, selectedTrackPos)
            val hashCode = selectedTrack.format.language?.hashCode() ?: 0
            val trackList = getSortedAudioTracks(player)
            val audioListSize = trackList.size
            if (audioListSize <= 1) {
                return 0
            }
            for (trackPos in 0 until audioListSize) {
                if (hashCode == (trackList[trackPos].format.language?.hashCode() ?: 0)) {
                    return trackPos
                }
            }
            return 0
        }

        fun getSelectedTrackInfo(player: Player?): Player.TrackInfo? {
            if (player == null) {
                return null
            }
            // Returns the track at the player's raw index, not at a sorted position.
            val selectedTrackPos = player.getSelectedTrack(0)
            return player.getTrackInfo(0, selectedTrackPos)
        }

        fun setSubsTrackByPos(player: Player?, pos: Int) {
            if (player == null) {
                return
            }
            player.setSelectedTrack(2, pos)
        }

        fun getSelectedSubtitle(player: Player?): Int {
            return player?.getSelectedTrack(2) ?: 0
        }

        /**
         * Inverse of getSelectedTrack: pos is a sorted position, its language is looked up among
         * the player's tracks, and the first player index with that language is selected and
         * returned. In the example above, pos 0 (B) selects and returns player index 1. An
         * out-of-range pos or no match returns 0 without selecting anything.
         */
        fun setAudioTrackByPos(player: Player?, pos: Int): Int {
            if (player == null) {
                return 0
            }
            val audioTrackCount = player.getTrackCount(0)
            val arrayList = getSortedAudioTracks(player)
            if (arrayList.isEmpty()) {
                return 0
            }
            if (arrayList.size - 1 >= pos) {
                val hashCode = arrayList[pos].format.language?.hashCode() ?: 0
                for (trackPos in 0 until audioTrackCount) {
                    if (hashCode == (player.getTrackInfo(0, trackPos).format.language?.hashCode() ?: 0)) {
                        player.setSelectedTrack(0, trackPos)
                        return trackPos
                    }
                }
                return 0
            }
            return 0
        }

        /**
         * Does the same mapping as setAudioTrackByPos, from sorted position to player index, but
         * leaves the selection unchanged.
         */
        fun getAudioTrackPosByIdentifier(player: Player?, identifier: Int): Int {
            if (player == null) {
                return 0
            }
            val audioTrackCount = player.getTrackCount(0)
            val trackList = getSortedAudioTracks(player)
            if (trackList.isEmpty()) {
                return 0
            }
            if (trackList.size - 1 < identifier) {
                return 0
            }
            val hashCode = trackList[identifier].format.language?.hashCode() ?: 0
            for (trackPos in 0 until audioTrackCount) {
                if (hashCode == (player.getTrackInfo(0, trackPos).format.language?.hashCode() ?: 0)) {
                    return trackPos
                }
            }
            return 0
        }

        /**
         * Searches the player's order, not the sorted one, and selects the first track whose
         * language hash matches; false means the selection was not changed.
         */
        fun setAudioTrackByLang(player: Player?, language: String): Boolean {
            if (player == null) {
                return false
            }
            val audioTrackCount = player.getTrackCount(0)
            val hashCode = language.hashCode()
            for (trackPos in 0 until audioTrackCount) {
                if (hashCode == (player.getTrackInfo(0, trackPos).format.language?.hashCode() ?: 0)) {
                    player.setSelectedTrack(0, trackPos)
                    return true
                }
            }
            return false
        }

        /**
         * Returns a sorted position that setAudioTrackByPos accepts, or -1 when nothing matches,
         * including when the player has only one audio track, since the sorted list is then empty.
         */
        fun findAudioTrackIndexByLang(player: Player?, language: String): Int {
            if (player == null) {
                return -1
            }
            val trackList = getSortedAudioTracks(player)
            val hashCode = language.hashCode()
            val trackListSize = trackList.size
            for (trackPos in 0 until trackListSize) {
                if (hashCode == (trackList[trackPos].format.language?.hashCode() ?: 0)) {
                    return trackPos
                }
            }
            return -1
        }
    }
}

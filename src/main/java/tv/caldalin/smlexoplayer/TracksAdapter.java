/*
 * Keeps a per-type catalogue of playable tracks for an ExoPlayer instance and turns track choices
 * into DefaultTrackSelector parameters. Tracks are sorted into four types, indexed 0 audio, 1
 * video, 2 text and 3 other. When buildTracks is given a selection result, the catalogue is
 * rebuilt from the selector's current mapped track info, the renderer indexes of each type are
 * recorded, and the requested, resolved and playing entry of each type is worked out.
 * setSelectedTrack writes overrides or renderer disables back to the selector, or holds the choice
 * as pending until tracks exist, so applyPendingTrackSelections has to run after a build for held
 * choices to take effect.
 */
package tv.caldalin.smlexoplayer;

import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class TracksAdapter {

    private static final String TAG = "TracksAdapter";
    /**
     * Marks a pendingSelections slot as empty; it is kept apart from -2 (disable) and -1
     * (automatic) so those two can themselves be held as pending choices.
     */
    private static final int PENDING_NO_VALUE = -3;

    /**
     * Null until initTrackSelector runs and again after reset; buildTracks dereferences it, so it
     * has to be set before tracks are built.
     */
    private ExtendedTrackSelector trackSelector;

    /**
     * Compared by identity in rebuildTrackInfos, so the catalogue is rebuilt only when the
     * selector hands out a different mapped track info object.
     */
    private MappingTrackSelector.MappedTrackInfo lastMappedTrackInfo;

    /**
     * Per type, the indexes of the renderers of that type in mapping order; a slot stays null when
     * the type has no renderer, and that null is what isTypeInUse tests.
     */
    private final int[][] rendererIndexes = new int[4][];

    /**
     * Per type, the entries a caller can pick from, with positions used as the public track
     * indexes; for video, and for audio when video has no tracks, each adaptive group's combined
     * entry sits just before that group's single tracks.
     */
    private final TrackInfo[][] trackInfos = new TrackInfo[4][];
    /**
     * Requested entry per type: -2 when no enabled renderer of the type exists, -1 for automatic
     * choice, otherwise a position in trackInfos.
     */
    private int[] selectedTracks;
    /**
     * Entry the selector actually chose per type; for an adaptive selection this is the combined
     * entry, not the single track.
     */
    private int[] resolvedSelectedTracks;
    /**
     * Single track currently chosen per type; it differs from the resolved entry only while an
     * adaptive selection is active.
     */
    private int[] playingTracks;

    /**
     * Choices made before tracks could be applied, one slot per type, PENDING_NO_VALUE when empty.
     */
    private final int[] pendingSelections = new int[4];

    public TracksAdapter() {
        clearPendingTrackSelections();
    }

    public TrackSelector getTrackSelector() {
        return trackSelector;
    }

    /**
     * Does nothing when the selector's mapped track info is the same object as at the last build.
     */
    public void buildTracks(TrackSelectionArray trackSelectionArray) {
        rebuildTrackInfos(trackSelectionArray);
    }

    /**
     * True as soon as any type has a catalogue; a build whose mapped track info was null leaves
     * every slot null and so reads as not built.
     */
    public boolean hasBuiltTracks() {
        for (int index = 0; index < trackInfos.length; index++) {
            if (trackInfos[index] != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * lastMappedTrackInfo is left as it is, so only a mapped track info object other than the last
     * one triggers the next rebuild.
     */
    public void reset() {
        trackSelector = null;

        resetInternal();
    }

    /**
     * Non-positive fractions fall back to 0.75, others are clamped to 0.2..1; for example 1.5
     * becomes 1 and 0.1 becomes 0.2.
     */
    public void initTrackSelector(float bandwidthFraction) {
        if (bandwidthFraction <= 0) {
            bandwidthFraction = 0.75f;
        } else {
            bandwidthFraction = Math.max(0.2f, Math.min(bandwidthFraction, 1));
        }

        trackSelector = new ExtendedTrackSelector(bandwidthFraction);
    }

    /**
     * Silently ignored when no selector exists yet, so initTrackSelector has to come first.
     */
    public void applyInitialSelections(int[] rendererTypes, int videoTrackId, int audioTrackId, int textTrackId,
                                       List<String> preferredAudioLanguages, List<String> preferredTextLanguages) {
        if (trackSelector != null) {
            trackSelector.applyInitialSelections(rendererTypes,
                    videoTrackId, audioTrackId, textTrackId,
                    preferredAudioLanguages, preferredTextLanguages);
        }
    }

    /**
     * Returns 0 for an out-of-range type, a type without renderers or before any build.
     */
    public int getTrackCount(int idx) {
        return (hasInfoForType(idx) ? trackInfos[idx].length : 0);
    }

    /**
     * Returns null instead of throwing for any out-of-range type or index.
     */
    public Player.TrackInfo getTrackInfo(int idx, int index) {
        return ((index >= 0) && hasInfoForType(idx) && index < trackInfos[idx].length
                ? trackInfos[idx][index].info : null);
    }

    /**
     * With resolved false the requested value comes back (-1 means automatic); with resolved true
     * it is the entry the selector picked. -2 comes back for unused types and before a build.
     */
    public int getSelectedTrack(int idx, boolean resolved) {
        return (isTypeInUse(idx) && selectedTracks != null && resolvedSelectedTracks != null
                ? (resolved ? resolvedSelectedTracks[idx] : selectedTracks[idx]) : -2);
    }

    public int getPlayingTrack(int idx) {
        return (isTypeInUse(idx) && playingTracks != null ? playingTracks[idx] : -2);
    }

    /**
     * trackIndex is -2 to disable the type, -1 for automatic choice, or a position in the type's
     * catalogue; followCurrent only controls verbose logging.
     */
    public void setSelectedTrack(int idx, int trackIndex, boolean followCurrent) {
        if (!isTypeValid(idx)) {
            return;
        }

        // Without a catalogue, a selector or renderers of this type the choice is stored in
        // pendingSelections instead, overwriting any earlier pending value for the type.
        if (hasBuiltTracks() && trackSelector != null && rendererIndexes[idx] != null) {
            if (followCurrent) {
                Log.v(TAG, "select track active. Type " + idx + " index " + trackIndex);
            }

            // Starts from the selector's current parameters, so settings of other types are kept.
            DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();

            // -2 disables the renderers of this type, -1 switches them to automatic selection
            if ((-2 == trackIndex)
                    || (-1 == trackIndex)) {
                for (int index = 0; index < rendererIndexes[idx].length; index++) {
                    int rendererIdx = rendererIndexes[idx][index];
                    builder.setRendererDisabled(rendererIdx, (-2 == trackIndex));
                    if (-1 == trackIndex) {
                        builder.clearSelectionOverrides(rendererIdx);
                    }
                }
            } else {
                // Negative values other than -1 and -2 are dropped without any change.
                if (trackIndex < 0) {
                    return;
                }

                if ((trackInfos[idx] == null) || (trackIndex >= trackInfos[idx].length)) {
                    return;
                }

                // The override needs the renderer's TrackGroupArray from the current mapping, so
                // nothing is changed when none is available.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

                if (mappedTrackInfo == null) {
                    Log.e(TAG, "Can't get mapped track info. Do nothing");
                    return;
                }

                // An adaptive entry carries several trackIndices, so the override then lets the
                // selector adapt among them; a single entry pins one track.
                TrackInfo trackInfo = trackInfos[idx][trackIndex];

                // Only the renderer owning the chosen entry stays enabled; other renderers of the
                // same type are disabled and lose their overrides so they cannot play a second
                // track of this type.
                for (int index = 0; index < rendererIndexes[idx].length; index++) {
                    int rendererIdx = rendererIndexes[idx][index];
                    if (rendererIdx == trackInfo.rendererIdx) {
                        builder.setRendererDisabled(rendererIdx, false);
                        builder.setSelectionOverride(rendererIdx, mappedTrackInfo.getTrackGroups(rendererIdx),
                                new DefaultTrackSelector.SelectionOverride(trackInfo.groupIdx, trackInfo.trackIndices));
                    } else {
                        builder.setRendererDisabled(rendererIdx, true);
                        builder.clearSelectionOverrides(rendererIdx);
                    }
                }

                // For -1 and -2 the resolved value is left alone; it is refreshed only by the next
                // rebuild.
                resolvedSelectedTracks[idx] = trackIndex;
            }

            // Both arrays are non-null here because hasBuiltTracks being true means a rebuild with
            // mapped track info allocated them.
            selectedTracks[idx] = trackIndex;
            trackSelector.setParameters(builder);
        } else {
            if (followCurrent) {
                Log.v(TAG, "select track pending. Type " + idx + " index " + trackIndex);
            }
            pendingSelections[idx] = trackIndex;
        }
    }

    /**
     * Replays each held choice in type order through setSelectedTrack.
     */
    public void applyPendingTrackSelections(boolean followCurrent) {
        for (int index = 0; index < pendingSelections.length; index++) {
            if (pendingSelections[index] != PENDING_NO_VALUE) {
                setSelectedTrack(index, pendingSelections[index], followCurrent);
            }
        }

        // A choice that still cannot be applied is put back into pendingSelections by
        // setSelectedTrack and then wiped by this clear, so it is not kept for a later call.
        clearPendingTrackSelections();
    }

    private void clearPendingTrackSelections() {
        Arrays.fill(pendingSelections, PENDING_NO_VALUE);
    }

    /**
     * Clears the catalogue and all selection state but not pendingSelections, so held choices
     * survive a rebuild.
     */
    private void resetInternal() {
        Arrays.fill(rendererIndexes, null);
        Arrays.fill(trackInfos, null);

        selectedTracks = null;
        resolvedSelectedTracks = null;
        playingTracks = null;
    }

    private boolean isTypeValid(int idx) {
        return ((idx >= 0) && (idx < rendererIndexes.length));
    }

    /**
     * A type is in use only once a build has found at least one renderer of it.
     */
    private boolean isTypeInUse(int idx) {
        return (isTypeValid(idx) && rendererIndexes[idx] != null);
    }

    /**
     * hasBuiltTracks is checked first so a half-cleared state never counts as usable.
     */
    private boolean hasInfoForType(int idx) {
        return (hasBuiltTracks() && isTypeInUse(idx) && trackInfos[idx] != null);
    }

    /**
     * Returns the position of the first entry matching renderer and group; with multiTrack any
     * entry counts, which is the group's adaptive entry when one was inserted, otherwise its first
     * single track. Without multiTrack only a single entry for trackIdx matches. Returns -1 when
     * nothing matches.
     */
    private int findTrack(List<TrackInfo> list, int rndIdx, int groupIdx, int trackIdx, boolean multiTrack) {
        for (int index = 0; index < list.size(); index++) {
            TrackInfo trackInfo = list.get(index);
            if ((trackInfo.rendererIdx == rndIdx) && (trackInfo.groupIdx == groupIdx)) {
                if (multiTrack) {
                    if (trackInfo.trackIndices.length > 0) {
                        return index;
                    }
                } else {
                    if ((trackInfo.trackIndices.length == 1) && (trackInfo.trackIndices[0] == trackIdx)) {
                        return index;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Compares by reference, so the group has to be the very object held in the mapped track info;
     * -1 when it is not among this renderer's groups.
     */
    private int findGroupIdx(int rndIdx, MappingTrackSelector.MappedTrackInfo mappedTrackInfo, TrackGroup trackGroup) {
        TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rndIdx);
        for (int groupIdx = 0; groupIdx < trackGroupArray.length; groupIdx++) {
            if (trackGroup == trackGroupArray.get(groupIdx)) {
                return groupIdx;
            }
        }
        return -1;
    }

    /**
     * Rebuilds everything from the selector's current mapping and the given selections, whose
     * positions line up with renderer indexes.
     */
    private void rebuildTrackInfos(TrackSelectionArray trackSelections) {
        MappingTrackSelector.MappedTrackInfo newMappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (lastMappedTrackInfo == newMappedTrackInfo) {
            return;
        }

        lastMappedTrackInfo = newMappedTrackInfo;

        // Old state is dropped before the null check, so a null mapping leaves the adapter in the
        // not-built state.
        resetInternal();

        if (newMappedTrackInfo == null) {
            return;
        }

        // All three arrays start at -2 so types whose renderers are all disabled or missing report
        // "none".
        selectedTracks = new int[trackInfos.length];
        resolvedSelectedTracks = new int[trackInfos.length];
        playingTracks = new int[trackInfos.length];

        Arrays.fill(selectedTracks, -2);
        Arrays.fill(resolvedSelectedTracks, -2);
        Arrays.fill(playingTracks, -2);

        @SuppressWarnings("unchecked")
        ArrayList<Integer>[] rendererIndexesHelper = new ArrayList[rendererIndexes.length];

        for (int idx = 0; idx < rendererIndexesHelper.length; idx++) {
            rendererIndexesHelper[idx] = new ArrayList<>();
        }

        @SuppressWarnings("unchecked")
        List<TrackInfo>[] newTrackInfos = new List[trackInfos.length];
        List<Integer> helperList = new ArrayList<>();

        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();

        // Renderers are visited in index order, so entries of a type are grouped by renderer and
        // then by group.
        for (int index = 0; index < newMappedTrackInfo.getRendererCount(); index++) {
            // Renderers of unknown types all fall into slot 3.
            int trackType = exoTrackTypeToType(newMappedTrackInfo.getRendererType(index));

            if (newTrackInfos[trackType] == null) {
                newTrackInfos[trackType] = new ArrayList<>();
            }

            List<TrackInfo> trackInfoList = newTrackInfos[trackType];

            rendererIndexesHelper[trackType].add(index);

            // Adaptive entries for video, or for audio when there are no video tracks at all
            boolean addAdaptiveTrackInfo = ((1 == trackType)
                    || ((0 == trackType)
                    && (newMappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS)));

            TrackGroupArray trackGroups = newMappedTrackInfo.getTrackGroups(index);

            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                helperList.clear();

                TrackGroup trackGroup = trackGroups.get(groupIndex);
                // Stays -1 unless this group qualifies for an adaptive entry; otherwise it holds
                // the list position where that entry will be inserted.
                int adaptiveTrackIdxHelper = -1;

                if (addAdaptiveTrackInfo && (trackGroup.length > 1)
                        && (newMappedTrackInfo.getAdaptiveSupport(index, groupIndex, false)
                        != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED)) {
                    adaptiveTrackIdxHelper = trackInfoList.size();
                }

                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    int trackSupport = newMappedTrackInfo.getTrackSupport(index, groupIndex, trackIndex);

                    // Unhandled tracks are skipped, except a track exceeding capabilities that is
                    // the only one in its group, which is still offered.
                    if (trackSupport != RendererCapabilities.FORMAT_HANDLED) {
                        Log.i(TAG, "Renderer " + index + " (type " + trackType + ") doesn't support "
                                + "track " + groupIndex + ":" + trackIndex + " (" + trackGroup.getFormat(trackIndex) + ")");

                        if ((trackSupport != RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES) || (trackGroup.length > 1)) {
                            continue;
                        }
                    }

                    // Each kept track becomes a single entry holding its Format.
                    trackInfoList.add(new TrackInfo(index, groupIndex, trackIndex, new Player.TrackInfo(trackGroup.getFormat(trackIndex))));
                    // Remembers the list position of each entry added for this group, for building
                    // the adaptive entry.
                    helperList.add(trackInfoList.size() - 1);
                }

                // Example: with an empty list and a group of three handled tracks, the insert
                // point is 0, the tracks land at 0, 1 and 2, trackIndexes becomes 0, 1, 2 and the
                // info positions 1, 2, 3, which is where the tracks sit once the adaptive entry
                // takes position 0.
                if (adaptiveTrackIdxHelper > -1 && !helperList.isEmpty()) {
                    int[] trackIndexes = new int[helperList.size()];
                    int[] trackIndexesForInfo = new int[helperList.size()];

                    for (int idx = 0; idx < trackIndexes.length; idx++) {
                        trackIndexes[idx] = trackInfoList.get(helperList.get(idx)).trackIndices[0];
                        // Shifted by one because the adaptive entry is inserted before them
                        trackIndexesForInfo[idx] = helperList.get(idx) + 1;
                    }

                    // Groups whose tracks were all skipped get no adaptive entry.
                    trackInfoList.add(adaptiveTrackIdxHelper,
                            new TrackInfo(index, groupIndex, trackIndexes, new Player.TrackInfo(trackIndexesForInfo)));
                }
            }

            // Disabled renderers add entries but no selection state, which keeps their type at -2
            // unless another renderer of it is enabled.
            if (!parameters.getRendererDisabled(index)) {
                ExoTrackSelection trackSelection = (ExoTrackSelection) trackSelections.get(index);
                if (trackSelection != null) {
                    int groupIdx = findGroupIdx(index, newMappedTrackInfo, trackSelection.getTrackGroup());

                    if (groupIdx != -1) {
                        // For an adaptive selection the resolved entry is the group's adaptive
                        // entry and the playing one is the single track the selection currently
                        // picks; otherwise both name the same single entry.
                        if (trackSelection instanceof AdaptiveTrackSelection) {
                            resolvedSelectedTracks[trackType] = findTrack(trackInfoList, index, groupIdx, -1, true);
                            playingTracks[trackType] = findTrack(trackInfoList, index, groupIdx, trackSelection.getSelectedIndexInTrackGroup(), false);
                        } else {
                            resolvedSelectedTracks[trackType] = findTrack(trackInfoList, index, groupIdx, trackSelection.getSelectedIndexInTrackGroup(), false);
                            playingTracks[trackType] = resolvedSelectedTracks[trackType];
                        }
                    }
                }

                // Without an override the type counts as automatic; an override is turned back
                // into a catalogue position, using the multi-track lookup when it spans several
                // tracks.
                DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(index, trackGroups);
                if (override == null) {
                    if (selectedTracks[trackType] == -2) {
                        selectedTracks[trackType] = -1;
                    }
                } else {
                    // Values below zero are replaced, so the first renderer of the type with an
                    // override wins over earlier automatic ones.
                    if (selectedTracks[trackType] < 0) {
                        selectedTracks[trackType] = (override.length == 1)
                                ? findTrack(trackInfoList, index, override.groupIndex, override.tracks[0], false)
                                : findTrack(trackInfoList, index, override.groupIndex, -1, true);
                    }
                }
            }
        }

        // Types with no renderer keep null slots, which marks them unused.
        for (int idx = 0; idx < rendererIndexes.length; idx++) {
            List<Integer> list = rendererIndexesHelper[idx];
            if (!list.isEmpty()) {
                rendererIndexes[idx] = Ints.toArray(list);
            }
        }

        for (int idx = 0; idx < trackInfos.length; idx++) {
            List<TrackInfo> list = newTrackInfos[idx];
            if (list != null) {
                trackInfos[idx] = new TrackInfo[list.size()];
                list.toArray(trackInfos[idx]);
            }
        }
    }

    /**
     * DefaultTrackSelector that, during each selection, first honours explicit start-up track ids
     * and then preferred language lists before falling back to the default choice.
     */
    private static final class ExtendedTrackSelector extends DefaultTrackSelector {

        /**
         * Ordinal ids of the wanted tracks; -2 disables the type's renderers in
         * applyInitialSelections and -1 leaves the default choice.
         */
        private int videoTrackId;
        private int audioTrackId;
        private int textTrackId;

        private List<String> preferredAudioLanguages;
        private List<String> preferredTextLanguages;

        /**
         * The fraction is passed to the adaptive selection factory; the other three timing values
         * are the library defaults.
         */
        public ExtendedTrackSelector(float bandwidthFraction) {
            super(new AdaptiveTrackSelection.Factory(AdaptiveTrackSelection.DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS,
                    AdaptiveTrackSelection.DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS,
                    AdaptiveTrackSelection.DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS,
                    bandwidthFraction));
        }

        /**
         * rendererTypes has to hold one ExoPlayer track type per renderer, in renderer index
         * order, because maybeDisableRenderer uses its positions as renderer indexes.
         */
        public void applyInitialSelections(int[] rendererTypes, int videoTrackId, int audioTrackId, int textTrackId,
                List<String> preferredAudioLanguages, List<String> preferredTextLanguages) {
            this.videoTrackId = videoTrackId;
            this.audioTrackId = audioTrackId;
            this.textTrackId = textTrackId;

            this.preferredAudioLanguages = preferredAudioLanguages;
            this.preferredTextLanguages = preferredTextLanguages;

            // The stored ids and language lists are read later by the select overrides; only
            // renderer disables go into the parameters here.
            ParametersBuilder parametersBuilder = getParameters().buildUpon();

            maybeDisableRenderer(parametersBuilder, rendererTypes, C.TRACK_TYPE_VIDEO, videoTrackId);
            maybeDisableRenderer(parametersBuilder, rendererTypes, C.TRACK_TYPE_AUDIO, audioTrackId);
            maybeDisableRenderer(parametersBuilder, rendererTypes, C.TRACK_TYPE_TEXT, textTrackId);

            setParameters(parametersBuilder);
        }

        /**
         * Uses the ordinal id when one is set and it names an existing track, otherwise the
         * default video choice.
         */
        @Override
        protected ExoTrackSelection.Definition selectVideoTrack(TrackGroupArray groups, int[][] formatSupport,
                                                             int mixedMimeTypeAdaptationSupport, Parameters params, boolean enableAdaptiveTrackSelection) throws ExoPlaybackException {
            ExoTrackSelection.Definition definition = ((videoTrackId != -2) && (videoTrackId != -1))
                    ? selectByTrackId(groups, formatSupport, enableAdaptiveTrackSelection, videoTrackId) : null;
            return (definition != null ? definition : super.selectVideoTrack(groups, formatSupport, mixedMimeTypeAdaptationSupport, params, enableAdaptiveTrackSelection));
        }

        /**
         * Order of precedence: the ordinal id, then each preferred language in list order, then
         * the default audio choice.
         */
        @Override
        protected Pair<ExoTrackSelection.Definition, AudioTrackScore> selectAudioTrack(TrackGroupArray groups, int[][] formatSupport,
                                                                                    int mixedMimeTypeAdaptationSupport, Parameters params, boolean enableAdaptiveTrackSelection) throws ExoPlaybackException {
            Pair<ExoTrackSelection.Definition, AudioTrackScore> result = null;

            if ((audioTrackId != -2) && (audioTrackId != -1)) {
                ExoTrackSelection.Definition definition = selectByTrackId(groups, formatSupport, enableAdaptiveTrackSelection, audioTrackId);
                if (definition != null) {
                    // The score is built from the first track of the definition and its support
                    // flags, looked up through the group's position in groups.
                    Format format = definition.group.getFormat(definition.tracks[0]);
                    result = new Pair<>(definition, new AudioTrackScore(format, params,
                            formatSupport[groups.indexOf(definition.group)][definition.tracks[0]]));
                }
            }

            if ((result == null) && (preferredAudioLanguages != null) && (!preferredAudioLanguages.isEmpty())) {
                for (String s : preferredAudioLanguages) {
                    Pair<ExoTrackSelection.Definition, AudioTrackScore> item = super.selectAudioTrack(groups, formatSupport,
                            mixedMimeTypeAdaptationSupport,
                            params.buildUpon().setPreferredAudioLanguage(s).build(),
                            enableAdaptiveTrackSelection);
                    // The default pick for a preferred language is taken only if its format
                    // actually scores for that language, so a list like two languages falls
                    // through to the second when the first is absent.
                    if ((item != null) && (getFormatLanguageScore(item.first.group.getFormat(item.first.tracks[0]), s, false) > 0)) {
                        result = item;
                        break;
                    }
                }
            }

            return (result != null ? result : super.selectAudioTrack(groups, formatSupport, mixedMimeTypeAdaptationSupport, params, enableAdaptiveTrackSelection));
        }

        /**
         * Same precedence as audio: ordinal id, preferred languages in order, then the default
         * text choice.
         */
        @Override
        protected Pair<ExoTrackSelection.Definition, TextTrackScore> selectTextTrack(TrackGroupArray groups, int[][] formatSupport,
                                                                           Parameters params, String selectedAudioLanguage) throws ExoPlaybackException {
            Pair<ExoTrackSelection.Definition, TextTrackScore> result = null;

            if ((textTrackId != -2) && (textTrackId != -1)) {
                // Adaptive selection is never used for text, so the id counts single tracks only.
                ExoTrackSelection.Definition definition = selectByTrackId(groups, formatSupport, false, textTrackId);
                if (definition != null) {
                    result = new Pair<>(definition, new TextTrackScore(definition.group.getFormat(definition.tracks[0]), params,
                            formatSupport[groups.indexOf(definition.group)][definition.tracks[0]], selectedAudioLanguage));
                }
            }

            if ((result == null) && (preferredTextLanguages != null) && (!preferredTextLanguages.isEmpty())) {
                for (String s : preferredTextLanguages) {
                    Pair<ExoTrackSelection.Definition, TextTrackScore> item = super.selectTextTrack(groups, formatSupport,
                            params.buildUpon().setPreferredTextLanguage(s).build(),
                            selectedAudioLanguage);
                    if ((item != null) && (getFormatLanguageScore(item.first.group.getFormat(item.first.tracks[0]), s, false) > 0)) {
                        result = item;
                        break;
                    }
                }
            }

            return (result != null ? result : super.selectTextTrack(groups, formatSupport, params, selectedAudioLanguage));
        }

        /**
         * Walks the groups counting a position per candidate; a group with adaptive tracks first
         * takes one position for its combined entry, then each handled track takes one. Example:
         * trackId 2 with a first group of two handled adaptive tracks gives 0 the combined entry,
         * 1 the first track and 2 the second. Returns null when the id runs past the last
         * candidate.
         */
        private static ExoTrackSelection.Definition selectByTrackId(TrackGroupArray groups, int[][] formatSupport,
                                                                 boolean enableAdaptiveTrackSelection, int trackId) {
            int groupIdx = 0;
            while (groupIdx < groups.length) {
                TrackGroup trackGroup = groups.get(groupIdx);
                if (enableAdaptiveTrackSelection && haveAdaptiveTrack(trackGroup, formatSupport[groupIdx])) {
                    // If no track is handled the combined entry is not returned and the id is not
                    // decremented, so it then counts single tracks.
                    if (trackId == 0) {
                        List<Integer> adaptiveIndices = getAdaptiveTrackIndices(trackGroup, formatSupport[groupIdx]);
                        if (!adaptiveIndices.isEmpty()) {
                            return new ExoTrackSelection.Definition(trackGroup, Ints.toArray(adaptiveIndices));
                        }
                    } else {
                        --trackId;
                    }
                }

                int supportedTrackIdx = 0;
                while (supportedTrackIdx < trackGroup.length) {
                    if (isFormatSupported(formatSupport[groupIdx][supportedTrackIdx])) {
                        if (trackId == 0) {
                            return new ExoTrackSelection.Definition(trackGroup, supportedTrackIdx);
                        }
                        --trackId;
                    }
                    supportedTrackIdx++;
                }

                groupIdx++;
            }
            return null;
        }

        /**
         * True only for groups where at least two tracks report seamless or non-seamless
         * adaptation.
         */
        private static boolean haveAdaptiveTrack(TrackGroup group, int[] formatSupport) {
            if (group.length <= 1) {
                return false;
            }

            int adaptiveCount = 0;

            int trackIdx = 0;
            while (trackIdx < group.length) {
                if ((formatSupport[trackIdx] & RendererCapabilities.ADAPTIVE_SUPPORT_MASK) != 0) {
                    adaptiveCount++;
                }
                trackIdx++;
            }
            return (adaptiveCount > 1);
        }

        /**
         * Collects every handled track of the group, whether or not that track itself reports
         * adaptive support.
         */
        private static ArrayList<Integer> getAdaptiveTrackIndices(TrackGroup group, int[] formatSupport) {
            ArrayList<Integer> adaptiveIndices = new ArrayList<>();

            int index = 0;
            while (index < group.length) {
                if (isFormatSupported(formatSupport[index])) {
                    adaptiveIndices.add(index);
                }
                index++;
            }

            return adaptiveIndices;
        }

        /**
         * Only -2 disables anything; other ids leave the renderers as they are.
         */
        private static void maybeDisableRenderer(ParametersBuilder builder, int[] rendererTypes,
                                                 int trackType, int trackId) {
            if (trackId == -2) {
                for (int rendererIdx = 0; rendererIdx < rendererTypes.length; rendererIdx++) {
                    if (rendererTypes[rendererIdx] == trackType) {
                        builder.setRendererDisabled(rendererIdx, true);
                    }
                }
            }
        }

        /**
         * Masks away the adaptive and other flag bits before comparing, so only the format support
         * level counts.
         */
        private static boolean isFormatSupported(int formatSupport) {
            return ((formatSupport & RendererCapabilities.FORMAT_SUPPORT_MASK) == RendererCapabilities.FORMAT_HANDLED);
        }

    }

    // Maps ExoPlayer track types to indexes of the per-type arrays
    private static int exoTrackTypeToType(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_VIDEO:
                return 1;

            case C.TRACK_TYPE_AUDIO:
                return 0;

            case C.TRACK_TYPE_TEXT:
                return 2;
        }

        // Every other track type maps to slot 3.
        return 3;
    }

    /**
     * One selectable entry: a renderer, a group within it and one or more track indexes in that
     * group, plus the info handed to callers.
     */
    private static final class TrackInfo {

        public final int rendererIdx;
        public final int groupIdx;
        public final int[] trackIndices;
        public final Player.TrackInfo info;

        /**
         * Single-track entry; its info is built from the track's Format.
         */
        public TrackInfo(int rendererIdx, int groupIdx, int trackIndex, Player.TrackInfo info) {
            this(rendererIdx, groupIdx, new int[] { trackIndex }, info);
        }

        /**
         * Multi-track form used for adaptive entries, whose info holds catalogue positions of the
         * member entries instead of a Format.
         */
        public TrackInfo(int rendererIdx, int groupIdx, int[] trackIndices, Player.TrackInfo info) {
            this.rendererIdx = rendererIdx;
            this.groupIdx = groupIdx;
            this.trackIndices = trackIndices;
            this.info = info;
        }
    }
}

/*
 * Plays movies on top of ZalaMoviePlayer and shows a movie's saved bookmarks as markers in the
 * media controller. getInstance keeps one shared player built from an activity's decor view. When
 * the player is prepared, a repeating executor waits until the controller reports a nonzero
 * duration, then loads the bookmarks once on a pool thread and posts them back through
 * handleResult. Adding or deleting a bookmark writes to the DAO and the local content store on a
 * pool thread, then reloads the markers. startFirstUrl and startNewUrl set the shared fields
 * (activity, videoId, url, purchase state) that these background tasks read, reset the controller,
 * and then pick a start position.
 */
package tv.caldalin.android.lime.mobile.player;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.BookmarkDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.CustomLanguagesDomain;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;
import tv.caldalin.android.sdk.sdp.dao.BookmarkDAO;
import tv.caldalin.android.sdk.sdp.objects.Bookmark;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.sdk.smartmedia.SmartMediaManager;
import tv.caldalin.android.sdk.smartmedia.data.Event;
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.listener.SmartMediaListener;
import tv.caldalin.android.smartplayer.managers.DelayedRepeatableActionExecutor;

public class LimeMoviePlayer extends ZalaMoviePlayer {

    /**
     * Instance field used only as the log tag in the failure paths of addBookmark and
     * deleteBookmark.
     */
    private String TAG = LimeMoviePlayer.class.getName();

    /**
     * The smart-media listener is installed after the superclass constructor, so it replaces any
     * listener set during super construction.
     */
    public LimeMoviePlayer(FragmentActivity activity, View view, ZalaPlayerScreenUtils playerScreenUtils) {
        super(activity, view, playerScreenUtils);
        initSmartMediaListener();
    }

    /**
     * Builds the shared player only when none exists and the decor view is non-null. Otherwise it
     * returns the existing player, even one built for another activity, and it returns null if
     * none exists yet and the view is null.
     */
    public static ZalaMoviePlayer getInstance(FragmentActivity activity){
        if(moviePlayer == null && activity.getWindow().getDecorView() != null){
            moviePlayer = new LimeMoviePlayer(activity, activity.getWindow().getDecorView(), new LimePlayerScreenUtils(activity));
        }
        return moviePlayer;
    }

    /**
     * Runs on every tick while the executor is resumed. If the player is no longer prepared, it
     * pauses polling. A zero duration returns without pausing, so the check repeats on the next
     * tick. Once the duration is known, it loads the markers and pauses, so the markers load once
     * for each onPlayerPrepared.
     */
    private DelayedRepeatableActionExecutor.DelayedRepeatableActionListener bookmarksHandlerListener =
            new DelayedRepeatableActionExecutor.DelayedRepeatableActionListener() {
        public void run() {
            if (!isPrepared()) {
                bookmarksHandler.pause();
                return;
            }
            if (myMediaController.getDuration() == 0)
                return;

            loadBookmarksPositions();
            bookmarksHandler.pause();
        }
    };
    /**
     * This must stay below bookmarksHandlerListener: field initializers run in text order, so
     * swapping the two would pass null into the executor.
     */
    private DelayedRepeatableActionExecutor bookmarksHandler = new DelayedRepeatableActionExecutor(500, bookmarksHandlerListener);

    @Override
    public void onPlayerPrepared() {
        super.onPlayerPrepared();
        // Restarts the duration polling for the newly prepared media after the superclass has
        // finished its own preparation.
        bookmarksHandler.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the markers so that a stopped movie leaves none behind for the next one.
        myMediaController.setBookmarks(new ArrayList<>());
    }

    /**
     * Reads from the content resolver on a pool thread and hands the list back through
     * handleResult. videoId is read when this is called, and the result is dropped if the video
     * has changed by the time it is posted. On failure no markers are set and the old ones stay.
     */
    public void loadBookmarksPositions() {
        final Profile profile = DataCache.getInst().getCurProfile();
        if (profile != null) {
            profile.getId();
        }
        final long requestedVideoId = videoId;
        BaseApp.getThreadPoolScheduler().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<BookmarkDomain> bookmarks = BookmarkDomain.loadAllByContentId(activity.getContentResolver(),
                            requestedVideoId, null);
                    // Unwraps each domain row into its Bookmark. An empty query result gives an
                    // empty list, which clears the markers when posted.
                    final List<Bookmark> _bookmarks = new ArrayList();
                    for(BookmarkDomain b : bookmarks) _bookmarks.add(b.bookmark);

                    BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
                        @Override
                        public void run() {
                            if (requestedVideoId == videoId) myMediaController.setBookmarks(_bookmarks);
                        }
                    });
                } catch (Exception e) {
                    BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
    }

    @Override
    public void addBookmark() {
        // The profile id is null when there is no current profile, and it is passed on as null.
        // The profile and the uid are read on the calling thread before the task is queued.
        final Profile profile = DataCache.getInst().getCurProfile();
        final Long profileId = profile != null ? profile.getId() : null;
        final String uuid = MetaDataManager.Companion.getInst().getUID();
        BaseApp.getThreadPoolScheduler().execute(new Runnable() {
            @Override
            public void run() {
                BookmarkDAO bookmarkDAO = MetaDataManager.Companion.getFactoryDAO().getBookmarkDAO();
                try {
                    // Integer division truncates to whole seconds. For example, 3725400 / 1000
                    // gives 3725.
                    final long _currentPosSec = getCurrentPosition() / MILLS_IN_ONE_SECOND;
                    // The DAO write comes first. If it throws, the local save and the confirmation
                    // dialog are skipped and the catch below only logs.
                    bookmarkDAO.setBookmark(videoId, BookmarkDomain.ContentType.VIDEOMOVIE.name(), _currentPosSec, profileId, "");
                    // Local copy with the same fields as the DAO write, plus the uid and an update
                    // time in epoch milliseconds from the device clock.
                    Bookmark localBookmark = new Bookmark();
                    localBookmark.contentId = videoId;
                    localBookmark.type = BookmarkDomain.ContentType.VIDEOMOVIE.name();
                    localBookmark.value = _currentPosSec;
                    localBookmark.profileId = profileId;
                    localBookmark.comment = "";
                    localBookmark.uuid = uuid;
                    localBookmark.updateTime = new Date().getTime();
                    BookmarkDomain.save(localBookmark, activity.getContentResolver());
                    BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
                        @Override
                        public void run() {
                            // Splits seconds into h:m:s. For 3725: 3725/3600 = 1 hour, 3725%3600 =
                            // 125, 125/60 = 2 minutes, 125%60 = 5 seconds, formatted as
                            // "01:02:05". Positions of 100 hours or more print more than two hour
                            // digits.
                            long bookmarkHours = _currentPosSec / 3600;
                            long bookmarkMinutes = _currentPosSec % 3600 / 60;
                            long bookmarkSeconds = _currentPosSec % 3600 % 60;
                            ADialog dialog = AlertDialogFragment.newInstanceOk(activity.getString(R.string.dialog_title_alert),
                                    activity.getString(R.string.message_bookmark_pos_added,
                                            String.format("%02d:%02d:%02d", bookmarkHours, bookmarkMinutes, bookmarkSeconds)),
                                    new ADialog.ABtnListener() {
                                        @Override
                                        public void doOkClick() {
                                            // The markers are refreshed only when the user presses
                                            // OK on the confirmation.
                                            loadBookmarksPositions();
                                        }
                                    });
                            ((ABaseActivity)activity).showDialog(dialog);
                        }
                    });
                } catch (Exception e) {
                    // No dialog is shown on failure. String.valueOf turns a null message into the
                    // text "null" so that Log.e gets a non-null string.
                    e.printStackTrace();
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    @Override
    public void deleteBookmark(final long value) {
        final Profile profile = DataCache.getInst().getCurProfile();
        final Long profileId = profile != null ? profile.getId() : null;
        BaseApp.getThreadPoolScheduler().execute(new Runnable() {
            @Override
            public void run() {
                BookmarkDAO bookmarkDAO = MetaDataManager.Companion.getFactoryDAO().getBookmarkDAO();
                try {
                    bookmarkDAO.deleteBookmark(profileId, videoId, value);
                    BookmarkDomain.remove(activity.getContentResolver(), videoId, value, null);
                    BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
                        @Override
                        public void run() {
                            loadBookmarksPositions();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    @Override
    public void reloadBookmarks(long contentId){
        // Ignores changes to other content, so only the movie on screen reloads its markers.
        if(contentId == videoId) loadBookmarksPositions();
    }

    @Override
    public void updateAllViews(FragmentActivity activity) {
        // Unlike getInstance, this always replaces the shared player with a new one bound to the
        // given activity.
        moviePlayer = new LimeMoviePlayer(activity, activity.getWindow().getDecorView(), new LimePlayerScreenUtils(activity));
    }

    @Override
    public void sendOttSpy(ECareStatisticStatus eCareStatisticStatus) {
        super.sendOttSpy(eCareStatisticStatus);
    }

    @Override
    public void sendStatsMetaContentAction(long statContentId, String mediaFileType, int action) {
        super.sendStatsMetaContentAction(statContentId, mediaFileType, action);
    }

    @Override
    public void sendJoinTimeEvent(long loadtime) {
        super.sendJoinTimeEvent(loadtime);
    }

    @Override
    public void startFirstUrl(FragmentActivity activity, String url, long videoId, String logo_url, int mediaPosition, boolean purchased, long filmDuration, PlayerListener playerListener) {
        // The fields are assigned first, because the view setup below and later bookmark tasks
        // read them, videoId above all.
        this.activity = activity;
        this.videoUrl = url;
        this.videoId = videoId;
        this.purchased = purchased;
        this.filmDuration = filmDuration;
        this.playerListener = playerListener;
        toPreviewSize();
        showPlayer();
        setTitle("");
        setLogo(logo_url);
        addListener();
        isMediaPositionNotChanged();

        // A missing controller skips the resets. Otherwise every readout and the markers of the
        // previous movie are cleared.
        if(myMediaController != null) {
            myMediaController.resetBitrate();
            myMediaController.resetAudioStream();
            myMediaController.resetOnlineProgress();
            myMediaController.resetTime();
            myMediaController.resetProgress();
            myMediaController.setBookmarks(new ArrayList<>());
        }

        // For a purchased movie with a URL, a nonzero mediaPosition is used as given. A zero
        // position starts at 1 only when isMediaPositionExist(true) returns false. In every other
        // case a zero position becomes 1, so 0 never reaches startFirstUrl(int).
        if(purchased && videoUrl != null) {
            if(mediaPosition != 0) startFirstUrl(mediaPosition);
            else {
                if(!isMediaPositionExist(true)) {
                    startFirstUrl(1);
                }
            }
        } else {
            startFirstUrl(mediaPosition == 0 ? 1 : mediaPosition);
        }
    }

    @Override
    public boolean startNewUrl(String url, long videoId, String logo_url, String title, boolean notShowPlayer, boolean purchased, long filmDuration, PlayerListener playerListener, int mediaPosition) {
        // Unlike startFirstUrl, this also accepts a caller-chosen title and may keep the player
        // hidden.
        isMediaPositionNotChanged();
        this.videoId = videoId;
        this.videoUrl = url;
        this.purchased = purchased;
        this.filmDuration = filmDuration;
        this.playerListener = playerListener;
        setLogo(logo_url);
        setTitle(title);
        if(!notShowPlayer){
            showPlayer();
        }
        addListener();
        if(myMediaController != null) {
            myMediaController.resetBitrate();
            myMediaController.resetAudioStream();
            myMediaController.resetOnlineProgress();
            myMediaController.resetTime();
            myMediaController.resetProgress();
            // Besides the resets shared with startFirstUrl, this refreshes the pause/play control
            // and calls messageRestartAll.
            myMediaController.updatePausePlay();
            myMediaController.messageRestartAll();
            myMediaController.setBookmarks(new ArrayList<>());
        }

        // TextUtils.isEmpty treats an empty URL like a null one. When a saved position exists, the
        // player is stopped instead of started. The method returns true on every path.
        if(purchased && !TextUtils.isEmpty(videoUrl)) {
            if(mediaPosition != 0) startNewUrl(mediaPosition);
            else {
                if(!isMediaPositionExist(true)){
                    startNewUrl(1);
                } else {
                    stop();
                }
            }
        } else {
            startNewUrl(mediaPosition == 0 ? 1 : mediaPosition);
        }
        return true;
    }

    @Override
    public boolean isMediaPositionNotChanged() {
        return super.isMediaPositionNotChanged();
    }

    @Override
    public boolean isMediaPositionExist(boolean showDialog) {
        return super.isMediaPositionExist(showDialog);
    }

    @Override
    public boolean isMediaPositionProgramExist(boolean showDialog, final long mediaPosition) {
        return super.isMediaPositionProgramExist(showDialog, mediaPosition);
    }

    @Override
    public boolean isMediaPositionProgramExistFromOtherChannel(boolean showDialog, final long serverMediaPosition, String channelTitle, long startD, long endD, int destDir, final String programTitle, boolean checkContentType) {
        return super.isMediaPositionProgramExistFromOtherChannel(showDialog, serverMediaPosition, channelTitle, startD, endD, destDir, programTitle, checkContentType);
    }

    /**
     * Installs the smart-media callbacks. Only track naming consults data: the language lookup
     * goes through the activity's content resolver. getOrCreateMetadataUrl hands back its input
     * and isMetadataUrl answers false.
     */
    private void initSmartMediaListener(){
                smartMediaListener = new SmartMediaListener() {
                    Uri metadataUri = null;

                    Uri streamUri = null;

                    public List<Event> advEvents = null;

                    SmartMediaManager smartMediaManager = new SmartMediaManager();

                    @Override
                    public String getFriendlyNameForTrack(String languageId, String defaultName) {
                        // Looks up the language by its external id and falls back to the player's
                        // default name when no row matches.
                        CustomLanguagesDomain cl = CustomLanguagesDomain.loadByExternalId(activity.getContentResolver(), languageId);
                        return cl != null ? cl.language.name : defaultName;
                    }

                    @Override
                    public void loadUrlFromMetadata(long utcStart, long utcEnd, final IMetaDataUriUpdateListener listener) {

                    }

                    @Override
                    public void loadUrlFromMetadata(Double offset, IMetaDataUriUpdateListener listener) {

                    }

                   @Override
                   public void loadAdvertisementFromMetadata(long beginDateTime, long endDateTime) {

                   }

                    @Override
                    public Uri getOrCreateMetadataUrl(Uri uri) {
                        return  uri;

                    }

                     @Override
                     public boolean isMetadataUrl(Uri uri) {
                         return false;
                    }

                     @Override
                     public void setMetadataUrl(Uri uri) {
                    }

                };
            }

}

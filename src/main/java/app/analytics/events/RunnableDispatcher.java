/*
 * Runs one deferred UI or state update on a target object, with the update chosen by an int kind;
 * both are fixed at construction, so one Runnable class can be posted to a Handler for many
 * screens. run casts target to the type each kind expects, so pairing a kind with the wrong target
 * throws ClassCastException only when the task runs. Several branches touch views or LiveData and
 * so must run on the main thread. Kinds 2 and 19 schedule follow-up work through their target's
 * Handler. Any kind without its own case falls to the default branch, which expects a
 * CoreProductPurchaseFragment.
 */
package app.analytics.events;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.ComponentDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.BaseGridView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerControlView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torteria.tvbox.MainActivity;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.bookmarks.BookmarkEpgMonitor;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.dialogs.PinDialog;
import com.torteria.tvbox.core.helper.ChannelListAdapter;
import com.torteria.tvbox.core.helper.OrientationHelper;
import com.torteria.tvbox.core.helper.PlayableItemInfoController;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.login.LoggingInFragment;
import com.torteria.tvbox.core.login.NetWaitFragment;
import com.torteria.tvbox.core.player.PlayerEventLineController;
import com.torteria.tvbox.core.player.PlayerTrackFragment;
import com.torteria.tvbox.core.products.CoreProductBaseFragment;
import com.torteria.tvbox.core.products.CoreProductPurchaseFragment;
import com.torteria.tvbox.guide.EventDetailsFragment;
import com.torteria.tvbox.launcher.topdrawer.TopDrawer;
import com.torteria.tvbox.models.AvatarDataModel;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.player.PlayerUiInfoController;
import com.torteria.tvbox.player.TVBoxPlayer;
import com.torteria.tvbox.profile.shared.ProfileAvatarFragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mv.medianet.app.android.R;

public final class RunnableDispatcher implements Runnable {
    /**
     * Selects the branch in run and never changes after construction.
     */
    public final int kind;
    /**
     * The object the chosen branch acts on; its runtime type must match the cast in that kind's
     * case.
     */
    public final Object target;

    public RunnableDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        Object target = this.target;
        switch (this.kind) {
            case 2:
                EventDetailsFragment eventDetailsFragment = (EventDetailsFragment) target;
                // With no programme loaded, the screen falls back to the placeholder logo, an
                // empty title and a cleared info panel, and no refresh is scheduled.
                if (eventDetailsFragment.epgData == null) {
                    ImageView imageView = eventDetailsFragment.screenshot;
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.ic_missing_channel_logo);
                    }
                    TextView textView = eventDetailsFragment.title;
                    if (textView != null) {
                        textView.setText((CharSequence) null);
                    }
                    PlayableItemInfoController playableItemInfoController = eventDetailsFragment.infoController;
                    if (playableItemInfoController != null) {
                        playableItemInfoController.clear();
                    }
                } else {
                    // TileData supplies the logo URL and title; the logo falls back to the
                    // placeholder when the URL is null or empty.
                    TileData tileData = new TileData(new PlayableItemDataModel(eventDetailsFragment.epgData), true, eventDetailsFragment.getContext());
                    if (eventDetailsFragment.screenshot != null) {
                        String logoUrl = tileData.logoUrl;
                        if (TextUtils.isEmpty(logoUrl)) {
                            eventDetailsFragment.screenshot.setImageResource(R.drawable.ic_missing_channel_logo);
                        } else {
                            UiUtils.loadImage(logoUrl, eventDetailsFragment.screenshot);
                        }
                    }
                    TextView titleView = eventDetailsFragment.title;
                    if (titleView != null) {
                        titleView.setText(tileData.title);
                    }
                    PlayableItemInfoController itemInfoController = eventDetailsFragment.infoController;
                    if (itemInfoController != null) {
                        itemInfoController.updateInfo(new PlayableItemDataModel(eventDetailsFragment.epgData), PlayableItemInfoController.UiStatus.FULL, Long.MAX_VALUE);
                    }
                    eventDetailsFragment.refreshMenuItems();
                    Handler handler = eventDetailsFragment.handler;
                    Runnable refreshTask = eventDetailsFragment.refreshTask;
                    // Removing before posting leaves exactly one pending copy of refreshTask, 1000
                    // ms ahead, so repeated runs do not stack refreshes; handler must be non-null
                    // here or this throws.
                    handler.removeCallbacks(refreshTask);
                    eventDetailsFragment.handler.postDelayed(refreshTask, 1000L);
                }
                return;
            case 3:
                ((TopDrawer) target).updateNetworkStatus();
                return;
            case 4:
                View view = (View) target;
                ((InputMethodManager) ContextCompat.getSystemService(view.getContext(), InputMethodManager.class)).showSoftInput(view, 1);
                return;
            case 5:
                ((TVBoxPlayer) target).requestCasKey();
                return;
            case 7:
                ProfileAvatarFragment profileAvatarFragment = (ProfileAvatarFragment) target;
                // Finds the profile's current avatar in the adapter list and moves the grid to it;
                // with an empty list or no match, nothing changes.
                if (!profileAvatarFragment.avatarAdapter.getCurrentList().isEmpty()) {
                    int avatarId = profileAvatarFragment.profile.avatar.id;
                    for (int position = 0; position < profileAvatarFragment.avatarAdapter.getCurrentList().size(); position++) {
                        ListAdapter adapter = profileAvatarFragment.avatarAdapter;
                        AvatarDataModel avatar;
                        try {
                            // An element that cannot be read or cast is replaced by a fresh
                            // AvatarDataModel, so the scan goes on instead of aborting.
                            avatar = (AvatarDataModel) adapter.getCurrentList().get(position);
                        } catch (Exception ignored) {
                            avatar = new AvatarDataModel();
                        }
                        if (avatar.id == avatarId) {
                            RecyclerView recyclerView = profileAvatarFragment.avatarGrid;
                            // A BaseGridView selects the item, while a plain RecyclerView only
                            // scrolls it into view; either way the method returns at the first
                            // match.
                            if (recyclerView instanceof BaseGridView) {
                                ((BaseGridView) recyclerView).setSelectedPosition(position);
                                return;
                            }
                            recyclerView.scrollToPosition(position);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 18:
                MainActivity mainActivity = (MainActivity) target;
                mainActivity.getWindow().getDecorView().setSystemUiVisibility(mainActivity.systemUiFlags);
                return;
            case 19:
                BookmarkEpgMonitor bookmarkEpgMonitor = (BookmarkEpgMonitor) target;
                EpgDataModel currentEpg = CoreApplication.instance.getCurrentEpg();
                BookmarkDataModel.Type type = BookmarkDataModel.Type.TVRADIO;
                // With no current programme, the last one seen is bookmarked at endTime - 1000,
                // just before its end.
                if (currentEpg == null) {
                    EpgDataModel previousEpg = bookmarkEpgMonitor.currentEpg;
                    if (previousEpg != null) {
                        CoreApplication.instance.setBookmark((int) previousEpg.channelId, type, previousEpg.endTime - 1000);
                    }
                } else if (bookmarkEpgMonitor.startTimeNanos > 0 && System.nanoTime() - bookmarkEpgMonitor.startTimeNanos > 30000000000L) {
                    // This branch is reached only after more than 30 s (30000000000 ns) since
                    // startTimeNanos, and then only a change of programme id is bookmarked. For
                    // example, 10 s after start a changed programme is not bookmarked, and because
                    // currentEpg still moves on below, that change is not checked again.
                    EpgDataModel previousEpg = bookmarkEpgMonitor.currentEpg;
                    if (previousEpg != null && previousEpg.id != currentEpg.id) {
                        CoreApplication.instance.setBookmark((int) previousEpg.channelId, type, previousEpg.endTime - 1000);
                    }
                }
                // The current programme, even null, becomes the baseline for the next check, and
                // re-posting monitorTask 7500 ms ahead keeps the polling going.
                bookmarkEpgMonitor.currentEpg = currentEpg;
                bookmarkEpgMonitor.handler.postDelayed(bookmarkEpgMonitor.monitorTask, 7500L);
                return;
            case 20:
                ((ContentAccessControl) target).setUnlocked(false);
                return;
            case 21:
                // Opens the soft keyboard on the PIN input field.
                UiUtils.showKeyboard(((PinDialog) target).inputEditText);
                return;
            case 22:
                ((ChannelListAdapter.ChannelViewHolder) target).bindEpg();
                return;
            case 23:
                OrientationHelper orientationHelper = (OrientationHelper) target;
                // Acts only when the system auto-rotate setting reads 1; a missing setting counts
                // as 0.
                if (Settings.System.getInt(CoreApplication.instance.appContext.getContentResolver(), "accelerometer_rotation", 0) == 1) {
                    int orientation = orientationHelper.lastOrientation;
                    // initialOrientation is updated before the application check, so the change is
                    // recorded even when no application is attached.
                    if (orientation != orientationHelper.initialOrientation) {
                        orientationHelper.initialOrientation = orientation;
                        CoreApplication coreApplication = orientationHelper.application;
                        if (coreApplication != null) {
                            MutableLiveData mutableLiveData = coreApplication.orientation;
                            // The LiveData is updated only when it already holds a different
                            // value, so a null value is never replaced here and equal values do
                            // not notify observers again; setValue requires the main thread.
                            if (mutableLiveData.getValue() != null && ((Integer) mutableLiveData.getValue()).intValue() != orientation) {
                                mutableLiveData.setValue(Integer.valueOf(orientation));
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 24:
                LoggingInFragment loggingInFragment = (LoggingInFragment) target;
                Log.e("TVBoxCore", "Login timed-out!");
                // The client is shut down before navigating back to the user and password screen.
                CoreApplication.instance.shutdownClient();
                loggingInFragment.navigateTo(R.id.action_to_userPassFragment);
                return;
            case 25:
                NetWaitFragment netWaitFragment = (NetWaitFragment) target;
                // The skip button appears and takes focus, then the progress bar is made
                // unfocusable in both modes so focus cannot return to it; without the button
                // nothing changes, the progress bar included.
                if (netWaitFragment.skipButton != null) {
                    netWaitFragment.skipButton.setVisibility(View.VISIBLE);
                    netWaitFragment.skipButton.requestFocus();
                    if (netWaitFragment.progressBar != null) {
                        netWaitFragment.progressBar.setFocusable(false);
                        netWaitFragment.progressBar.setFocusableInTouchMode(false);
                        return;
                    }
                    return;
                }
                return;
            case 26:
                ((PlayerUiInfoController) target).updateDisplay();
                return;
            case 27:
                PlayerEventLineController playerEventLineController = (PlayerEventLineController) target;
                EpgDataModel currentEvent = CoreApplication.instance.getCurrentEpg();
                // Selects the current programme in the event line and then refreshes the date
                // label; the loop stops at the first id match, and when nothing matches, only the
                // label is updated.
                if (currentEvent != null) {
                    List events = playerEventLineController.eventLineAdapter.getCurrentList();
                    for (int position = 0; position < events.size(); position++) {
                        if (((EpgDataModel) events.get(position)).id == currentEvent.id) {
                            RecyclerView grid = playerEventLineController.eventLineGrid;
                            if (grid != null) {
                                // A grid that is not a BaseGridView scrolls through its layout
                                // manager; one without a layout manager is left as it is.
                                if (grid instanceof BaseGridView) {
                                    ((BaseGridView) grid).setSelectedPosition(position);
                                } else if (grid.getLayoutManager() != null) {
                                    playerEventLineController.eventLineGrid.getLayoutManager().scrollToPosition(position);
                                }
                            }
                            break;
                        }
                    }
                    playerEventLineController.updateDateLabel(currentEvent);
                    return;
                }
                // With no current programme, updatingEvents is cleared and the date label is left
                // unchanged.
                playerEventLineController.updatingEvents = false;
                return;
            case 28:
                ((PlayerTrackFragment) target).dismiss();
                return;
            default:
                // The cast is to CoreProductPurchaseFragment, so any other CoreProductBaseFragment
                // subclass throws ClassCastException here. The product grid loses focus and click
                // handling, and with no grid nothing happens.
                CoreProductBaseFragment coreProductBaseFragment = (CoreProductPurchaseFragment) target;
                if (coreProductBaseFragment.productGrid != null) {
                    coreProductBaseFragment.productGrid.setFocusable(false);
                    coreProductBaseFragment.productGrid.setFocusableInTouchMode(false);
                    coreProductBaseFragment.productGrid.setClickable(false);
                    return;
                }
                return;
        }
    }
}

/*
 * Abstract fragment that shows a leanback grid of channels and an info pane for one EPG event of
 * the selected channel. While resumed it observes three app-wide LiveData sources and installs a
 * key interceptor and a selection listener on the grid, and onPause removes all of them again.
 * Selecting a row resets the EPG cursor, loads that channel's event list and posts epgRefreshTask;
 * refreshInfo redraws the pane and re-posts that task each second. Digit keys jump to a channel
 * number, left/right step through events and channel up/down move one row.
 */
package com.torteria.tvbox.core.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.ChannelListAdapter;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.PlayableItemInfoController;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import java.util.List;

import mv.medianet.app.android.R;

import app.player.BaseChannelListObserver;
import app.player.BaseChannelListTask;

public abstract class BaseChannelListFragment extends Fragment implements BaseGridView.OnKeyInterceptListener,
        ChannelListAdapter.OnChannelActionsListener {
    public VerticalGridView channelGrid = null;
    public ChannelListAdapter channelAdapter = null;
    public ChannelListAdapter.ChannelViewHolder selectedViewHolder = null;
    /**
     * True from onResume until the first selection callback after it consumes the flag, or until
     * onPause clears it.
     */
    public boolean ignoreNextSelection = false;
    public ChannelDataModel selectedChannel = null;
    public TextView selectedChannelName = null;
    public ImageView epgScreenshot = null;
    public SeekBar epgSeekBar = null;
    public TextView epgStartTime = null;
    public TextView epgEndTime = null;
    /**
     * Digits typed so far, at most three. A selection overwrites it with the channel's lcn, and
     * onPause empties it.
     */
    public String numpadInput = "";
    public TextView numpadInputView = null;
    public PlayableItemInfoController infoController;
    /**
     * Raw list from CoreApplication.getBookmarkList for the selected channel; every read casts its
     * elements to EpgDataModel.
     */
    public List epgEvents = null;
    /**
     * Index into epgEvents of the event being shown. Integer.MIN_VALUE means none is chosen, and
     * getCurrentEpg then resolves an event from the playing item or the current time.
     */
    public int epgEventIndex = Integer.MIN_VALUE;
    /**
     * Main-looper handler created in onCreate and nulled in onDestroy; every delayed task of this
     * fragment goes through it, so onPause can cancel them all at once.
     */
    public Handler handler = null;
    /**
     * Observers of filteredChannels, epgLoaded and bookmarks, in that order; they are registered
     * in onResume and removed in onPause.
     */
    public final BaseChannelListObserver channelListObserver = new BaseChannelListObserver(this, 0);
    public final BaseChannelListObserver playbackObserver = new BaseChannelListObserver(this, 1);
    public final BaseChannelListObserver epgObserver = new BaseChannelListObserver(this, 2);
    /**
     * epgRefreshTask is posted after a selection or an EPG change and re-posted by refreshInfo;
     * numpadHideTask is re-armed 5 seconds ahead after each numpad input or EPG step.
     */
    public final BaseChannelListTask epgRefreshTask = new BaseChannelListTask(this, 0);
    public final BaseChannelListTask numpadHideTask = new BaseChannelListTask(this, 1);
    /**
     * The grid calls this whenever its selected row changes. It moves the highlight, shows the
     * name, clears the pane, records the new channel, syncs numpadInput, resets the EPG cursor,
     * reloads the events and posts an immediate refresh.
     */
    public final OnChildViewHolderSelectedListener selectionListener = new OnChildViewHolderSelectedListener() {
        @Override
        public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            BaseChannelListFragment channelFragment = BaseChannelListFragment.this;
            ChannelListAdapter.ChannelViewHolder previousHolder = channelFragment.selectedViewHolder;
            // The old row is unfocused before the new one is focused, so two rows are not left
            // highlighted.
            if (previousHolder != null) {
                previousHolder.unfocus();
            }
            ChannelListAdapter.ChannelViewHolder newHolder = (ChannelListAdapter.ChannelViewHolder) child;
            channelFragment.selectedViewHolder = newHolder;
            if (newHolder != null) {
                newHolder.focus();
            }
            if (channelFragment.selectedChannelName != null) {
                newHolder = channelFragment.selectedViewHolder;
                channelFragment.selectedChannelName.setText(newHolder == null ? null : newHolder.channel.name);
            }
            channelFragment.clearInfo(true);
            // RecyclerView.NO_POSITION (-1) means there is no selected row, and indexing the list
            // with it would throw.
            channelFragment.selectedChannel = position == RecyclerView.NO_POSITION ? null : channelFragment.channelAdapter.getCurrentList().get(position);
            // onResume sets this flag, so the first selection after it keeps numpadInput as typed (for
            // example an initial digit key) instead of replacing it with the channel's lcn.
            if (channelFragment.ignoreNextSelection) {
                channelFragment.ignoreNextSelection = false;
            } else if (channelFragment.selectedChannel != null) {
                channelFragment.numpadInput = Integer.toString(channelFragment.selectedChannel.lcn);
            } else {
                channelFragment.numpadInput = Integer.toString(0);
            }
            // With false, this only shows the digits and restarts the hide timer; it searches for
            // no lcn, because the selection has just changed.
            channelFragment.applyNumpadInput(false);
            // The new channel starts with no chosen event, so getCurrentEpg resolves one afresh
            // instead of reusing an index from the previous channel's list.
            channelFragment.epgEventIndex = Integer.MIN_VALUE;
            if (channelFragment.selectedChannel != null) {
                channelFragment.epgEvents = CoreApplication.instance.getBookmarkList(channelFragment.selectedChannel.id);
            } else {
                channelFragment.epgEvents = null;
            }
            // Any pending refresh is removed before posting, including a delayed one from
            // refreshInfo, so only one is queued.
            channelFragment.handler.removeCallbacks(channelFragment.epgRefreshTask);
            channelFragment.handler.post(channelFragment.epgRefreshTask);
        }
    };

    /**
     * Called by onChannelClick for demo users, in place of starting playback.
     */
    public abstract void onAccessDenied();

    /**
     * Called after onChannelClick has asked CoreApplication to resume an item.
     */
    public abstract void onChannelPlayed();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Caches the views of the channel switch layout and creates the info controller tagged
        // CHANNEL_LIST; onDestroyView releases that controller.
        View view = inflater.inflate(R.layout.ref_layout_channel_switch_list, viewGroup, false);
        this.channelGrid = view.findViewById(R.id.channelListGrid);
        this.selectedChannelName = view.findViewById(R.id.channelSelectedName);
        this.epgScreenshot = view.findViewById(R.id.epgEventScreenshot);
        this.epgSeekBar = view.findViewById(R.id.epgEventSeekBar);
        this.epgStartTime = view.findViewById(R.id.epgEventStartTime);
        this.epgEndTime = view.findViewById(R.id.epgEventEndTime);
        this.numpadInputView = view.findViewById(R.id.channelNumpadInput);
        this.infoController = new PlayableItemInfoController(view, false);
        this.infoController.shownIn = PlayableItemInfoController.ShownIn.CHANNEL_LIST;
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The adapter and the handler live from onCreate to onDestroy, across every view
        // re-creation and pause/resume cycle in between.
        super.onCreate(bundle);
        this.channelAdapter = new ChannelListAdapter(ChannelListAdapter.ItemType.CHANNEL);
        this.epgEvents = null;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.channelAdapter = null;
        this.epgEvents = null;
        this.handler = null;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (this.infoController != null) {
            this.infoController.release();
            this.infoController = null;
        }
    }

    @Override
    public final void onPause() {
        // Undoes what onResume set up: it detaches the listeners and the adapter, empties the
        // list, drops pending tasks and unregisters all three observers.
        super.onPause();
        if (this.selectedViewHolder != null) {
            this.selectedViewHolder.unfocus();
        }
        // The listeners are detached before the adapter and the list are cleared, so emptying the
        // grid cannot reach selectionListener or the key interceptor.
        this.channelGrid.setOnChildViewHolderSelectedListener(null);
        this.channelGrid.setOnKeyInterceptListener(null);
        this.selectedViewHolder = null;
        this.ignoreNextSelection = false;
        this.channelAdapter.fragment = null;
        this.channelGrid.setAdapter(null);
        this.channelAdapter.submitList(null);
        // A null token removes every pending callback and message, epgRefreshTask and
        // numpadHideTask included.
        this.handler.removeCallbacksAndMessages(null);
        this.numpadInput = "";
        CoreApplication.instance.filteredChannels.removeObserver(this.channelListObserver);
        CoreApplication.instance.epgLoaded.removeObserver(this.playbackObserver);
        CoreApplication.instance.bookmarks.removeObserver(this.epgObserver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The channel list observer is added before the grid is configured; epgLoaded and
        // bookmarks are observed only after a starting row has been chosen below.
        CoreApplication.instance.filteredChannels.observeForever(this.channelListObserver);
        this.channelAdapter.fragment = this;
        int offsetAlign = getResources().getDimensionPixelOffset(R.dimen.channel_list_grid_alignment_offset);
        this.channelGrid.setOnKeyInterceptListener(this);
        this.channelGrid.setOnChildViewHolderSelectedListener(this.selectionListener);
        // The selected row is held at a fixed pixel offset taken from
        // channel_list_grid_alignment_offset, not at a percentage of the grid height, and this
        // alignment also applies at the list ends.
        this.channelGrid.setWindowAlignment(BaseGridView.WINDOW_ALIGN_NO_EDGE);
        this.channelGrid.setWindowAlignmentOffsetPercent(BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
        this.channelGrid.setWindowAlignmentOffset(offsetAlign * -1);
        this.channelGrid.setAdapter(this.channelAdapter);
        // Optional key code passed in the fragment arguments; -1 when absent.
        int initialKeyPress = getArguments() != null ? getArguments().getInt("initialKeyPress", -1) : -1;
        // The flag is set before handleNumpadKey because that call may select a row by lcn, and
        // that selection must keep the typed digit.
        this.ignoreNextSelection = true;
        // With bConsume true, this returns true only when a digit matched a channel's lcn. A digit
        // without a match, or any other key, falls through to the position-based choices below.
        if (!handleNumpadKey(initialKeyPress, KeyEvent.ACTION_DOWN, true)) {
            // DPAD up/down start on the row whose id equals the channel of the currently playing
            // item.
            if (initialKeyPress == KeyEvent.KEYCODE_DPAD_UP || initialKeyPress == KeyEvent.KEYCODE_DPAD_DOWN) {
                PlayableItemDataModel currentItem = CoreApplication.instance.currentItem;
                ChannelDataModel channel = currentItem != null ? CoreApplication.instance.getChannelOf(currentItem) : null;
                if (channel != null) {
                    // Each early return registers the two remaining observers and requests focus
                    // itself, because it skips the shared tail of the method.
                    for (int a = 0; a < this.channelAdapter.getItemCount(); a++) {
                        if (this.channelAdapter.getCurrentList().get(a).id == channel.id) {
                            this.channelGrid.setSelectedPosition(a);
                            CoreApplication.instance.epgLoaded.observeForever(this.playbackObserver);
                            CoreApplication.instance.bookmarks.observeForever(this.epgObserver);
                            this.channelGrid.requestFocus();
                            return;
                        }
                    }
                }
            }
            long currentItemId = CoreApplication.instance.getCurrentItemId();
            // Ids below zero and Long.MAX_VALUE are not compared against the list.
            if (currentItemId >= 0 && currentItemId != Long.MAX_VALUE) {
                for (int a = 0; a < this.channelAdapter.getItemCount(); a++) {
                    if (this.channelAdapter.getCurrentList().get(a).id == currentItemId) {
                        this.channelGrid.setSelectedPosition(a);
                        CoreApplication.instance.epgLoaded.observeForever(this.playbackObserver);
                        CoreApplication.instance.bookmarks.observeForever(this.epgObserver);
                        this.channelGrid.requestFocus();
                        return;
                    }
                }
            }
            // Last resort: the first row, if the list is not empty.
            if (this.channelAdapter.getItemCount() > 0) {
                this.channelGrid.setSelectedPosition(0);
            }
        }
        CoreApplication.instance.epgLoaded.observeForever(this.playbackObserver);
        CoreApplication.instance.bookmarks.observeForever(this.epgObserver);
        this.channelGrid.requestFocus();
    }

    @Override
    public final void onChannelClick(ChannelDataModel channel) {
        if (CoreApplication.instance.isDemoUser()) {
            onAccessDenied();
            return;
        }
        EpgDataModel currentEpg = getCurrentEpg();
        if (currentEpg == null || DateUtils.isInRange(System.currentTimeMillis(), currentEpg.startTime, currentEpg.endTime)) {
            CoreApplication.instance.resumeFromBookmark(new PlayableItemDataModel(channel), false);
            onChannelPlayed();
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (currentEpg.startTime <= currentTime) {
            CoreApplication.instance.resumeFromBookmark(new PlayableItemDataModel(currentEpg), true);
            onChannelPlayed();
        }
    }

    /**
     * Reloads the events when chId is the selected channel and keeps the cursor on the same event
     * by id, even if its position moved: an event at index 4 that becomes index 6 stays shown.
     * With a null or empty new list nothing is posted and the index stays as it was; getCurrentEpg
     * then resets it through its exception handler.
     */
    public final void onChannelEpgChanged(long chId) {
        if (this.selectedChannel != null && chId == this.selectedChannel.id) {
            // Read before epgEvents is replaced, so it is the event shown from the old list.
            EpgDataModel oldEpg = getCurrentEpg();
            this.epgEvents = CoreApplication.instance.getBookmarkList(chId);
            if (this.epgEvents != null && !this.epgEvents.isEmpty()) {
                if (this.epgEventIndex != Integer.MIN_VALUE && oldEpg != null) {
                    int a = 0;
                    while (true) {
                        if (a >= this.epgEvents.size()) {
                            // the previously shown event is gone, fall back to the one airing now
                            this.epgEventIndex = Integer.MIN_VALUE;
                            selectCurrentEpgIndex();
                            break;
                        }
                        if (((EpgDataModel) this.epgEvents.get(a)).id == oldEpg.id) {
                            this.epgEventIndex = a;
                            break;
                        }
                        a++;
                    }
                }
                this.handler.removeCallbacks(this.epgRefreshTask);
                this.handler.post(this.epgRefreshTask);
            }
        }
    }

    /**
     * Maps KEYCODE_0..KEYCODE_9 to a digit and returns false for any other key. On ACTION_DOWN the
     * digit is appended and a jump to the matching lcn is tried; key-up only makes the input view
     * visible. With bConsume false every digit key reports consumed, and with true the result says
     * whether a channel matched.
     */
    public final boolean handleNumpadKey(int keyCode, int actionCode, boolean bConsume) {
        // When the input view exists but is hidden, typing starts a new entry rather than
        // appending to earlier digits, such as an lcn written by a selection.
        if (!(this.numpadInputView == null || this.numpadInputView.getVisibility() == View.VISIBLE)) {
            this.numpadInput = "";
        }
        String numStr;
        if (keyCode == KeyEvent.KEYCODE_0) {
            numStr = "0";
        } else if (keyCode == KeyEvent.KEYCODE_1) {
            numStr = "1";
        } else if (keyCode == KeyEvent.KEYCODE_2) {
            numStr = "2";
        } else if (keyCode == KeyEvent.KEYCODE_3) {
            numStr = "3";
        } else if (keyCode == KeyEvent.KEYCODE_4) {
            numStr = "4";
        } else if (keyCode == KeyEvent.KEYCODE_5) {
            numStr = "5";
        } else if (keyCode == KeyEvent.KEYCODE_6) {
            numStr = "6";
        } else if (keyCode == KeyEvent.KEYCODE_7) {
            numStr = "7";
        } else if (keyCode == KeyEvent.KEYCODE_8) {
            numStr = "8";
        } else if (keyCode != KeyEvent.KEYCODE_9) {
            return false;
        } else {
            numStr = "9";
        }
        boolean bFound = true;
        if (actionCode == KeyEvent.ACTION_DOWN) {
            // Entries wrap after three digits: "123" followed by 4 becomes "4", not "1234".
            if (this.numpadInput.length() >= 3) {
                this.numpadInput = "";
            }
            this.numpadInput += numStr;
            bFound = applyNumpadInput(true);
        }
        if (this.numpadInputView != null) {
            this.numpadInputView.setVisibility(View.VISIBLE);
        }
        if (bConsume) {
            return bFound;
        }
        return true;
    }

    /**
     * Shows numpadInput and re-arms numpadHideTask for 5 seconds. With attemptSelect it parses the
     * digits and selects the first row whose lcn equals the number; "07" parses to 7. The scan
     * ends with a equal to the item count when nothing matches, which the range check rejects. A
     * parse failure, such as on an empty string, is swallowed and counts as not found. Returns
     * true only when a row was selected.
     */
    public final boolean applyNumpadInput(boolean attemptSelect) {
        boolean bFound = false;
        if (this.numpadInputView != null) {
            this.numpadInputView.setText(this.numpadInput);
        }
        int newPos = -1;
        if (attemptSelect) {
            try {
                int number = Integer.parseInt(this.numpadInput);
                int a = 0;
                while (a < this.channelAdapter.getItemCount()) {
                    if (this.channelAdapter.getCurrentList().get(a).lcn == number) {
                        break;
                    }
                    a++;
                }
                newPos = a;
                if (newPos >= 0 && newPos < this.channelAdapter.getItemCount()) {
                    this.channelGrid.setSelectedPosition(newPos);
                    bFound = true;
                }
            } catch (Exception e) {
            }
        }
        this.handler.removeCallbacks(this.numpadHideTask);
        this.handler.postDelayed(this.numpadHideTask, 5000);
        if (!attemptSelect || !bFound) {
            return false;
        }
        return true;
    }

    /**
     * With a chosen index, the entry at that index is returned. Otherwise, if the selected channel
     * is the playing one, the app's current EPG is used and its index adopted; if not, the
     * channel's event at the current time. A null list or an out-of-range index resets the cursor
     * and uses the time lookup.
     */
    public final EpgDataModel getCurrentEpg() {
        if (this.selectedChannel == null) {
            return null;
        }
        EpgDataModel epg;
        long now;
        if (this.epgEventIndex == Integer.MIN_VALUE) {
            if (CoreApplication.instance.getCurrentItemId() == this.selectedChannel.id) {
                epg = CoreApplication.instance.getCurrentEpg();
                if (epg == null) {
                    now = System.currentTimeMillis();
                    return CoreApplication.instance.findEpgForChannel(this.selectedChannel, now);
                } else if (this.epgEvents == null) {
                    return epg;
                } else {
                    for (int a = 0; a < this.epgEvents.size(); a++) {
                        if (((EpgDataModel) this.epgEvents.get(a)).id == epg.id) {
                            // Storing the index lets left/right stepping start from the playing
                            // event, since onInterceptKeyEvent only searches by time while the
                            // index is Integer.MIN_VALUE.
                            this.epgEventIndex = a;
                            return epg;
                        }
                    }
                    return epg;
                }
            }
            now = System.currentTimeMillis();
            return CoreApplication.instance.findEpgForChannel(this.selectedChannel, now);
        }
        try {
            epg = (EpgDataModel) this.epgEvents.get(this.epgEventIndex);
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            this.epgEventIndex = Integer.MIN_VALUE;
            now = System.currentTimeMillis();
            return CoreApplication.instance.findEpgForChannel(this.selectedChannel, now);
        }
        return epg;
    }

    /**
     * Points epgEventIndex at the first event whose range contains the current time. If none does
     * in a non-empty list, the index stays as it was, so Integer.MIN_VALUE stays and left/right
     * then do nothing.
     */
    public final void selectCurrentEpgIndex() {
        if (this.epgEvents == null || this.epgEvents.isEmpty()) {
            this.epgEventIndex = Integer.MIN_VALUE;
            return;
        }
        for (int a = 0; a < this.epgEvents.size(); a++) {
            if (DateUtils.isInRange(System.currentTimeMillis(), ((EpgDataModel) this.epgEvents.get(a)).startTime, ((EpgDataModel) this.epgEvents.get(a)).endTime)) {
                this.epgEventIndex = a;
                return;
            }
        }
    }

    /**
     * With bClearTime false the start and end labels are kept, as refreshInfo does for a locked
     * event after setting them.
     */
    public final void clearInfo(boolean bClearTime) {
        if (this.infoController != null) {
            this.infoController.clear();
        }
        if (bClearTime) {
            if (this.epgStartTime != null) {
                this.epgStartTime.setText(null);
            }
            if (this.epgEndTime != null) {
                this.epgEndTime.setText(null);
            }
        }
        if (this.epgScreenshot != null) {
            this.epgScreenshot.setImageDrawable(null);
        }
        if (this.epgSeekBar != null) {
            this.epgSeekBar.setProgress(0);
            this.epgSeekBar.setSecondaryProgress(0);
        }
    }

    /**
     * Redraws the pane from getCurrentEpg, showing the no_data text when there is no event, then
     * replaces any pending epgRefreshTask with one due in one second.
     */
    public final void refreshInfo() {
        EpgDataModel epg = getCurrentEpg();
        if (epg == null) {
            clearInfo(true);
            if (this.infoController != null) {
                String noData = getContext().getString(R.string.no_data);
                TextView messageView = this.infoController.messageView;
                if (messageView != null) {
                    messageView.setText(noData);
                }
            }
        } else {
            // TileData derives the start and end texts, both progress values, the lock state and
            // text, and the image URL from the event.
            TileData tileData = new TileData(new PlayableItemDataModel(epg), false, getContext());
            if (this.infoController != null) {
                this.infoController.updateInfo(new PlayableItemDataModel(epg), PlayableItemInfoController.UiStatus.FULL, Long.MIN_VALUE);
            }
            if (this.epgStartTime != null) {
                this.epgStartTime.setText(tileData.startText);
            }
            if (this.epgEndTime != null) {
                this.epgEndTime.setText(tileData.endText);
            }
            if (this.epgSeekBar != null) {
                this.epgSeekBar.setProgress(tileData.progress);
                this.epgSeekBar.setSecondaryProgress(tileData.secondaryProgress);
            }
            // For a locked event, clearInfo(false) wipes everything shown above except the time
            // labels, including the seek bar progress, then the lock text and the parental lock
            // icon are shown.
            if (tileData.locked) {
                clearInfo(false);
                if (this.infoController != null) {
                    String lockedText = tileData.lockedText;
                    TextView messageView = this.infoController.messageView;
                    if (messageView != null) {
                        messageView.setText(lockedText);
                    }
                }
                this.epgScreenshot.setImageResource(R.drawable.ic_parental_lock);
                this.epgScreenshot.setVisibility(View.VISIBLE);
            } else if (this.epgScreenshot != null) {
                // INVISIBLE rather than GONE keeps the image's space in the layout.
                if (TextUtils.isEmpty(tileData.imageUrl)) {
                    this.epgScreenshot.setVisibility(View.INVISIBLE);
                } else {
                    UiUtils.loadImage(tileData.imageUrl, this.epgScreenshot);
                    this.epgScreenshot.setVisibility(View.VISIBLE);
                }
            }
        }
        this.handler.removeCallbacks(this.epgRefreshTask);
        this.handler.postDelayed(this.epgRefreshTask, 1000);
    }

    @Override
    public final boolean onInterceptKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int actionCode = event.getAction();
        if (handleNumpadKey(keyCode, actionCode, false)) {
            return true;
        }
        // DEL is consumed on both actions, but only key-down edits. Removing the last digit clears
        // the view and cancels the hide timer instead of searching for an empty number.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (actionCode == KeyEvent.ACTION_DOWN && !TextUtils.isEmpty(this.numpadInput)) {
                this.numpadInput = this.numpadInput.substring(0, this.numpadInput.length() - 1);
                if (TextUtils.isEmpty(this.numpadInput)) {
                    this.numpadInput = "";
                    if (this.numpadInputView != null) {
                        this.numpadInputView.setText(null);
                    }
                    this.handler.removeCallbacks(this.numpadHideTask);
                } else {
                    // E.g. "123" becomes "12", and the row with lcn 12 is selected if there is
                    // one.
                    applyNumpadInput(true);
                }
            }
            return true;
        } else if (actionCode == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
            // With 5 events and index 4, RIGHT gives 5, outside the list, so nothing changes; LEFT
            // gives 3 and the pane is redrawn at once.
            int direction = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1;
            if (!(this.epgEvents == null || this.epgEvents.isEmpty())) {
                if (this.epgEventIndex == Integer.MIN_VALUE) {
                    selectCurrentEpgIndex();
                }
                if (this.epgEventIndex != Integer.MIN_VALUE) {
                    int newIndex = this.epgEventIndex + direction;
                    if (newIndex >= 0 && newIndex < this.epgEvents.size()) {
                        this.epgEventIndex += direction;
                        // Both tasks are removed before refreshInfo, which re-posts epgRefreshTask
                        // itself, and the hide timer then restarts at 5 seconds.
                        this.handler.removeCallbacks(this.numpadHideTask);
                        this.handler.removeCallbacks(this.epgRefreshTask);
                        refreshInfo();
                        this.handler.postDelayed(this.numpadHideTask, 5000);
                    }
                }
            }
            return true;
        } else if (this.channelGrid != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)) {
                RecyclerView.Adapter adapter = this.channelGrid.getAdapter();
                if (adapter != null) {
                    int itemCount = adapter.getItemCount();
                    if (itemCount >= 1) {
                        // With no selection this is NO_POSITION (-1): CHANNEL_DOWN then gives 0
                        // and selects the first row, while CHANNEL_UP gives -2 and is ignored.
                        int selectedPosition = this.channelGrid.getSelectedPosition();
                        int newPosition = keyCode == KeyEvent.KEYCODE_CHANNEL_UP ? selectedPosition - 1 : selectedPosition + 1;
                        if (newPosition >= 0 && newPosition < itemCount) {
                            this.channelGrid.setSelectedPosition(newPosition);
                        }
                    }
                    // A key-down channel key is consumed whenever an adapter is attached, even at
                    // the list ends; without an adapter it falls through.
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
}

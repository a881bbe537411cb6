/*
 * Adds subtitle control to the media controller: one button either opens a track picker or turns
 * subtitles off, and the chosen track is handed to the player with a callback that feeds cues into
 * the subtitle view. showSubtitles reads the track list and the current selection from
 * controlSmartPlayerListener, and a pick goes through setSubtitle, which marks the button
 * activated. The click listener reads that activated state to decide whether the next click hides
 * or shows. updateSubtitles() re-syncs the button from the player and re-attaches the cue output
 * only when showSubtitlesIfNeeded is set.
 */
package tv.caldalin.android.smartplayer.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

import tv.caldalin.android.smartplayer.R;
import tv.caldalin.smlexoplayer.Player;

public abstract class MyMediaControllerSubtitle extends MyMediaControllerContent
{
    public MyMediaControllerSubtitle(Context context) {
        super(context);
    }

    public MyMediaControllerSubtitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Instance field initializers run after super(...) returns, so subtitleClickListener is
        // already assigned when it is attached here.
        subtitlesBtn.setOnClickListener(subtitleClickListener);
    }

    public MyMediaControllerSubtitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        subtitlesBtn.setOnClickListener(subtitleClickListener);
    }

    /**
     * Called from the TextOutput callback set up in setSubtitle, so each new cue list from the
     * player reaches the subtitle view.
     */
    public void updateSubtitles(List<Cue> cues) {
        subtitles.setCues(cues);
    }

    public void showSubtitles() {
        // Nothing happens until the player is prepared, because the track list and the selection
        // both come from it.
        if (controlSmartPlayerListener.isPrepared()) {
            final String[] subtitlesList = controlSmartPlayerListener.getAvailableSubtitles();

            // A null or empty track list shows a short toast instead of the dialog.
            if (subtitlesList != null && subtitlesList.length != 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, subtitlesList);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.subtitle_select);

                // The current track index pre-checks the matching row, and a negative index leaves
                // no row checked.
                final int selectedSubtitleTrack = controlSmartPlayerListener.getSelectedSubtitleTrack();
                builder.setSingleChoiceItems(adapter, selectedSubtitleTrack, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The clicked position serves both as the player's track index and as an
                        // index into subtitlesList, so the two must share order; the track name is
                        // what gets saved.
                        setSubtitle(which);
                        playerListener.saveSelectedSubtitles(subtitlesList[which]);
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                // create() has to come before this so the dialog's list view exists; this scrolls
                // the list to the checked row.
                dialog.getListView().setSelection(selectedSubtitleTrack);
                playerListener.showAlertDialog(this.getContext(), dialog);
            } else {
                Toast.makeText(context, R.string.subtitles_no_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The activated state set here is what makes the next button click hide subtitles instead of
     * opening the picker.
     */
    private void setSubtitle(int which) {
        subtitlesBtn.setActivated(true);
        subtitles.setVisibility(VISIBLE);
        controlSmartPlayerListener.setSubtitle(which, new Player.TextOutput() {
            @Override public void onCues(List<Cue> cues) {
                updateSubtitles(cues);
            }});
    }

    public void hideSubtitles() {
        // Passes index -1 with an output that ignores cues, so no more cues reach the view; the
        // saved choice is then deleted.
        controlSmartPlayerListener.setSubtitle(-1, new Player.TextOutput() {
            @Override public void onCues(List<Cue> cues) {}});
        subtitlesBtn.setActivated(false);
        subtitles.setVisibility(GONE);
        playerListener.deleteSelectedSubtitles();
    }

    public void updateSubtitles() {
        // Returns early if either view or the player link is still null.
        if (subtitles == null || subtitlesBtn == null || controlSmartPlayerListener == null) {return;}

        String[] availableSubtitles = controlSmartPlayerListener.getAvailableSubtitles();
        if (availableSubtitles != null && availableSubtitles.length > 0) {
            subtitlesBtn.setVisibility(VISIBLE);
        }
        else {
            subtitlesBtn.setVisibility(GONE);
        }

        int selectedSubtitleTrack = controlSmartPlayerListener.getSelectedSubtitleTrack();
        // A non-negative index means a track is selected, so the button and the view are shown as
        // on; showSubtitlesIfNeeded decides whether the cue output is attached again.
        if (selectedSubtitleTrack >= 0) {
            subtitlesBtn.setActivated(true);
            subtitles.setVisibility(VISIBLE);
            if (showSubtitlesIfNeeded) {
                setSubtitle(selectedSubtitleTrack);
            }
        }
        else {
            subtitlesBtn.setActivated(false);
            subtitles.setVisibility(GONE);
        }
    }

    /**
     * An activated button means subtitles are on, so the click hides them; otherwise it opens the
     * picker.
     */
    View.OnClickListener subtitleClickListener = new View.OnClickListener() { @Override public void onClick(View v) {
        if (v.isActivated()) {
            hideSubtitles();
        } else {
            showSubtitles();
        }
    }};
}

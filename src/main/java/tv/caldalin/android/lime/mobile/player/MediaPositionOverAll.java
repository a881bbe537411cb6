/*
 * Asks the user whether to resume from a saved playback position and restarts the player according
 * to the answer. The title text is picked from the content type and from where the saved position
 * came from, with the saved time shown as "today" or as day and month, plus HH:mm. OK starts at
 * the saved position multiplied by 1000. Cancel and close start from the beginning: 1 for
 * programs, 0 for movies. For movies, the flag p chooses between startFirstUrl and startNewUrl.
 */
package tv.caldalin.android.lime.mobile.player;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.smartplayer.player.Player;

public class MediaPositionOverAll {

    /**
     * LOCAL selects a title showing only the movie name. The two SERVER values select titles that
     * include the saved date and time, and SERVER_ALIEN adds the title as well.
     */
    public enum LocationType {
        SERVER_OWN,
        SERVER_ALIEN,
        LOCAL,
    }


    final private static int MOVIE_DROP_MEDIA_POSITION_OFFSET_FROM_END_IN_SECONDS = 30;

    public static boolean isMediaPositionExistChannel(FragmentActivity activity, Player player, MediaPositionDomain.ContentType contentType, long mediaPosition, int serverMediaPosition,
                                                      boolean p, long realMediaPosition) {
        return false;
    }

    public static boolean isMediaPositionExistMovie(FragmentActivity activity, Player player, MediaPositionDomain.ContentType contentType, long movieId, int channelId,
                                                    boolean p, long realMediaPosition) {
        return false;
    }


    /**
     * PROGRAM ignores locationType and always uses the alien-server wording. VIDEOMOVIE branches
     * on locationType.
     */
    private static void showDialog(FragmentActivity activity, Player player, MediaPositionDomain.ContentType contentType,
                                   LocationType locationType, Date mediaDate,
                                   String title, long mediaPosition, boolean p) {

        // Both formatters use the default locale, so the month name follows the device language.
        // They are created on each call.
        SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat shortDateFormat = new SimpleDateFormat("d MMMM");

        switch (contentType) {
            case PROGRAM:
                // A result of 0 shows "today". For example, a saved time of 09:00 with now at
                // 20:00 on the same day gives 0, while 22:00 yesterday with now at 08:00 gives 1
                // and shows the date.
                int d = daysBetween(mediaDate, DateInApp.getInst().getNewDate());
                showDialogProgram(activity, player,
                        activity.getString(R.string.media_position_program_server_alien_title,
                                d == -1 || d == 0 ? activity.getString(R.string.media_position_channel_today) : shortDateFormat.format(mediaDate),
                                shortTimeFormat.format(mediaDate), title),
                        R.string.media_position_program_server_alien_message,
                        R.string.media_position_program_server_alien_ok, R.string.media_position_program_server_alien_cancel, mediaPosition, p);
                break;
            case VIDEOMOVIE:
                if (locationType == LocationType.LOCAL) {
                    showDialog(activity, player,
                            activity.getString(R.string.media_position_movie_local_title, title),
                            R.string.media_position_movie_local_message, R.string.media_position_movie_local_ok, R.string.media_position_movie_local_cancel, mediaPosition, p);
                } else {
                    d = daysBetween(mediaDate, DateInApp.getInst().getNewDate());
                    String date = d == -1 || d == 0 ? activity.getString(R.string.media_position_channel_today) : shortDateFormat.format(mediaDate);
                    if (locationType == LocationType.SERVER_OWN) {
                        showDialog(activity, player,
                                activity.getString(R.string.media_position_movie_server_own_title, date, shortTimeFormat.format(mediaDate)),
                                R.string.media_position_movie_server_own_message,
                                R.string.media_position_movie_server_own_ok, R.string.media_position_movie_server_own_cancel, mediaPosition, p);
                    } else
                        showDialog(activity, player,
                                activity.getString(R.string.media_position_movie_server_alien_title, date, shortTimeFormat.format(mediaDate), title),
                                R.string.media_position_movie_server_alien_message,
                                R.string.media_position_movie_server_alien_ok, R.string.media_position_movie_server_alien_cancel, mediaPosition, p);
                }
                break;
            // Any other content type shows no dialog, so the player is not restarted from here.
            default:
                break;
        }
    }

    /**
     * The activity must be an ABaseMessageActivity, or the cast throws. This program variant
     * always restarts through startNewUrl and never reads p.
     */
    private static void showDialogProgram(FragmentActivity activity, final Player player, String title, int message, int ok, int cancel, final long mediaPosition, final boolean p) {
        ((ABaseMessageActivity) activity).showMessageForMediaPosition(title, activity.getString(message), activity.getString(ok),
                activity.getString(cancel), new ADialog.ABtnListener() {

                    @Override
                    public void doOkClick() {
                        // Scales the saved position by 1000. For example, 125 becomes 125000.
                        start(mediaPosition * 1000);
                    }

                    @Override
                    public void doCancelClick() {
                        // Close restarts exactly as cancel does.
                        start(1);
                    }

                    @Override
                    public void doCloseClick() {
                        start(1);
                    }

                    private void start(long pos) {
                        player.startNewUrl(pos);
                    }
                });
    }

    /**
     * Movie variant: declining starts at 0 instead of 1, and p routes to startFirstUrl when true
     * or to startNewUrl otherwise.
     */
    private static void showDialog(FragmentActivity activity, final Player player, String title, int message, int ok, int cancel, final long mediaPosition, final boolean p) {
        ((ABaseMessageActivity) activity).showMessageForMediaPosition(title, activity.getString(message), activity.getString(ok),
                activity.getString(cancel), new ADialog.ABtnListener() {

                    @Override
                    public void doOkClick() {
                        start(mediaPosition * 1000);
                    }

                    @Override
                    public void doCancelClick() {
                        start(0);
                    }

                    @Override
                    public void doCloseClick() {
                        start(0);
                    }

                    private void start(long pos) {
                        if (p) {
                            player.startFirstUrl(pos);
                        } else {
                            player.startNewUrl(pos);
                        }
                    }
                });
    }

    // Counts the days from date1 up to date2 whose weekday differs from date2's weekday
    public static int daysBetween(Date date1, Date date2) {
        // Both calendars use the default time zone. date1 advances a day at a time and keeps its
        // time of day, and the result is 0 whenever date1 is not before date2.
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        int days = 0;
        calendar1.setTime(date1);
        calendar2.setTime(date2);
        while (calendar1.before(calendar2)) {
            if (calendar1.get(Calendar.DAY_OF_WEEK) != calendar2.get(Calendar.DAY_OF_WEEK)) {
                days++;
            }
            calendar1.add(Calendar.DATE, 1);
        }
        return days;
    }

}

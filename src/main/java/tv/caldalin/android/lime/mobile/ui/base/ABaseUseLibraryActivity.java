package tv.caldalin.android.lime.mobile.ui.base;

import tv.caldalin.android.smartplayer.activity.ContentSizeActionBarActivity;

/**
 * A screen built on the player library's activity, which measures the content area for the
 * player.
 */
public abstract class ABaseUseLibraryActivity extends ContentSizeActionBarActivity {
}

package tv.caldalin.android.lime.mobile.ui.base.channels;

import android.database.Cursor;

import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;

/**
 * A list of channels with the programmes on air, shown as a list or a grid.
 */
public abstract class BaseChannelsAndCurrentProgrammsFragment extends BaseListLoaderFragment<Cursor> {

    /** How the channels are laid out. */
    public enum AdapterMode {
        PHONE_LIST, PHONE_GRID_3, TABLET_LIST, TABLET_GRID_3, TABLET_GRID_5
    }

    /** The layout the user chose, kept in the settings. */
    public enum SortType {
        LIST, GRID_3, GRID_5
    }

    public BaseChannelsAndCurrentProgrammsFragment(IFrame frame) {
        super(frame);
    }
}

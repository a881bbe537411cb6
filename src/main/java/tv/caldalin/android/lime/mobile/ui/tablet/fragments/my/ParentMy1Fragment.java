/*
 * Builds a menu list from the EMyItem entries chosen for the build variant and app mode, each
 * entry showing its string resource. Tapping an entry, or the item passed by name in the arguments
 * on a first creation, maps it through fragmentOf to a new screen. In phone mode that screen is
 * pushed on top through the activity. Otherwise it replaces the child fragment in the content
 * frame, which phone mode hides.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.enums.EMyItem;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsMessagesFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsChannelsSortingFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsServicesFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.my.MyCatchUpFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites.FavoriteChannelsFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites.FavoriteMoviesFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites.FavoriteNotificationsFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites.FavoriteRecordsFragment;

/**
 * The "My" screen: the account's lists (EMyItem of the variant). On a tablet the picked list shows
 * beside the menu; on a phone it opens on top.
 */
public class ParentMy1Fragment extends BaseFragment {

    /**
     * Holds the enum constant's name, which onViewCreated turns back with valueOf; a name that is
     * not an EMyItem constant throws IllegalArgumentException there.
     */
    private static final String ARGS_ITEM = "args_my_item";

    /**
     * Filled in onViewCreated and indexed by list position, so it must keep the same order as the
     * adapter's names.
     */
    private EMyItem[] mItems;

    public ParentMy1Fragment() {
        super(IFrame.EMPTY);
    }

    public static ParentMy1Fragment newInstance(EMyItem item) {
        ParentMy1Fragment fragment = new ParentMy1Fragment();
        Bundle args = new Bundle();
        // With no item the arguments stay empty, and nothing opens when the view is created.
        if (item != null) {
            args.putString(ARGS_ITEM, item.name());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.my_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_parent_my, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EAppMode appMode = BaseApp.getInstance().getAppMode();
        mItems = EMyItem.getSettingsByVariant(BaseBuildConfigConstants.APP_VARIANT, appMode, true);
        List<String> names = new ArrayList<>();
        for (EMyItem item : mItems) {
            names.add(getString(item.getName()));
        }
        ListView menu = view.findViewById(R.id.myMenuList);
        menu.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
        // The tapped position indexes mItems directly because names was built from it in the same
        // order.
        menu.setOnItemClickListener((parent, v, position, id) -> open(mItems[position]));
        // Phone mode hides the side frame because open pushes screens on top there; any other mode
        // shows it.
        view.findViewById(R.id.parentFrameContentMy).setVisibility(appMode == EAppMode.PHONE_MODE ? View.GONE : View.VISIBLE);
        String item = getArguments() == null ? null : getArguments().getString(ARGS_ITEM);
        // Only on a fresh creation: after a restore the shown screen is brought back by the
        // fragment manager, so opening the item again would repeat it.
        if (savedInstanceState == null && item != null) {
            open(EMyItem.valueOf(item));
        }
    }

    private void open(EMyItem item) {
        BaseFragment fragment = fragmentOf(item);
        // Items with no screen in fragmentOf do nothing when tapped.
        if (fragment == null) {
            return;
        }
        if (BaseApp.getInstance().getAppMode() == EAppMode.PHONE_MODE) {
            // The screen goes on the activity's stack above this one.
            mContextCaster.castTablet().addFragmentOnTop(fragment);
        } else {
            // The commit runs later as a pending transaction and replaces whatever screen the
            // frame held, so only one list shows beside the menu.
            getChildFragmentManager().beginTransaction().replace(R.id.parentFrameContentMy, fragment).commit();
        }
    }

    /**
     * Each call creates a fresh fragment for the item; constants not listed get null, which open
     * ignores.
     */
    private static BaseFragment fragmentOf(EMyItem item) {
        switch (item) {
            case SERVICES:
                return SettingsServicesFragment.newInstance();
            case REMINDERS:
                return FavoriteNotificationsFragment.newInstance();
            case FAVORITE_MOVIES:
                return FavoriteMoviesFragment.newInstance();
            case MESSAGES:
                return SettingsMessagesFragment.newInstance();
            case FAVORITE_CHANNELS:
                return FavoriteChannelsFragment.newInstance();
            case RECORDS:
                return FavoriteRecordsFragment.newInstance();
            case CATCH_UP:
                return MyCatchUpFragment.newInstance();
            case SORTING:
                return SettingsChannelsSortingFragment.newInstance();
            default:
                return null;
        }
    }
}

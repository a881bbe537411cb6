/*
 * Binds the phone toolbar's views out of an inflated layout and lets callers drive them through
 * EToolbarElement constants instead of touching views directly. initToolbars must run first
 * because it fills the view fields that every other method reads. While those fields are still
 * null, the show, hide, title, listener, inflate and menu methods do nothing and the getters
 * return null. Each public method switches on the element: the toolbar constants MENU_TOOLBAR,
 * CONTENT_TOOLBAR and PHONE_TOOLBAR map onto the one toolbar view, other constants map onto its
 * child views, and constants with no case are ignored. Visibility changes go through small private
 * helpers that null-check their view and use GONE, so hidden views take no layout space.
 */
package tv.caldalin.android.lime.mobile.ui.base.utils.toolbar;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.views.CustomEditText;

public class ToolbarPhoneManager extends AToolbarOverall<EToolbarElement> {

    protected Button mBtnBack;

    protected Toolbar mToolbarPhone;

    protected TextView mTvTitle;

    protected CustomEditText mEtSearch;

    protected TextView mTvExpandedMenu;

    @Override
    public void initToolbars(View view, Activity context) {
        // If the layout has no view with this id, the field stays null and none of the child
        // lookups, the font or the menu listener are set up.
        mToolbarPhone = view.findViewById(R.id.toolbarTabletMenu);
        if (mToolbarPhone != null) {
            // Closes any open overflow popup so the toolbar starts with its menu collapsed.
            mToolbarPhone.hideOverflowMenu();

            // Children are searched inside the toolbar only, so views with the same ids elsewhere
            // in the layout are not picked up.
            mBtnBack = mToolbarPhone.findViewById(R.id.btnBack);
            mTvTitle = mToolbarPhone.findViewById(mv.medianet.app.android.R.id.tvTitle);
            mEtSearch = mToolbarPhone.findViewById(R.id.etSearch);
            mTvExpandedMenu = mToolbarPhone.findViewById(R.id.tvExpandedMenu);

            // The font goes to the inner edit text that the keyboard types into, not to the
            // CustomEditText wrapper itself.
            if (BaseBuildConfigConstants.FONT_ENABLE) {
                try {
                    Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
                    mEtSearch.getInnerEditTextForKeyboard().setTypeface(font);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Menu item clicks are forwarded to the activity's onOptionsItemSelected, as if they
            // came from an action bar; setToolbarOnMenuItemClickListener replaces this listener,
            // since a Toolbar keeps only one.
            mToolbarPhone.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return context.onOptionsItemSelected(item);
                }
            });
        }
    }

    @Override
    public void setOnClickListenerForElement(EToolbarElement element, View.OnClickListener onClickListener) {
        switch (element) {
            // BTN_NAVIGATION has no view of its own here and shares the back button's click
            // listener.
            case BTN_NAVIGATION:
            case BTN_BACK:
                if (mBtnBack != null) {
                    mBtnBack.setOnClickListener(onClickListener);
                }
                break;
            case EXPANDED_MENU:
                if (mTvExpandedMenu != null) {
                    mTvExpandedMenu.setOnClickListener(onClickListener);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showViewElement(EToolbarElement element) {
        if (mToolbarPhone != null) {
            switch (element) {
                // Showing BTN_NAVIGATION changes nothing, and any constant without a case is
                // ignored as well.
                case BTN_NAVIGATION:
                    break;
                case BTN_BACK:
                    showBtnMenuBack();
                    break;
                // All three toolbar constants refer to the same toolbar view, so showing any one
                // of them makes it visible.
                case MENU_TOOLBAR:
                case CONTENT_TOOLBAR:
                case PHONE_TOOLBAR:
                    showToolbar();
                    break;
                case TITLE:
                    showTitle();
                    break;
                case SEARCH_EDIT_TEXT:
                    showSearch();
                    break;
                case EXPANDED_MENU:
                    showExpandedMenu();
                    break;
            }
        }
    }

    @Override
    public void hideViewElement(EToolbarElement element) {
        if (mToolbarPhone != null) {
            switch (element) {
                case BTN_BACK:
                    hideBtnMenuBack();
                    break;
                // Only PHONE_TOOLBAR hides the toolbar; MENU_TOOLBAR and CONTENT_TOOLBAR have no
                // case here, so hiding them leaves it as it is.
                case PHONE_TOOLBAR:
                    hideToolbar();
                    break;
                case TITLE:
                    hideTitle();
                    break;
                case SEARCH_EDIT_TEXT:
                    hideSearch();
                    break;
                case EXPANDED_MENU:
                    hideExpandedMenu();
                    break;
            }
        }
    }

    @Override
    public void inflateToolbar(EToolbarElement element, int menuResId) {
        if (mToolbarPhone != null) {
            switch (element) {
                case MENU_TOOLBAR:
                case CONTENT_TOOLBAR:
                case PHONE_TOOLBAR:
                    // Delegates to the inherited two-argument overload, passing the toolbar view
                    // itself.
                    inflateToolbar(mToolbarPhone, menuResId);
                    break;
            }
        }
    }

    @Override
    public MenuItem getItemMenuFromToolbar(EToolbarElement element, int itemId) {
        if (mToolbarPhone != null) {
            switch (element) {
                case MENU_TOOLBAR:
                case CONTENT_TOOLBAR:
                case PHONE_TOOLBAR:
                    // findItem returns null when the inflated menu has no item with this id; null
                    // is also returned when the toolbar is missing or the element is not a toolbar
                    // constant.
                    return mToolbarPhone.getMenu().findItem(itemId);
            }
        }
        return null;
    }

    @Override
    public void setToolbarOnMenuItemClickListener(EToolbarElement element, Toolbar.OnMenuItemClickListener listener) {
        if (mToolbarPhone != null) {
            switch (element) {
                case MENU_TOOLBAR:
                case CONTENT_TOOLBAR:
                case PHONE_TOOLBAR:
                    // Overwrites the listener installed in initToolbars, so items stop reaching
                    // the activity's onOptionsItemSelected unless the new listener forwards them.
                    mToolbarPhone.setOnMenuItemClickListener(listener);
                    break;
            }
        }
    }

    /**
     * The three toolbar constants set the title text view and BTN_BACK puts the text on the back
     * button; the id goes to TextView.setText(int), which resolves the string resource.
     */
    @Override
    public void setTitle(EToolbarElement element, int resId) {
        if (mToolbarPhone != null) {
            switch (element) {
                case MENU_TOOLBAR:
                case CONTENT_TOOLBAR:
                case PHONE_TOOLBAR:
                    if (mTvTitle != null) {
                        mTvTitle.setText(resId);
                    }
                    break;
                case BTN_BACK:
                    if (mBtnBack != null) {
                        mBtnBack.setText(resId);
                    }
                    break;
            }
        }
    }

    @Override
    public void setExpandedText(EToolbarElement element, CharSequence text) {
        // Needs no toolbar null check, since only the expanded-menu view is touched and it is
        // checked itself.
        switch (element) {
            case EXPANDED_MENU:
                if (mTvExpandedMenu != null) {
                    mTvExpandedMenu.setText(text);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same routing as the resource overload, but with a literal string.
     */
    @Override
    public void setTitle(EToolbarElement element, String title) {
        if (mToolbarPhone != null) {
            switch (element) {
                case MENU_TOOLBAR:
                case CONTENT_TOOLBAR:
                case PHONE_TOOLBAR:
                    if (mTvTitle != null) {
                        mTvTitle.setText(title);
                    }
                    break;
                case BTN_BACK:
                    if (mBtnBack != null) {
                        mBtnBack.setText(title);
                    }
                    break;
            }
        }
    }

    @Override
    public View getViewElement(EToolbarElement element) {
        // TITLE and other constants without a case return null even when their view exists, and
        // every branch returns null before initToolbars has run.
        switch (element) {
            case BTN_BACK: {
                return mBtnBack;
            }
            case SEARCH_EDIT_TEXT: {
                return mEtSearch;
            }
            case EXPANDED_MENU: {
                return mTvExpandedMenu;
            }
            case MENU_TOOLBAR:
            case CONTENT_TOOLBAR:
            case PHONE_TOOLBAR:
                return mToolbarPhone;

            default:
                return null;
        }
    }

    @Override
    public Toolbar getMainToolbar() {
        return mToolbarPhone;
    }

    /**
     * Each helper null-checks its own view because the layout may lack any of these children.
     */
    private void showBtnMenuBack() {
        if (mBtnBack != null) {
            mBtnBack.setVisibility(View.VISIBLE);
        }
    }

    private void hideBtnMenuBack() {
        if (mBtnBack != null) {
            mBtnBack.setVisibility(View.GONE);
        }
    }

    private void showTitle() {
        if (mTvTitle != null) {
            mTvTitle.setVisibility(View.VISIBLE);
        }
    }

    private void hideTitle() {
        if (mTvTitle != null) {
            mTvTitle.setVisibility(View.GONE);
        }
    }

    private void showSearch() {
        if (mEtSearch != null) {
            mEtSearch.setVisibility(View.VISIBLE);
        }
    }

    private void hideSearch() {
        if (mEtSearch != null) {
            mEtSearch.setVisibility(View.GONE);
        }
    }

    private void showExpandedMenu() {
        if (mTvExpandedMenu != null) {
            mTvExpandedMenu.setVisibility(View.VISIBLE);
        }
    }

    private void hideExpandedMenu() {
        if (mTvExpandedMenu != null) {
            mTvExpandedMenu.setVisibility(View.GONE);
        }
    }

    private void showToolbar() {
        if (mToolbarPhone != null) {
            mToolbarPhone.setVisibility(View.VISIBLE);
        }
    }

    private void hideToolbar() {
        if (mToolbarPhone != null) {
            mToolbarPhone.setVisibility(View.GONE);
        }
    }
}

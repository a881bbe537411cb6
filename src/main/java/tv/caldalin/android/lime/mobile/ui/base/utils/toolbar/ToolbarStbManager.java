/*
 * Manages the set-top-box toolbar: it binds the toolbar, its buttons, title, clock and dividers
 * from a layout and exposes them through EToolbarElement constants, answering only the STB toolbar
 * and button constants. initToolbars must run first, and when it finds the toolbar it also keeps
 * the activity and starts a Timer that fires once a second. Each tick runs on the Timer's thread
 * and only sends an empty message, and the Handler then updates the clock label on its own looper.
 * Once the activity is finishing or destroyed, the handler cancels the timer and task and drops
 * itself, so later ticks send nothing.
 */
package tv.caldalin.android.lime.mobile.ui.base.utils.toolbar;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import tv.caldalin.android.lime.mobile.R;

public class ToolbarStbManager extends AToolbarOverall<EToolbarElement> {

    /**
     * Prints the day, full month name and 24-hour time, for example 05 March, 14:30, using the
     * default locale and time zone.
     */
    private final static DateTimeFormatter TIME_FORMATTER = DateTimeFormat.forPattern("dd MMMMM, HH:mm");

    protected Toolbar mToolbarStb;

    protected ImageButton mBtnTvBack;
    protected ImageButton mBtnTvTurn;
    protected Button mBtnTvLogout;

    protected TextView mTvTime;
    protected TextView mTvTitle;

    protected View mViewDividerLeft;
    protected View mViewDividerRight;

    /**
     * Used only by the clock: the handler checks this activity's finishing and destroyed state on
     * each tick before touching the label.
     */
    protected Activity mActContext;

    /**
     * Timer and task are both kept so they can be cancelled: startTimer replaces them, and the
     * handler clears them when the activity goes away.
     */
    private Timer mTimer;
    private LabelTimerTask mLabelTimerTask;

    // Updates the clock label; stops the timer once the activity is gone
    private Handler mUpdateTimeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The Handler was bound to the looper of the thread that constructed this object, so
            // this runs there rather than on the Timer thread; that thread must have a looper.
            if (mActContext != null && !mActContext.isFinishing() && !mActContext.isDestroyed()) {
                if (mTvTime != null) {
                    mTvTime.setText(TIME_FORMATTER.print(System.currentTimeMillis()));
                }
            } else {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                if (mLabelTimerTask != null) {
                    mLabelTimerTask.cancel();
                    mLabelTimerTask = null;
                }

                // Nulling the handler is what stops the ticks: LabelTimerTask checks for null
                // before sending, so any later run is a no-op.
                mUpdateTimeHandler = null;
            }
            return true;
        }
    });

    @Override
    public void initToolbars(View view, Activity context) {
        mToolbarStb = view.findViewById(R.id.toolbarStb);
        if (mToolbarStb != null) {
            // Closes any open overflow popup so the toolbar starts with its menu collapsed.
            mToolbarStb.hideOverflowMenu();

            mBtnTvTurn = mToolbarStb.findViewById(R.id.btnStbTurn);
            mBtnTvBack = mToolbarStb.findViewById(R.id.btnStbBack);
            mBtnTvLogout = mToolbarStb.findViewById(R.id.btnStbLogout);
            mTvTime = mToolbarStb.findViewById(R.id.tvStbTime);
            mTvTitle = mToolbarStb.findViewById(R.id.tvStbTitle);
            mViewDividerLeft = mToolbarStb.findViewById(R.id.viewDividerLeft);
            mViewDividerRight = mToolbarStb.findViewById(R.id.viewDividerRight);

            mToolbarStb.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return context.onOptionsItemSelected(item);
                }
            });
            // The activity is stored only when the toolbar is found, so without a toolbar no timer
            // starts and the clock is never updated.
            mActContext = context;

            // The first tick has no delay, so the clock shows the current time as soon as setup
            // ends.
            startTimer();
        }
    }

    /**
     * Does nothing, because this toolbar has no expanded-menu view.
     */
    @Override
    public void setExpandedText(EToolbarElement element, CharSequence text) {
    }

    @Override
    public void showViewElement(EToolbarElement element) {
        switch (element) {
            case BTN_TURN:
                showView(mBtnTvTurn);
                break;
            case BTN_BACK:
                showView(mBtnTvBack);
                break;
            // The right divider follows the logout button, shown and hidden together with it here
            // and in hideViewElement.
            case BTN_LOGOUT:
                showView(mBtnTvLogout);
                showView(mViewDividerRight);
                break;
            case STB_TOOLBAR:
                showView(mToolbarStb);
                break;
        }
    }

    @Override
    public void hideViewElement(EToolbarElement element) {
        switch (element) {
            case BTN_TURN:
                hideView(mBtnTvTurn);
                break;
            case BTN_BACK:
                hideView(mBtnTvBack);
                break;
            case BTN_LOGOUT:
                hideView(mBtnTvLogout);
                hideView(mViewDividerRight);
                break;
            case STB_TOOLBAR:
                hideView(mToolbarStb);
                break;
        }
    }

    @Override
    public void inflateToolbar(EToolbarElement element, int menuResId) {
        // This method, getItemMenuFromToolbar and setToolbarOnMenuItemClickListener dereference
        // mToolbarStb without a null check, so they expect initToolbars to have found the toolbar.
        switch (element) {
            case STB_TOOLBAR:
                inflateToolbar(mToolbarStb, menuResId);
                break;
        }
    }

    @Override
    public MenuItem getItemMenuFromToolbar(EToolbarElement element, int itemId) {
        switch (element) {
            case STB_TOOLBAR:
                return mToolbarStb.getMenu().findItem(itemId);
        }
        return null;
    }

    @Override
    public void setToolbarOnMenuItemClickListener(EToolbarElement element, Toolbar.OnMenuItemClickListener listener) {
        switch (element) {
            case STB_TOOLBAR:
                // Replaces the listener from initToolbars that forwards items to
                // onOptionsItemSelected.
                mToolbarStb.setOnMenuItemClickListener(listener);
                break;
        }
    }

    @Override
    public void setOnClickListenerForElement(EToolbarElement element, View.OnClickListener onClickListener) {
        switch (element) {
            case BTN_BACK:
                if (mBtnTvBack != null) {
                    mBtnTvBack.setOnClickListener(onClickListener);
                }
                break;
            case BTN_TURN:
                if (mBtnTvTurn != null) {
                    mBtnTvTurn.setOnClickListener(onClickListener);
                }
                break;
            case BTN_LOGOUT:
                if (mBtnTvLogout != null) {
                    mBtnTvLogout.setOnClickListener(onClickListener);
                }
                break;
        }
    }

    @Override
    public void setTitle(EToolbarElement element, int resId) {
        switch (element) {
            case STB_TOOLBAR:
                if (mTvTitle != null) {
                    // -1 means no title: it clears the text and hides the left divider, while any
                    // other id is set as the text and shows the divider.
                    if (resId == -1) {
                        mTvTitle.setText("");
                    } else {
                        mTvTitle.setText(resId);
                    }
                }
                // The divider follows the title even when the title view is missing.
                if (resId == -1) {
                    hideView(mViewDividerLeft);
                } else {
                    showView(mViewDividerLeft);
                }
                break;
            // A BTN_BACK title is accepted but ignored.
            case BTN_BACK:
                break;
        }
    }

    @Override
    public void setTitle(EToolbarElement element, String title) {
        switch (element) {
            case STB_TOOLBAR:
                if (mTvTitle != null) {
                    mTvTitle.setText(title);
                }
                // TextUtils.isEmpty treats both null and "" as empty, so either one hides the left
                // divider.
                if (TextUtils.isEmpty(title)) {
                    hideView(mViewDividerLeft);
                } else {
                    showView(mViewDividerLeft);
                }
                break;
            case BTN_BACK:
                break;
        }
    }

    @Override
    public void setIdViewFocusedFromBackBtn(EToolbarElement element, int viewId) {
        switch (element) {
            // The back and turn buttons get the same down target, so D-pad down from either one
            // lands on viewId.
            case BTN_BACK:
                if (mBtnTvBack != null) {
                    mBtnTvBack.setNextFocusDownId(viewId);
                }
                if (mBtnTvTurn != null) {
                    mBtnTvTurn.setNextFocusDownId(viewId);
                }
                break;
        }
    }

    @Override
    public View getViewElement(EToolbarElement element) {
        switch (element) {
            case BTN_BACK:
                // Only the back button is exposed; every other constant, and BTN_BACK before
                // initialization, yields null.
                if (mBtnTvBack != null) {
                    return mBtnTvBack;
                }
                break;
        }
        return null;
    }

    @Override
    public Toolbar getMainToolbar() {
        return mToolbarStb;
    }

    private void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Cancelling a previous timer keeps a second initToolbars call from leaving two timers
     * ticking; the new one fires every 1000 ms with no initial delay.
     */
    private void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mLabelTimerTask = new LabelTimerTask();
        mTimer.schedule(mLabelTimerTask, 0, 1000);
    }

    private class LabelTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's background thread, so it only sends a message and leaves the
            // view update to the handler.
            if (mUpdateTimeHandler != null) {
                mUpdateTimeHandler.sendEmptyMessage(0);
            }
        }
    }
}

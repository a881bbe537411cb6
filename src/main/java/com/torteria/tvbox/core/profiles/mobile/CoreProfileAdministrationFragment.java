/*
 * Screen for editing a profile's PIN and two on/off options, working on the profile that
 * ProfileManager holds as pending. onCreate takes that profile and a mode flag and builds the
 * options adapter, and onCreateView binds the PIN fields, the options grid and the next button.
 * onResume wires listeners, fills both PIN fields and builds the switch list; onPause removes all
 * of it. Toggling a switch flips the matching flag on the profile in place and rebuilds the list,
 * and the keyboard's next and done actions lead from the first PIN field to the second and then to
 * the next button.
 */
package com.torteria.tvbox.core.profiles.mobile;

import app.util.BuilderUtils;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.ProfileDataModel;

import java.util.ArrayList;

import mv.medianet.app.android.R;

public class CoreProfileAdministrationFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, MenuItemAdapter.OnMenuClickListener  {

    /**
     * The same object as the manager's pending profile, so switch toggles change it directly.
     */
    public ProfileDataModel profile;
    /**
     * When true, the can-buy switch appears only if the active profile is a master profile.
     */
    public boolean createMode;

    public TextInputLayout pinInputLayout;
    public EditText pinInput;
    public TextInputLayout pinAgainInputLayout;
    public EditText pinAgainInput;
    public RecyclerView optionsGrid = null;
    public MenuItemAdapter optionsAdapter = null;
    public RecyclerItemDivider divider = null;
    public Button nextButton;

    /**
     * One watcher serves both PIN fields, so typing in either clears the errors on both layouts.
     */
    public final TextWatcher textWatcher = new TextWatcher() {

        @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override public final void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public final void afterTextChanged(Editable s)
        {
            pinInputLayout.setError(null);
            pinAgainInputLayout.setError(null);
        }
    };

    /**
     * Builds one or two switches from the profile's current flags: the can-buy switch whenever
     * createMode is false, or when the active profile is a master profile, and the needs-PIN
     * switch always. For example, with createMode true and a non-master active profile, only the
     * needs-PIN switch is listed.
     */
    public final void refreshOptions()
    {
        ArrayList<MenuItemDataModel> items = new ArrayList<>();
        MenuItemDataModel.Builder builder;

        if (!createMode || CoreApplication.instance.profileManager.getActiveProfile().isMaster)
        {
            MenuItemDataModel.Builder canBuyBuilder = new MenuItemDataModel.Builder();
            canBuyBuilder.titleRes = R.string.profile_can_buy_content;
            // Each switch's selected state comes straight from the profile flag, so the list shows
            // the stored value.
            canBuyBuilder.selected = profile.canBuy;
            canBuyBuilder.viewType = MenuItemDataModel.ViewTypes.MOBILE_SETTINGS_SWITCH;
            BuilderUtils.addMenuItem(canBuyBuilder, items);
        }
        builder = new MenuItemDataModel.Builder();
        builder.titleRes = R.string.profile_pin_flag_needs_to_login;
        builder.selected = profile.needsPinToLogin;
        builder.viewType = MenuItemDataModel.ViewTypes.MOBILE_SETTINGS_SWITCH;
        BuilderUtils.addMenuItem(builder, items);

        optionsAdapter.submitList(items);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ProfileManager profileManager = CoreApplication.instance.profileManager;
        // May be null. onResume checks for that before any listener is wired.
        profile = profileManager.pendingProfile;
        createMode = profileManager.initialized;

        // The adapter is told whether it runs on a TV device.
        optionsAdapter = new MenuItemAdapter(CoreUtils.isTvDevice());

        divider = new RecyclerItemDivider(
                RecyclerView.VERTICAL,
                0,
                ResourcesCompat.getDrawable(getResources(), R.drawable.settings_grid_item_divider, null));
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.ref_layout_fragment_profile_administration, container, false);
        pinInputLayout = v.findViewById(R.id.profilePinInput);
        pinAgainInputLayout = v.findViewById(R.id.profilePinAgainInput);
        optionsGrid = v.findViewById(R.id.profileAdministrationOptionsGrid);
        nextButton = v.findViewById(R.id.profileNext);
        // The edit texts come from their layouts; if a layout is missing, its field stays null and
        // onResume and onPause skip it.
        if (pinInputLayout != null)
            pinInput = pinInputLayout.getEditText();
        if (pinAgainInputLayout != null)
            pinAgainInput = pinAgainInputLayout.getEditText();
        return v;
    }
    @Override
    public final void onMenuClick(MenuItemDataModel menuItem)
    {
        int id = menuItem.titleRes;
        // Options are matched by title resource; a title that matches neither branch changes no
        // flag.
        if (id == R.string.profile_can_buy_content)
            profile.canBuy = !profile.canBuy;
        else if (id == R.string.profile_pin_flag_needs_to_login)
            profile.needsPinToLogin = !profile.needsPinToLogin;

        // Rebuilding the list makes the switch show the flag's new value.
        refreshOptions();
    }

    @Override
    public void onClick(View view)
    {
        // Tapping either PIN field opens the keyboard for that field.
        if (view == pinInput)
            UiUtils.showKeyboard(pinInput);
        else if (view == pinAgainInput)
            UiUtils.showKeyboard(pinAgainInput);
    }
    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
    {
        // Returning true consumes the action, and any other action returns false so default
        // handling still runs. Next moves the keyboard from the first field to the second, and
        // done closes it and clicks the next button, which runs whatever click listener that
        // button has.
        if (actionId == EditorInfo.IME_ACTION_NEXT)
        {
            UiUtils.hideKeyboard(pinInput);
            UiUtils.showKeyboard(pinAgainInput);
            return true;
        }
        else if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            UiUtils.hideKeyboard(pinAgainInput);
            nextButton.performClick();
            return true;
        }
        return false;
    }
    /**
     * Undoes every listener, watcher and decoration that onResume attaches, each behind the same null
     * checks.
     */
    @Override
    public final void onPause()
    {
        super.onPause();
        if (pinInput != null)
        {
            pinInput.setOnEditorActionListener(null);
            pinInput.setOnClickListener(null);
            pinInput.removeTextChangedListener(textWatcher);
        }
        if (pinAgainInput != null)
        {
            pinAgainInput.setOnEditorActionListener(null);
            pinAgainInput.setOnClickListener(null);
            pinAgainInput.removeTextChangedListener(textWatcher);
        }
        if (optionsGrid != null)
        {
            optionsGrid.setAdapter(null);
            if (divider != null)
                optionsGrid.removeItemDecoration(divider);
            optionsAdapter.menuClickListener = null;
        }
        if (nextButton != null)
            nextButton.setOnClickListener(null);

        // Runs after the listeners are removed, so the keyboard is closed whichever field had it.
        UiUtils.hideKeyboard(pinInput);
    }
    @Override
    public final void onResume()
    {
        super.onResume();

        if (profile == null)
        {
            // getView is available here because onCreateView has already returned the layout;
            // popping the back stack leaves the screen without wiring anything.
            Navigation.findNavController(getView()).popBackStack();
            return;
        }

        if (pinInput != null)
        {
            pinInput.setOnEditorActionListener(this);
            pinInput.setOnClickListener(this);
            pinInput.addTextChangedListener(textWatcher);
            // Both fields start with the same stored PIN, so they match when the screen opens.
            pinInput.setText(profile.pin);
        }
        if (pinAgainInput != null)
        {
            pinAgainInput.setOnEditorActionListener(this);
            pinAgainInput.setOnClickListener(this);
            pinAgainInput.addTextChangedListener(textWatcher);
            pinAgainInput.setText(profile.pin);
        }
        if (optionsGrid != null)
        {
            optionsGrid.setAdapter(optionsAdapter);
            if (divider != null)
                optionsGrid.addItemDecoration(divider);
            optionsAdapter.menuClickListener = this;

            // The options are built only when the grid exists, after the adapter and click
            // listener are attached.
            refreshOptions();
        }
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
            nextButton.setActivated(true);
        }
    }
}

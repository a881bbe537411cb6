/*
 * Drives the profile settings against the local middleware, on a TV by default and on a phone in
 * the test that overrides the qualifiers. Setup logs in, opens the settings and passes the PIN
 * dialog. On a TV the settings open as a second activity; on a phone they open in the main one.
 * Every test therefore starts on the profile selection page with the three profiles the middleware
 * serves. The TV tests follow the steps of MainProfileFragment's nested navigation through step().
 * All tests judge the outcome by position in the profile manager's list.
 */
package com.torteria.tvbox.profile;

import static com.torteria.tvbox.TvStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static tv.caldalin.android.lime.mobile.MobileStart.waitFor;

import androidx.fragment.app.FragmentActivity;

import com.torteria.tvbox.MainActivity;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.PinToEditProfileDialog;
import com.torteria.tvbox.core.dialogs.tvProfiles.PinLength;
import com.torteria.tvbox.core.profiles.ProfileAdapter;
import com.torteria.tvbox.core.profiles.ProfileAvatarAdapter;
import com.torteria.tvbox.launcher.settings.TopSettingsFragment;
import com.torteria.tvbox.launcher.topdrawer.TopDrawer;
import com.torteria.tvbox.models.ProfileDataModel;
import com.torteria.tvbox.profile.mobile.ProfileAgeFragment;
import com.torteria.tvbox.profile.mobile.ProfileCreationStartFragment;
import com.torteria.tvbox.profile.mobile.ProfileEditFragment;
import com.torteria.tvbox.profile.tv.MainProfileFragment;
import com.torteria.tvbox.profile.tv.ProfileAdministrationFragment;
import com.torteria.tvbox.profile.tv.ProfileDeleteFragment;
import com.torteria.tvbox.profile.tv.ProfileDetailsFragment;
import com.torteria.tvbox.profile.tv.ProfileReviewFragment;
import com.torteria.tvbox.profile.shared.ProfileAvatarFragment;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.util.List;

import mv.medianet.app.android.R;
import standin.tv.Middleware;

/**
 * Creating, editing and deleting a profile on a TV, from the settings the TV menu opens, and on a
 * phone, from the settings its top bar opens.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = TV)
public class ProfilesTest {

    private Middleware middleware;
    private FragmentActivity main;
    /**
     * The activity the settings pages are shown in: a separate one on a TV, the main activity on a
     * phone.
     */
    private FragmentActivity settings;
    /**
     * True when the qualifiers include television; it decides how the settings open and whether
     * the PIN needs OK.
     */
    private boolean tv;

    @Before
    public void startProgram() throws IOException {
        middleware = Middleware.start(Middleware.DEFAULT_PORT);
        tv = RuntimeEnvironment.getQualifiers().contains("television");
        main = start(tv);
        logInToHome(main);
        if (tv) {
            clickMenu(((TopDrawer) main.getSupportFragmentManager().findFragmentById(R.id.topDrawerFragment)).itemGrid, R.string.main_menu_settings);
            settings = startNext();
        } else {
            // A phone opens the settings pages in the main screen, from its top bar
            ((MainActivity) main).topBar.getMenu().performIdentifierAction(R.id.settings, 0);
            settings = main;
        }
        openProfiles();
    }

    /**
     * Opens the profile entry of the top settings page and enters the account PIN; it is called
     * again mid-test once a save has returned to that page.
     */
    private void openProfiles() {
        clickMenu(waitFor(() -> shown(settings, TopSettingsFragment.class)).settingsGrid, R.string.settings_action_profile);
        // Ana's PIN guards the profiles
        PinToEditProfileDialog pin = waitFor(() -> (PinToEditProfileDialog) settings.getSupportFragmentManager()
                .findFragmentById(R.id.navFragment).getChildFragmentManager().findFragmentByTag("PinDialog"));
        // The field may not exist until the dialog's view is made, hence the wait on the field
        // itself.
        waitFor(() -> pin.inputEditText).setText("1234");
        // A TV checks the fourth digit at once, a phone on OK
        if (!tv) pin.confirmButton.performClick();
    }

    @After
    public void closeProgram() {
        close();
        middleware.stop();
    }

    /** The step the profile screen's own navigation shows */
    private <T extends Fragment> T step(Class<T> stepClass) {
        // Polls until the profile screen is shown, its nested NavHostFragment exists, and its
        // primary fragment is of the wanted class and has a view; any miss returns null, so the
        // wait goes on.
        return waitFor(() -> {
            MainProfileFragment profile = shown(settings, MainProfileFragment.class);
            if (profile == null) return null;
            Fragment host = profile.getChildFragmentManager().findFragmentById(R.id.profileMainNavigationContainer);
            Fragment shown = host == null ? null : ((NavHostFragment) host).getChildFragmentManager().getPrimaryNavigationFragment();
            return stepClass.isInstance(shown) && shown.getView() != null ? stepClass.cast(shown) : null;
        });
    }

    private List<ProfileDataModel> profiles() {
        // Tests poll this list, not the screen, to tell that a save or delete went through.
        return CoreApplication.instance.profileManager.profilesData.getValue();
    }

    @Test
    public void aNewProfileWithNameAgeAndPinIsCreated() {
        // The add tile starts the TV creation flow: details, then administration for the PIN, then
        // review.
        waitFor(() -> shown(settings, ProfileModificationSelectionFragment.class)).profileAddContainer.performClick();
        ProfileDetailsFragment details = step(ProfileDetailsFragment.class);
        details.nameInput.setText("Mia");
        details.childrenRadio.performClick();
        details.confirmButton.performClick();
        ProfileAdministrationFragment administration = step(ProfileAdministrationFragment.class);
        administration.pinInput.setText("5678");
        administration.pinRepeatInput.setText("5678");
        administration.confirmButton.performClick();
        ProfileReviewFragment review = step(ProfileReviewFragment.class);
        review.confirmButton.performClick();
        // There were three profiles before, so the new one is the fourth, at index 3.
        waitFor(() -> profiles().size() == 4);
        ProfileDataModel mia = profiles().get(3);
        assertEquals("Mia", mia.profileName);
        // The children age group picked above is stored as 13.
        assertEquals(13, mia.age);
        assertEquals("5678", mia.pin);
        waitFor(() -> shown(settings, TopSettingsFragment.class));
    }

    @Test
    public void aProfileIsRenamedThenDeletedWithItsPin() {
        ProfileModificationSelectionFragment selection = waitFor(() -> shown(settings, ProfileModificationSelectionFragment.class));
        // Holders without a profile never match, so only the tile of the profile named Private is
        // clicked.
        click(selection.profileGridView, holder -> ((ProfileAdapter.ProfileViewHolder) holder).profile != null
                && ((ProfileAdapter.ProfileViewHolder) holder).profile.profileName.equals("Private"));
        ProfileDetailsFragment details = step(ProfileDetailsFragment.class);
        details.nameInput.setText("Secret");
        MainProfileFragment profile = shown(settings, MainProfileFragment.class);
        // The review step is reached from the profile screen's side menu, not from a confirm
        // button on the details step.
        clickMenu(profile.getMenuGrid(), R.string.tv_profile_menu_review);
        step(ProfileReviewFragment.class).confirmButton.performClick();
        // The renamed profile stays at index 2.
        waitFor(() -> profiles().get(2).profileName.equals("Secret"));
        // Edit it again and delete it: its own PIN is asked
        openProfiles();
        click(waitFor(() -> shown(settings, ProfileModificationSelectionFragment.class)).profileGridView,
                holder -> ((ProfileAdapter.ProfileViewHolder) holder).profile != null
                        && ((ProfileAdapter.ProfileViewHolder) holder).profile.profileName.equals("Secret"));
        clickMenu(waitFor(() -> shown(settings, MainProfileFragment.class)).getMenuGrid(), R.string.tv_profile_menu_delete);
        ProfileDeleteFragment delete = step(ProfileDeleteFragment.class);
        // 4321 is the PIN this profile is expected to have in the middleware's data; the account
        // PIN 1234 was already entered in openProfiles.
        delete.pinInput.setText("4321");
        delete.confirmButton.performClick();
        // Deleting leaves two of the three profiles.
        waitFor(() -> profiles().size() == 2);
    }

    @Test
    public void aPickedAvatarIsKept() {
        // Luka is the profile at index 1, which the last wait reads back.
        click(profileList(), holder -> named(holder, "Luka"));
        step(ProfileDetailsFragment.class).changeAvatarButton.performClick();
        ProfileAvatarFragment avatars = step(ProfileAvatarFragment.class);
        // Waits for all six avatars to be bound before picking the one with id 6.
        waitFor(() -> avatars.avatarGrid.getChildCount() == 6);
        click(avatars.avatarGrid, holder -> ((ProfileAvatarAdapter.AvatarViewHolder) holder).model.id == 6);
        // Picking an avatar returns to the details step; the save still goes through review.
        step(ProfileDetailsFragment.class);
        clickMenu(shown(settings, MainProfileFragment.class).getMenuGrid(), R.string.tv_profile_menu_review);
        step(ProfileReviewFragment.class).confirmButton.performClick();
        waitFor(() -> profiles().get(1).avatar.id == 6);
    }

    private RecyclerView profileList() {
        return waitFor(() -> shown(settings, ProfileModificationSelectionFragment.class)).profileGridView;
    }

    /**
     * Matches a profile tile by name; holders without a profile never match.
     */
    private static boolean named(RecyclerView.ViewHolder holder, String name) {
        return ((ProfileAdapter.ProfileViewHolder) holder).profile != null
                && ((ProfileAdapter.ProfileViewHolder) holder).profile.profileName.equals(name);
    }

    @Test
    @Config(qualifiers = PHONE)
    public void onAPhoneAProfileIsEditedDeletedAndCreated() {
        // On a phone, a tile opens ProfileEditFragment, which changes name, avatar and age group
        // on one page and saves with its next button.
        click(profileList(), holder -> named(holder, "Luka"));
        ProfileEditFragment edit = waitFor(() -> shown(settings, ProfileEditFragment.class));
        edit.getAvatarController().nameEditText.setText("Lenny");
        edit.getAvatarController().avatarContainer.performClick();
        ProfileAvatarFragment avatars = waitFor(() -> shown(settings, ProfileAvatarFragment.class));
        click(avatars.avatarGrid, holder -> ((ProfileAvatarAdapter.AvatarViewHolder) holder).model.id == 6);
        // The age group is an option of the edit page that opens ProfileAgeFragment; teenagers is
        // stored as 17, as the wait after saving checks.
        clickMenu(waitFor(() -> shown(settings, ProfileEditFragment.class)).getOptionsGrid(), R.string.profile_age_group_header);
        ProfileAgeFragment age = waitFor(() -> shown(settings, ProfileAgeFragment.class));
        clickMenu(age.requireView().findViewById(R.id.profileAgeSelectionGrid), R.string.age_choice_teenagers);
        age.nextButton.performClick();
        waitFor(() -> shown(settings, ProfileEditFragment.class)).getNextButton().performClick();
        waitFor(() -> profiles().get(1).profileName.equals("Lenny") && profiles().get(1).avatar.id == 6 && profiles().get(1).age == 17);
        click(profileList(), holder -> named(holder, "Lenny"));
        waitFor(() -> shown(settings, ProfileEditFragment.class)).getDeleteButton().performClick();
        // The phone's delete page is a different class from the imported TV one, hence the full
        // name; the same holds for its administration page below.
        waitFor(() -> shown(settings, com.torteria.tvbox.profile.mobile.ProfileDeleteFragment.class)).deleteButton.performClick();
        waitFor(() -> profiles().size() == 2);
        // A new one: name and age group, then its PIN
        click(profileList(), holder -> named(holder, "New profile"));
        ProfileCreationStartFragment start = waitFor(() -> shown(settings, ProfileCreationStartFragment.class));
        start.avatarController.nameEditText.setText("Mia");
        clickMenu(start.requireView().findViewById(R.id.profileAgeSelectionGrid), R.string.age_choice_children);
        start.nextButton.performClick();
        com.torteria.tvbox.profile.mobile.ProfileAdministrationFragment administration =
                waitFor(() -> shown(settings, com.torteria.tvbox.profile.mobile.ProfileAdministrationFragment.class));
        administration.pinInput.setText("5678");
        administration.pinAgainInput.setText("5678");
        administration.nextButton.performClick();
        // The phone flow also stores children as 13, and the new profile comes after the two that
        // are left.
        waitFor(() -> profiles().size() == 3 && profiles().get(2).profileName.equals("Mia") && profiles().get(2).age == 13
                && "5678".equals(profiles().get(2).pin));
        waitFor(() -> shown(settings, TopSettingsFragment.class));
    }

    @Test
    public void anEmptyNameOrAShortPinIsRefusedBeforeAnythingIsSent() {
        // The same TV creation flow as above, first with an empty name, then with a two-digit PIN.
        waitFor(() -> shown(settings, ProfileModificationSelectionFragment.class)).profileAddContainer.performClick();
        ProfileDetailsFragment details = step(ProfileDetailsFragment.class);
        details.confirmButton.performClick();
        // An empty name keeps the details step and raises its name dialog.
        assertNotNull(waitFor(() -> details.nameEmptyDialog));
        details.nameInput.setText("Mia");
        details.confirmButton.performClick();
        ProfileAdministrationFragment administration = step(ProfileAdministrationFragment.class);
        administration.pinInput.setText("12");
        administration.pinRepeatInput.setText("12");
        administration.confirmButton.performClick();
        // A two-digit PIN raises the PinLength dialog instead of a save.
        assertTrue(waitFor(() -> administration.pendingDialog) instanceof PinLength);
        // Read right away; a save would have made the count 4.
        assertEquals(3, profiles().size());
    }
}

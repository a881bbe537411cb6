/*
 * Edits the profile that the profile manager holds as pending when this fragment is created.
 * onCreateView binds an avatar-and-name controller to that profile, onResume builds a two-row
 * options list and wires the buttons, and onPause undoes that wiring, so listeners are live only
 * while resumed. Next sends the profile remotely and leaves, the rows and the delete button open
 * sub-screens, and the back key, the top-bar close item and Next all leave through navigateBack.
 * onDestroy clears the pending profile.
 */
package com.torteria.tvbox.profile.mobile

import android.text.TextUtils
import android.widget.Button
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.util.addMenuItem
import app.util.addMenuItemAndNewBuilder
import com.torteria.tvbox.MainActivity
import com.torteria.tvbox.core.CoreApplication
import com.torteria.tvbox.core.MenuItemAdapter
import com.torteria.tvbox.core.helper.CoreUtils
import com.torteria.tvbox.core.mw.RemoteAPI
import com.torteria.tvbox.core.widgets.RecyclerItemDivider
import com.torteria.tvbox.models.MenuItemDataModel
import com.torteria.tvbox.models.ProfileDataModel
import mv.medianet.app.android.R

class ProfileEditFragment : androidx.fragment.app.Fragment(), android.view.View.OnClickListener,
	MenuItemAdapter.OnMenuClickListener, MainActivity.OnInterceptTopBarMenuItemClick {
	
	/**
	 * Created in onCreateView and nulled in onDestroy; onClick uses its name watcher and edit text
	 * when the name is empty.
	 */
	var avatarController : AvatarAndNameController? = null
	var optionsGrid : RecyclerView? = null
	/**
	 * Made in onCreate, so it can outlive a recreated view; its click listener is set only between
	 * onResume and onPause.
	 */
	lateinit var optionsAdapter : MenuItemAdapter
	var nextButton : Button? = null
	var deleteButton : Button? = null
	
	/**
	 * Read from pendingProfile in onCreate and dereferenced with !! in onCreateView, onResume and
	 * onClick, so a pending profile must be set before this fragment is created.
	 */
	var profile : ProfileDataModel? = null
	
	val backPressedCallback = object : androidx.activity.OnBackPressedCallback(true) {
		
		override fun handleOnBackPressed() {
			navigateBack()
		}
	}
	
	/**
	 * Chooses by the active profile, not the edited one: a master user returns to profile
	 * selection, any other user pops out.
	 */
	fun navigateBack() {
		
		if (CoreApplication.instance.profileManager.getActiveProfile().isMaster)
			Navigation.findNavController(requireView()).navigate(R.id.action_backToProfileSelection, null, null) else
			Navigation.findNavController(requireView()).navigate(R.id.action_popOut, null, null)
	}
	
	override fun onCreate(savedInstanceState : android.os.Bundle?) {
		super.onCreate(savedInstanceState)
		
		profile = CoreApplication.instance.profileManager.pendingProfile
		optionsAdapter = MenuItemAdapter(CoreUtils.isTvDevice())
	}
	
	override fun onCreateView(inflater : android.view.LayoutInflater, container : android.view.ViewGroup?, savedInstanceState : android.os.Bundle?) : android.view.View {
		val rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false)
		
		optionsGrid = rootView.findViewById(R.id.profileEditOptionsGrid)
		nextButton = rootView.findViewById(R.id.profileNext)
		deleteButton = rootView.findViewById(R.id.profileDelete)
		
		// Throws if no pending profile was set before onCreate.
		avatarController = AvatarAndNameController(lifecycle, rootView, profile!!)
		
		optionsGrid?.addItemDecoration(RecyclerItemDivider(1, 0, androidx.core.content.res.ResourcesCompat.getDrawable(resources, R.drawable.settings_grid_item_divider, null)))
		
		return rootView
	}
	
	override fun onDestroy() {
		super.onDestroy()
		
		avatarController = null
		// Clearing here ties the pending profile's lifetime to this fragment, so a later edit
		// needs a new one set before onCreate.
		CoreApplication.instance.profileManager.apply {
			pendingProfile = null
			initialized = false
		}
	}
	
	override fun onPause() {
		super.onPause()
		
		(activity as? MainActivity)?.apply {
			// currentFragment points at this fragment only between onResume and onPause.
			currentFragment = null
			backPressedCallback.remove()
		}
		
		optionsGrid?.let { itemsGrid ->
			itemsGrid.adapter = null
			
			optionsAdapter.apply { menuClickListener = null }
		}
		
		nextButton?.setOnClickListener(null)
		deleteButton?.setOnClickListener(null)
	}
	
	override fun onResume() {
		super.onResume()
		
		(activity as? MainActivity)?.apply {
			currentFragment = this@ProfileEditFragment
			// Added on each resume and removed in onPause, so the dispatcher holds this callback
			// at most once.
			onBackPressedDispatcher.addCallback(backPressedCallback)
		}
		
		optionsGrid?.let { itemsGrid ->
			
			itemsGrid.adapter = optionsAdapter
			
			optionsAdapter.apply { menuClickListener = this@ProfileEditFragment }
			
			optionsAdapter.submitList(ArrayList<MenuItemDataModel>().also { menuList ->
				
				val viewType = MenuItemDataModel.ViewTypes.MOBILE_SETTINGS
				
				// The age-group builder goes to addMenuItemAndNewBuilder, and the builder it
				// returns becomes the administration row, which addMenuItem adds at the end.
				val administrationBuilder = addMenuItemAndNewBuilder(MenuItemDataModel.Builder().apply {
					
					titleRes = R.string.profile_age_group_header
					iconResId = R.drawable.ic_small_arrow_right
					// Unset age (-1 or 0) and ages of 18 and over allow everything
					valueRes = when (profile!!.age) {
						-1, 0 -> R.string.age_choice_allow_all
						in Int.MIN_VALUE until 7 -> R.string.age_choice_infants
						in 7 until 14 -> R.string.age_choice_children
						in 14 until 18 -> R.string.age_choice_teenagers
						else -> R.string.age_choice_allow_all
					}
					this.viewType = viewType
				}, menuList).apply {
					
					titleRes = R.string.tv_profile_menu_administration
					iconResId = R.drawable.ic_small_arrow_right
					this.viewType = viewType
				}
				addMenuItem(administrationBuilder, menuList)
			})
		}
		
		nextButton?.apply {
			
			setOnClickListener(this@ProfileEditFragment)
			isActivated = true
		}
		
		deleteButton?.apply {
			
			setOnClickListener(this@ProfileEditFragment)
			// The master profile cannot be deleted from here, so its delete button is hidden.
			visibility = if (profile!!.isMaster) android.view.View.GONE else android.view.View.VISIBLE
		}
	}
	
	override fun onClick(view : android.view.View) {
		if (view == nextButton) {
			
			// With an empty name nothing is sent: the name watcher is re-run on the field's
			// current text and the screen stays open.
			if (TextUtils.isEmpty(profile!!.profileName)) avatarController?.nameWatcher?.afterTextChanged(avatarController?.nameEditText?.editableText) else {
				
				// navigateBack runs right after this call returns, without waiting on any result
				// from it.
				CoreApplication.instance.puzzleware.updateCustomerProfile(RemoteAPI.PuzzlewareCustomerProfileData(profile!!), false)
				
				navigateBack()
			}
			
		} else if (view == deleteButton) {
			
			Navigation.findNavController(requireView()).navigate(R.id.action_to_profileDeleteFragment, null, null)
		}
	}
	
	override fun onMenuClick(model : MenuItemDataModel) {
				
		// Rows are told apart by titleRes, so these ids must match the titles set in onResume.
		when (model.titleRes) {
			R.string.profile_age_group_header          -> Navigation.findNavController(requireView()).navigate(R.id.action_to_profileAgeFragment, null, null)
			
			R.string.tv_profile_menu_administration -> Navigation.findNavController(requireView()).navigate(R.id.action_to_profileAdministrationFragment, null, null)
		}
	}
	
	/**
	 * Only the close item is matched, by comparing its title to the string resource; it leaves the
	 * screen and returns true, while any other item returns false.
	 */
	override fun onTopBarMenuItemClick(item : android.view.MenuItem) : Boolean = if (TextUtils.equals(item.title, getString(R.string.top_bar_menu_item_close_icon))) {
		
		navigateBack()
		true
		
	} else false
}

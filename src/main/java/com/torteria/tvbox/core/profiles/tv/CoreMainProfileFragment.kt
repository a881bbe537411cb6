package com.torteria.tvbox.core.profiles.tv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentContainerView
import androidx.leanback.widget.VerticalGridView
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import app.deferred.DeferredAction
import app.util.addMenuItem
import app.util.addMenuItemAndNewBuilder
import com.torteria.tvbox.core.CoreApplication
import com.torteria.tvbox.core.MenuItemAdapter
import com.torteria.tvbox.core.helper.CoreUtils
import com.torteria.tvbox.models.MenuItemDataModel
import mv.medianet.app.android.R

/**
 * Base for the TV profile screens: a numbered menu grid beside a navigation container, with
 * subclasses supplying navigation and back handling. When isSetup is true an existing profile is
 * being edited; otherwise the menu runs in step mode.
 */
abstract class CoreMainProfileFragment : BaseProfileFragment(), MenuItemAdapter.OnMenuClickListener,
	NavController.OnDestinationChangedListener {
	
	/**
	 * Called from onResume only when navController is non-null, before this fragment is added as a
	 * destination listener.
	 */
	abstract fun setupNavigation()
	/**
	 * Used on back when the active profile is not the master one.
	 */
	abstract fun onBackNavigation()
	
	var navigationContainer : FragmentContainerView? = null
	var titleView : TextView? = null
	var editNameView : TextView? = null
	var menuGrid : VerticalGridView? = null
	var menuAdapter : MenuItemAdapter? = null
	
	final override fun onCreate(savedInstanceState : Bundle?) {
		super.onCreate(savedInstanceState)
		// The adapter exists from here until onDestroy nulls it, and the !! uses elsewhere rely on being
		// called inside that window.
		menuAdapter = MenuItemAdapter(CoreUtils.isTvDevice())
	}
	
	final override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View {
		val rootView = inflater.inflate(R.layout.fragment_tv_profile_main, container, false)
		titleView = rootView.findViewById(R.id.profileMainTitle)
		editNameView = rootView.findViewById(R.id.profileMainEditName)
		navigationContainer = rootView.findViewById(R.id.profileMainNavigationContainer)
		
		menuGrid = rootView.findViewById(R.id.profileMainMenuGrid)
		
		return rootView
	}
	
	final override fun onDestroy() {
		super.onDestroy()
		menuAdapter = null
	}
	
	/**
	 * selectedItem is a title string resource id, not a position, and is compared against each
	 * item's title.
	 */
	fun buildMenu(selectedItem : Int) {
		val menuList = arrayListOf<MenuItemDataModel>()
		val viewType : MenuItemDataModel.ViewTypes
		if (isSetup) {
			viewType = MenuItemDataModel.ViewTypes.TV_PROFILE_STEP_EDIT
		} else viewType = MenuItemDataModel.ViewTypes.TV_PROFILE_STEP
		
		val builder = MenuItemDataModel.Builder()
		
		builder.titleRes = R.string.tv_profile_menu_profile_details
		builder.valueRes = R.string.numeral_one
		builder.selected = selectedItem == R.string.tv_profile_menu_profile_details
		builder.viewType = viewType
		
		val administrationBuilder = addMenuItemAndNewBuilder(builder, menuList).apply {
			
			titleRes = R.string.tv_profile_menu_administration
			valueRes = R.string.numeral_two
			selected = selectedItem == R.string.tv_profile_menu_administration
			this.viewType = viewType
		}
		
		val reviewBuilder = addMenuItemAndNewBuilder(administrationBuilder, menuList).apply {
			
			titleRes = R.string.tv_profile_menu_review
			valueRes = R.string.numeral_three
			selected = selectedItem == R.string.tv_profile_menu_review
			this.viewType = viewType
		}
		
		addMenuItem(reviewBuilder, menuList)
		
		// Delete is offered only when editing an existing profile that is not the master one, so
		// the menu has three or four items.
		if (isSetup && !profile.isMaster) {
			
			addMenuItem(MenuItemDataModel.Builder().apply {
				
				titleRes = R.string.tv_profile_menu_delete
				valueRes = R.string.numeral_four
				selected = selectedItem == R.string.tv_profile_menu_delete
				this.viewType = viewType
			}, menuList)
		}
		
		// In edit mode the items go in unchanged. In step mode each item is rebuilt with a
		// completion flag, and menuSelectionListener runs once the list is committed.
		if (isSetup) {
			
			menuAdapter!!.submitList(menuList)
			
		} else menuAdapter!!.submitList(ArrayList<MenuItemDataModel>().also { newList ->
			
			// Items before the selected step are flagged, the selected one and the rest are not
			var notSelected = true
			for (model in menuList) {
				
				// If selectedItem matches no title, every item stays flagged.
				if (model.titleRes == selectedItem) notSelected = false
				
				val builder = MenuItemDataModel.Builder(model)
				builder.isCompleted = notSelected
				
				addMenuItem(builder, newList)
			}
		}, menuSelectionListener)
	}
	
	/**
	 * While focus is inside the navigation container, back only moves focus to the menu. Otherwise
	 * a non-master profile goes through onBackNavigation and a master profile falls back to the
	 * activity.
	 */
	val backPressedCallback = object : OnBackPressedCallback(true) {
		
		override fun handleOnBackPressed() {
			
			if (navigationContainer!!.hasFocus()) menuGrid!!.requestFocus() else {
				remove()
				
				if (activity != null) if (!CoreApplication.instance.profileManager.getActiveProfile().isMaster) {
					onBackNavigation()
				} else activity?.onBackPressed()
			}
		}
	}
	
	final override fun onResume() {
		super.onResume()
		
		// The back callback is registered only in edit mode.
		activity?.let { host -> if (isSetup) host.onBackPressedDispatcher.addCallback(backPressedCallback) }
		if (isSetup) {
			
			titleView?.setText(R.string.profile_edit_existing)
			editNameView?.text = profile.profileName
		}
		
		navController?.let { navController ->
			
			setupNavigation()
			navController.addOnDestinationChangedListener(this)
		}
		
		menuGrid?.let {
			
			it.adapter = menuAdapter
			
			menuAdapter!!.apply {
				
				menuClickListener = this@CoreMainProfileFragment
				// Step mode (the inverse of isSetup, matching the view type picked in buildMenu)
				// shows the steps read-only.
				readOnly = !isSetup
			}
		}
	}
	
	override fun onDestinationChanged(controller : NavController, destination : NavDestination, arguments : Bundle?) {}
	
	/**
	 * Runs after a step-mode list is committed: the step menu only shows progress, so the grid
	 * takes no focus or clicks.
	 */
	val menuSelectionListener = DeferredAction(this, 4)
	
	final override fun onMenuClick(menuItem : MenuItemDataModel) = onMenuItemClick(menuItem)
	
	open fun onMenuItemClick(model : MenuItemDataModel) {}
	
	final override fun onPause() {
		super.onPause()
		
		backPressedCallback.remove()
		menuGrid?.let { itemsGrid ->
			
			itemsGrid.adapter = null
			
			menuAdapter!!.apply { menuClickListener = null }
		}
		
		navController?.removeOnDestinationChangedListener(this)
	}
}

/*
 * Turns a list of MenuItemDataModel entries into RecyclerView rows, choosing a row layout from the
 * item's view type ordinal and filling each optional child view the holder finds in that layout.
 * submitList rebuilds each incoming item through its Builder before the list reaches the
 * superclass. Each bind sets width, typeface, icon description and several view states from the
 * item, or from defaults captured when the holder was created, so a recycled row gets those values
 * back when the next item has none of its own. Row clicks, switch clicks and focus changes report
 * back through the listener and fragment fields set on the adapter.
 */
package com.torteria.tvbox.core;

import app.util.BuilderUtils;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.guide.CoreEpgFragment;
import com.torteria.tvbox.core.widgets.ExtendedConstraintLayout;
import com.torteria.tvbox.core.widgets.ObservableListAdapter;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.MenuItemDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

import app.util2.EncoderHelper;

public class MenuItemAdapter extends ObservableListAdapter<MenuItemDataModel, MenuItemAdapter.MenuItemViewHolder> {
	
	/**
	 * Receives the bound item on a row or switch click; while null, clicks do nothing.
	 */
	public OnMenuClickListener menuClickListener = null;
	/**
	 * When set, focus changes write the focused item's title into this fragment's
	 * selectedActionView.
	 */
	public CoreEpgFragment epgFragment = null;
	
	/**
	 * Fixed at construction; enables focus handling, bold-on-focus text and the profile-step
	 * hideGroup toggle, and when false lets DEFAULT_BUTTON rows mirror selected into activated.
	 */
	public final boolean focusable;
	/**
	 * Read only by each holder's constructor, so changing it affects holders created afterwards,
	 * not rows already inflated.
	 */
	public boolean readOnly = false;
	/**
	 * Layout resource for view type 10 when non-zero; 0 keeps the default button layout. Also read
	 * only at inflation time.
	 */
	public int layoutOverride = 0;
	
	public MenuItemAdapter(boolean focusable) {
		super(new DiffItemCallback<>());
		
		this.focusable = focusable;
	}
	
	@Override
	public final long getItemId(int position) {
		return getItem(position).titleRes;
	}
	
	@Override
	public final int getItemViewType(int position) {
		return getItem(position).viewType.ordinal();
	}
	
	@NonNull
	@Override
	public final MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		int layout;
		// Ordinals not listed, such as 1 to 4, fall back to the default button layout.
		if(viewType == 0) {
			layout = R.layout.adapter_item_epg_content_action;
		} else if(viewType == 5 || viewType == 6) {
			layout = R.layout.adapter_item_default_button_mobile_settings;
		} else if(viewType == 7 || viewType == 8) {
			layout = R.layout.adapter_item_profile_step;
		} else if(viewType == 9) {
			layout = R.layout.adapter_item_default_color_button;
		} else if(viewType == 10) {
			// Type 10 may use a caller-supplied layout
			layout = (layoutOverride != 0) ? layoutOverride : R.layout.ref_layout_default_button;
		} else {
			layout = R.layout.ref_layout_default_button;
		}
		final View v = EncoderHelper.inflateView(parent, layout, parent, false);
		return new MenuItemViewHolder(v);
	}
	
	@Override
	public final void onBindViewHolder(@NonNull MenuItemViewHolder holder, int position) {
		holder.bind(getItem(position));
	}
	
	@Override
	public final void onBindViewHolder(@NonNull MenuItemViewHolder holder, int position, @NonNull List<Object> payloads) {
		// Each payload is cast straight to MenuItemDataModel and bound in turn, so only the last
		// payload's item stays on the holder; an empty payload list means a full bind from the
		// current list.
		if(!payloads.isEmpty()) {
			for(Object o : payloads) {
				holder.bind((MenuItemDataModel)o);
			}
		} else {
			holder.bind(getItem(position));
		}
	}
	
	@Override
	public final void submitList(List<MenuItemDataModel> list) {
		// A non-empty list is copied by passing a Builder made from each item to
		// BuilderUtils.addMenuItem, which fills newList; null and empty lists go to the superclass
		// unchanged.
		if(list != null && !list.isEmpty()) {
			final ArrayList<MenuItemDataModel> newList = new ArrayList<>(list.size());
			for(MenuItemDataModel menuItem : list) {
				BuilderUtils.addMenuItem(new MenuItemDataModel.Builder(menuItem), newList);
			}
			
			super.submitList(newList);
		} else {
			super.submitList(list);
		}
	}
	
	public interface OnMenuClickListener {
		void onMenuClick(MenuItemDataModel menuItem);
	}
	
	public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnClickListener {
		public View root = null;
		
		public ProgressBar spinner = null;
		
		public TextView text = null;
		public ImageView icon = null;
		
		public TextView subText = null;
		public ImageView secondaryIcon = null;
		
		public SwitchCompat switchView = null;
		
		public Group hideGroup = null;
		
		public MenuItemDataModel menuItem = null;
		
		/**
		 * Captured from the freshly inflated view so bind can put back the layout width, typeface
		 * and icon description for items that don't set their own.
		 */
		private final int defaultWidth;
		private final Typeface defaultTypeface;
		private final CharSequence defaultIconDescription;
		
		public MenuItemViewHolder(@NonNull View v) {
			super(v);
			
			root = v.findViewById(R.id.menuItemRoot);
			
			spinner = v.findViewById(R.id.menuItemSpinner);
			
			text = v.findViewById(R.id.menuItemText);
			icon = v.findViewById(R.id.menuItemIcon);
			
			subText = v.findViewById(R.id.menuItemSubText);
			secondaryIcon = v.findViewById(R.id.menuItemSecondaryIcon);
			
			switchView = v.findViewById(R.id.menuItemSwitch);
			
			hideGroup = v.findViewById(R.id.menuItemHideGroup);
			
			final ViewGroup.LayoutParams initialParams = v.getLayoutParams();
			// With no layout params on the view, the default width falls back to WRAP_CONTENT.
			defaultWidth = (initialParams != null) ? initialParams.width : ViewGroup.LayoutParams.WRAP_CONTENT;
			defaultTypeface = (text != null) ? text.getTypeface() : null;
			defaultIconDescription = (icon != null) ? icon.getContentDescription() : null;
			
			// Read-only rows lose focus and click ability and get no row listeners, but the switch
			// below still gets its click listener.
			if(readOnly) {
				v.setFocusable(false);
				v.setFocusableInTouchMode(false);
				v.setClickable(false);
			}
			
			if(focusable && !readOnly) {
				v.setOnFocusChangeListener(this);
			}
			
			if(!readOnly) {
				v.setOnClickListener(this);
			}
			
			if(switchView != null) {
				switchView.setOnClickListener(this);
			}
		}
		
		/**
		 * Each optional view is null-checked because the layouts differ in which children they
		 * contain.
		 */
		public final void bind(MenuItemDataModel menuItem) {
			this.menuItem = menuItem;
			
			final MenuItemDataModel.ViewTypes viewType = menuItem.viewType;
			
			final View view = this.itemView;
			
			if(viewType == MenuItemDataModel.ViewTypes.DEFAULT_BUTTON || viewType == MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT || viewType == MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_MATCH_WIDTH || viewType == MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT_MATCH_WIDTH) {
				view.setBackgroundResource((viewType == MenuItemDataModel.ViewTypes.DEFAULT_BUTTON || viewType == MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_MATCH_WIDTH) ? R.drawable.background_default_button : R.drawable.background_default_button_transparent);
			}
			
			// In focusable adapters, hideGroup shows for TV_PROFILE_STEP and hides for
			// TV_PROFILE_STEP_EDIT.
			if(focusable && (viewType == MenuItemDataModel.ViewTypes.TV_PROFILE_STEP || viewType == MenuItemDataModel.ViewTypes.TV_PROFILE_STEP_EDIT)) {
				final int visibility = (viewType == MenuItemDataModel.ViewTypes.TV_PROFILE_STEP) ? View.VISIBLE : View.GONE;
				if(hideGroup != null) {
					hideGroup.setVisibility(visibility);
				}
			}
			
			// Width is set in two steps: match-width types first get MATCH_PARENT, then a positive
			// item width overrides any type; e.g. DEFAULT_BUTTON_MATCH_WIDTH with width 300 ends
			// at 300, while a DEFAULT_BUTTON with width 0 goes back to defaultWidth.
			if(viewType == MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_MATCH_WIDTH || viewType == MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT_MATCH_WIDTH) {
				final ViewGroup.LayoutParams params = view.getLayoutParams();
				
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				
				view.setLayoutParams(params);
			}
			if(this.menuItem.width > 0) {
				final ViewGroup.LayoutParams params = view.getLayoutParams();
				
				params.width = this.menuItem.width;
				
				view.setLayoutParams(params);
			} else if(viewType != MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_MATCH_WIDTH && viewType != MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT_MATCH_WIDTH) {
				final ViewGroup.LayoutParams params = view.getLayoutParams();
				
				params.width = defaultWidth;
				
				view.setLayoutParams(params);
			}
			
			// Non-focusable adapters also show a DEFAULT_BUTTON's selected state through
			// activated, applied further down.
			final boolean hasOldStyle = !focusable && this.menuItem.viewType == MenuItemDataModel.ViewTypes.DEFAULT_BUTTON;
			
			if(text != null) {
				// Any font other than DEFAULT maps to a font resource, using roboto_regular for
				// ROBOTO_REGULAR and for any value not listed; DEFAULT restores the typeface
				// captured at creation.
				if(this.menuItem.font != MenuItemDataModel.Font.DEFAULT) {
					int font = R.font.roboto_regular;
					if(this.menuItem.font != MenuItemDataModel.Font.DEFAULT && this.menuItem.font != MenuItemDataModel.Font.ROBOTO_REGULAR) {
						if(this.menuItem.font == MenuItemDataModel.Font.ROBOTO_BOLD) {
							font = R.font.roboto_bold;
						} else if(this.menuItem.font == MenuItemDataModel.Font.ROBOTO_ITALIC) {
							font = R.font.roboto_italic;
						} else if(this.menuItem.font == MenuItemDataModel.Font.ROBOTO_MEDIUM) {
							font = R.font.roboto_medium;
						} else if(this.menuItem.font == MenuItemDataModel.Font.MONTSERRAT_REGULAR) {
							font = R.font.montserrat_regular;
						} else if(this.menuItem.font == MenuItemDataModel.Font.MONTSERRAT_BOLD) {
							font = R.font.montserrat_bold;
						} else if(this.menuItem.font == MenuItemDataModel.Font.MONTSERRAT_ITALIC) {
							font = R.font.montserrat_italic;
						} else if(this.menuItem.font == MenuItemDataModel.Font.MONTSERRAT_MEDIUM) {
							font = R.font.montserrat_medium;
						} else if(this.menuItem.font == MenuItemDataModel.Font.AEROPORT_REGULAR) {
							font = R.font.aeroport_regular;
						} else if(this.menuItem.font == MenuItemDataModel.Font.AEROPORT_BOLD) {
							font = R.font.aeroport_bold;
						} else if(this.menuItem.font == MenuItemDataModel.Font.AEROPORT_ITALIC) {
							font = R.font.aeroport_regular_italic;
						} else if(this.menuItem.font == MenuItemDataModel.Font.AEROPORT_MEDIUM) {
							font = R.font.aeroport_medium;
						}
					}
					
					// If the font can't be found or loads as null, the text keeps the typeface it
					// already had, which may be one set by an earlier bind.
					try {
						final Typeface typeface = ResourcesCompat.getFont(text.getContext(), font);
						if(typeface != null) {
							text.setTypeface(typeface);
						}
					} catch(Resources.NotFoundException ignore) {
					}
				} else {
					text.setTypeface(defaultTypeface);
				}
				
				text.setText(this.menuItem.text);
			}
			
			if(icon != null) {
				final int resId = this.menuItem.iconResId;
				// Switch rows never show the leading icon, and a zero resId hides it on any row.
				if(this.menuItem.viewType != MenuItemDataModel.ViewTypes.MOBILE_SETTINGS_SWITCH && resId != 0) {
					icon.setImageResource(resId);
					icon.setVisibility(View.VISIBLE);
				} else {
					icon.setImageDrawable(null);
					icon.setVisibility(View.GONE);
				}
				
				if(this.menuItem.contentDescriptionResId != 0) {
					icon.setContentDescription(icon.getContext().getString(this.menuItem.contentDescriptionResId));
				} else {
					icon.setContentDescription(defaultIconDescription);
				}
			}
			
			if(switchView != null) {
				switchView.setChecked(this.menuItem.selected);
				switchView.setVisibility((this.menuItem.viewType == MenuItemDataModel.ViewTypes.MOBILE_SETTINGS_SWITCH) ? View.VISIBLE : View.GONE);
			}
			
			if(secondaryIcon != null) {
				secondaryIcon.setImageResource(this.menuItem.secondaryIconResId);
				secondaryIcon.setVisibility((this.menuItem.secondaryIconResId == 0) ? View.GONE : View.VISIBLE);
			}
			
			view.setSelected(this.menuItem.selected);
			
			if(subText != null) {
				// A subtext resource takes precedence over the subText string; edit-mode profile
				// steps show neither.
				if(this.menuItem.subTextResId != 0 && this.menuItem.viewType != MenuItemDataModel.ViewTypes.TV_PROFILE_STEP_EDIT) {
					subText.setText(this.menuItem.subTextResId);
					subText.setVisibility(View.VISIBLE);
				} else if(!TextUtils.isEmpty(this.menuItem.subText) && this.menuItem.viewType != MenuItemDataModel.ViewTypes.TV_PROFILE_STEP_EDIT) {
					subText.setText(this.menuItem.subText);
					subText.setVisibility(View.VISIBLE);
				} else {
					subText.setText(null);
					subText.setVisibility(View.GONE);
				}
			}
			
			if(hasOldStyle) {
				view.setActivated(this.menuItem.selected);
			}
			
			if(view instanceof ExtendedConstraintLayout) {
				final ExtendedConstraintLayout cl = (ExtendedConstraintLayout)view;
				
				// Clears any danger state left from the row's previous item.
				cl.setStateDanger(false);
			}
			
			if(this.menuItem.viewType == MenuItemDataModel.ViewTypes.TV_PROFILE_STEP) {
				view.setActivated(this.menuItem.activated);
			}
			
			if(this.menuItem.viewType == MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_COLOR) {
				if(root != null) {
					// Color buttons drop any background tint on root.
					root.setBackgroundTintList(null);
				}
			}
			
			if(spinner != null) {
				spinner.setVisibility(this.menuItem.loading ? View.VISIBLE : View.GONE);
			}
		}
		
		@Override
		public final void onFocusChange(View v, boolean hasFocus) {
			if(epgFragment != null) {
				final CoreEpgFragment fragment = epgFragment;
				
				final TextView selectedActionView = fragment.selectedActionView;
				if(selectedActionView != null) {
					// The title is shown while the row holds focus and cleared when focus leaves.
					if(hasFocus) {
						selectedActionView.setText(menuItem.titleRes);
					} else {
						selectedActionView.setText(null);
					}
				}
			}
			
			// Relies on bind having run, since menuItem starts null.
			if(this.menuItem.viewType == MenuItemDataModel.ViewTypes.EPG_CONTENT_ACTION) {
				this.itemView.setSelected(hasFocus);
			}
			
			if(text == null) {
				return;
			}
			
			// Items with fixedTypeface keep their font through focus changes; otherwise gaining
			// focus bolds the current typeface and losing it rebuilds a NORMAL style from it.
			if(this.menuItem.fixedTypeface) {
				return;
			}
			
			if(hasFocus) {
				text.setTypeface(text.getTypeface(), Typeface.BOLD);
			} else {
				text.setTypeface(Typeface.create(text.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
			}
		}
		
		@Override
		public final void onClick(View v) {
			// Shared by the row and its switch, so both report the same bound item.
			if(menuClickListener != null) {
				menuClickListener.onMenuClick(menuItem);
			}
		}
	}
}

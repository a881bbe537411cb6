/*
 * Purchase screen for one product: it shows the title, description, price or purchased state, the
 * product's items in the inherited grid or a cover image, and a subscribe or unsubscribe button.
 * Each onResume passes the arguments to onArgumentsBound, leaves the screen unless product is then
 * set, requests the items and fills the views; onItemsLoaded later fills the grid. A purchase runs
 * as a dialog chain held in activeDialog: a SubscriptionPinDialog, then on onConfirm a
 * ProductPurchaseDialog whose outcome reaches onSubscribeResult. That method flips the subscribed
 * flag, writes overrides to ContentAccessControl and pops the back stack. onPause cancels the
 * pending request and dismisses the open dialog.
 */
package com.torteria.tvbox.core.products;

import app.analytics.events.RunnableDispatcher;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.cac.SubscriptionOverride;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.PinDialog;
import com.torteria.tvbox.core.dialogs.ProductPurchaseDialog;
import com.torteria.tvbox.core.dialogs.PurchaseFailedDialog;
import com.torteria.tvbox.core.dialogs.SubscriptionPinDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.ProductItemsRequest;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.ProductBaseDataModel;
import com.torteria.tvbox.models.ProductDataModel;
import com.torteria.tvbox.models.ProductPurchaseOption;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mv.medianet.app.android.R;

import retrofit2.Call;

public class CoreProductPurchaseFragment extends CoreProductBaseFragment implements MenuItemAdapter.OnMenuClickListener, NotificationDialog.ResultListener, ProductItemsRequest.RequestFinished, View.OnClickListener {

    /**
     * Each non-null id in the three lists becomes a SubscriptionOverride with the matching content
     * type (chid as CHANNEL, vodprovid as S_VOD, tVodId as T_VOD) and the isSubscribe flag, stored
     * with put under its own key. Null data or a null list is skipped. Example: chid [5, null]
     * with isSubscribe true stores one CHANNEL override for 5.
     */
    public static void applySubscriptionOverrides(RemoteAPI.PuzzlewareProductSubscribeData subscribeData, boolean isSubscribe) {
        if (subscribeData == null) {
            return;
        }

        ContentAccessControl contentControl = CoreApplication.instance.contentAccessControl;
        if (subscribeData.chid != null) {
            for (Integer integer : subscribeData.chid) {
                if (integer == null) {
                    continue;
                }
                SubscriptionOverride override = new SubscriptionOverride(SubscriptionOverride.ContentType.CHANNEL, integer, isSubscribe);
                contentControl.overrides.put(override.getKey(), override);
            }
        }
        if (subscribeData.vodprovid != null) {
            for (Integer integer : subscribeData.vodprovid) {
                if (integer == null) {
                    continue;
                }
                SubscriptionOverride override = new SubscriptionOverride(SubscriptionOverride.ContentType.S_VOD, integer, isSubscribe);
                contentControl.overrides.put(override.getKey(), override);
            }
        }
        if (subscribeData.tVodId != null) {
            for (Integer integer : subscribeData.tVodId) {
                if (integer == null) {
                    continue;
                }
                SubscriptionOverride override = new SubscriptionOverride(SubscriptionOverride.ContentType.T_VOD, integer, isSubscribe);
                contentControl.overrides.put(override.getKey(), override);
            }
        }
    }

    public TextView titleView = null;
    public TextView descriptionView = null;
    public TextView priceView = null;
    public ImageView coverImage = null;
    public TextView userInfoView = null;

    /**
     * Stays -1 until an option is chosen; it is set just before the PIN dialog opens and is passed
     * as offerId to the purchase dialog in onConfirm.
     */
    public long selectedOptionId = -1;
    public Button goBackButton = null;
    public Button actionButton = null;

    public ProductDataModel product = null;

    /**
     * onMenuClick, onClick and onConfirm dismiss the previous dialog before replacing it, and
     * onDismiss clears this field.
     */
    public NotificationDialog activeDialog = null;
    /**
     * Holds the items request started in onResume; onItemsLoaded clears it and onPause cancels it.
     */
    public Call purchaseCall = null;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_product_purchase;
    }

    @Override
    public final void onItemsLoaded(List<RemoteAPI.PuzzlewareProductItemResp> items, boolean isCanceled) {
        // Cleared first, so onPause never cancels a finished call.
        purchaseCall = null;

        // Results that arrive while getLifecycle().getCurrentState() is not RESUMED are dropped.
        if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // With no items the grid can take neither focus nor clicks. The cover image replaces the
        // no-data text only when the product has a non-empty image URL.
        if (items == null || items.isEmpty()) {
            showProducts(null, null);
            final String imageUrl = product.getImage();
            // Show the cover image instead when there is one
            final boolean noCoverImage = TextUtils.isEmpty(imageUrl);
            if (productGrid != null) {
                productGrid.setFocusable(false);
                productGrid.setFocusableInTouchMode(false);
                productGrid.setClickable(false);
            }
            if (coverImage != null && product != null && !noCoverImage) {
                if (noDataView != null) {
                    noDataView.setVisibility(View.GONE);
                }
                coverImage.setVisibility(View.VISIBLE);
                UiUtils.loadImage(imageUrl, coverImage);
            } else {
                if (noDataView != null) {
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Focus and clicks are turned back on because an earlier empty result may have
            // disabled them.
            if (productGrid != null) {
                productGrid.setFocusable(true);
                productGrid.setFocusableInTouchMode(true);
                productGrid.setClickable(true);
            }
            // Response items are converted with toModel in their order, and purchaseRunnable goes
            // to the adapter as the insert runnable.
            ArrayList<ProductBaseDataModel> productItems = new ArrayList<>(items.size());
            for (RemoteAPI.PuzzlewareProductItemResp item : items) {
                productItems.add(item.toModel());
            }
            showProducts(productItems, purchaseRunnable);
        }
    }

    /**
     * Empty hook that onMenuClick calls in place of the PIN dialog when the current user is a demo
     * user.
     */
    public void onPurchaseHidden() {
    }

    /**
     * Reads product throughout, so it runs only after onResume has confirmed that product is set,
     * and again after a successful subscribe.
     */
    public final void updateViews() {
        if (titleView != null) {
            titleView.setText(product.mTitle);
        }
        if (descriptionView != null) {
            descriptionView.setText(product.mDescription);
        }
        if (priceView != null) {
            // Date.setTime takes milliseconds since the epoch, so mValidUntil is used as such and
            // shown as a month-day plus a time of day.
            if (product.getPurchaseButton() == ProductDataModel.PurchaseButton.NONE) {
                Date date = new Date();
                date.setTime(product.mValidUntil);
                priceView.setTextColor(getResources().getColor(R.color.primary, null));
                priceView.setText(getString(R.string.product_group_already_purchased_until, DateUtils.formatMonthDay(date), DateUtils.formatTimeOfDay(date, false)));
            } else {
                if (product.mSubscribed) {
                    priceView.setTextColor(getResources().getColor(R.color.primary, null));
                    priceView.setText(R.string.product_group_already_purchased);
                } else {
                    priceView.setText(product.mPrice);
                }
            }
        }
        if (userInfoView != null) {
            // Only CHANNEL_AUTO_SELECT shows the user info text; every other productsFor value
            // clears and hides it.
            if (productsFor == ProductsFor.CHANNEL_AUTO_SELECT) {
                userInfoView.setText(R.string.product_purchase_channel_user_info);
                userInfoView.setVisibility(View.VISIBLE);
            } else {
                userInfoView.setText(null);
                userInfoView.setVisibility(View.GONE);
            }
        }
        // The action button takes focus when it shows subscribe or unsubscribe; for any other
        // button state it is hidden and focus moves to go-back.
        if (actionButton != null) {
            if (product.getPurchaseButton() == ProductDataModel.PurchaseButton.UNSUBSCRIBE) {
                actionButton.setText(R.string.product_group_unsubscribe);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.requestFocus();
            } else if (product.getPurchaseButton() == ProductDataModel.PurchaseButton.SUBSCRIBE) {
                actionButton.setText(R.string.product_group_subscribe);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.requestFocus();
            } else {
                actionButton.setText(null);
                actionButton.setVisibility(View.GONE);
                if (goBackButton != null) {
                    goBackButton.requestFocus();
                }
            }
        }
    }

    /**
     * The menu item's titleRes serves as its id. The go-back string pops the back stack; any other
     * value is matched against the purchase option ids, and the first match opens the PIN dialog.
     * With no match nothing happens.
     */
    @Override
    public final void onMenuClick(MenuItemDataModel model) {
        final int id = model.titleRes;
        if (id == R.string.product_go_back) {
            Navigation.findNavController(requireView()).popBackStack();
        } else {
            if (CoreApplication.instance.isDemoUser()) {
                onPurchaseHidden();
            } else {
                // mPurchaseOptions holds untyped elements, so each one is cast to
                // ProductPurchaseOption.
                for (Object item : product.mPurchaseOptions) {
                    ProductPurchaseOption option = (ProductPurchaseOption) item;
                    if (option.id == id) {
                        if (activeDialog != null) {
                            activeDialog.dismiss();
                        }
                        selectedOptionId = option.id;
                        // The dialog gets the active profile's PIN and a flag that is true when
                        // the product is not yet subscribed, that is, when this is a subscribe.
                        activeDialog = new SubscriptionPinDialog(CoreApplication.instance.profileManager.getActiveProfile().pin, !product.mSubscribed, CoreUtils.isTvDevice(), CoreUtils.isAmazonFireTv());
                        activeDialog.resultListener = this;
                        activeDialog.showDialog(getParentFragmentManager());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Passed as the insert runnable to showProducts when items arrive.
     */
    public final RunnableDispatcher purchaseRunnable = new RunnableDispatcher(this, 29);

    @Override
    public final void onProductClicked(ProductBaseDataModel product) {

    }

    /**
     * Only go-back and the action button get this listener in onResume. Any click other than
     * go-back uses the first purchase option, so mPurchaseOptions needs at least one entry here.
     */
    @Override
    public final void onClick(View v) {
        if (v == goBackButton) {
            Navigation.findNavController(requireView()).popBackStack();
        } else {
            if (activeDialog != null) {
                activeDialog.dismiss();
            }
            selectedOptionId = ((ProductPurchaseOption) product.mPurchaseOptions.get(0)).id;
            activeDialog = new SubscriptionPinDialog(CoreApplication.instance.profileManager.getActiveProfile().pin, !product.mSubscribed, CoreUtils.isTvDevice(), CoreUtils.isAmazonFireTv());
            activeDialog.resultListener = this;
            activeDialog.showDialog(getParentFragmentManager());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        titleView = v.findViewById(R.id.productPurchaseTitle);
        descriptionView = v.findViewById(R.id.productPurchaseDescription);
        priceView = v.findViewById(R.id.productPurchasePrice);
        coverImage = v.findViewById(R.id.productPurchaseItemsCover);
        userInfoView = v.findViewById(R.id.productPurchaseUserInfo);
        goBackButton = v.findViewById(R.id.productsPurchaseGoBack);
        actionButton = v.findViewById(R.id.productsPurchaseAction);
        return v;
    }

    /**
     * Detaches this fragment from the tracked dialog and forgets it once the dialog reports that
     * it was dismissed.
     */
    @Override
    public final void onDismiss() {
        activeDialog.resultListener = null;
        activeDialog = null;
    }

    /**
     * Only a confirmation while a PinDialog is active moves on. The call type follows the current
     * mSubscribed, so a subscribed product gets UNSUBSCRIBE. The purchase dialog receives this
     * fragment, the product id and selectedOptionId as the offer.
     */
    @Override
    public final void onConfirm() {
        if (activeDialog instanceof PinDialog) {
            ProductPurchaseDialog.CallType callType = product.mSubscribed ? ProductPurchaseDialog.CallType.UNSUBSCRIBE : ProductPurchaseDialog.CallType.SUBSCRIBE;
            activeDialog.dismiss();
            activeDialog = new ProductPurchaseDialog("ProductPurchaseDialog", CoreUtils.isTvDevice());
            ((ProductPurchaseDialog)activeDialog).callType = callType;
            ((ProductPurchaseDialog)activeDialog).purchaseFragment = this;
            ((ProductPurchaseDialog)activeDialog).productId = product.mId;
            ((ProductPurchaseDialog)activeDialog).offerId = selectedOptionId;
            activeDialog.resultListener = this;
            activeDialog.showDialog(getParentFragmentManager());
        }
    }

    /**
     * On success the local subscribed flag is flipped before updateViews, so the price and button
     * show the new state; the subscribed ids are then applied as overrides with true and the
     * unsubscribed ids with false. On failure the error text is shown in a PurchaseFailedDialog
     * that gets no result listener.
     */
    public final void onSubscribeResult(boolean success, RemoteAPI.PuzzlewareProductSubscribeResp data, String error) {
        if (activeDialog instanceof ProductPurchaseDialog) {
            activeDialog.dismiss();
            activeDialog = null;
        }
        if (success) {
            product.mSubscribed = !product.mSubscribed;
            updateViews();

            CoreApplication.instance.setStartTime(System.currentTimeMillis());

            if (data != null) {
                // Apply the returned subscription changes locally
                applySubscriptionOverrides(data.subscribed, true);
                applySubscriptionOverrides(data.unsubscribed, false);

                // Filtered lists are refreshed only when response data arrived; with null data
                // only the local flag and views change.
                CoreApplication.instance.refreshFilteredLists();
            }

            Navigation.findNavController(getView()).popBackStack();
        } else {
            activeDialog = new PurchaseFailedDialog(error, CoreUtils.isTvDevice());
            activeDialog.showDialog(getParentFragmentManager());
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // The request is cancelled and the dialog's listener removed, so neither an item result
        // nor a dialog result reaches the paused fragment.
        if (purchaseCall != null) {
            purchaseCall.cancel();
            purchaseCall = null;
        }
        if (activeDialog != null) {
            activeDialog.resultListener = null;
            activeDialog.dismiss();
        }
        if (goBackButton != null) {
            goBackButton.setOnClickListener(null);
        }
        if (actionButton != null) {
            actionButton.setOnClickListener(null);
        }
        // Picasso stops any pending image load into the cover view.
        Picasso.get().cancelRequest(coverImage);
    }

    @Override
    public final void onResume() {
        super.onResume();

        final Bundle arguments = getArguments();
        // Without arguments, or when onArgumentsBound leaves product null, the screen pops itself
        // and skips all setup.
        if (arguments == null) {
            Navigation.findNavController(requireView()).popBackStack();
            return;
        }
        onArgumentsBound(arguments);
        if (product == null) {
            Navigation.findNavController(requireView()).popBackStack();
            return;
        }

        if (goBackButton != null) {
            goBackButton.setOnClickListener(this);
        }
        if (actionButton != null) {
            actionButton.setOnClickListener(this);
        }

        if (productAdapter != null) {
            productAdapter.focusDisabled = true;
        }

        // The items are requested on every onResume; they arrive in onItemsLoaded.
        purchaseCall = CoreApplication.instance.requestProductItems(this, product.mId);

        // Runs after the item request starts; the grid itself is filled only later in
        // onItemsLoaded.
        updateViews();
    }
}

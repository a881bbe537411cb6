/*
 * Runs a purchase against the local middleware on a TV. After log-in, the top drawer opens
 * Products, and the second group's grid yields the Cinema Night product. Its purchase page's
 * action button asks for the PIN, and entering 1234 ends in the failure dialog. Each test gets a
 * fresh middleware and program in setup, and both are closed afterwards.
 */
package com.torteria.tvbox.products;

import static com.torteria.tvbox.TvStart.*;
import static org.junit.Assert.assertEquals;
import static tv.caldalin.android.lime.mobile.MobileStart.waitFor;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.torteria.tvbox.core.dialogs.PurchaseFailedDialog;
import com.torteria.tvbox.core.dialogs.SubscriptionPinDialog;
import com.torteria.tvbox.core.products.ProductAdapter;
import com.torteria.tvbox.launcher.topdrawer.TopDrawer;
import com.torteria.tvbox.models.ProductDataModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;

import mv.medianet.app.android.R;
import standin.tv.Middleware;

/**
 * Products and a purchase with the PIN on a TV, from the TV menu; the middleware's billing
 * answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = TV)
public class ProductsTest {

    private Middleware middleware;
    private FragmentActivity main;

    @Before
    public void startProgram() throws IOException {
        // The middleware is started first, because the log-in below talks to it.
        middleware = Middleware.start(Middleware.DEFAULT_PORT);
        main = start(true);
        logInToHome(main);
    }

    @After
    public void closeProgram() {
        // The program is closed before the middleware it talks to is stopped.
        close();
        middleware.stop();
    }

    @Test
    public void aPurchaseConfirmedWithThePinIsRefusedByTheBilling() {
        clickMenu(((TopDrawer) main.getSupportFragmentManager().findFragmentById(R.id.topDrawerFragment)).itemGrid, R.string.main_menu_products);
        ProductGroupsFragment groups = waitFor(() -> shown(main, ProductGroupsFragment.class));
        // The remote moves down the groups to "Packages" (after the account's channels)
        waitFor(() -> groups.groupGrid.getChildCount() == 3);
        groups.groupGrid.getChildAt(1).requestFocus();
        // Clicks the holder bound to a ProductDataModel titled Cinema Night; the instanceof check
        // skips holders bound to other models.
        click(groups.productGrid, holder -> ((ProductAdapter.ProductViewHolder) holder).boundModel instanceof ProductDataModel
                && ((ProductDataModel) ((ProductAdapter.ProductViewHolder) holder).boundModel).mTitle.equals("Cinema Night"));
        ProductPurchaseFragment purchase = waitFor(() -> shown(main, ProductPurchaseFragment.class));
        assertEquals("Cinema Night", purchase.titleView.getText().toString());
        waitFor(() -> purchase.actionButton.isShown());
        purchase.actionButton.performClick();
        // Both dialogs are looked up by tag in the child manager of the nav host fragment.
        FragmentManager dialogs = main.getSupportFragmentManager().findFragmentById(R.id.navFragment).getChildFragmentManager();
        SubscriptionPinDialog pin = waitFor(() -> (SubscriptionPinDialog) dialogs.findFragmentByTag("PinDialog"));
        // No confirm button is clicked: on a TV, the four digits in the field are expected to
        // submit the PIN by themselves.
        waitFor(() -> pin.inputEditText).setText("1234");
        PurchaseFailedDialog failed = waitFor(() -> (PurchaseFailedDialog) dialogs.findFragmentByTag("PurchaseFailedDialog"));
        waitFor(() -> failed.message);
        // The expected text is the app's failure template with the billing's message inserted.
        assertEquals(main.getString(R.string.common_dialog_purchase_failed_message, "Payment required: purchases are not available"), failed.message.getText().toString());
    }
}

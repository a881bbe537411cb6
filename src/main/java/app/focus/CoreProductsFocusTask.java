/*
 * Makes one of two focus changes on the products fragment, chosen by kind. Kind 0 moves focus to
 * the product grid. Any other kind stops the items grid from taking focus, touch focus or clicks.
 */
package app.focus;

import android.view.View;

import com.torteria.tvbox.core.products.CoreProductsForContentFragment;

public final class CoreProductsFocusTask implements Runnable {

	public final int kind;

	public final CoreProductsForContentFragment fragment;

	public CoreProductsFocusTask(final CoreProductsForContentFragment fragment, final int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0: {
				final View productGrid = fragment.productGrid;
				// A null grid is left alone, so the task does nothing when the view is absent at
				// run time.
				if (productGrid != null) {
					productGrid.requestFocus();
				}
			} break;
			default: {
				final CoreProductsForContentFragment fragment = this.fragment;
				final View itemsGrid = fragment.itemsGrid;
				if (itemsGrid != null) {
					itemsGrid.setFocusable(false);
					fragment.itemsGrid.setFocusableInTouchMode(false);
					fragment.itemsGrid.setClickable(false);
				}
			}
		}
	}
}

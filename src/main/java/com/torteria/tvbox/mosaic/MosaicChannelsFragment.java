/*
 * Channel mosaic screen whose reload action opens the currently selected item through
 * DranotoUtils, using the view's NavController.
 */
package com.torteria.tvbox.mosaic;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.mosaic.CoreMosaicChannelsFragment;
import com.torteria.tvbox.dranoto.DranotoUtils;

public class MosaicChannelsFragment extends CoreMosaicChannelsFragment {

    @Override
    public final void reloadChannels() {
        DranotoUtils.navigateToItem(selectedItem, Navigation.findNavController(getView()), getChildFragmentManager(), null, null);
        // Cleared after navigating, so the next reload works from whatever is selected at that
        // time.
        selectedItem = null;
    }
}

package com.torteria.tvbox.core;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.player.TVBoxPlayer;

	class CoreApplication$1 extends ConnectivityManager.NetworkCallback {

		public final TVBoxApplication application;

		public CoreApplication$1(final TVBoxApplication application) {
			this.application = application;
		}

		@Override
		public final void onAvailable(final @Nullable Network network) {
			Log.d("TVBoxCore", "New network: " + (network == null ? "???" : network.toString()));
			if (network == null) return;
			// Routes all later connections of this process over the new network; a null network
			// leaves the current binding as it is.
			application.connectivityManager.bindProcessToNetwork(network);
			final PuzzlewareMW puzzleware = application.puzzleware;
			if (puzzleware != null) {
				Log.d("TVBoxCore", "Device network changed, refresh");
				puzzleware.scheduleGenresRefresh(0, true);
			}
			final TVBoxPlayer player = application.player;
			if (player != null) {
				// Flags the player to set its bandwidth up again, since the old estimate belonged
				// to the previous network.
				player.needsBandwidthInit = true;
				final View playerView = player.playerView;
				// Reapplies the current view size after the network change; skipped when the
				// player has no view.
				if (playerView != null) player.updateVideoSize(playerView.getWidth(), player.playerView.getHeight());
			}
		}

		@Override
		public final void onLost(final @Nullable Network network) {
			Log.d("TVBoxCore", "Lost network: " + (network == null ? "???" : network.toString()));
		}

	}

/*
 * Handles incoming Firebase push messages and token refreshes. It drops messages with an empty
 * data payload. A "notification" payload goes to ExternalEventManager only on TV devices, and
 * every other type goes there regardless. New tokens are passed to the application for
 * registration.
 */
package com.torteria.tvbox.core;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.mw.ExternalEventManager;

public class FcmService extends FirebaseMessagingService {

	@Override
	public final void onMessageReceived(RemoteMessage message) {
		if (((SimpleArrayMap) message.getData()).isEmpty()) return;
		final ArrayMap data = (ArrayMap) message.getData();
		if (!"notification".equals(data.get("msg_type")) || CoreUtils.isTvDevice()) ExternalEventManager.handlePushMessage(data, this);
	}

	@Override
	public final void onNewToken(final String token) {
		CoreApplication.instance.registerEquipment(token);
	}

}

package com.torteria.tvbox;

import androidx.lifecycle.MutableLiveData;

import com.torteria.tvbox.core.BaseAppConfig;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.stats.StatsMessages;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.ProfileDataModel;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.PuzzlewareStatsSender;
import com.torteria.tvbox.core.mw.SpriteLoader;
import com.torteria.tvbox.core.net.FbAnalytics;
import com.torteria.tvbox.core.stats.Stats;
import com.torteria.tvbox.main.dranoto.DranotoTileInject;
import com.torteria.tvbox.player.TVBoxPlayer;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;

/**
 * The TV-box program's Application: the core with this build's configuration, and the services
 * the core uses built in onCreate: the middleware client, the player, statistics, seek sprites,
 * analytics and the Dranoto tile layout.
 */
public class TVBoxApplication extends CoreApplication
{
	/** False when the program was started to open a link (VIEW intent) */
	public boolean normalStart = true;
	/** A key asked for the home screen or the menu while that screen is already shown */
	public final PublishSubject<Boolean> homeRequest = PublishSubject.create();
	public final PublishSubject<Boolean> menuRequest = PublishSubject.create();
	/** True while the player plays */
	public final MutableLiveData<Boolean> playbackStatus = new MutableLiveData<>(Boolean.FALSE);

	public TVBoxApplication()
	{
		super(new AppConfig());
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		puzzleware = new PuzzlewareMW(this);
		puzzleware.statusListeners.add(clientListener);

		final PuzzlewareStatsSender sender = new PuzzlewareStatsSender();
		sender.mw = puzzleware;
		stats = new Stats(sender);

		spriteLoader = new SpriteLoader();
		spriteLoader.mw = puzzleware;
		spriteLoader.context = appContext;
		spriteLoader.listeners = new ArrayList();

		analytics = new FbAnalytics(appContext);
		dranotoTileInject = new DranotoTileInject();

		player = new TVBoxPlayer(appContext, CoreUtils.isTvDevice(), streamVx, new PlayerHttpClientBuilderProvider(),
			new PlayerSettingsProvider(this), new PlayerAuthProvider(this));
		player.listeners.add(playerEventListener);

		updateLocaleParams();
	}

	/** Reports what plays now to the usage statistics (STATE_TV, STATE_VOD or STATE_TRAILER). */
	public final void trackCurrentItem()
	{
		final PlayableItemDataModel item = currentItem;
		if ((item == null) || (stats == null)) return;
		final ProfileDataModel profile = profileManager.getActiveProfile();
		final int deviceType = BaseAppConfig.getDeviceType();
		final long position = getPlaybackPosition();
		if (item.hasPlayableContent())
		{
			final ChannelDataModel channel = getChannelOf(item);
			final EpgDataModel epg = getEpgFor(item);
			if (channel == null) return;
			stats.track(new StatsMessages.TvStatsMessage(deviceType, "8.04.0", profile.sortOrder, profile.profileId, channel.id,
				channel.name, channel.lcn, channel.subscribed, (epg == null) ? null : epg.metadata.getTitle(), (epg == null) ? -1L : epg.id,
				(epg == null) ? -1 : epg.metadata.episodeId, item.hasChannel(), position, (channel.liveUrl != null) && channel.liveUrl.startsWith("udp://")));
		}
		else if (item.hasVodItem())
		{
			stats.track(new StatsMessages.VodStatsMessage(deviceType, "8.04.0", profile.sortOrder, profile.profileId, item.vodItem.refId,
				item.vodItem.rating, item.vodItem.metadata.getTitle(), item.vodItem.duration, position));
		}
		else if (item.hasTrailer())
		{
			stats.track(new StatsMessages.TrailerStatsMessage(deviceType, "8.04.0", profile.sortOrder, profile.profileId, item.trailer.refId,
				item.trailer.kind, item.trailer.title, 0L, position));
		}
	}
}

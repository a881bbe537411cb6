package com.torteria.tvbox;

import com.torteria.tvbox.core.CoreApplication;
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
	/** Profiles an account may hold */
	public static int maxProfilesCount = 5;

	/** False when the program was started to open a link (VIEW intent) */
	public boolean normalStart = true;
	/** A key asked for the home screen or the menu while that screen is already shown */
	public final PublishSubject<Boolean> homeRequest = PublishSubject.create();
	public final PublishSubject<Boolean> menuRequest = PublishSubject.create();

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
}

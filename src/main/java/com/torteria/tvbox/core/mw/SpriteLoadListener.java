package com.torteria.tvbox.core.mw;

import com.torteria.tvbox.core.widgets.SpriteViewTarget;

/**
 * A sprite sheet finished loading into a target: the loader picks the sheets to show and preload
 * again.
 */
public final class SpriteLoadListener implements SpriteViewTarget.LoadListener
{
	public final SpriteLoader loader;

	public SpriteLoadListener(SpriteLoader loader)
	{
		this.loader = loader;
	}

	@Override
	public void onLoaded()
	{
		loader.updateSprites();
	}
}

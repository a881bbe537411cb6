/*
 * SpriteLoader.LoadListener that only keeps a reference to the player fragment; it declares
 * nothing besides its constructor.
 */
package app.player;

import com.torteria.tvbox.core.mw.SpriteLoader;
import com.torteria.tvbox.core.player.BasePlayerFragment;

public final class PlayerSpriteListener implements SpriteLoader.LoadListener {
    public final BasePlayerFragment fragment;

    public PlayerSpriteListener(BasePlayerFragment basePlayerFragment) {
        this.fragment = basePlayerFragment;
    }
}

/*
 * Forwards one kind of activity callback to the fragment manager, with kind fixing which one. Kind
 * 0 takes a Configuration, kind 1 an Integer level, kind 2 multi-window info, and any other kind
 * picture-in-picture info. Each branch acts only when fragmentManager.N() is true. The object must
 * have the type its kind expects, or the cast throws ClassCastException.
 */
package app.fragments;

import android.content.res.Configuration;

import androidx.core.app.MultiWindowModeChangedInfo;
import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentManager;

public final class FragmentManagerListener implements Consumer {

	public final int kind;
	public final FragmentManager fragmentManager;

	public FragmentManagerListener(final FragmentManager fragmentManager, final int kind) {
		this.kind = kind;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public final void accept(final Object object) {
		switch (kind) {
			case 0: {
				final FragmentManager fragmentManager = this.fragmentManager;
				final Configuration newConfig = (Configuration) object;
				if (fragmentManager.N()) {
					fragmentManager.j(false, newConfig);
				}
			} break;
			case 1: {
				final FragmentManager fragmentManager = this.fragmentManager;
				final Integer level = (Integer) object;
				if (fragmentManager.N()) {
					// Only a level of exactly 80 is forwarded; any other value is ignored.
					if (level.intValue() == 80) {
						fragmentManager.n(false);
					}
				}
			} break;
			case 2: {
				final FragmentManager fragmentManager = this.fragmentManager;
				final MultiWindowModeChangedInfo info = (MultiWindowModeChangedInfo)object;
				if (fragmentManager.N()) {
					final boolean isInMultiWindowMode = info.a;
					fragmentManager.o(false);
				}
			} break;
			default: {
				final FragmentManager fragmentManager = this.fragmentManager;
				final PictureInPictureModeChangedInfo info = (PictureInPictureModeChangedInfo)object;
				if (fragmentManager.N()) {
					final boolean isInPictureInPictureMode = info.a;
					fragmentManager.t(false);
				}
			}
		}
	}
}

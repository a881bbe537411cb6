/*
 * LiveData observer for the player fragment whose mode picks the reaction. Mode 0 reacts to an
 * Integer value, mode 1 forwards a content lock status, mode 2 decides from a track list whether
 * the item is radio, and other modes pass a mute flag to the UI controller.
 */
package app.player;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.util.Iterator;
import java.util.List;

public final class PlayerObserver implements Observer {
    public final BasePlayerFragment fragment;
    public final int mode;

    public PlayerObserver(BasePlayerFragment basePlayerFragment, int i) {
        this.mode = i;
        this.fragment = basePlayerFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.mode) {
            case 0:
                Integer num = (Integer) obj;
                BasePlayerFragment basePlayerFragment = this.fragment;
                // Acts only when g0.d compares at or above RESUMED, keepPlaying is set and the
                // value equals 1. It then passes playerListener to playbackState.i and calls p on
                // the fragment's navigation controller.
                if (basePlayerFragment.g0.d.compareTo(Lifecycle.State.RESUMED) >= 0 && basePlayerFragment.keepPlaying && num.intValue() == 1) {
                    CoreApplication.instance.playbackState.i(basePlayerFragment.playerListener);
                    Navigation.findNavController(basePlayerFragment.requireView()).p();
                    return;
                }
                return;
            case 1:
                this.fragment.updateLockStatus((ContentAccessControl.LockStatus) obj);
                return;
            case 2:
                List list = (List) obj;
                BasePlayerFragment basePlayerFragment2 = this.fragment;
                // A null or empty list means not radio. Otherwise radio is assumed until the first
                // VIDEO track is found, so a list holding a VIDEO track gives false and a list
                // with none gives true.
                if (list == null || list.size() <= 0) {
                    basePlayerFragment2.isRadioChannel = false;
                } else {
                    basePlayerFragment2.isRadioChannel = true;
                    Iterator it = list.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        TrackDataModel trackDataModel = (TrackDataModel) it.next();
                        if (trackDataModel.type == TrackDataModel.Type.VIDEO) {
                            basePlayerFragment2.isRadioChannel = false;
                            break;
                        }
                    }
                }
                // The lock overlay is refreshed whichever way the check went.
                basePlayerFragment2.updateLockOverlay();
                return;
            default:
                this.fragment.uiInfoController.setMuted((Boolean) obj);
                return;
        }
    }
}

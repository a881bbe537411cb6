/*
 * Predicate whose check depends on kind, with each kind casting the item to a different model
 * type. Kind 0 checks a track's selected flag. Kind 1 compares a genre id with a fixed value, and
 * kind 2 compares a profile id with a fixed value. Any other kind checks that a playable item has
 * no group.
 */
package app.player.ui;

import com.torteria.tvbox.models.GenreDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.ProfileDataModel;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.util.function.Predicate;

public final class ModelTrackPredicate implements Predicate {
    public final int kind;

    public ModelTrackPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object item) {
        // kind selects which model type and condition is tested.
        switch (kind) {
            case 0: {
                // An item that is not of the type this kind casts to throws ClassCastException
                // instead of testing false.
                return ((TrackDataModel) item).selected;
            }
            case 1: {
                return ((GenreDataModel) item).id == 65535L;
            }
            case 2: {
                return ((ProfileDataModel) item).profileId == 1047261;
            }
            default: {
                return ((PlayableItemDataModel) item).group == null;
            }
        }
    }
}

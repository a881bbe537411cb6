/*
 * Stream filter matching a model by a number: mode 0 tests a ChannelDataModel's lcn, and any other
 * mode tests a WebViewDataModel's layer. PlayerTickTask uses mode 0 to find the channel for typed
 * digits.
 */
package app.player;

import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.WebViewDataModel;

import java.util.function.Predicate;

public final class ModelIdPredicate implements Predicate {
    public final int mode;
    public final int id;

    public ModelIdPredicate(int id, int mode) {
        this.mode = mode;
        this.id = id;
    }

    @Override
    public final boolean test(Object item) {
        switch (this.mode) {
            case 0:
                return ((ChannelDataModel) item).lcn == this.id;
            default:
                return ((WebViewDataModel) item).layer == this.id;
        }
    }
}

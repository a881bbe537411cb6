package tv.caldalin.smlexoplayer.ads;

import com.google.android.exoplayer2.Timeline;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ads found in the played stream. applyChangedTimeline rebuilds them for each new
 * timeline, and the listener hears of every rebuild.
 */
public abstract class AdsProvider {

    public interface Listener {
        void onAdsChanged(int trackingInfo);
    }

    /** An ad starting at presentationTimeMs in the window windowIndex. */
    public static final class AdItem {
        public final long presentationTimeMs;
        public final long durationMs;
        public final int windowIndex;

        public AdItem(long presentationTimeMs, long durationMs, int windowIndex) {
            this.presentationTimeMs = presentationTimeMs;
            this.durationMs = durationMs;
            this.windowIndex = windowIndex;
        }
    }

    /** Finds no ads. */
    public static final AdsProvider NONE = new AdsProvider(null) {
        @Override
        public void applyChangedTimeline(Timeline timeline, Object manifest) {
        }
    };

    private final Listener listener;
    private final List<AdItem> items = new ArrayList<>();

    protected AdsProvider(Listener listener) {
        this.listener = listener;
    }

    public abstract void applyChangedTimeline(Timeline timeline, Object manifest);

    public int getAdCount() {
        return items.size();
    }

    public AdItem getAd(int index) {
        return items.get(index);
    }

    protected void clear() {
        items.clear();
    }

    protected void addItem(AdItem item) {
        items.add(item);
    }

    protected void notifyAdsChanged(int trackingInfo) {
        if (listener != null) {
            listener.onAdsChanged(trackingInfo);
        }
    }
}

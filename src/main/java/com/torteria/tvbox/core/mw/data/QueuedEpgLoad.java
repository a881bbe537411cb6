package com.torteria.tvbox.core.mw.data;

/**
 * An object in queue for loading the EPG, sort of.
 *
 */
@SuppressWarnings("WeakerAccess")
public class QueuedEpgLoad extends PrioritisableData {
    public final long channelId;
    public final long startTime;
    public final boolean refresh;

    /**
     * Create a new QueuedEpgLoad
     * @param channelId - the channel id
     * @param startTime - the start time
     * @param refresh - the refresh flag
     */
    public QueuedEpgLoad(long channelId, long startTime, boolean refresh) {
        this.channelId = channelId;
        this.refresh = refresh;
        this.startTime = startTime;
    }

    /**
     * Start time is not compared.
     */
    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;

        if (!(other instanceof QueuedEpgLoad)) return false;

        QueuedEpgLoad another = (QueuedEpgLoad) other;

        // Two loads for the same channel and refresh flag are equal even with different start
        // times, so equals-based lookups such as contains treat them as duplicates.
        return this.channelId == another.channelId
                && this.refresh == another.refresh;
    }

    /**
     * Start time is not hashed, matching equals.
     */
    @Override
    public final int hashCode() {
        int result = (int) (channelId ^ (channelId >>> 32));
        result = 31 * result + (refresh ? 1 : 0);
        return result;
    }

}

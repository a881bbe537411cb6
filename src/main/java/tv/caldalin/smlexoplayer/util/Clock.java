package tv.caldalin.smlexoplayer.util;

/**
 * Wall-clock time in milliseconds since the epoch, as the player and the live sources see it.
 */
public interface Clock {

    Clock DEFAULT = new OffsetClock(0);

    long getCurrentTimeMs();

    /** The device time moved by a fixed offset, such as the difference to the server's time. */
    final class OffsetClock implements Clock {
        private final long offsetMs;

        public OffsetClock(long offsetMs) {
            this.offsetMs = offsetMs;
        }

        @Override
        public long getCurrentTimeMs() {
            return System.currentTimeMillis() + offsetMs;
        }
    }
}

package tv.caldalin.android.smartplayer.model;

/**
 * Playback state that ControlSmartPlayer keeps beside the player: what stage the content is in
 * (prepared, started, seeking, completed, stopped) and the positions it last knew, in ms.
 */
public class MediaPlayerValues {

    private String dataSource = "";
    private boolean prepared;
    private boolean started;
    private boolean stopped;
    private boolean seeking;
    private boolean completion;
    private boolean buffering;
    private boolean playedBeforeSeek;
    private boolean playAfterSeeking;
    private boolean pauseAfterSeeking;
    private int duration;
    private long lastCurrentPosition;
    private long seekFrom;
    private long seekTo;
    private long pausePosition;
    private long pauseDate;

    /** New content: nothing is prepared or completed yet, and a stop no longer holds. */
    public void onSetVideoURI() {
        prepared = false;
        started = false;
        stopped = false;
        seeking = false;
        completion = false;
        buffering = false;
        duration = 0;
    }

    public void onOpenVideo() {
        completion = false;
    }

    public void onPrepareAsync() {
        prepared = false;
    }

    public void onPrepared() {
        prepared = true;
    }

    public void onStart() {
        started = true;
        completion = false;
    }

    public void onPause() {
        started = false;
    }

    /** A seek begins; playback is afterwards started again or paused as it was before. */
    public void onSeekTo() {
        seeking = true;
        playAfterSeeking = playedBeforeSeek;
        pauseAfterSeeking = !playedBeforeSeek;
    }

    public void onSeekComplete() {
        seeking = false;
        playAfterSeeking = false;
        pauseAfterSeeking = false;
    }

    public void onCompletion() {
        completion = true;
        started = false;
    }

    public void onError() {
        prepared = false;
        started = false;
        seeking = false;
    }

    /** Without a surface the player is built anew, so it has to be prepared again. */
    public void onDestroySurfaceView() {
        prepared = false;
    }

    /** Records the position as the last one known and returns it. */
    public long getCurrentPosition(long position) {
        lastCurrentPosition = position;
        return position;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public boolean isSeeking() {
        return seeking;
    }

    public boolean isCompletion() {
        return completion;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
    }

    public boolean isPlayAfterSeeking() {
        return playAfterSeeking;
    }

    public boolean isPauseAfterSeeking() {
        return pauseAfterSeeking;
    }

    public void setPlayedBeforeSeek(boolean playedBeforeSeek) {
        this.playedBeforeSeek = playedBeforeSeek;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getLastCurrentPosition() {
        return lastCurrentPosition;
    }

    public void setLastCurrentPosition(long lastCurrentPosition) {
        this.lastCurrentPosition = lastCurrentPosition;
    }

    public void setSeekFrom(long seekFrom) {
        this.seekFrom = seekFrom;
    }

    public long getSeekTo() {
        return seekTo;
    }

    public void setSeekTo(long seekTo) {
        this.seekTo = seekTo;
    }

    public long getPausePosition() {
        return pausePosition;
    }

    public void setPausePosition(long pausePosition) {
        this.pausePosition = pausePosition;
    }

    public long getPauseDate() {
        return pauseDate;
    }

    public void setPauseDate(long pauseDate) {
        this.pauseDate = pauseDate;
    }
}

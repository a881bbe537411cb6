/*
 * An immutable record of a chosen title: every field is final and set once by the full
 * constructor, to which the shorter constructor delegates, so a receiver reads a fixed snapshot of
 * what was picked.
 */
package tv.caldalin.android.lime.mobile.event;

/**
 * A film was chosen to be played, from the catalogue or from the recommendations
 * (fromRecommended).
 */
public class SelectedMovieEvent {

    public final long movieId;
    public final boolean isSerial;
    public final String movieName;
    public final String movieUrl;
    public final String movieUrlTr;
    public final String movieGenres;
    public final boolean moviePurchased;
    public final String movieLogo;
    public final boolean fromRecommended;
    public final int movieProgress;
    public final boolean fromContinueWatching;

    public SelectedMovieEvent(long movieId, String movieName, String movieUrl, String movieUrlTr, String movieGenres,
                              boolean moviePurchased, String movieLogo, boolean fromRecommended, int movieProgress,
                              boolean fromContinueWatching) {
        // This constructor has no series flag and always passes false, so anything built through
        // it is treated as a film, never as a series.
        this(movieId, false, movieName, movieUrl, movieUrlTr, movieGenres, moviePurchased, movieLogo, fromRecommended,
                movieProgress, fromContinueWatching);
    }

    /**
     * Each argument is copied as given, with no checks, so null strings and any progress number
     * pass through unchanged to the receiver.
     */
    public SelectedMovieEvent(long movieId, boolean isSerial, String movieName, String movieUrl, String movieUrlTr,
                              String movieGenres, boolean moviePurchased, String movieLogo, boolean fromRecommended,
                              int movieProgress, boolean fromContinueWatching) {
        this.movieId = movieId;
        this.isSerial = isSerial;
        this.movieName = movieName;
        this.movieUrl = movieUrl;
        this.movieUrlTr = movieUrlTr;
        this.movieGenres = movieGenres;
        this.moviePurchased = moviePurchased;
        this.movieLogo = movieLogo;
        this.fromRecommended = fromRecommended;
        this.movieProgress = movieProgress;
        this.fromContinueWatching = fromContinueWatching;
    }
}
